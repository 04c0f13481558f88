package maa.pixelwavewallpaperspro.DisplayActivities;

import static maa.pixelwavewallpaperspro.GifTestSupport.GIF;
import static maa.pixelwavewallpaperspro.GifTestSupport.assertSavedTheGif;
import static maa.pixelwavewallpaperspro.GifTestSupport.assertSettingsOpenedOnTheGif;
import static maa.pixelwavewallpaperspro.GifTestSupport.favIcon;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class PopforGifTest {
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

    /** Opens the screen as GifFragment does (the list's "l" form) and waits for the GIF. */
    private PopforGif open() throws Exception {
        Intent intent = new Intent(app, PopforGif.class)
                .putExtra("img", server.url("/catl.gif")).putExtra("name", "Ann");
        PopforGif activity = Robolectric.buildActivity(PopforGif.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.allaction).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheGifAndItsActions() throws Exception {
        PopforGif activity = open();

        assertTrue(((ImageView) activity.findViewById(R.id.imageSelectTo)).getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals("Created  By : Ann", ((TextView) activity.findViewById(R.id.dev)).getText().toString());
        assertEquals("/cat.gif", server.requests.get(0));
    }

    @Test
    public void favoriteIsFoundOnReopenAndUnfavoriteRemovesIt() throws Exception {
        PopforGif activity = open();
        assertEquals(R.drawable.ic_add, favIcon(activity));
        activity.findViewById(R.id.fav).performClick();

        List<FavoriteItem> stored = new FavoritesStore(app).getList("favgif", FavoriteItem.class);
        assertEquals(1, stored.size());
        assertEquals(server.url("/catl.gif"), stored.get(0).getImageUrl());
        assertEquals("Ann", stored.get(0).getName());

        PopforGif reopened = open();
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

    @Test
    public void shareStartsItsChooserWithTheFile() throws Exception {
        PopforGif activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.llSharegif).performClick();

        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(GIF, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    @Test
    public void setLeavesTheGifForSettingsAndOpensIt() throws Exception {
        PopforGif activity = open();
        activity.findViewById(R.id.setgif).performClick();

        assertSettingsOpenedOnTheGif(activity);
    }
}
