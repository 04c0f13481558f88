package pixelate;

import android.graphics.Bitmap;

/**
 * Pixelates a picture into square blocks of pixelSize px, each filled with the average colour of
 * the pixels it covers. make() works on the calling thread and hands the result to the listener
 * at once, so a seek bar can call it on every step and the last call wins.
 */
public class Pixelate {
    private final Bitmap source;
    private int pixelSize;
    private OnPixelateListener listener;

    public Pixelate(Bitmap source) {
        this.source = source;
    }

    public Pixelate setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
        return this;
    }

    public Pixelate setListener(OnPixelateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Nothing happens without a source; a size of 1 or less gives an unchanged copy. */
    public void make() {
        if (source == null) return;
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        int s = Math.max(1, pixelSize);
        for (int by = 0; by < h; by += s) {
            for (int bx = 0; bx < w; bx += s) {
                int ex = Math.min(bx + s, w), ey = Math.min(by + s, h);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = px[y * w + x];
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = by; y < ey; y++) {
                    java.util.Arrays.fill(px, y * w + bx, y * w + ex, avg);
                }
            }
        }
        listener.onPixelated(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), pixelSize);
    }
}
