/*
 * Maps each long handle the GIF library asks for to a fully decoded GIF held in the static GIFS
 * table. The open methods decode every frame up front through GifDecoder, take the next number
 * from NEXT and store the result; free drops it. Size, frame count and delays are read from the
 * decoded frames, while renderFrame and seekToFrame move that handle's own frame index and copy
 * the frame's pixels into the caller's bitmap. Lookups on an unknown handle hit a null entry; only
 * renderFrame checks for it.
 */
package maa.pixelwavewallpaperspro.testing;

import android.graphics.Bitmap;

import com.waynejo.androidndkgif.GifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part of android-gif-drawable under Robolectric: its native GIF handle (which ships
 * only as Android binaries) decodes with Glide's gifdecoder, through the app's GifDecoder stand-in.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and only increases, so no two GIFs opened in a run share a handle.
     */
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static class Gif {
        final GifDecoder decoder = new GifDecoder();
        /**
         * -1 so the first renderFrame shows frame 0.
         */
        int index = -1;
        float speed = 1f;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        Gif gif = new Gif();
        if (!gif.decoder.load(path)) {
            throw new IOException("not a readable GIF: " + path);
        }
        long handle = NEXT.getAndIncrement();
        GIFS.put(handle, gif);
        return handle;
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        // GifDecoder.load reads only from a path, so the bytes go through a temporary file first.
        File file = File.createTempFile("gif", ".gif");
        Files.write(file.toPath(), bytes);
        return openFile(file.getPath());
    }

    @Implementation
    protected static long openStream(InputStream in) throws IOException {
        return openByteArray(in.readAllBytes());
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).decoder.frame(0).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).decoder.frame(0).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).decoder.frameNum();
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return GIFS.get(handle).decoder.delay(index);
    }

    @Implementation
    protected static void setSpeedFactor(long handle, float speed) {
        GIFS.get(handle).speed = speed;
    }

    /** Draws the next frame and returns how long it stays, in ms. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        Gif gif = GIFS.get(handle);
        if (gif == null) {
            // An unknown or freed handle yields -1 instead of throwing.
            return -1;
        }
        // Wraps around: with 4 frames the index runs -1, 0, 1, 2, 3, 0.
        gif.index = (gif.index + 1) % gif.decoder.frameNum();
        draw(gif, buffer);
        // The delay is divided by the speed factor and truncated: 100 ms at speed 1.5 gives 66.
        return (long) (gif.decoder.delay(gif.index) / gif.speed);
    }

    /** Like the native decoder, an index past the end gives the last frame. */
    @Implementation
    protected static void seekToFrame(long handle, int index, Bitmap buffer) {
        Gif gif = GIFS.get(handle);
        gif.index = Math.min(index, gif.decoder.frameNum() - 1);
        draw(gif, buffer);
    }

    private static void draw(Gif gif, Bitmap buffer) {
        Bitmap frame = gif.decoder.frame(gif.index);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        // Copies the frame to the buffer's top-left corner with the frame's own stride, so the
        // buffer must be at least the frame's size.
        buffer.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
    }
}
