package fonts;

import android.content.Context;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Views inflated through the wrapped context get the app's font (set up in App).
 */
public class FontContextWrapper {
    public static Context wrap(Context base) {
        return ViewPumpContextWrapper.wrap(base);
    }
}
