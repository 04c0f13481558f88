package maa.pixelwavewallpaperspro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import maa.pixelwavewallpaperspro.testing.TestGifs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A small GIF, a local server for it, and a wait that runs the main looper. */
public final class GifTestSupport {
    public static final byte[] GIF = makeGif();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GifTestSupport() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            boolean found = exchange.getRequestURI().getPath().equals("/cat.gif");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? GIF.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(GIF);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static byte[] makeGif() {
        try {
            File file = File.createTempFile("test", ".gif");
            file.deleteOnExit();
            return Files.readAllBytes(TestGifs.make(file, 4, 4, 100).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
