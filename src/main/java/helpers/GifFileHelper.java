package helpers;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where the GIF chosen for the wallpaper lives: the source is the file the last "set" wrote
 * (recorded under "prefs"/"path"), the target is the app's own kept copy of it.
 */
public class GifFileHelper {
    public static File getSource(Context context) {
        String path = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", "");
        return new File(Uri.parse(path).getPath());
    }

    /** external: in the app's external files folder instead of its private one. */
    public static File getTarget(Context context, boolean external) {
        File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        return new File(dir, "wallpaper.gif");
    }
}
