/*
 * Drives MainActivity under Robolectric against a local ListServer, with Volley requests routed
 * through Route to that server. Before each test the server starts, Route.target is set to its
 * port, Route.asked is cleared so tests can count which list addresses were fetched, and
 * Route.glide is called with the application; after each test the server stops and Glide is torn
 * down. Tests call start() first, switch tabs with tab(), and use list() to wait until the
 * RecyclerView holds the real adapter with the expected number of items. A tap is checked through
 * the next started Intent and its img and name extras, and a dialog through its title view.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.GifAdapter;
import app.adapter.PlaceholderAdapter;
import app.model.FavoriteItem;
import listhost.ListServer;
import listhost.Route;
import maa.pixelwavewallpaperspro.DisplayActivities.Pop;
import maa.pixelwavewallpaperspro.DisplayActivities.PopforGif;
import maa.pixelwavewallpaperspro.DisplayActivities.pop_for_live;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.testing.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher as the start creates it, with the list server behind the code's list addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Route.RoutedVolley.class, instrumentedPackages = "com.android.volley")
public class MainActivityTest {
    /**
     * Prefix of every img extra the tests expect, so the lists the server returns must name images
     * under it.
     */
    private static final String SAMPLES = "https://www.dropbox.com/s/samples/";
    /**
     * Created in startServer and stopped in stopServer; Route.target is built from its port(), so
     * requests reach this test's server only.
     */
    private ListServer server;
    /**
     * Set by start(); tab() and the tests click inside this instance, so start() must run before
     * either.
     */
    private MainActivity activity;

    /**
     * Runs before each test so Route.target and Route.asked never carry over from an earlier one;
     * a test may still overwrite Route.target later, as the offline test does.
     */
    @Before
    public void startServer() throws Exception {
        server = new ListServer(0);
        Route.target = "http://127.0.0.1:" + server.port();
        // The request counts in the shuffle tests assume this list holds only this test's
        // requests.
        Route.asked.clear();
        Route.glide(RuntimeEnvironment.getApplication());
    }

    /**
     * Glide.tearDown drops the Glide instance, so the next test's Route.glide call builds a fresh
     * one.
     */
    @After
    public void stopServer() {
        server.stop();
        Glide.tearDown();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so the first tab's list has
        // begun loading when this returns.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits, with a limit of 30000, until R.id.rc has an adapter that is not the
     * PlaceholderAdapter, holds exactly count items and has at least one laid-out child. The
     * placeholder check keeps the wait from ending on the loading adapter, and the child check
     * lets callers use getChildAt(0) or getChildAt(1) at once.
     */
    private RecyclerView list(Activity screen, int count) throws InterruptedException {
        final RecyclerView list = screen.findViewById(R.id.rc);
        Views.waitFor(() -> list.getAdapter() != null && !(list.getAdapter() instanceof PlaceholderAdapter) && list.getAdapter().getItemCount() == count && list.getChildCount() > 0, 30000);
        return list;
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posts, so the new tab's fragment is in
        // place before list() looks for R.id.rc.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(Activity from, Class<?> screen, String img, String name) {
        // Consumes one started activity from the shadow's queue, so each tap must be followed by
        // exactly one such check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(img, intent.getSerializableExtra("img"));
        assertEquals(name, intent.getSerializableExtra("name"));
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titledialog)).getText().toString();
    }

    @Test
    public void eachListTabLoadsItsListAndATapOpensItsViewer() throws Exception {
        start();
        list(activity, 3).getChildAt(0).performClick();
        assertOpened(activity, PopforGif.class, SAMPLES + "rainl.gif", "Pixel  Rain");
        // The shuffle button is visible on the first list tab; the about test checks that it is
        // GONE there.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shufflebtn).getVisibility());
        tab(R.id.live);
        list(activity, 4).getChildAt(1).performClick();
        assertOpened(activity, pop_for_live.class, SAMPLES + "firel.gif", "Camp  Fire");
        tab(R.id.anime);
        list(activity, 4).getChildAt(1).performClick();
        assertOpened(activity, Pop.class, SAMPLES + "roofl.png", "Rooftop");
    }

    @Test
    public void theMainButtonsOpenFavoritesTheEditorAndTheQuotesMaker() {
        start();
        int[] buttons = {R.id.favorites, R.id.editor, R.id.quotes};
        Class<?>[] screens = {FavoriteActivity.class, Editor_Page.class, QuotesMaker.class};
        // Buttons and screens are paired by index, so both arrays must stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each started screen is built with the intent MainActivity sent, which checks that
            // the intent is enough for that screen to start without finishing.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertTrue(!screen.isFinishing());
        }
    }

    @Test
    public void shuffleFetchesTheListAgain() throws Exception {
        start();
        RecyclerView list = list(activity, 3);
        List<FavoriteItem> items = ((GifAdapter) list.getAdapter()).getItems();
        items.remove(0); // stays short until a reload refills the list
        // The adapter is told of the removal, so the list now shows 2 rows until the shuffle
        // reloads it.
        list.getAdapter().notifyDataSetChanged();
        activity.findViewById(R.id.shufflebtn).performClick();
        // The toast confirms the click reached the shuffle handler before the wait for the reload
        // begins.
        assertEquals("Shuffling ...", ShadowToast.getTextOfLatestToast());
        // Waiting for 3 items again shows that the reload has refilled the list.
        list(activity, 3);
        // One Gifs.json request for the first load plus one for the shuffle gives 2.
        assertEquals(2, Route.asked.stream().filter(u -> u.contains("Gifs.json")).count());
        Set<String> shown = new HashSet<>();
        // items is the list taken before the shuffle; the assertion requires that same list to
        // hold all three addresses again, compared as a set so the shuffled order does not matter.
        for (FavoriteItem item : items) shown.add(item.getImageUrl());
        assertEquals(new HashSet<>(Arrays.asList(SAMPLES + "rainl.gif", SAMPLES + "catl.gif", SAMPLES + "cityl.gif")), shown);
    }

    private static long volleyDispatchers() {
        // Volley starts its own NetworkDispatcher threads for each RequestQueue it starts, so an
        // unchanged count means no second queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void loadsAndShufflesOfAllListsShareOneRequestQueue() throws Exception {
        start();
        list(activity, 3);
        // Counted after the first list has loaded, so the queue already exists.
        long dispatchers = volleyDispatchers();
        activity.findViewById(R.id.shufflebtn).performClick();
        // Waits for the second Gifs.json request so the shuffle has gone through the queue before
        // the tabs are switched.
        Views.waitFor(() -> Route.asked.stream().filter(u -> u.contains("Gifs.json")).count() == 2, 30000);
        int[] tabs = {R.id.live, R.id.anime, R.id.artists};
        // Item counts for the live, anime and artists tabs, in the same order as tabs.
        int[] counts = {4, 4, 2};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            list(activity, counts[i]);
        }
        // A higher count here would mean a load or shuffle had made its own queue.
        assertEquals(dispatchers, volleyDispatchers());
    }

    @Test
    public void eachListTabShowsItsListAgainWhenItsViewIsRecreated() throws Exception {
        start();
        // 0 stands for the first tab, which start() already shows, so no click is made for it.
        int[] tabs = {0, R.id.live, R.id.anime, R.id.artists};
        int[] counts = {3, 4, 4, 2};
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) tab(tabs[i]);
            list(activity, counts[i]);
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment shown = fm.findFragmentById(R.id.frame);
            // Detaching and reattaching with commitNow tears down and rebuilds the fragment's view
            // at once while the fragment itself stays, so the second list() call checks that the
            // new view gets its list again.
            fm.beginTransaction().detach(shown).commitNow();
            fm.beginTransaction().attach(shown).commitNow();
            list(activity, counts[i]);
        }
    }

    @Test
    public void offlineAndServerFailuresShowTheirDialogsAndTryAgainReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        Route.target = "http://127.0.0.1:1"; // nothing answers there
        start();
        assertEquals("No  Internet  Connection", dialogTitle());
        // Offline, Artists asks nothing: no server failure joins its no-internet dialog.
        tab(R.id.artists);
        // Runs the main looper for about a second so a late failure callback would have shown its
        // dialog before the count below.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two dialogs: the one from start() and the one from the artists tab.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("No  Internet  Connection", dialogTitle());
        // Back online while Route.target still points to a port where nothing answers, so the
        // anime request fails and shows a third dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        tab(R.id.anime);
        Views.waitFor(() -> ShadowDialog.getShownDialogs().size() == 3, 30000);
        assertEquals("Server  Failure", dialogTitle());
        Dialog failure = ShadowDialog.getLatestDialog();
        // The target is pointed back at the server before the retry, so the try-again tap can
        // succeed and load the anime list's 4 items.
        Route.target = "http://127.0.0.1:" + server.port();
        failure.findViewById(R.id.tryagainbtn).performClick();
        list(activity, 4);
        assertTrue(!failure.isShowing());
    }

    @Test
    public void anArtistOpensTheirGalleryWhosePicturesOpenPop() throws Exception {
        start();
        tab(R.id.artists);
        // The second artist of the two is opened, and the gallery intent carries that artist's
        // name.
        list(activity, 2).getChildAt(1).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistsPage.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Kenji", gallery.getSerializableExtra("name"));
        ArtistsPage page = Robolectric.buildActivity(ArtistsPage.class, gallery).setup().get();
        assertEquals("Kenji", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // The gallery's own R.id.rc list holds 3 pictures; the second one opens Pop with that
        // picture and the artist's name.
        list(page, 3).getChildAt(1).performClick();
        assertOpened(page, Pop.class, SAMPLES + "kenji2l.gif", "Kenji");
    }

    @Test
    public void aboutLinksStartTheirIntents() throws Exception {
        start();
        tab(R.id.about);
        // The about tab hides the shuffle button that the list tabs show.
        assertEquals(View.GONE, activity.findViewById(R.id.shufflebtn).getVisibility());
        // With checkActivities on, Robolectric's startActivity throws when no activity matches an
        // intent, so viewers must be installed before the links are tapped.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A generic web viewer lets the plain http and https intents resolve.
        install(new ComponentName("org.example.browser", "Browser"));
        String[] opened = new String[4];
        // The first button is tapped twice, once before and once after its app package is
        // installed, to see both intents.
        int[] buttons = {R.id.instagram, R.id.instagram, R.id.facebook, R.id.pp_btn};
        for (int i = 0; i < buttons.length; i++) {
            // Installed before the second tap so that tap can target the app package.
            if (i == 1) install(new ComponentName("com.instagram.android", "Main"));
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // getPackage() is null when the intent names no package, so each entry records both
            // the target and the address.
            opened[i] = intent.getPackage() + " " + intent.getDataString();
        }
        assertArrayEquals(new String[]{"null https://www.instagram.com/example_user",
                "com.instagram.android https://www.instagram.com/example_user",
                "null https://www.facebook.com/example.user",
                "null http://apps.example/privacypolicy.html"}, opened);
    }

    /**
     * Registers the component as an activity with a VIEW filter for http and https in the DEFAULT
     * category, the category that implicit startActivity intents need in order to match.
     */
    private static void install(ComponentName viewer) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void ownGifButtonOpensThePickerAndAPickedGifReachesUserGif() throws Exception {
        start();
        tab(R.id.live);
        ShadowActivity shadow = shadowOf(activity);
        // The first tap asks for the storage permission; the grant opens the picker.
        activity.findViewById(R.id.select).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadow.getNextStartedActivity(); // the system's permission dialog
        // Granting in the shadow application makes later permission checks pass; the result
        // callback is then delivered by hand, as the system dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File dir = Files.createTempDirectory("picked").toFile();
        // Both files get the same bytes, so the refusal of photo.png shows the check goes by the
        // picked file's name or type and not by its content.
        byte[] gif = "GIF89a-picked".getBytes();
        Files.write(new File(dir, "mine.gif").toPath(), gif);
        Files.write(new File(dir, "photo.png").toPath(), gif);

        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "photo.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused pick starts nothing and only shows the toast.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Sorry, you need GIF file", ShadowToast.getTextOfLatestToast());

        // Permission is already granted, so this tap starts the picker directly with no permission
        // request in between.
        activity.findViewById(R.id.select).performClick();
        picker = shadow.getNextStartedActivity();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "mine.gif"))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent own = shadow.getNextStartedActivity();
        assertEquals(UserGif.class.getName(), own.getComponent().getClassName());
        // UserGif receives the path of a copy ending in .gif, and the copy's bytes must match the
        // picked file.
        File copy = new File((String) own.getSerializableExtra("imggif"));
        assertTrue(copy.getName().endsWith(".gif"));
        assertArrayEquals(gif, Files.readAllBytes(copy.toPath()));
    }
}
