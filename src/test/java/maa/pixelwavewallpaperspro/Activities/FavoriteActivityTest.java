/*
 * Checks the favorites screen's three tabs against favorites added from the three viewers: Pop,
 * PopforGif and pop_for_live. Each test starts an empty local server, so picture loads fail.
 * tapFavoriteIn opens a viewer with a list's extras and taps its favorite button. Each tab's
 * RecyclerView is then read through its LiveWallpaperAdapter, and the tests rely on favorites
 * stored by one screen being seen by the next within a test.
 */
package maa.pixelwavewallpaperspro.Activities;

import static maa.pixelwavewallpaperspro.testing.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.adapter.LiveWallpaperAdapter;
import app.model.FavoriteItem;
import maa.pixelwavewallpaperspro.DisplayActivities.Pop;
import maa.pixelwavewallpaperspro.DisplayActivities.PopforGif;
import maa.pixelwavewallpaperspro.DisplayActivities.pop_for_live;
import maa.pixelwavewallpaperspro.GifTestSupport;
import maa.pixelwavewallpaperspro.R;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private GifTestSupport server;

    @Before
    public void startServer() throws Exception {
        // the pictures asked for are not there: the screens take their failed-load paths
        server = new GifTestSupport();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the viewer with the extras a list sends and taps its favorite button. */
    private static void tapFavoriteIn(Intent intent) {
        ActivityController<? extends Activity> viewer = Robolectric.buildActivity(viewerClass(intent), intent).setup();
        viewer.get().findViewById(R.id.fav).performClick();
        idle();
        // Taking the viewer through pause, stop and destroy ends its lifecycle before the next
        // screen opens.
        viewer.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> viewerClass(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent started by the tab reopens
            // the very viewer it names.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The tab's view (the one replaced may still be leaving the frame). */
    private static View shownTab(ActivityController<FavoriteActivity> favorites) {
        // Asks the fragment manager for the fragment now in the frame, rather than doing a view
        // lookup that could find the outgoing one.
        return favorites.get().getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    private static Intent viewer(Class<?> type, String img, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("img", img).putExtra("name", name);
    }

    /**
     * Favorites two pictures in the viewer (list forms: an "l" before the extension), opens the tab,
     * checks the order, taps the newest, taps favorite in the viewer it opens (which removes it only
     * if that viewer is on the same picture) and comes back to the tab.
     */
    private void favoritesRoundTrip(int tab, Class<?> type, String older, String newer, String openedName) {
        // The older picture is favorited with the name "Ann", and the newer with an empty name.
        tapFavoriteIn(viewer(type, server.url("/" + older), "Ann"));
        tapFavoriteIn(viewer(type, server.url("/" + newer), ""));

        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        if (tab != 0) {
            favorites.get().findViewById(tab).performClick();
        }
        idle();
        RecyclerView list = shownTab(favorites).findViewById(R.id.rc);
        List<FavoriteItem> items = ((LiveWallpaperAdapter) list.getAdapter()).getItems();
        assertEquals(2, items.size());
        // Newest first: the empty-named newer item comes before Ann.
        assertEquals("", items.get(0).getName());
        assertEquals("Ann", items.get(1).getName());
        // favtext is hidden once the list has items.
        assertEquals(View.GONE, shownTab(favorites).findViewById(R.id.favtext).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(favorites.get()).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        // openedName is what the tab sends for the empty name: "Unknown" for wallpapers and live,
        // "" for gifs.
        assertEquals(openedName, opened.getStringExtra("name"));

        // The tab is stopped while the viewer runs and restarted after, and the test expects the
        // list to be read again on return.
        favorites.pause().stop();
        tapFavoriteIn(opened);
        favorites.restart().start().resume();
        idle();
        items = ((LiveWallpaperAdapter) list.getAdapter()).getItems();
        // Only Ann remains, so favorite in the opened viewer removed the newer item, which means
        // the viewer was on the same picture.
        assertEquals(1, items.size());
        assertEquals("Ann", items.get(0).getName());
    }

    /**
     * Tab 0 skips the click, so Pop's favorites are expected on the tab shown first.
     */
    @Test
    public void wallpapersFavoritedInPopAreListedAndOpenPopOnTheSamePicture() {
        // the newer picture's own name ends in "l" ("pixel.jpg"): the tab must not drop that one
        favoritesRoundTrip(0, Pop.class, "a/skyl.png", "a/pixell.jpg", "Unknown");
    }

    @Test
    public void gifsFavoritedInPopforGifAreListedAndOpenPopforGifOnTheSamePicture() {
        // "ball.gif": as for Pop
        favoritesRoundTrip(R.id.gifs, PopforGif.class, "g/catl.gif", "g/balll.gif", "");
    }

    @Test
    public void liveWallpapersFavoritedInPopForLiveAreListedAndOpenItOnTheSamePicture() {
        // "wall.gif": as for Pop
        favoritesRoundTrip(R.id.live, pop_for_live.class, "l/cityl.gif", "l/walll.gif", "Unknown");
    }

    @Test
    public void eachTabShowsItsFavoritesAgainWhenItsViewIsRecreated() {
        tapFavoriteIn(viewer(Pop.class, server.url("/a/skyl.png"), "Ann"));
        tapFavoriteIn(viewer(PopforGif.class, server.url("/g/catl.gif"), "Ann"));
        tapFavoriteIn(viewer(pop_for_live.class, server.url("/l/cityl.gif"), "Ann"));
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        for (int tab : new int[] {R.id.wallpapers, R.id.gifs, R.id.live}) {
            favorites.get().findViewById(tab).performClick();
            idle();
            FragmentManager fm = favorites.get().getSupportFragmentManager();
            Fragment shown = fm.findFragmentById(R.id.frame);
            fm.beginTransaction().detach(shown).commitNow();
            // commitNow makes each step happen at once, so the fragment's view is rebuilt before
            // the list is read.
            fm.beginTransaction().attach(shown).commitNow();
            RecyclerView list = shownTab(favorites).findViewById(R.id.rc);
            // One item per tab: each viewer's favorite went only to its own tab.
            assertEquals(1, ((LiveWallpaperAdapter) list.getAdapter()).getItems().size());
        }
    }

    @Test
    public void emptyTabsShowTheirText() {
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        for (int tab : new int[] {R.id.wallpapers, R.id.gifs, R.id.live}) {
            favorites.get().findViewById(tab).performClick();
            idle();
            // With nothing stored, favtext is shown and the adapter holds no items.
            assertEquals(View.VISIBLE, shownTab(favorites).findViewById(R.id.favtext).getVisibility());
            assertEquals(0, ((RecyclerView) shownTab(favorites).findViewById(R.id.rc)).getAdapter().getItemCount());
        }
    }
}
