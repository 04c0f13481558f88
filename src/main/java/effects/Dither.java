package effects;

import android.graphics.Bitmap;

/**
 * Reduces a picture to four grey levels (black, dark, light, white) with Floyd-Steinberg error
 * diffusion. The result is a new ARGB_8888 bitmap; the input is only read.
 */
public class Dither {
    private static final int[][] FLOYD_STEINBERG = {{1, 0, 7}, {-1, 1, 3}, {0, 1, 5}, {1, 1, 1}};

    public Bitmap dither(Bitmap src) {
        return diffuse(src, 4, FLOYD_STEINBERG, 16);
    }

    /**
     * Greys the picture, then rounds each pixel to the nearest of levels evenly spaced greys,
     * spreading the rounding error to the neighbours given as {dx, dy, weight}, weight / divisor
     * each. Alpha is kept.
     */
    static Bitmap diffuse(Bitmap src, int levels, int[][] kernel, int divisor) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] grey = new float[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            grey[i] = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
        }
        float step = 255f / (levels - 1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int v = Math.round(Math.max(0f, Math.min(255f, Math.round(grey[i] / step) * step)));
                float err = grey[i] - v;
                for (int[] k : kernel) {
                    int nx = x + k[0], ny = y + k[1];
                    if (nx >= 0 && nx < w && ny < h) grey[ny * w + nx] += err * k[2] / divisor;
                }
                px[i] = (px[i] & 0xff000000) | v << 16 | v << 8 | v;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
