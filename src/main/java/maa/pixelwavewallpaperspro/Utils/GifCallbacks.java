package maa.pixelwavewallpaperspro.Utils;

public class GifCallbacks {
    /** Called once the GIF is decoded and shown. */
    public interface OnLoaded {
        void onLoaded();
    }
}
