/*
 * Tests that drive KosiTVGifWallpaperService's engine with shadowed GIF decoding and a shadowed
 * wallpaper engine whose last drawn frame is in ShadowWallpaperEngine.shown. saveSettings writes a
 * test GIF and a GifRenderSettings placement before each test. showEngine replays the system's
 * calls in order, and time moves forward only when the main looper is idled for a chosen span.
 * Some tests override single keys in "kosiGifWallpaperSettings" after the settings are saved and
 * before the engine is shown, because the engine reads them when it starts.
 */
package maa.pixelwavewallpaperspro.GIFServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import maa.pixelwavewallpaperspro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import maa.pixelwavewallpaperspro.testing.ShadowGifInfoHandle;
import maa.pixelwavewallpaperspro.testing.ShadowWallpaperEngine;
import maa.pixelwavewallpaperspro.testing.TestGifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifInfoHandle.class, ShadowWallpaperEngine.class})
public class KosiTVGifWallpaperServiceTest {
    // A colour unlike any GIF frame, so pixels outside the rect can be compared with it exactly.
    private static final int BACKGROUND = 0xFF123456;
    private Context context;
    private SurfaceHolder holder;
    private WallpaperService.Engine engine;

    /** A 40x20 GIF whose frames stay 2 s each, saved at 100,200-180,240 on a 320x480 surface at speed 4. */
    @Before
    public void saveSettings() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // At speed 4 each 2000 ms frame lasts 500 ms, which is the timing the tests below step
        // through.
        File gif = TestGifs.make(new File(context.getFilesDir(), "wall.gif"), 40, 20, 2000);
        GifRenderSettings settings = new GifRenderSettings();
        settings.gifUri = Uri.parse("file://" + gif.getPath());
        settings.speed = 4f;
        settings.backgroundColor = BACKGROUND;
        // The rect is 80x40, twice the GIF's 40x20, and lies within the 320x480 surface.
        settings.destRect.set(100, 200, 180, 240);
        settings.saveSettings(context);
        holder = ShadowWallpaperEngine.surface(320, 480);
    }

    /** What the system does: create the engine, give it a surface and show it. */
    private void showEngine(boolean preview) {
        // preview is static on the shadow, so it has to be set before the engine is created.
        ShadowWallpaperEngine.preview = preview;
        engine = Robolectric.setupService(KosiTVGifWallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
        engine.onVisibilityChanged(true);
    }

    private static int shown(int x, int y) {
        return ShadowWallpaperEngine.shown.getPixel(x, y);
    }

    @Test
    public void drawsTheFramesOnTheBackgroundAtTheSavedRectAtTheSavedSpeed() {
        showEngine(false);
        // (10,10) and (190,220) lie outside the rect's x range of 100 to 180; (110,210) falls in
        // its left part and (170,230) in its right part.
        assertEquals(BACKGROUND, shown(10, 10));
        assertEquals(BACKGROUND, shown(190, 220));
        assertEquals(0xFF000000 | TestGifs.LEFT[0], shown(110, 210));
        assertEquals(0xFF000000 | TestGifs.RIGHT[0], shown(170, 230));

        // 2 s at speed 4: the next frame is due within 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0xFF000000 | TestGifs.LEFT[1], shown(110, 210));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0xFF000000 | TestGifs.LEFT[3], shown(110, 210));
    }

    @Test
    public void aShorterGifSavedBySettingsPlaysOnTheRunningEngine() throws Exception {
        showEngine(false);
        // floor(1100 / 500) = 2, so the first GIF has reached its frame 2 before it is replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0xFF000000 | TestGifs.LEFT[2], shown(110, 210));

        // Two frames of 100 ms each, which is 25 ms at speed 4; the new path goes into "prefs",
        // where Settings reads it, and the zoomit click saves it for the running engine.
        File two = TestGifs.make(new File(context.getFilesDir(), "two.gif"), 40, 20, 100, 2);
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("path", "file://" + two.getPath()).commit();
        Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.zoomit).performClick();
        SharedPreferences saved = context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);
        // The rect is read back from what Settings saved instead of assumed; +2 puts the sample
        // just inside its corner.
        int x = saved.getInt("rectLeft", 0) + 2, y = saved.getInt("rectTop", 0) + 2;
        Set<Integer> seen = new HashSet<>();
        // 30 ms steps: with 50 ms ones every step would end on the same of the two 25 ms frames
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            seen.add(shown(x, y));
        }
        // Seeing both first-column colours proves the new two-frame GIF is playing and not stuck
        // on one frame.
        assertTrue(seen.toString(), seen.contains(0xFF000000 | TestGifs.LEFT[0]) && seen.contains(0xFF000000 | TestGifs.LEFT[1]));
    }

    @Test
    public void aPreviewDragMovesTheGifAndSavesTheRect() {
        showEngine(true);
        long down = SystemClock.uptimeMillis();
        // The drag moves by dx = 30 and dy = 40, so the rect 100,200-180,240 should end at
        // 130,240-210,280.
        float[][] path = {{120, 220}, {135, 240}, {150, 260}};
        engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, path[0][0], path[0][1], 0));
        for (int i = 1; i < path.length; i++) {
            engine.onTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, path[i][0], path[i][1], 0));
        }
        engine.onTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, path[2][0], path[2][1], 0));
        // The old spot (110,210) shows background, and (140,250) lies inside the moved rect.
        assertEquals(BACKGROUND, shown(110, 210));
        // the GIF is drawn at the moved rect (a still of it while the finger is down)
        assertTrue(Arrays.stream(TestGifs.LEFT).anyMatch(c -> (0xFF000000 | c) == shown(140, 250)));

        // The rect is read only after onDestroy, which is where the test expects the dragged rect
        // to have been saved.
        engine.onDestroy();
        GifRenderSettings saved = new GifRenderSettings();
        saved.loadRect(context);
        assertEquals(new Rect(130, 240, 210, 280), saved.destRect);
    }

    @Test
    public void afterAFadeTheGifPlaysOn() {
        // The key is written after saveSettings, so the fade is on when the engine reads its
        // settings.
        context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE).edit().putBoolean("fadeEnabled", true).commit();
        showEngine(false);
        // four 500 ms frames, then about 1.5 s of fade out, pause and fade in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            seen.add(shown(110, 210));
        }
        assertTrue(seen.toString(), Arrays.stream(TestGifs.LEFT).filter(c -> seen.contains(0xFF000000 | c)).count() >= 2);
    }

    @Test
    public void aTapOnTheGifInThePreviewLeavesItPlaying() {
        showEngine(true);
        // A tap is a down and an up at the same point 50 ms apart; after 1100 ms the colour must
        // have changed, so the tap did not stop the animation.
        int before = shown(110, 210);
        long down = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 120, 220, 0));
        engine.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 120, 220, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotEquals(before, shown(110, 210));
        engine.onDestroy();
    }

    @Test
    public void aPictureThatIsNoGifIsDrawnStill() throws Exception {
        File png = new File(context.getFilesDir(), "still.png");
        Bitmap still = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        still.eraseColor(0xFF00FF00);
        try (OutputStream out = new FileOutputStream(png)) {
            still.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "uriGif" is replaced with a PNG after the GIF settings were saved, so the engine gets a
        // picture with a single frame.
        context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE).edit().putString("uriGif", "file://" + png.getPath()).commit();
        showEngine(false);
        // (110,210) lies inside the saved rect, so it shows the PNG's green.
        assertEquals(0xFF00FF00, shown(110, 210));
    }
}
