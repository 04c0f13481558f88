package maa.pixelwavewallpaperspro.testing;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** Small GIFs made by the tests. */
public class TestGifs {
    public static final int[] LEFT = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};
    public static final int[] RIGHT = {0x00FFFF, 0xFF00FF, 0xFFFFFF, 0x000000};

    public static File make(File file, int width, int height, int delayMs) throws IOException {
        return make(file, width, height, delayMs, LEFT.length);
    }

    /** A GIF of that many frames (up to LEFT.length), frame i being LEFT[i] on its left half and RIGHT[i] on its right half. */
    public static File make(File file, int width, int height, int delayMs, int frames) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            GifEncoder encoder = new GifEncoder(out, width, height, 0);
            for (int i = 0; i < frames; i++) {
                int[][] rgb = new int[height][width];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        rgb[y][x] = x < width / 2 ? LEFT[i] : RIGHT[i];
                    }
                }
                encoder.addImage(rgb, new ImageOptions().setDelay(delayMs, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
        }
        return file;
    }
}
