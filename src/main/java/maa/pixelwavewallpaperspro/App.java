package maa.pixelwavewallpaperspro;

import android.app.Application;
import android.content.Context;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Sets up, once, the font that FontContextWrapper applies, and keeps the application context
 * that ResourceHelper reads from.
 */
public class App extends Application {
    private static Context context;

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
}
