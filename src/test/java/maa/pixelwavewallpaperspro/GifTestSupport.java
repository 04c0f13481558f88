/*
 * Test fixture around one tiny GIF: GIF holds the bytes of a 4 x 4, four-frame picture built once
 * per JVM, and each instance runs an HttpServer on a free loopback port that records every
 * requested path and answers matching ones with a fixed body. The static helpers check what a
 * screen did with GIF afterwards, either opening Settings on a copy or saving one copy under
 * Pictures/GIF_Pixel. stop must follow each instance's use, since it ends the server and resets
 * Glide.
 */
package maa.pixelwavewallpaperspro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static maa.pixelwavewallpaperspro.testing.Views.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import maa.pixelwavewallpaperspro.GIFServices.Settings;
import maa.pixelwavewallpaperspro.testing.TestGifs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A small GIF, and a local server for it or for other test pictures. */
public final class GifTestSupport {
    /**
     * Built in the static initialiser, so every test in the JVM shares the same bytes.
     */
    public static final byte[] GIF = makeGif();
    /**
     * The handler adds to this on the server's dispatch thread while the test reads it, hence the
     * copy-on-write list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Serves GIF at /cat.gif; the storage grant is the user's. */
    public GifTestSupport() throws Exception {
        this(GIF, exchange -> exchange.getRequestURI().getPath().equals("/cat.gif"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers with body the requests that serves accepts, 404 the others; requests keeps every path asked for. */
    public GifTestSupport(byte[] body, Predicate<HttpExchange> serves) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            boolean found = serves.test(exchange);
            // A length of -1 sends the 404 with no body; a 200 declares the exact body length
            // before the bytes are written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // close ends the exchange on both paths, the 404 included.
            exchange.close();
        });
        server.start();
    }

    public static byte[] png(Bitmap picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
        // Resets Glide's singleton so the next test starts from a fresh instance.
        Glide.tearDown();
    }

    /** The screen opened Settings, and "prefs"/"path" names a readable copy of GIF. */
    public static void assertSettingsOpenedOnTheGif(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The path is stored as a URI string (a file: URI), so it is parsed before being opened as
        // a file.
        String path = activity.getSharedPreferences("prefs", 0).getString("path", "");
        assertArrayEquals(GIF, Files.readAllBytes(new File(Uri.parse(path).getPath()).toPath()));
    }

    /** The screen wrote GIF, alone, to Pictures/GIF_Pixel. */
    public static void assertSavedTheGif() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GIF_Pixel");
        // Waits until the folder holds exactly one file of GIF's length, so the write has finished
        // before the bytes are compared.
        waitFor(() -> folder.list() != null && folder.list().length == 1 && new File(folder, folder.list()[0]).length() == GIF.length);
        assertArrayEquals(GIF, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }

    /** The drawable resource the screen's favorite button shows. */
    public static int favIcon(Activity activity) {
        // Robolectric's drawable shadow records the resource id the drawable was created from.
        return shadowOf(((ImageButton) activity.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId();
    }

    private static byte[] makeGif() {
        try {
            File file = File.createTempFile("test", ".gif");
            file.deleteOnExit();
            return Files.readAllBytes(TestGifs.make(file, 4, 4, 100).toPath());
        } catch (IOException e) {
            // A static initialiser cannot throw IOException, so a failure becomes an
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
