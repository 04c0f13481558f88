/*
 * Wraps the static Bitmap factory calls in instance methods, so MosaicBuilder's protected
 * constructor can take a replacement.
 */
package app.graphics;

import android.graphics.Bitmap;

public class BitmapMaker {
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
    public Bitmap createScaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean scaleFilter) {
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, scaleFilter);
    }
}
