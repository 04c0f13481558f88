/*
 * Turns a bitmap into a mosaic. It sizes a grid of cells, scales the source down to one pixel per
 * cell, and has PixelPainter draw one tinted tile per cell into a new ARGB_4444 bitmap whose size
 * is the grid size times the block size. Instances come from create, which keeps the application
 * context for its resources. For example, with block size 20, a 2160x1080 input gives scale 0.5
 * and 54 blocks across. That makes the block size 54, the factor 1, the grid 20x10 and the output
 * 1080x540.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public class MosaicBuilder{
    private final BitmapMaker bitmapMaker;
    private PixelPainter pixelPainter;
    private int blockSize = 20;
    private Context context;
    private MosaicBuilder(Context context){
        this(context, new BitmapMaker(), new PixelPainter());
    }
    protected MosaicBuilder(Context context, BitmapMaker bitmapMaker, PixelPainter pixelPainter){
        this.context = context;
        this.bitmapMaker = bitmapMaker;
        this.pixelPainter = pixelPainter;
    }
    /**
     * @param context any context; its application context is kept.
     */
    public static MosaicBuilder create(Context context) {
        if (context == null){
            throw new RuntimeException("Context must not be null");
        }
        return new MosaicBuilder(context.getApplicationContext());
    }
    /**
     * Values above 54 are capped when read through getBlockSize. The value must be positive: zero
     * makes computeMaxBlock divide by zero and throw ArithmeticException.
     */
    public MosaicBuilder setBlockSize(int blockSize){
        this.blockSize = blockSize;
        return this;
    }
    public Bitmap mosaic(Bitmap bmp){
        int blockSize = computeBlockSize(bmp);
        int width = computeWidth(bmp, blockSize);
        int height = computeHeight(bmp, blockSize);
        return createMosaic(bmp, blockSize, width, height);
    }
    private Bitmap createMosaic(Bitmap bmp, int blockSize, int width, int height){
        Bitmap outputBitmap = createOutputBitmap(width, height, blockSize);
        // prepare must run before painting, because it points the painter's canvas at the output
        // and builds the tile at the block size.
        pixelPainter.prepare(context.getResources(), outputBitmap, blockSize);
        paintPixels(bmp, width, height, blockSize);
        return outputBitmap;
    }
    private Bitmap createOutputBitmap(int width, int height, int blockSize) {
        return bitmapMaker.createBitmap(width * blockSize, height * blockSize, Bitmap.Config.ARGB_4444);
    }
    private void paintPixels(Bitmap bmp, int targetWidth, int targetHeight, int blockSize) {
        final int pixelTotalCount = targetWidth * targetHeight;
        Bitmap scaledBitmap = bitmapMaker.createScaledBitmap(bmp, targetWidth, targetHeight, true);
        // Cells are visited row by row. With a grid 20 wide, pos 45 is x 5, y 2, and its tile is
        // drawn at (5 × block size, 2 × block size).
        for (int pos = 0; pos < pixelTotalCount; pos++){
            int x = pos % targetWidth;
            int y = (pos / targetWidth) ;
            int colorRGB = scaledBitmap.getPixel(x, y);
            pixelPainter.drawPixel(colorRGB, x * blockSize, y * blockSize);
        }
    }
    private int computeBlockSize(Bitmap bmp){
        int desiredBlockCount = computeMaxBlock(bmp);
        return Math.max(desiredBlockCount, 20);
    }
    private int computeHeight(Bitmap bmp, int blockSize){
        float factor = computeFactor(bmp);
        float scale = computeScale(bmp);
        int h = (int) (scale * factor * bmp.getHeight() / blockSize);
        return h;
    }
    private int computeWidth(Bitmap bmp, int blockSize){
        float factor = computeFactor(bmp);
        float scale = computeScale(bmp);
        int w = (int) (scale * factor * bmp.getWidth() / blockSize);
        return w;
    }
    /**
     * Gives the fraction that fits the bitmap inside 1080x1080, never above 1, so larger images
     * shrink and smaller ones keep their size.
     */
    private float computeScale(Bitmap bmp){
        int sw = 1080;
        int w = bmp.getWidth();
        int sh = 1080;
        int h = bmp.getHeight();
        float scale = Math.min(sw / (float) w, sh / (float) h);
        scale = Math.min(scale, 1.0f);
        return scale;
    }
    private int computeMaxBlock(Bitmap bmp){
        float scale = computeScale(bmp);
        int w = (int)(scale * bmp.getWidth());
        int maxBlockCount = w / this.getBlockSize();
        return maxBlockCount;
    }
    /**
     * Returns a growth factor of at least 1. For a 10x10 input with block size 20, the block count
     * is 0 and 20/0f is infinity, so the factor is min(108, 108) = 108. That gives a 54x54 grid of
     * 20-pixel blocks.
     */
    private float computeFactor(Bitmap bmp) {
        int sw = 1080;
        int w = bmp.getWidth();
        int sh = 1080;
        int h = bmp.getHeight();
        int maxBlockCount = computeMaxBlock(bmp);
        float factor = Math.min(20 / (float) maxBlockCount, Math.min(sw / (float) w, sh / (float) h));
        factor = Math.max(factor, 1.0f);
        return factor;
    }

    public int getBlockSize(){
        return Math.min(this.blockSize, 20 * 2 + 14);
    }
}
