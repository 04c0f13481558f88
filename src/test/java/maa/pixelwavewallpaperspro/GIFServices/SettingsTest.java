/*
 * Robolectric tests of the Settings screen, each starting from a four-frame 40 x 20 GIF that
 * chooseGif writes to the app's files folder and records under "prefs"/"path". Each test works
 * Settings through its buttons or colour suggestions, then checks what it left in the
 * "kosiGifWallpaperSettings" preferences and which activity, if any, it started. The two shadows
 * let GifDrawable and MediaStore bitmaps decode on the host JVM, and chooseGif runs before each
 * activity is built because the screen is set up from that stored path.
 */
package maa.pixelwavewallpaperspro.GIFServices;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.waynejo.androidndkgif.GifDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import maa.pixelwavewallpaperspro.Activities.CropActivity;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker.ColorPickerDialog;
import maa.pixelwavewallpaperspro.testing.DecodingMedia;
import maa.pixelwavewallpaperspro.testing.ShadowGifInfoHandle;
import maa.pixelwavewallpaperspro.testing.TestGifs;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import state.AppState;

import static maa.pixelwavewallpaperspro.testing.Views.find;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifInfoHandle.class, DecodingMedia.class})
public class SettingsTest {
    private Context context;
    private String uri;

    @Before
    public void chooseGif() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The four-argument make gives LEFT.length = 4 frames of 100 ms each; the 4 and 40 checked
        // on the preview, and the 60 x 30 wallpaper rectangle below, all follow from these 40 x 20
        // numbers.
        File gif = TestGifs.make(new File(context.getFilesDir(), "chosen.gif"), 40, 20, 100);
        uri = "file://" + gif.getPath();
        // commit writes synchronously, so the path is stored before any test builds the activity.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("path", uri).commit();
    }

    private SharedPreferences wallpaperSettings() {
        return context.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);
    }

    @Test
    public void previewSizeSpeedAndPickedColourReachTheWallpaper() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        LinearLayout wrapper = settings.findViewById(R.id.gif_wrapper);
        GifDrawable preview = (GifDrawable) ((GifImageView) wrapper.getChildAt(0)).getDrawable();
        assertEquals(4, preview.getNumberOfFrames());
        assertEquals(40, preview.getIntrinsicWidth());

        settings.findViewById(R.id.size_plus).performClick();
        settings.findViewById(R.id.speed_plus).performClick();
        settings.findViewById(R.id.imageView2).performClick();
        // Runs what the clicks posted, so the colour dialog fragment has been added before it is
        // looked up by tag.
        shadowOf(settings.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) settings.getFragmentManager().findFragmentByTag("color_dialog_test");
        GridLayout grid = find(picker.getDialog().getWindow().getDecorView(), GridLayout.class);
        // The third swatch is expected to save default_rainbow[2], so the grid's children follow
        // that array's order.
        grid.getChildAt(2).performClick();
        settings.findViewById(R.id.zoomit).performClick();

        SharedPreferences saved = wallpaperSettings();
        assertEquals(uri, saved.getString("uriGif", null));
        // One press each on size_plus and speed_plus is expected to leave both factors at 1.5.
        assertEquals(1.5f, saved.getFloat("scale", 0), 0);
        assertEquals(1.5f, saved.getFloat("speed", 0), 0);
        assertEquals(context.getResources().getIntArray(R.array.default_rainbow)[2], saved.getInt("backgroundColor", 0));
        Rect screen = new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // The saved rectangle is the GIF scaled by 1.5 and centred: 40 x 1.5 = 60 wide, so 30
        // either side of centre, and 20 x 1.5 = 30 high, so 15 above and below.
        assertEquals(new Rect(screen.centerX() - 30, screen.centerY() - 15, screen.centerX() + 30, screen.centerY() + 15),
                new Rect(saved.getInt("rectLeft", 0), saved.getInt("rectTop", 0), saved.getInt("rectRight", 0), saved.getInt("rectBottom", 0)));
        // getNextStartedActivity takes the intent off the shadow's queue of started activities.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(context, KosiTVGifWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aTappedSuggestionIsTheColourSaved() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        RecyclerView suggestions = settings.findViewById(R.id.recycle);
        // The suggestion adapter fills asynchronously; waitFor keeps running the main looper until
        // it has items.
        waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // RecyclerView creates item views only during layout, so this explicit 300 x 60 measure
        // and layout is needed before child 0 exists.
        suggestions.layout(0, 0, 300, 60);
        suggestions.getChildAt(0).findViewById(R.id.suggested).performClick();
        // Saves by calling setWallpaper directly with a null view instead of through a button
        // click.
        settings.setWallpaper((View) null);
        // Palette keeps 5 bits a channel: the GIF's first frame is red and cyan
        assertTrue(Arrays.asList(0xF80000, 0x00F8F8).contains(wallpaperSettings().getInt("backgroundColor", 0) & 0xF8F8F8));
    }

    @Test
    public void withoutTheChooserTheSettingsAreSavedWithTheDefaultColour() {
        // The flag is static, so the finally block restores it; otherwise later tests would also
        // run without the chooser.
        AppState.skipWallpaperChooser = true;
        try {
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            settings.findViewById(R.id.zoomit).performClick();
            assertEquals(uri, wallpaperSettings().getString("uriGif", null));
            // With no colour picked, the saved background is the blue_light resource colour.
            assertEquals(ContextCompat.getColor(context, R.color.blue_light), wallpaperSettings().getInt("backgroundColor", 0));
            // Null means Settings started no activity at all, the chooser included.
            assertNull(shadowOf(settings).getNextStartedActivity());
            assertTrue(settings.isFinishing());
        } finally {
            AppState.skipWallpaperChooser = false;
        }
    }

    @Test
    public void cropOpensTheCropScreenOnAllFramesOfTheGif() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.cropit).performClick();
        // Preparing the crop is asynchronous, so the test waits with peek, which leaves the intent
        // queued for the next line.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        GifDecoder handed = new GifDecoder();
        // The "imggif" extra must be a file path GifDecoder.load can read, holding all four
        // frames.
        assertTrue(handed.load(crop.getStringExtra("imggif")));
        assertEquals(4, handed.frameNum());
    }
}
