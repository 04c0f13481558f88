package state;

/**
 * App-wide behaviour flags.
 */
public class AppState {
    /** When set, Settings saves the wallpaper settings without opening the system's wallpaper chooser. */
    public static boolean skipWallpaperChooser = false;
}
