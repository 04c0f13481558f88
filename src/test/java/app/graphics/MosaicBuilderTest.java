/*
 * Checks that MosaicBuilder turns a 2160x1080 picture into a 1080x540 mosaic, and that a solid red
 * source still reads as red at a sample pixel.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MosaicBuilderTest {
    @Test
    public void mosaicOfWidePictureHasTheSizeItsCommentGives() {
        Bitmap source = Bitmap.createBitmap(2160, 1080, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap mosaic = MosaicBuilder.create(RuntimeEnvironment.getApplication()).mosaic(source);

        // 2160x1080 halved in each direction gives the expected 1080x540.
        assertEquals(1080, mosaic.getWidth());
        assertEquals(540, mosaic.getHeight());
        // the pinned mid-grey tile, overlaid with the block colour, gives that colour back
        int pixel = mosaic.getPixel(27, 27);
        // The bounds leave room for the tile's shading, and the pixel's hex value is the failure
        // message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
    }
}
