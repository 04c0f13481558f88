package common;

/**
 * Whether a preview engine of the GIF wallpaper is open (it takes the drag and pinch gestures).
 */
public class PreviewState {
    public static boolean active = false;
}
