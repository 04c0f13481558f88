package g3;

import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Reads a picture's size from its file header without decoding the pixels.
 */
public class ImageSizeHelper {
    /** x is the width and y the height, in pixels; 0,0 when the file can't be read. */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
