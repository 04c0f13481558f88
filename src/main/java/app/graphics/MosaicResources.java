package app.graphics;

/**
 * Holds the tile resource id that PixelPainter.prepare() decodes.
 */
public final class MosaicResources {
    // drawable resource drawn as the tile of each mosaic block
    public static final int placeholderResId = 2131230809;
}
