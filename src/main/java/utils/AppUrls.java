package utils;

/**
 * Addresses of the remote list files the GIF and live wallpaper tabs read. They sit on the same
 * file host as the anime and artists lists; each file is {"bgs":[{"img","name"}]}.
 */
public final class AppUrls {
    public static final String GIF_URL = "https://www.dropbox.com/s/examplegifsid/Gifs.json?dl=1";
    public static final String LIVE_URL = "https://www.dropbox.com/s/exampleliveid/Live.json?dl=1";

    private AppUrls() {
    }
}
