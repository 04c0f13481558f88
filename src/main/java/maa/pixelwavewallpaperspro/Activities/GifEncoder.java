package maa.pixelwavewallpaperspro.Activities;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Encodes bitmaps into an animated GIF (start, addFrame..., finish), handing on to
 * com.squareup.gifencoder. The screen takes the first frame's size; the GIF loops forever.
 */
public class GifEncoder {
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int delay;
    private int quality = 10;

    /** Delay of every frame, in milliseconds. */
    public void setDelay(int ms) {
        delay = ms;
    }

    /** Lower is better: below 10 the colours are chosen by k-means, else by median cut. */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean start(OutputStream out) {
        this.out = out;
        encoder = null;
        return out != null;
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) {
            return false;
        }
        int width = frame.getWidth();
        int[] pixels = new int[width * frame.getHeight()];
        frame.getPixels(pixels, 0, width, 0, 0, width, frame.getHeight());
        try {
            if (encoder == null) {
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, frame.getHeight(), 0);
            }
            ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS)
                    .setColorQuantizer(quality < 10 ? KMeansQuantizer.INSTANCE : MedianCutQuantizer.INSTANCE);
            encoder.addImage(pixels, width, options);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (encoder == null) {
            return false;
        }
        try {
            encoder.finishEncoding();
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
