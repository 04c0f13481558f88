/*
 * Loads pictures through Glide from a local test server to check three things: requests go through
 * OkHttp, they carry the GlideUrl's own headers, and a missing file reaches the failure listener
 * as an HttpException with status 404. Before each test, a server starts that serves an 8x6 blue
 * PNG and records the User-Agent and X-Wall headers of each request it handles. load submits one
 * request with disk caching off, then blocks until either the success field or the failure field
 * is set by the listener.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpaperspro.GifTestSupport;
import maa.pixelwavewallpaperspro.testing.Views;

@RunWith(RobolectricTestRunner.class)
public class OkHttpStreamFetcherTest {
    private GifTestSupport server;
    private final List<String> requests = new ArrayList<>();
    private Bitmap loaded;
    private GlideException failure;

    @Before
    public void startServer() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The lambda returns true only for /pic.png; the missing-picture test relies on any other
        // path coming back as a 404.
        server = new GifTestSupport(GifTestSupport.png(picture), exchange -> {
            // Each entry is "<User-Agent> <X-Wall>", so a test can check both headers with
            // startsWith and endsWith on one string.
            requests.add(exchange.getRequestHeaders().getFirst("User-Agent") + " "
                    + exchange.getRequestHeaders().getFirst("X-Wall"));
            return exchange.getRequestURI().getPath().equals("/pic.png");
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void load(String path) throws InterruptedException {
        GlideUrl url = new GlideUrl(server.url(path),
                new LazyHeaders.Builder().addHeader("X-Wall", "pixel").build());
        // With disk caching off, each load reaches the server and adds an entry to requests, so
        // requests.get(0) is this test's request.
        Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        failure = e;
                        // Returning true marks the failure as handled, so Glide passes it to no
                        // target; the field alone carries it to the test.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        loaded = resource;
                        return true;
                    }
                }).submit();
        // Returns once either listener has fired, with 20000 as the wait limit, so a hung load
        // fails the assertions below rather than blocking forever.
        Views.waitFor(() -> loaded != null || failure != null, 20000);
    }

    @Test
    public void pictureArrivesThroughOkHttpWithTheUrlsHeaders() throws Exception {
        load("/pic.png");

        assertNotNull(loaded);
        assertEquals(8, loaded.getWidth());
        assertEquals(Color.BLUE, loaded.getPixel(3, 3));
        // OkHttp's default User-Agent begins with "okhttp/", which shows the request went through
        // OkHttp.
        assertTrue(requests.toString(), requests.get(0).startsWith("okhttp/"));
        assertTrue(requests.get(0).endsWith(" pixel"));
    }

    @Test
    public void missingPictureReachesTheFailureListenerAsHttpException() throws Exception {
        load("/missing.png");

        assertNotNull(failure);
        assertTrue(requests.get(0).startsWith("okhttp/"));
        // Glide wraps the fetch error; its first root cause is expected to be the HttpException
        // carrying the server's status code.
        Throwable cause = failure.getRootCauses().get(0);
        assertTrue(cause instanceof HttpException);
        assertEquals(404, ((HttpException) cause).getStatusCode());
    }
}
