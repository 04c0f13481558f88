/*
 * Opens pop_for_live against GifTestSupport's local server, whose url() gives the address passed
 * as the img extra, and exercises the viewer's display, favourite, save and set actions. open()
 * builds the activity and waits until the progress view is GONE, so each test starts after the
 * load has either succeeded or failed. Favourites are read back through FavoritesStore under the
 * favlive key, and saved or settings-bound GIFs are checked through GifTestSupport helpers and
 * GifRenderSettings.
 */
package maa.pixelwavewallpaperspro.DisplayActivities;

import static maa.pixelwavewallpaperspro.GifTestSupport.GIF;
import static maa.pixelwavewallpaperspro.GifTestSupport.assertSavedTheGif;
import static maa.pixelwavewallpaperspro.GifTestSupport.assertSettingsOpenedOnTheGif;
import static maa.pixelwavewallpaperspro.GifTestSupport.favIcon;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.app.WallpaperManager;
import android.content.ComponentName;
import maa.pixelwavewallpaperspro.GIFServices.GifRenderSettings;
import maa.pixelwavewallpaperspro.GIFServices.KosiTVGifWallpaperService;

import app.model.FavoriteItem;
import app.model.FavoritesStore;
import maa.pixelwavewallpaperspro.GifTestSupport;
import maa.pixelwavewallpaperspro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopForLiveTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private GifTestSupport server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new GifTestSupport();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private pop_for_live open(String img) throws Exception {
        // The name Bo is what the Created By line must show.
        Intent intent = new Intent(app, pop_for_live.class).putExtra("img", img).putExtra("name", "Bo");
        pop_for_live activity = Robolectric.buildActivity(pop_for_live.class, intent).setup().get();
        // The progress view goes GONE once the load ends either way, so the button checks after it
        // are stable.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheGifAndItsButtons() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));

        assertTrue(((ImageView) activity.findViewById(R.id.imageSelectTo)).getDrawable() instanceof GifDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allbutton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout01).getVisibility());
        assertEquals("Created  By : Bo", ((TextView) activity.findViewById(R.id.dev)).getText().toString());
    }

    @Test
    public void aFailedLoadKeepsTheButtonsHidden() throws Exception {
        // The server has nothing at this address, so the load fails.
        pop_for_live activity = open(server.url("/nonel.gif"));

        assertEquals(View.GONE, activity.findViewById(R.id.allbutton).getVisibility());
        assertEquals("You Have A Slow Internet Connection, Please Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteIsFoundWhenFavoritesReopensItAndUnfavoriteRemovesIt() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));
        // ic_add means the GIF is not yet a favourite.
        assertEquals(R.drawable.ic_add, favIcon(activity));
        activity.findViewById(R.id.fav).performClick();

        // The tap stores exactly one item holding the address that was opened.
        List<FavoriteItem> stored = new FavoritesStore(app).getList("favlive", FavoriteItem.class);
        assertEquals(1, stored.size());
        assertEquals(server.url("/catl.gif"), stored.get(0).getImageUrl());

        // FavLiveFragment opens it with the "l" before ".gif" dropped
        pop_for_live reopened = open(stored.get(0).getImageUrl().replace("l.gif", ".gif"));
        // Opened at the shortened address, it is still found as a favourite.
        assertEquals(R.drawable.ic_remove, favIcon(reopened));
        reopened.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.ic_add, favIcon(reopened));
        // Unfavouriting removes the stored item, leaving the list empty.
        assertTrue(new FavoritesStore(app).getList("favlive", FavoriteItem.class).isEmpty());
    }

    @Test
    public void saveWritesTheGif() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));
        activity.findViewById(R.id.save).performClick();

        assertSavedTheGif();
    }

    @Test
    public void settingLeavesTheGifForSettingsAndOpensIt() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));
        activity.findViewById(R.id.set).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The setting entry of the chooser dialog is the path that leaves the GIF for settings.
        chooser.findViewById(R.id.setting).performClick();

        assertSettingsOpenedOnTheGif(activity);
    }

    @Test
    public void settingAsksToTryAgainWhenTheGifCannotBeWritten() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The GIF_Pixel folder under Pictures is where the GIF would be written.
        File folder = new File(pictures, "GIF_Pixel");
        // a file stands where the folder goes, so the write throws
        pictures.mkdirs();
        // createNewFile returns true only if nothing stood there before, so the blocking file is
        // sure to be this test's.
        assertTrue(folder.createNewFile());
        assertSettingAsksToTryAgain(activity);
        // the folder links to a place under a file, so it cannot be made
        assertTrue(folder.delete() && new File(pictures, "file").createNewFile());
        // The link points to a path under a regular file, which cannot be created as a folder.
        Files.createSymbolicLink(folder.toPath(), new File(pictures, "file/GIF_Pixel").toPath());
        assertSettingAsksToTryAgain(activity);
    }

    private static void assertSettingAsksToTryAgain(pop_for_live activity) throws Exception {
        // Resetting first makes sure the toast waited for comes from this attempt.
        ShadowToast.reset();
        activity.findViewById(R.id.set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting).performClick();
        waitFor(() -> "Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed write stores no path and starts nothing.
        assertFalse(activity.getSharedPreferences("prefs", 0).contains("path"));
    }

    @Test
    public void quickSetMakesTheGifTheWallpapersGif() throws Exception {
        pop_for_live activity = open(server.url("/catl.gif"));
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setas).performClick();

        // Waits because the wallpaper intent starts after the click returns.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The intent names the app's own GIF wallpaper service as the live wallpaper to use.
        assertEquals(new ComponentName(app, KosiTVGifWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        GifRenderSettings settings = new GifRenderSettings();
        settings.loadSettings(app);
        // The quick set stores a scale of exactly 1, and gifUri points to a file holding the
        // served GIF bytes.
        assertEquals(1f, settings.scale, 0f);
        assertArrayEquals(GIF, Files.readAllBytes(new File(settings.gifUri.getPath()).toPath()));
    }
}
