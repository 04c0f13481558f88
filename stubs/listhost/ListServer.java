// Stand-in for the file host that holds the app's remote lists, which can't be reached from here:
// a small static HTTP server on this machine. It answers the list paths the code names with
// sample lists in the shapes the code parses, and serves the pictures and GIFs those lists point
// at, which it draws itself. Runs and tests route the code's list addresses to it.
package listhost;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ListServer {
    /** The host that the code's list addresses name. */
    public static final String HOST = "www.dropbox.com";
    private static final String BASE = "https://" + HOST + "/s/";
    private final HttpServer server;

    /** Starts serving on 127.0.0.1; port 0 takes a free one. */
    public ListServer(int port) throws IOException {
        // This binds only the loopback address and speaks plain HTTP, while the list addresses in
        // the code name the real host over HTTPS, so those requests must be routed here.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Only the path is matched, so a query such as the ?dl=1 on the artists' list addresses is
        // dropped and changes nothing.
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.endsWith(".json")) {
            body = list(path);
            type = "application/json";
        } else if (path.startsWith("/s/samples/") && path.endsWith(".gif")) {
            // Each path under /s/samples/ with a matching ending gets a drawn image, whether or
            // not a list names it. The image is seeded from the path's hash, so the same path gets
            // the same picture each time.
            body = gif(path.hashCode());
            type = "image/gif";
        } else if (path.startsWith("/s/samples/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
            body = png(path.hashCode());
            type = "image/png";
        } else {
            body = null;
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The list files by the paths the code and the artists list name; null for others. */
    private static byte[] list(String path) {
        String json;
        switch (path) {
            case "/s/examplegifsid/Gifs.json":
                json = bgs(item("rainl.gif", "Pixel  Rain"), item("catl.gif", "Neon  Cat"), item("cityl.gif", ""));
                break;
            case "/s/exampleliveid/Live.json":
                json = bgs(item("seal.gif", "Sea"), item("firel.gif", "Camp  Fire"), item("stormyl.gif", "Storm"), item("starsl.gif", "Stars"));
                break;
            case "/s/exampleshareid/Anime.json":
                json = bgs(item("dawnl.png", "Dawn"), item("roofl.png", "Rooftop"), item("traml.jpg", "Tram"), item("fieldl.png", "Field"));
                break;
            case "/s/placeholder/list.json":
                json = bgs(artist("ada", "Ada"), artist("kenji", "Kenji"));
                break;
            case "/s/ada/Ada.json":
                json = bgs(item("ada1l.png", "One"), item("ada2l.png", "Two"));
                break;
            case "/s/kenji/Kenji.json":
                json = bgs(item("kenji1l.png", "Night"), item("kenji2l.gif", "Rain"), item("kenji3l.png", "Moon"));
                break;
            default:
                // Any other path gets a 404, and that includes .json paths missing from this
                // table.
                return null;
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static String bgs(String... items) {
        return "{\"bgs\":[" + String.join(",", items) + "]}";
    }

    private static String item(String file, String name) {
        return "{\"img\":\"" + BASE + "samples/" + file + "\",\"name\":\"" + name + "\"}";
    }

    private static String artist(String id, String name) {
        return "{\"json_url\":\"" + BASE + id + "/" + name + ".json?dl=1\",\"name\":\"" + name
                + "\",\"cover\":\"" + BASE + "samples/" + id + "_cover.png\",\"facebook\":\"\",\"instagram\":\"\",\"twitter\":\"\",\"site\":\"\"}";
    }

    /** A colour for each picture, from its path. */
    private static int colour(int seed, int shift) {
        java.util.Random random = new java.util.Random(seed + shift);
        return 0xFF000000 | (64 + random.nextInt(192)) << 16 | (64 + random.nextInt(192)) << 8 | (64 + random.nextInt(192));
    }

    /** A 90x160 PNG: one colour, with a lighter square in the middle. */
    static byte[] png(int seed) throws IOException {
        int w = 90, h = 160, back = colour(seed, 0), square = colour(seed, 1);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = Math.abs(x - w / 2) < 25 && Math.abs(y - h / 2) < 25 ? square : back;
                    z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        new DataOutputStream(header).writeInt(w);
        new DataOutputStream(header).writeInt(h);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    /** A 48x64 GIF of four frames: a square that moves down over one colour. */
    static byte[] gif(int seed) throws IOException {
        int w = 48, h = 64, back = colour(seed, 0), square = colour(seed, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder(out, w, h, 0);
        for (int frame = 0; frame < 4; frame++) {
            int[][] rgb = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    rgb[y][x] = Math.abs(x - w / 2) < 10 && Math.abs(y - 12 - frame * 13) < 10 ? square : back;
                }
            }
            encoder.addImage(rgb, new ImageOptions().setDelay(200, TimeUnit.MILLISECONDS));
        }
        encoder.finishEncoding();
        return out.toByteArray();
    }
}
