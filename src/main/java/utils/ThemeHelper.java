package utils;

import android.app.Activity;

import maa.pixelwavewallpaperspro.R;

/**
 * Applies the app's theme to a screen; called before its content view is set.
 */
public class ThemeHelper {
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
