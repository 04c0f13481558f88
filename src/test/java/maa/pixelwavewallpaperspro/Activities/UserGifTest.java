/*
 * Runs UserGif with an imggif extra pointing at a GIF written into the cache directory, with write
 * permission granted first. The first test checks that creating the activity copies the file into
 * the PixelGifWallpapers folder under Pictures, shows it, and that the set button hands it to
 * settings as GifTestSupport checks. The second test puts a plain file where the GIF_Pixel folder
 * goes, so the write behind the set button fails, and expects a toast, no started activity and no
 * stored path.
 */
package maa.pixelwavewallpaperspro.Activities;

import static maa.pixelwavewallpaperspro.GifTestSupport.GIF;
import static maa.pixelwavewallpaperspro.GifTestSupport.assertSettingsOpenedOnTheGif;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;

import maa.pixelwavewallpaperspro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserGifTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The preview loads through Glide, so its instance is dropped after each test.
        Glide.tearDown();
    }

    @Test
    public void copiesThePickedGifShowsItAndSetOpensSettingsOnIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.gif");
        Files.write(picked.toPath(), GIF);

        Intent intent = new Intent(app, UserGif.class).putExtra("imggif", picked.getAbsolutePath());
        UserGif activity = Robolectric.buildActivity(UserGif.class, intent).setup().get();

        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PixelGifWallpapers").listFiles();
        // Exactly one copy, holding the same bytes as the picked file.
        assertEquals(1, copies.length);
        assertArrayEquals(GIF, Files.readAllBytes(copies[0].toPath()));
        ImageView preview = activity.findViewById(R.id.imageSelectTo);
        // Waits because the preview drawable arrives after setup() returns.
        waitFor(() -> preview.getDrawable() != null);

        activity.findViewById(R.id.set).performClick();
        assertSettingsOpenedOnTheGif(activity);
    }

    @Test
    public void aFailedWriteAsksToTryAgainAndNeitherStoresAPathNorOpensSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.gif");
        Files.write(picked.toPath(), GIF);
        // a plain file where the GIF_Pixel folder should be, so the GIF cannot be written into it
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "GIF_Pixel").toPath(), GIF);

        Intent intent = new Intent(app, UserGif.class).putExtra("imggif", picked.getAbsolutePath());
        UserGif activity = Robolectric.buildActivity(UserGif.class, intent).setup().get();
        activity.findViewById(R.id.set).performClick();

        // Waits because the toast can come after the click returns.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is kept under the path key when the write fails.
        assertFalse(activity.getSharedPreferences("prefs", 0).contains("path"));
    }
}
