package effects;

import android.graphics.Bitmap;

/**
 * The 1-bit look of the early Macintosh screen: black and white only, with Atkinson dithering,
 * which spreads only six eighths of the error, so light and dark areas stay clean.
 */
public class MacEffect {
    private static final int[][] ATKINSON = {{1, 0, 1}, {2, 0, 1}, {-1, 1, 1}, {0, 1, 1}, {1, 1, 1}, {0, 2, 1}};

    public Bitmap render(Bitmap src) {
        return Dither.diffuse(src, 2, ATKINSON, 8);
    }
}
