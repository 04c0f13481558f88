/*
 * Robolectric tests of the PopforGif screen against the default GifTestSupport server, which
 * records the paths it is asked for. open() passes the "/catl.gif" form and waits for the action
 * row, which appears once the GIF has loaded. The tests cover how the GIF is shown, favorites
 * under the "favgif" key, saving, sharing through a chooser whose content Uri reads back as the
 * GIF's exact bytes, and setting the GIF through settings, including the case where the target
 * folder cannot be made. The checks for saving and for opening settings are GifTestSupport's
 * static helpers.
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

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopforGifTest {
    private GifTestSupport server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The FileProvider cache is cleared after the server is made, so every test, including
        // ones that share through a content Uri, starts without roots left from earlier folders.
        server = new GifTestSupport();
        // FileProvider keeps its roots process-wide, while each test gets new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as GifFragment does (the list's "l" form) and waits for the GIF. */
    private PopforGif open() throws Exception {
        Intent intent = new Intent(app, PopforGif.class)
                .putExtra("img", server.url("/catl.gif")).putExtra("name", "Ann");
        PopforGif activity = Robolectric.buildActivity(PopforGif.class, intent).setup().get();
        // The action row becomes visible only after loading, so the tests below can click at once.
        waitFor(() -> activity.findViewById(R.id.allaction).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheGifAndItsActions() throws Exception {
        PopforGif activity = open();

        assertTrue(((ImageView) activity.findViewById(R.id.imageSelectTo)).getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // This screen's label has two spaces after "Created", unlike Pop's.
        assertEquals("Created  By : Ann", ((TextView) activity.findViewById(R.id.dev)).getText().toString());
        // The first request recorded is "/cat.gif", which shows the screen drops the "l" before
        // loading.
        assertEquals("/cat.gif", server.requests.get(0));
    }

    @Test
    public void favoriteIsFoundOnReopenAndUnfavoriteRemovesIt() throws Exception {
        PopforGif activity = open();
        // favIcon returns the drawable id, so ic_add means the GIF is not yet a favorite.
        assertEquals(R.drawable.ic_add, favIcon(activity));
        activity.findViewById(R.id.fav).performClick();

        List<FavoriteItem> stored = new FavoritesStore(app).getList("favgif", FavoriteItem.class);
        assertEquals(1, stored.size());
        // The item keeps the "l" form of the url it was opened with, together with the "name"
        // extra.
        assertEquals(server.url("/catl.gif"), stored.get(0).getImageUrl());
        assertEquals("Ann", stored.get(0).getName());

        PopforGif reopened = open();
        // The reopened screen finds the stored url and shows ic_remove; the click then removes the
        // item and flips the icon back.
        assertEquals(R.drawable.ic_remove, favIcon(reopened));
        reopened.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.ic_add, favIcon(reopened));
        assertTrue(new FavoritesStore(app).getList("favgif", FavoriteItem.class).isEmpty());
    }

    @Test
    public void saveWritesTheGif() throws Exception {
        PopforGif activity = open();
        activity.findViewById(R.id.llDownloadWallpaper).performClick();

        assertSavedTheGif();
    }

    /** The chooser the task started hands on GIF, readable by the app picked; waits for the task's toast. */
    private static void assertSharedTheGif(PopforGif activity, String type, String toast) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // It waits for both the chooser and the task's toast, so the file behind the Uri is read
        // only once the task has shown its toast.
        waitFor(() -> shadow.peekNextStartedActivity() != null && toast.equals(ShadowToast.getTextOfLatestToast()));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading every byte through the resolver and comparing it with GIF proves the shared file
        // is the whole GIF and that the Uri resolves.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(GIF, in.readAllBytes());
        }
    }

    @Test
    public void shareStartsItsChooserWithTheFile() throws Exception {
        PopforGif activity = open();
        activity.findViewById(R.id.llSharegif).performClick();

        assertSharedTheGif(activity, "image/gif", "G I F \uff33\uff21\uff36\uff25\uff24");
    }

    @Test
    public void shareNeedsNoStorageGrantAndBelowApi26HandsOnAContentUri() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // without the grant no public folder can be made: a file stands where it would go
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // assertTrue stops the test if the blocking file could not be made, since the rest depends
        // on it.
        assertTrue(new File(pictures, "GIF_Vaporwave").createNewFile());
        PopforGif activity = open();
        activity.findViewById(R.id.llSharegif).performClick();
        // The chooser still appears with the permission denied, so sharing does not rely on that
        // public folder.
        assertSharedTheGif(activity, "image/gif", "G I F \uff33\uff21\uff36\uff25\uff24");

        // the share button runs ShareGifTask below API 26
        activity.new ShareGifTask().execute(GIF);
        assertSharedTheGif(activity, "image/*", "Go to Share it");
    }

    @Test
    public void setLeavesTheGifForSettingsAndOpensIt() throws Exception {
        PopforGif activity = open();
        activity.findViewById(R.id.setgif).performClick();

        assertSettingsOpenedOnTheGif(activity);
    }

    @Test
    public void setAsksToTryAgainWhenTheGifCannotBeWritten() throws Exception {
        PopforGif activity = open();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(pictures, "GIF_Pixel");
        // a file stands where the folder goes, so the write throws
        pictures.mkdirs();
        // The blocking file must be created here, or the first check would pass for another
        // reason.
        assertTrue(folder.createNewFile());
        assertSetAsksToTryAgain(activity);
        // the folder links to a place under a file, so it cannot be made
        assertTrue(folder.delete() && new File(pictures, "file").createNewFile());
        Files.createSymbolicLink(folder.toPath(), new File(pictures, "file/GIF_Pixel").toPath());
        assertSetAsksToTryAgain(activity);
    }

    private static void assertSetAsksToTryAgain(PopforGif activity) throws Exception {
        // Resetting the toasts makes the wait below see this click's toast and not one left from
        // the first case.
        ShadowToast.reset();
        activity.findViewById(R.id.setgif).performClick();
        waitFor(() -> "Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // "path" in "prefs" is what Settings reads, as the wallpaper service test shows, so it
        // must stay unset when writing fails.
        assertFalse(activity.getSharedPreferences("prefs", 0).contains("path"));
    }
}
