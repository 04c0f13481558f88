package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class, which android-all for sdk 35
 * lacks, so WallpaperManager can't load in tests without it. Only its name is needed.
 */
public final class WallpaperDescription {
}
