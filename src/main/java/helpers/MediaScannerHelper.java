package helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to index one file as soon as it is made, so galleries list it.
 */
public class MediaScannerHelper {
    public MediaScannerHelper(Context context, String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path},
                mimeType == null ? null : new String[]{mimeType}, null);
    }
}
