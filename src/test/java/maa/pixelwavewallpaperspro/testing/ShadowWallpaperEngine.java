/*
 * Every engine shares static state here: tests set preview, call surface to create the bitmap the
 * engine draws into, and read shown for the last posted frame. surface must run before an engine
 * locks a canvas, because HOLDER draws into whichever bitmap it last made.
 */
package maa.pixelwavewallpaperspro.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's side of a wallpaper engine under Robolectric: whether it is the preview, and a
 * surface that draws into a bitmap; each posted canvas is kept in {@link #shown}.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview;
    public static Bitmap shown;
    private static Bitmap surface;

    /** A new empty surface of that size. */
    public static SurfaceHolder surface(int width, int height) {
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Cleared so shown only ever holds frames posted after this surface was made.
        shown = null;
        return HOLDER;
    }

    @Implementation
    protected boolean isPreview() {
        return preview;
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return HOLDER;
    }

    private static final SurfaceHolder HOLDER = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        // Each lock wraps the same bitmap, so drawing builds on the previous frame unless the
        // engine clears it.
        @Override public Canvas lockCanvas() { return new Canvas(surface); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        // A copy, so later drawing into the surface leaves the posted frame unchanged.
        @Override public void unlockCanvasAndPost(Canvas canvas) { shown = surface.copy(Bitmap.Config.ARGB_8888, false); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, surface.getWidth(), surface.getHeight()); }
        @Override public Surface getSurface() { return null; }
    };
}
