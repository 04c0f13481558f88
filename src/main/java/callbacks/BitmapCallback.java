package callbacks;

import android.graphics.Bitmap;

/** Receives a finished picture. */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
