/*
 * Draws the mosaic tile onto a bitmap once per cell, tinted by the cell color through an OVERLAY
 * color filter. prepare binds the shared canvas to the output and scales the tile to one block, so
 * it must be called before drawPixel.
 */
package app.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class PixelPainter {
    private final Paint paint = new Paint();
    private final Canvas canvas = new Canvas();
    private Bitmap scaledBitmap;
    public void drawPixel(int color, int x, int y) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(scaledBitmap, x, y, paint);
    }
    public void prepare(Resources resources, Bitmap outputBitmap, int blockSize) {
        canvas.setBitmap(outputBitmap);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, MosaicResources.placeholderResId);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
    }
}
