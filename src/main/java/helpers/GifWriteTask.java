package helpers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import maa.pixelwavewallpaperspro.GIFServices.GifRenderSettings;
import maa.pixelwavewallpaperspro.GIFServices.KosiTVGifWallpaperService;
import state.AppState;

/**
 * Writes GIF bytes to Pictures/GIF_Pixel/Pixel&lt;millis&gt;.gif and sets that file as the GIF
 * live wallpaper's GIF at the given scale, the way Settings sets the wallpaper.
 */
public class GifWriteTask extends AsyncTask<byte[], Void, String> {
    private final Activity activity;
    private final float scale;

    public GifWriteTask(Activity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    protected String doInBackground(byte[]... params) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GIF_Pixel");
        File file = new File(dir, "Pixel" + System.currentTimeMillis() + ".gif");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(params[0]);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            setAsGifWallpaper(activity, path, scale);
        }
    }

    /**
     * Makes the GIF at path the wallpaper's GIF, centred at its size times scale (the other
     * saved settings stay), leaves it in "prefs"/"path" for Settings, and asks the system to
     * show this app's GIF wallpaper.
     */
    public static void setAsGifWallpaper(Activity activity, String path, float scale) {
        GifRenderSettings renderSettings = new GifRenderSettings();
        renderSettings.loadSettings(activity);
        renderSettings.gifUri = Uri.parse("file://" + path);
        renderSettings.scale = scale;
        Point size = ImageSizeHelper.getImageSize(path);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        renderSettings.fitToScreen(new Rect(0, 0, size.x, size.y), scale, metrics.widthPixels, metrics.heightPixels);
        renderSettings.saveSettings(activity);
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("path", renderSettings.gifUri.toString()).apply();

        if (!AppState.skipWallpaperChooser) {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, KosiTVGifWallpaperService.class));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
