/*
 * Drives the GIF crop screen on a generated 40x20 four-frame GIF by dragging the crop box's corner
 * and saving. It then checks what lands in the kosiGifWallpaperSettings preferences and which
 * activity is started next. GIF decoding runs through the ShadowGifInfoHandle shadow. Saving
 * finishes in the background, so each test waits on the stored "uriGif" value or on a toast rather
 * than checking right after the click.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.waynejo.androidndkgif.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.CropRect;
import maa.pixelwavewallpaperspro.Utils.GIFCropper;
import maa.pixelwavewallpaperspro.testing.ShadowGifInfoHandle;
import maa.pixelwavewallpaperspro.testing.TestGifs;

import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class CropActivityTest {

    /** Opens the crop screen on a 40x20 four-frame GIF and waits until its box covers the GIF. */
    private static CropActivity openCropOnATestGif(Context context) throws Exception {
        // The GIF goes in the app's files folder, and its path reaches CropActivity through the
        // "imggif" extra.
        File gif = TestGifs.make(new File(context.getFilesDir(), "tocrop.gif"), 40, 20, 100);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(context, CropActivity.class).putExtra("imggif", gif.getPath())).setup().get();
        final GIFCropper cropper = crop.findViewById(R.id.CropView);
        // The cropper loads the GIF in the background; a box reaching x = 40 and a laid-out view
        // mean the touch maths below works on real sizes.
        waitFor(() -> cropper.getCropRect().getRight() == 40 && cropper.getWidth() > 0);
        return crop;
    }

    @Test
    public void cropMakesASmallerGifOfAllFramesAndSetsItAsTheWallpaperGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CropActivity crop = openCropOnATestGif(context);
        final GIFCropper cropper = crop.findViewById(R.id.CropView);

        // drag the box's top-left corner from the GIF's 0,0 to its 20,5
        float scale = Math.min(cropper.getWidth() / 40f, cropper.getHeight() / 20f);
        // The GIF is drawn at the smaller of the two fit scales and centred, so left, top is where
        // its 0,0 lands; for example, a 400x400 view gives scale min(10, 20) = 10, left 0 and top
        // (400 - 200) / 2 = 100.
        float left = (cropper.getWidth() - 40 * scale) / 2, top = (cropper.getHeight() - 20 * scale) / 2;
        long down = SystemClock.uptimeMillis();
        cropper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, top, 0));
        // Moving by 20 and 5 GIF pixels times the scale drags the corner to GIF 20,5 while the
        // right and bottom edges stay at 40 and 20.
        cropper.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, left + 20 * scale, top + 5 * scale, 0));
        cropper.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, left + 20 * scale, top + 5 * scale, 0));
        CropRect box = cropper.getCropRect();
        assertEquals(20, box.getLeft());
        assertEquals(5, box.getTop());

        // Saving writes the cropped GIF and stores its file Uri as a string under "uriGif", so the
        // wait below covers the background write.
        crop.findViewById(R.id.save).performClick();
        final SharedPreferences wallpaper = context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);
        waitFor(() -> wallpaper.contains("uriGif"));

        GifDecoder cropped = new GifDecoder();
        // The stored value is a Uri string, and its path is the file GifDecoder reads.
        assertTrue(cropped.load(Uri.parse(wallpaper.getString("uriGif", "")).getPath()));
        assertEquals(4, cropped.frameNum());
        for (int i = 0; i < 4; i++) {
            Bitmap frame = cropped.frame(i);
            assertEquals(20, frame.getWidth());
            // A box spanning 20..40 by 5..20 gives 20x15 frames.
            assertEquals(15, frame.getHeight());
            // Crop pixel 10,7 is GIF pixel 30,12; matching TestGifs.RIGHT[i] with full alpha added
            // shows that each frame was cropped from its own source frame.
            assertEquals(0xFF000000 | TestGifs.RIGHT[i], frame.getPixel(10, 7));
        }
        // After saving, the screen opens the system's live wallpaper chooser.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(crop).getNextStartedActivity().getAction());
    }

    @Test
    public void aSecondSaveCropsOnlyTheGifsOwnFrames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CropActivity crop = openCropOnATestGif(context);
        final SharedPreferences wallpaper = context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);

        crop.findViewById(R.id.save).performClick();
        waitFor(() -> wallpaper.contains("uriGif"));
        final String first = wallpaper.getString("uriGif", "");
        crop.findViewById(R.id.save).performClick();
        // Waiting for the stored Uri to change shows that the second write finished.
        waitFor(() -> !first.equals(wallpaper.getString("uriGif", "")));

        GifDecoder cropped = new GifDecoder();
        assertTrue(cropped.load(Uri.parse(wallpaper.getString("uriGif", "")).getPath()));
        // Still four frames: the second crop does not carry over frames from the first.
        assertEquals(4, cropped.frameNum());
    }

    @Test
    public void aFailedWriteAsksToTryAgainInsteadOfSayingDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a plain file where the GIF_Pixel folder should be, so the cropped GIF cannot be written
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A one-byte file named GIF_Pixel blocks creating that folder, so writing the cropped GIF
        // fails.
        Files.write(new File(pictures, "GIF_Pixel").toPath(), new byte[1]);
        CropActivity crop = openCropOnATestGif(context);

        crop.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        // A failed save leaves "uriGif" unset.
        assertFalse(context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE).contains("uriGif"));
    }
}
