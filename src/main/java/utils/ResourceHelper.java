/*
 * Loads drawable resources by id from the app-wide context, so callers need no Context.
 */
package utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import maa.pixelwavewallpaperspro.App;

public class ResourceHelper {
    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(App.getContext(), id);
    }
}
