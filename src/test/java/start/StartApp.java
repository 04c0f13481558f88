/*
 * Launches MainActivity against a local ListServer, waits up to 20 s for the list to hold rows and
 * then for each visible row's picture, prints every visible non-empty text and saves a screenshot
 * to target/start/main.png. Route is pointed at the server before the activity is built, and the
 * finally block stops the server and Glide even when a wait times out.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.adapter.GifAdapter;
import listhost.ListServer;
import listhost.Route;
import maa.pixelwavewallpaperspro.Activities.MainActivity;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.testing.Views;

/**
 * The start (README): launches the launcher under Robolectric with the list server, waits for the
 * first tab's list and its pictures, prints the texts on screen and writes target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Route.RoutedVolley.class, instrumentedPackages = "com.android.volley", qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ListServer server = new ListServer(0);
        // The URL is built from server.port(), not from the 0 passed to the constructor.
        Route.target = "http://127.0.0.1:" + server.port();
        Route.glide(RuntimeEnvironment.getApplication());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView list = activity.findViewById(R.id.rc);
            // Both must hold: the adapter has become a GifAdapter and at least one row is laid
            // out.
            Views.waitFor(() -> list.getAdapter() instanceof GifAdapter && list.getChildCount() > 0, 20000);
            Views.waitFor(() -> pictures(list), 20000);
            View screen = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            texts(screen, texts);
            System.out.println("Texts on screen:" + texts);
            // The qualifiers give a 360 x 640 dp hdpi (1.5x) screen, so a full-screen decor view
            // yields a 540 x 960 bitmap.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // Relative to the working directory, made absolute so the printed path is unambiguous.
            File png = new File("target/start/main.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
            Glide.tearDown();
        }
    }

    /**
     * Only laid-out rows count; returns false at the first row whose item_image has no drawable
     * yet.
     */
    private static boolean pictures(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.item_image);
            if (image.getDrawable() == null) return false;
        }
        return true;
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
