package maa.pixelwavewallpaperspro;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Sets up, once, the font that FontContextWrapper applies, and keeps the application context
 * that ResourceHelper reads from, and the one request queue that the lists load through.
 */
public class App extends Application {
    private static Context context;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("ARCADECLASSIC.TTF")
                        .build()))
                .build());
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue getRequestQueue() {
        App app = (App) context;
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }
}
