package listhost;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.OkHttpUrlLoader;

/**
 * The harness's routing, in place of a hosts file: on this machine, addresses on the list host
 * go to a server on 127.0.0.1 (Volley through the shadow below, Glide through the app's own
 * OkHttp loader with the rewritten address). The code's addresses stay as written.
 */
public final class Route {
    /** Where the list host's addresses go, e.g. "http://127.0.0.1:8080". */
    public static volatile String target;
    /** Every list-host address asked for, as the code wrote it. */
    public static final List<String> asked = new CopyOnWriteArrayList<>();

    private Route() {
    }

    public static String rewrite(String url) {
        String host = "https://" + ListServer.HOST;
        if (!url.startsWith(host + "/")) return url;
        asked.add(url);
        return target + url.substring(host.length());
    }

    /** Routes Glide; call once Robolectric's application is up, before the screens load. */
    public static void glide(Context context) {
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                        return new OkHttpUrlLoader().buildLoadData(new GlideUrl(rewrite(url.toStringUrl())), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull GlideUrl url) {
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /** Volley's queues send their requests through the routing (needs com.android.volley instrumented). */
    @Implements(Volley.class)
    public static class RoutedVolley {
        @Implementation
        public static RequestQueue newRequestQueue(Context context) {
            return Volley.newRequestQueue(context, new HurlStack(Route::rewrite));
        }
    }
}
