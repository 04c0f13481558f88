/*
 * Robolectric tests of the Pop screen, run against a local server that serves one 40x20 PNG whose
 * left half is red and right half is blue. open() starts Pop with an "img" url in the "l" form and
 * a "name", then waits until loading has ended, shown by either the button row or the retry view.
 * Each test then clicks a button and checks what results: the favorites store, a saved PNG,
 * chooser intents, the live-wallpaper picker and the frames LiveWallpaperService draws. The
 * FileProvider root cache is cleared around every test. Storage permission is granted through the
 * application shadow, and results are delivered by calling onRequestPermissionsResult directly.
 */
package maa.pixelwavewallpaperspro.DisplayActivities;

import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.FavoriteItem;
import app.model.FavoritesStore;
import maa.pixelwavewallpaperspro.Parallax.LiveWallpaperService;
import maa.pixelwavewallpaperspro.GifTestSupport;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.testing.DecodingMedia;
import maa.pixelwavewallpaperspro.testing.ShadowWallpaperEngine;
import maa.pixelwavewallpaperspro.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class PopTest {
    /**
     * The two halves of picture(); the parallax test compares wallpaper pixels to these values
     * exactly, while assertIsPicture only checks ranges.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private GifTestSupport server;
    private String base;
    /**
     * Counts requests for "/flaky.png" within one test, since each test gets a new instance; the
     * predicate accepts that path only from the second call on.
     */
    private final AtomicInteger flakyCalls = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Left half red, right half blue, so a shift of the picture is visible. */
    private static Bitmap picture() {
        // Columns 0 to 19 become red and columns 20 to 39 stay blue, so the two colours meet at x
        // = 20.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, RED);
        return b;
    }

    @Before
    public void serve() throws Exception {
        // The predicate is given each request and answers whether it succeeds, so any other path
        // fails, including "/picl.png" itself.
        server = new GifTestSupport(GifTestSupport.png(picture()), ex -> {
            String path = ex.getRequestURI().getPath();
            // "/flaky.png" fails once; Pop asks for the name without the "l"
            return path.equals("/pic.png") || (path.equals("/flaky.png") && flakyCalls.incrementAndGet() > 1);
        });
        // Root address of the server; tests append "/picl.png", which reaches the server as
        // "/pic.png".
        base = server.url("");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** FileProvider keeps its roots process-wide, while Robolectric gives every test new folders. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map inside FileProvider, so reflection is the only way to
        // reach it; clearing it both before and after keeps roots that point into an earlier
        // test's folders from leaking into this test or later ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private Pop open(String img) throws InterruptedException {
        // "Ann" is the name that later shows as "Created By : Ann".
        Intent intent = new Intent(app, Pop.class).putExtra("img", img).putExtra("name", "Ann");
        Pop pop = Robolectric.buildActivity(Pop.class, intent).setup().get();
        View buttons = pop.findViewById(R.id.allbutton), retry = pop.findViewById(R.id.retry);
        // Loading is asynchronous, and waiting for either view covers both a good and a failed
        // load, so callers check which one became visible.
        waitFor(() -> buttons.getVisibility() == View.VISIBLE || retry.getVisibility() == View.VISIBLE);
        return pop;
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Takes one pixel from each half at row 10: (5,10) must be mostly red and (35,10) mostly blue.
     * The 200 and 60 bounds accept small colour shifts instead of requiring exact values.
     */
    private static void assertIsPicture(Bitmap b) {
        assertNotNull(b);
        assertEquals(40, b.getWidth());
        // within what the JPEG of the gallery copy keeps
        int left = b.getPixel(5, 10), right = b.getPixel(35, 10);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    /** The system's MediaStore, which keeps what the app inserts. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A file's index in this list is the id appended to the Uri that insert returns, and
         * openFile maps that id back to the file; for example, the first insert yields id 0 and
         * "media0" in the cache folder.
         */
        private final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The file is only named here; it exists once openFile opens it in a mode that creates
            // it.
            files.add(new File(getContext().getCacheDir(), "media" + files.size()));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * Consumes the next started activity from the shadow's queue, so any earlier activity, such as
     * the permission request, has to be taken off first. It returns the intent wrapped in the
     * chooser.
     */
    private Intent nextChooserTarget(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsThePictureAndTheButtons() throws Exception {
        Pop pop = open(base + "/picl.png");
        assertNotNull(((ImageView) pop.findViewById(R.id.imageSelectTo)).getDrawable());
        assertEquals(View.GONE, pop.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.retry).getVisibility());
        assertEquals("Created By : Ann", ((TextView) pop.findViewById(R.id.dev)).getText().toString());
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsThePicture() throws Exception {
        // The first request for "/flaky.png" is refused, so open() returns with the retry view
        // showing.
        Pop pop = open(base + "/flaky.png");
        View retry = pop.findViewById(R.id.retry), buttons = pop.findViewById(R.id.allbutton);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());

        // The retry causes a second request; flakyCalls reaches 2, which passes "> 1", so the
        // picture loads.
        retry.performClick();
        waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
        assertNotNull(((ImageView) pop.findViewById(R.id.imageSelectTo)).getDrawable());
    }

    @Test
    public void favoriteIsRecognisedOnReopenAndUnfavoriteRemovesIt() throws Exception {
        // On the first open nothing is stored yet, so this click adds the favorite.
        open(base + "/picl.png").findViewById(R.id.fav).performClick();
        // stored in the "l" form that the favorites list turns back into the picture's url
        FavoritesStore store = new FavoritesStore(app);
        assertEquals(base + "/picl.png", store.getList("fav", FavoriteItem.class).get(0).getImageUrl());

        // A new Pop finds the stored url, so the same click removes it again; the toast text, with
        // its two spaces, is matched as the app shows it.
        open(base + "/picl.png").findViewById(R.id.fav).performClick();
        assertEquals("Removed from  Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.getList("fav", FavoriteItem.class).size());
    }

    @Test
    public void saveAsksForStorageThenWritesThePictureAsPng() throws Exception {
        Pop pop = open(base + "/picl.png");
        pop.findViewById(R.id.save).performClick();
        // Save asks with request code 1. Robolectric gives no answer, so the test grants the
        // permission and reports the result itself.
        assertEquals(1, shadowOf(pop).getLastRequestedPermission().requestCode);

        grantStorage();
        pop.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The test's storage starts empty, so exactly one file is expected in this folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
        waitFor(() -> "Picture Saved".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertIsPicture(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    @Test
    public void shareAfterTheGrantAndSetAsHandAReadableImageToTheirChoosers() throws Exception {
        // Registers MediaStoreProvider under MediaStore's authority, so anything the app inserts
        // into MediaStore is written to that provider's cache files and can be read back.
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        Pop pop = open(base + "/picl.png");
        pop.findViewById(R.id.share).performClick();
        // The request is waited for because it is not made synchronously inside the click.
        waitFor(() -> shadowOf(pop).getLastRequestedPermission() != null);
        assertEquals(3, shadowOf(pop).getLastRequestedPermission().requestCode);
        shadowOf(pop).getNextStartedActivity(); // the system's permission dialog
        grantStorage();
        pop.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent share = nextChooserTarget(pop);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertIsPicture(DecodingMedia.getBitmap(app.getContentResolver(), share.getParcelableExtra(Intent.EXTRA_STREAM)));

        pop.findViewById(R.id.setaswallpaper).performClick();
        // The set-as-wallpaper button opens a dialog, and R.id.setdialog picks the plain set-as
        // path, which leads to an ACTION_ATTACH_DATA chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.setdialog).performClick();
        Intent setAs = nextChooserTarget(pop);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/png", setAs.getType());
        assertIsPicture(DecodingMedia.getBitmap(app.getContentResolver(), setAs.getData()));
    }

    @Test
    public void parallaxSavesThePictureAndTheServiceDrawsItShiftedByTilt() throws Exception {
        // Granting before the click means parallax asks nothing and goes straight on to saving and
        // the picker.
        grantStorage();
        Pop pop = open(base + "/picl.png");
        shadowOf((SensorManager) pop.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        pop.findViewById(R.id.setaswallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.parallax).performClick();
        waitFor(() -> shadowOf(pop).peekNextStartedActivity() != null);
        Intent pick = shadowOf(pop).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, pick.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                pick.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The path saved in "img_path" is the file the service draws, which the end of this test
        // shows by rewriting it.
        String path = app.getSharedPreferences("pref_key", Context.MODE_PRIVATE).getString("img_path", null);
        assertIsPicture(BitmapFactory.decodeFile(path));

        // the system binds the service and drives its engine on a 100x100 surface
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // The size given here is also the size passed to onSurfaceChanged below.
        SurfaceHolder holder = ShadowWallpaperEngine.surface(100, 100);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The calls follow the order the system uses: create, surface created, visible, and then
        // the surface size, after which a frame is in ShadowWallpaperEngine.shown.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        engine.onSurfaceChanged(holder, 0, 100, 100);
        // level: the picture's halves meet at the centre
        assertEquals(RED, ShadowWallpaperEngine.shown.getPixel(45, 50));
        assertEquals(BLUE, ShadowWallpaperEngine.shown.getPixel(55, 50));

        // rolled 0.6 rad about the device's y axis (rotation vector = axis * sin(angle / 2)):
        // the picture moves right
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, (float) Math.sin(0.3), 0}).build());
        // After the tilt, the red half reaches at least five pixels past the centre.
        assertEquals(RED, ShadowWallpaperEngine.shown.getPixel(55, 50));

        // a newly saved picture is taken when the wallpaper shows again
        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Overwrites the file at the same path, so nothing in the preferences changes.
        try (FileOutputStream out = new FileOutputStream(path)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hiding and then showing the engine again makes it read the file anew, so the 10x10 green
        // picture fills the centre.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertEquals(Color.GREEN, ShadowWallpaperEngine.shown.getPixel(50, 50));
    }

    @Test
    public void shareBelowOreoHandsAContentUriToTheChooser() throws Exception {
        grantStorage();
        Pop pop = open(base + "/picl.png");
        // SDK_INT is a static field, so it is set only after open() and is restored in finally;
        // otherwise later tests would run at API 25.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // Storage was granted before the click, so share starts its chooser without a
            // permission round.
            pop.findViewById(R.id.share).performClick();
            Intent share = nextChooserTarget(pop);
            // API 24 and up refuse a file:// Uri that leaves the app
            Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The read-grant flag is what lets the chosen app open the content Uri.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertIsPicture(DecodingMedia.getBitmap(app.getContentResolver(), stream));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void parallaxAfterADeniedPermissionWritesAndStoresNothing() throws Exception {
        // Storage is not granted here, so choosing parallax must ask with request code 4.
        Pop pop = open(base + "/picl.png");
        shadowOf((SensorManager) pop.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        pop.findViewById(R.id.setaswallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.parallax).performClick();
        assertEquals(4, shadowOf(pop).getLastRequestedPermission().requestCode);
        // Removes the permission activity from the queue, so the null check below concerns only
        // what happens after the denial.
        shadowOf(pop).getNextStartedActivity(); // the system's permission dialog
        pop.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Nothing is expected to happen, so there is no event to wait for; the test keeps the
        // looper idle for 2 s of real time in 10 ms steps to give any late work a chance to show.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Views.idle();
        }
        assertNull(shadowOf(pop).getNextStartedActivity());
        // No picker was started and no path was stored, so nothing was saved for the wallpaper.
        assertNull(app.getSharedPreferences("pref_key", Context.MODE_PRIVATE).getString("img_path", null));
    }
}
