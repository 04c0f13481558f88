package maa.pixelwavewallpaperspro.GIFServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * What the GIF wallpaper draws and how: the GIF, where on the screen (destRect), its scale and
 * speed, the background colour and the fade. Settings writes it and the wallpaper service reads
 * it, both through the prefs file "kosiGifWallpaperSettings"; the service reloads the GIF when
 * the key "uriGif" changes.
 */
public class GifRenderSettings {
    public static final String PREFS = "kosiGifWallpaperSettings";
    public static final String KEY_URI = "uriGif";

    public Uri gifUri;
    public boolean isGif = true;
    public float scale = 1f;
    public float speed = 1f;
    public int backgroundColor = 0xFF000000;
    public boolean fadeEnabled = false;
    /** Where the GIF is drawn on the wallpaper surface. */
    public final Rect destRect = new Rect();
    /** The size of the previewed image, as measureDrawable gives it. */
    public final Rect imageBounds = new Rect();
    public boolean hasImage;
    public boolean isAnimated;

    /** True when the uri names something that can be opened for reading. */
    public boolean canLoad(Context context, Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The drawable's size at 0,0; also notes whether there is an image and whether it moves. */
    public Rect measureDrawable(Context context, Drawable drawable) {
        hasImage = drawable != null;
        isAnimated = drawable instanceof Animatable;
        if (drawable == null) {
            return new Rect();
        }
        return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Sizes destRect to the image's size times scale, around its present centre (a pinch scales
     * the GIF where it is), or in the middle of the screen when there is no rect yet.
     */
    public void fitToScreen(Rect bounds, float scale, int screenWidth, int screenHeight) {
        int width = Math.round(bounds.width() * scale);
        int height = Math.round(bounds.height() * scale);
        int centerX = destRect.isEmpty() ? screenWidth / 2 : destRect.centerX();
        int centerY = destRect.isEmpty() ? screenHeight / 2 : destRect.centerY();
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        destRect.set(left, top, left + width, top + height);
    }

    public void saveSettings(Context context) {
        SharedPreferences.Editor editor = putRect(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit());
        editor.putString(KEY_URI, gifUri == null ? "" : gifUri.toString())
                .putBoolean("isGif", isGif)
                .putFloat("scale", scale)
                .putFloat("speed", speed)
                .putInt("backgroundColor", backgroundColor)
                .putBoolean("fadeEnabled", fadeEnabled)
                .commit();
    }

    public void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uri = prefs.getString(KEY_URI, "");
        gifUri = uri.isEmpty() ? null : Uri.parse(uri);
        isGif = prefs.getBoolean("isGif", isGif);
        scale = prefs.getFloat("scale", scale);
        speed = prefs.getFloat("speed", speed);
        backgroundColor = prefs.getInt("backgroundColor", backgroundColor);
        fadeEnabled = prefs.getBoolean("fadeEnabled", fadeEnabled);
        loadRect(context);
    }

    public void saveRect(Context context) {
        putRect(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()).commit();
    }

    public void loadRect(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        destRect.set(prefs.getInt("rectLeft", destRect.left), prefs.getInt("rectTop", destRect.top),
                prefs.getInt("rectRight", destRect.right), prefs.getInt("rectBottom", destRect.bottom));
    }

    private SharedPreferences.Editor putRect(SharedPreferences.Editor editor) {
        return editor.putInt("rectLeft", destRect.left).putInt("rectTop", destRect.top)
                .putInt("rectRight", destRect.right).putInt("rectBottom", destRect.bottom);
    }
}
