/*
 * Tests QuotesMaker under Robolectric by driving its dialogs and touch handling, then reading the
 * saved picture back from the Pixelwave Quotes folder under the public Pictures directory. The
 * helpers chain UI steps: addText opens the add-text dialog, may pick a font, picks a colour
 * through pickSwatch and confirms; drag sends a down-move-up gesture to the sticker view; decode
 * and boundsOf inspect the saved bitmap. The swatch constants are positions in the colour picker's
 * grid, and the texts are placed in the top and bottom thirds so boundsOf can tell them apart by
 * row range.
 */
package maa.pixelwavewallpaperspro.Activities;

import static maa.pixelwavewallpaperspro.testing.Views.click;
import static maa.pixelwavewallpaperspro.testing.Views.find;
import static maa.pixelwavewallpaperspro.testing.Views.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.fragments.StickerChooserFragment;
import maa.pixelwavewallpaperspro.R;

@RunWith(RobolectricTestRunner.class)
public class QuotesMakerTest {
    // swatches of R.array.default_rainbow
    private static final int YELLOW = 2, BLUE = 4, WHITE = 7;
    /**
     * Expected at the centre of the saved picture, where the chosen picture sticker stays because
     * it is never dragged.
     */
    private static final int TEAL = 0xFF009688; // R.drawable.sticker_square

    @Test
    public void textStickersPictureStickerAndBackgroundAreSavedInThePicture() throws Exception {
        // Granted up front so the save writes at once instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuotesMaker activity = Robolectric.buildActivity(QuotesMaker.class).setup().get();
        View stickerView = activity.findViewById(R.id.sticker_view);
        // Read after setup() has laid the view out; the saved picture must have the same width.
        int w = stickerView.getWidth(), h = stickerView.getHeight();

        click(activity, R.id.changeback);
        pickSwatch(activity, BLUE);

        addText(activity, YELLOW, 0);
        // Drags the new text from the centre up to one sixth of the height, for example from 300
        // to 100 when h is 600, which is inside the top third searched for yellow below.
        drag(stickerView, w / 2f, h / 2f, w / 2f, h / 6f);
        addText(activity, WHITE, R.id.minecraft);
        // Moves the second text to five sixths of the height, 500 when h is 600, inside the bottom
        // third searched for white.
        drag(stickerView, w / 2f, h / 2f, w / 2f, h * 5 / 6f);

        click(activity, R.id.stickersbtn);
        // The apptxt entry of the stickers dialog brings up the StickerChooserFragment, whose
        // third child is then tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.apptxt).performClick();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerChooserFragment) ((ViewGroup) f.getView()).getChildAt(2).performClick();
        }
        idle();

        click(activity, R.id.save);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixelwave Quotes").listFiles();
        // Exactly one file, so the save ran once and the folder started empty.
        assertEquals(1, saved.length);
        Bitmap picture = decode(saved[0]);
        assertEquals(w, picture.getWidth());
        // The corner pixel carries the background swatch picked at the start.
        assertEquals(0xFF2196F3, picture.getPixel(2, 2));
        assertEquals(TEAL, picture.getPixel(w / 2, h / 2));
        // Yellow is searched only in the top third and white only in the bottom third, so each
        // text is measured apart from the other.
        Rect yellow = boundsOf(picture, 0xFFFFEB3B, 0, h / 3);
        Rect white = boundsOf(picture, Color.WHITE, h * 2 / 3, h);
        assertTrue("yellow text drawn", !yellow.isEmpty());
        assertTrue("white text drawn", !white.isEmpty());
        // the same word in another font takes another width
        assertNotEquals(yellow.width(), white.width());
        // no selection border or icons in the saved picture
        assertEquals(0, boundsOf(picture, Color.WHITE, 0, h * 2 / 3).width());
    }

    @Test
    public void emptyTextIsRefusedWithItsMessage() {
        // No text is added, so the sticker view should still show only the default background.
        QuotesMaker activity = Robolectric.buildActivity(QuotesMaker.class).setup().get();
        click(activity, R.id.addtext);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK is pressed with the text field left empty.
        dialog.findViewById(R.id.ok).performClick();

        assertEquals("Field empty", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        View stickerView = activity.findViewById(R.id.sticker_view);
        // The view is drawn into a bitmap of its own size, and the centre pixel still having the
        // flamingo background shows no text sticker was added.
        Bitmap shown = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(shown));
        assertEquals(activity.getColor(R.color.flamingo), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesOnceGranted() {
        QuotesMaker activity = Robolectric.buildActivity(QuotesMaker.class).setup().get();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixelwave Quotes");
        click(activity, R.id.save);
        // Without permission the save asks with request code 1 and writes nothing yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(!folder.exists());

        // A denial delivered under code 1 still writes nothing.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(!folder.exists());
        // A grant under the same code runs the save that was held back, writing one file whose
        // background is the default flamingo colour.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder.listFiles().length);
        assertEquals(activity.getColor(R.color.flamingo), decode(folder.listFiles()[0]).getPixel(2, 2));
    }

    /** Types a word in the add-text dialog with the colour swatch and font given (0: keep the font), then OK. */
    private static void addText(QuotesMaker activity, int swatch, int fontId) {
        click(activity, R.id.addtext);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editext)).setText("QUOTE");
        // A fontId of 0 skips the font dialog and keeps the current font.
        if (fontId != 0) {
            dialog.findViewById(R.id.font).performClick();
            Dialog fonts = ShadowDialog.getLatestDialog();
            fonts.findViewById(fontId).performClick();
            // The font dialog is closed before the colour step so getLatestDialog later points at
            // the right dialog.
            fonts.findViewById(R.id.close).performClick();
        }
        dialog.findViewById(R.id.color).performClick();
        pickSwatch(activity, swatch);
        dialog.findViewById(R.id.ok).performClick();
        // Idling lets the new sticker be added before the caller drags it.
        idle();
    }

    private static void pickSwatch(QuotesMaker activity, int index) {
        // The colour picker is a platform DialogFragment, so pending platform transactions must
        // run before it can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color_dialog_test");
        // The swatch is the child at that index in the first GridLayout under the dialog's decor
        // view.
        find(picker.getDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(index).performClick();
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events share the down time t, so the view treats them as one gesture; there is
        // one move straight to the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Bounds of the pixels of exactly this colour between rows top and bottom. */
    private static Rect boundsOf(Bitmap picture, int color, int top, int bottom) {
        // Starts empty and is widened by each matching pixel's 1x1 rectangle; for matches at (3,5)
        // and (7,9) it ends as left 3, top 5, right 8, bottom 10, and with no match it stays empty
        // with width 0.
        Rect bounds = new Rect();
        // top is included and bottom is not, so adjacent ranges such as 0 to h/3 and h/3 onward do
        // not overlap.
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) == color) bounds.union(x, y, x + 1, y + 1);
            }
        }
        return bounds;
    }

    private static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A read error fails the test with its cause; a file that cannot be decoded instead
            // returns null and fails where the bitmap is used.
            throw new AssertionError(e);
        }
    }
}
