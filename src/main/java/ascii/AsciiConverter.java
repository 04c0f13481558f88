package ascii;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callbacks.BitmapCallback;

/**
 * Draws a picture as text: the picture is cut into character cells, and each cell becomes one
 * character whose ink matches the cell's darkness, black on white. The drawing runs on a worker
 * thread; convert waits for it and hands the result to the callback on the caller's thread.
 */
public class AsciiConverter {
    private static final String RAMP = "@%#*+=-:. ";
    private static final int COLUMNS = 48;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final float minTextPx;

    public AsciiConverter(Context context) {
        // characters are never drawn smaller than 6sp of this device
        minTextPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
    }

    public void convert(final Bitmap src, BitmapCallback callback) throws ExecutionException, InterruptedException {
        callback.onBitmapReady(WORKER.submit(() -> draw(src)).get());
    }

    private Bitmap draw(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(minTextPx, 1.6f * w / COLUMNS));
        float cellW = paint.measureText("@");
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cellH = fm.descent - fm.ascent;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(out);
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        char[] one = new char[1];
        for (float top = 0; top < h; top += cellH) {
            for (float left = 0; left < w; left += cellW) {
                int x0 = (int) left, y0 = (int) top;
                int x1 = Math.min(w, (int) (left + cellW)), y1 = Math.min(h, (int) (top + cellH));
                long sum = 0;
                int n = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int c = px[y * w + x];
                        sum += 299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff);
                        n++;
                    }
                }
                if (n == 0) continue;
                float light = sum / (n * 1000f * 255f);
                one[0] = RAMP.charAt(Math.min(RAMP.length() - 1, (int) (light * RAMP.length())));
                canvas.drawText(one, 0, 1, left, top - fm.ascent, paint);
            }
        }
        return out;
    }
}
