package pixelate;

import android.graphics.Bitmap;

/** Receives the result of {@link Pixelate#make()}. */
public interface OnPixelateListener {
    void onPixelated(Bitmap bitmap, int pixelSize);
}
