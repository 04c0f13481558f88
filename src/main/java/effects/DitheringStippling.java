/*
 * Works layer by layer: it walks a grid of size-pixel cells shifted by offset, reads the source
 * colour at each cell's centre and paints the layer's shape there. Later layers cover earlier
 * ones, and one Paint and one Path are reused for every dot.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Draws the given Polka layers, in order, onto a new transparent bitmap the size of src. */
public class DitheringStippling {
    public static Bitmap create(Bitmap src, Polka... layers) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path diamond = new Path();
        for (Polka layer : layers) {
            int s = layer.size;
            float half = layer.dotSize / 2f;
            // the first column and row start left of and above the picture so the shifted grid
            // still covers its edges
            for (int y = layer.offset % s - s; y < h; y += s) {
                // With size 16 and offset 5, the columns start at -11, 5, 21 and so on; the first
                // cell is centred at -3 and still paints across the left edge.
                for (int x = layer.offset % s - s; x < w; x += s) {
                    float cx = x + s / 2f, cy = y + s / 2f;
                    // Centres that fall off the picture, such as -3, are clamped to the nearest
                    // edge pixel, 0, so getPixel stays in range.
                    int colour = src.getPixel(clamp((int) cx, w), clamp((int) cy, h));
                    paint.setColor(colour);
                    // Replaces the alpha that setColor took with the pixel's own alpha, read
                    // unsigned from the top byte, times the layer's alpha; 255 at depth 0.5 gives
                    // 128.
                    paint.setAlpha(Math.round((colour >>> 24) * layer.alpha));
                    switch (layer.shape) {
                        case Circle:
                            canvas.drawCircle(cx, cy, half, paint);
                            break;
                        case Square:
                            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
                            break;
                        case Diamond:
                            // rewind empties the shared path but keeps its storage, so each
                            // diamond starts from nothing.
                            diamond.rewind();
                            diamond.moveTo(cx, cy - half);
                            diamond.lineTo(cx + half, cy);
                            diamond.lineTo(cx, cy + half);
                            diamond.lineTo(cx - half, cy);
                            diamond.close();
                            canvas.drawPath(diamond, paint);
                            break;
                    }
                }
            }
        }
        return out;
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }
}
