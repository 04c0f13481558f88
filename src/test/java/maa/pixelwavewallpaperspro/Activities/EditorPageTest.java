/*
 * Exercises the Editor_Page picture editor end to end. Each test starts from pick, which answers
 * the editor's GET_CONTENT chooser with a PNG written to the cache folder. Tests then apply
 * effects (pixelate, Game Boy palettes, dither, Lego, ASCII, Mac, stippling) and check the pixels
 * of the bitmap that photoView shows, or they save, set and share the result through the done
 * dialog. The DecodingMedia shadow is installed, and Glide's and FileProvider's process-wide state
 * is cleared before and after each test. Failure cases put a file or folder of the wrong kind
 * where output should go, which forces the write to fail.
 */
package maa.pixelwavewallpaperspro.Activities;

import static maa.pixelwavewallpaperspro.testing.Views.click;
import static maa.pixelwavewallpaperspro.testing.Views.idle;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.testing.DecodingMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodingMedia.class)
public class EditorPageTest {

    /**
     * Glide and FileProvider's roots are kept process-wide, while Robolectric gives every test
     * new folders: each test (here and in other classes) must start without another test's ones.
     */
    @Before
    @After
    public void forgetProcessWideState() throws Exception {
        // Glide keeps a singleton bound to the application it first saw; tearing it down lets the
        // next test build one with its own folders.
        Glide.tearDown();
        // FileProvider caches its path roots in the private static sCache map, and clearing it by
        // reflection stops a later test from resolving files against an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A 62 x 40 picture: red rises to the right, green downwards. */
    private static Bitmap gradient() {
        // Red x*4 tops out at 244 and green y*6 at 234, so every channel stays in 0..255 and no
        // two pixels share a colour.
        Bitmap b = Bitmap.createBitmap(62, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 62; x++) b.setPixel(x, y, Color.rgb(x * 4, y * 6, 90));
        return b;
    }

    /** Starts the editor and answers its picker with a file Uri of the picture, as the system picker does. */
    private static Editor_Page pick(Bitmap picture) throws Exception {
        Editor_Page a = Robolectric.buildActivity(Editor_Page.class).setup().get();
        File file = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the pixels exact, so sameAs can compare what is shown with the source.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.pick).performClick();
        // The pick button starts a chooser that wraps the GET_CONTENT request, and the wrapped
        // request is read from EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Clearing the started activities leaves getNextStartedActivity free to show only what
        // later steps start.
        shadowOf(a).clearNextStartedActivities();
        // Runs the queued work so the picked picture is shown before the test looks at it.
        idle();
        return a;
    }

    private static Bitmap shown(Editor_Page a) {
        // Reads photoView directly and expects its drawable to be a BitmapDrawable.
        return ((BitmapDrawable) a.photoView.getDrawable()).getBitmap();
    }

    private static Set<Integer> colours(Bitmap b) {
        Set<Integer> set = new HashSet<>();
        // Collects the distinct ARGB values of a bitmap, so tests can count how many colours an
        // effect leaves.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) set.add(b.getPixel(x, y));
        return set;
    }

    @Test
    public void pickShowsThePictureAndTheEffects() throws Exception {
        Bitmap picture = gradient();
        Editor_Page a = pick(picture);
        assertTrue(shown(a).sameAs(picture));
        assertEquals(View.VISIBLE, a.findViewById(R.id.allbutton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pick).getVisibility());
    }

    @Test
    public void pixelateMakesEqualBlocksOfTheBarsSize() throws Exception {
        Editor_Page a = pick(gradient());
        click(a, R.id.orginal);
        ((SeekBar) a.findViewById(R.id.pixelito)).setProgress(8);
        idle();
        Bitmap out = shown(a);
        assertEquals(62, out.getWidth());
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 62; x++)
                assertEquals(out.getPixel(x / 8 * 8, y / 8 * 8), out.getPixel(x, y));
        // 62 / 8 rounds up to 8 columns and 40 / 8 gives 5 rows, which makes 40 blocks, each a
        // different colour because of the gradient.
        assertEquals(8 * 5, colours(out).size());
    }

    @Test
    public void gameBoyUsesOnlyItsPalettesShades() throws Exception {
        Editor_Page a = pick(gradient());
        click(a, R.id.gameboy);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.colorone).performClick();
        idle();
        // a second palette is darkened as the first was
        click(a, R.id.gameboy);
        chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.colortwo).performClick();
        idle();
        Bitmap out = shown(a);
        // The output is 310 px wide, five times the 62 px source.
        assertEquals(310, out.getWidth());
        int tint = a.getResources().getColor(R.color.colortwo);
        // four dithered greys, darkened by 24, multiplied by the palette colour (+1 on blue)
        for (int c : colours(out)) {
            boolean match = false;
            for (int level = 0; level < 4; level++) {
                // The greys 0, 85, 170 and 255, less 24 and floored at 0, give 0, 61, 146 and 231.
                int v = Math.max(0, level * 85 - 24);
                // Each channel may be off by 2 to allow for rounding; blue gets +1 and is capped
                // at 255.
                match |= Math.abs(Color.red(c) - v * Color.red(tint) / 255) <= 2
                        && Math.abs(Color.green(c) - v * Color.green(tint) / 255) <= 2
                        && Math.abs(Color.blue(c) - Math.min(255, v * Color.blue(tint) / 255 + 1)) <= 2;
            }
            assertTrue(Integer.toHexString(c), match);
        }
        assertTrue(colours(out).size() > 1);
        // Picking a palette closes the chooser dialog.
        assertTrue(!chooser.isShowing());
    }

    @Test
    public void ditherGivesFewGreysAtTheBarsWidth() throws Exception {
        Bitmap picture = gradient();
        Editor_Page a = pick(picture);
        // a width of 0 leaves the picture as it is
        ((SeekBar) a.findViewById(R.id.seekbardither)).setProgress(0);
        click(a, R.id.dither);
        // Dither shows a dialog while it works, so the latest dialog no longer showing marks the
        // work as done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(a).sameAs(picture));

        ((SeekBar) a.findViewById(R.id.seekbardither)).setProgress(40);
        click(a, R.id.dither);
        // At 40 the result is 40 px wide, and waiting on that width tells the new result from the
        // 62 px original.
        waitFor(() -> a.photoView.getDrawable() != null && shown(a).getWidth() == 40);
        Set<Integer> greys = colours(shown(a));
        for (int c : greys) {
            // Red that is a multiple of 85 and equal to blue limits the colours to the greys 0,
            // 85, 170 and 255.
            assertEquals(0, Color.red(c) % 85);
            assertEquals(Color.red(c), Color.blue(c));
        }
        assertTrue(greys.size() >= 3);
    }

    @Test
    public void legoBuildsUniformBlocks() throws Exception {
        Editor_Page a = pick(gradient());
        click(a, R.id.lego);
        Bitmap out = shown(a);
        // bar at 20: 62 px / 20 gives 3 blocks, raised to 20 blocks of 20 px across
        assertEquals(400, out.getWidth());
        // Sampling every 7th pixel checks that each 20x20 block is one colour without visiting
        // every pixel.
        for (int y = 0; y < out.getHeight(); y += 7)
            for (int x = 0; x < out.getWidth(); x += 7)
                assertEquals(out.getPixel(x / 20 * 20, y / 20 * 20), out.getPixel(x, y));
        // More than 50 colours shows the blocks keep the picture's own colours.
        assertTrue(colours(out).size() > 50);
    }

    @Test
    public void asciiDrawsCharactersWhereThePictureIsDark() throws Exception {
        Bitmap halves = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.WHITE);
        // Makes the left half black and the right half white.
        for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) halves.setPixel(x, y, Color.BLACK);
        Editor_Page a = pick(halves);
        click(a, R.id.ascii);
        // currentBitmap holds the editor's latest result.
        Bitmap out = a.currentBitmap;
        int darkInk = 0, lightInk = 0;
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 320; x++)
                if (Color.red(out.getPixel(x, y)) < 128) { if (x < 150) darkInk++; else if (x > 170) lightInk++; }
        assertEquals(0, lightInk);
        // characters, not a filled block
        assertTrue("ink " + darkInk, darkInk > 150 * 160 / 10 && darkInk < 150 * 160 * 9 / 10);
        // The shown bitmap must be the very object held in currentBitmap.
        assertTrue(shown(a) == out);
    }

    @Test
    public void macIsBlackAndWhiteOnly() throws Exception {
        Editor_Page a = pick(gradient());
        click(a, R.id.mac);
        Set<Integer> set = colours(shown(a));
        assertEquals(2, set.size());
        assertTrue(set.contains(Color.BLACK) && set.contains(Color.WHITE));
    }

    @Test
    public void stipplingDrawsDotsOverTheLayersBelow() throws Exception {
        Bitmap picture = gradient();
        Editor_Page a = pick(picture);
        click(a, R.id.ddc);
        Bitmap out = shown(a);
        // a last-layer dot centred at (4, 4) takes the picture's colour there
        assertEquals(picture.getPixel(4, 4), out.getPixel(4, 4));
        // between the dots shows the shifted diamond layer, centred at (0, 0)
        assertEquals(picture.getPixel(0, 0), out.getPixel(8, 8));
    }

    private static Dialog done(Editor_Page a, int effect) {
        // Grants write permission up front, so the done dialog's actions need no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Passing 0 applies no effect, so done works on the picked picture.
        if (effect != 0) click(a, effect);
        // done opens a dialog holding save, set as and share, and the helper returns that latest
        // dialog.
        click(a, R.id.done);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void saveWritesThePngOfTheResult() throws Exception {
        Editor_Page a = pick(gradient());
        done(a, R.id.mac).findViewById(R.id.save).performClick();
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
        // the toast comes from onPostExecute, once the file is written and closed
        waitFor(() -> "Picture Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file in the folder means only the saved PNG was written there.
        assertEquals(1, dir.listFiles().length);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(dir.listFiles()[0]));
        // The decoded PNG must equal currentBitmap, which here is the Mac result.
        assertTrue(saved.sameAs(a.currentBitmap));
    }

    @Test
    public void setAsAndShareOfferTheResultAsAReadablePicture() throws Exception {
        Bitmap picture = gradient();
        Editor_Page a = pick(picture);
        // Each pair holds a done-dialog button and the action its chooser must wrap.
        String[][] cases = {{"share", Intent.ACTION_SEND}, {"setas", Intent.ACTION_ATTACH_DATA}};
        for (String[] c : cases) {
            // share comes before any effect: it hands on the picked picture
            boolean setAs = c[0].equals("setas");
            done(a, setAs ? R.id.mac : 0).findViewById(setAs ? R.id.setas : R.id.share).performClick();
            Intent[] started = new Intent[1];
            // The chooser is started after background work; the one-element array lets the lambda
            // hand the intent out.
            waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
            Intent inner = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c[1], inner.getAction());
            // Share puts the Uri in EXTRA_STREAM, and set as puts it in the intent's data.
            Uri uri = c[1].equals(Intent.ACTION_SEND) ? inner.getParcelableExtra(Intent.EXTRA_STREAM) : inner.getData();
            // The content scheme means the picture is handed out through a content provider, not
            // as a file path.
            assertEquals("content", uri.getScheme());
            // Reading the Uri back must give the Mac render for set as and the untouched picked
            // picture for share.
            assertTrue(DecodingMedia.getBitmap(a.getContentResolver(), uri).sameAs(setAs ? new effects.MacEffect().render(picture) : picture));
        }
    }

    @Test
    public void aWriteThatFailsIsReportedNotShownAsDone() throws Exception {
        Editor_Page a = pick(gradient());
        // a plain file stands where save's and set-as's folder goes, a folder where share's file goes
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        File own = a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // A file named pixelwave_wallpapers in each picture folder stops that folder from being
        // made.
        for (File dir : new File[] {pictures, own}) {
            dir.mkdirs();
            assertTrue(new File(dir, "pixelwave_wallpapers").createNewFile());
        }
        // A folder named toshare.png makes writing the share file fail.
        assertTrue(new File(a.getExternalCacheDir(), "toshare.png").mkdirs());
        for (int choice : new int[] {R.id.save, R.id.setas, R.id.share}) {
            // Resetting the toasts lets the wait below see this choice's toast, not the previous
            // one's.
            ShadowToast.reset();
            done(a, 0).findViewById(choice).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Please Try Again", ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            // After a failed write, no chooser or other activity is started.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
