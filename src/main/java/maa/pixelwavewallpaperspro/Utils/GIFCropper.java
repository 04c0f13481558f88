/*
 * Shows a decoded GIF scaled to fit and centred in the view, animates it frame by frame on the
 * main looper, and draws a crop box over it that can be dragged or resized by its corners. The box
 * is kept in GIF pixels. toView converts it to view coordinates for drawing and hit testing, and
 * touch movement is divided back by the same scale. Drawing and touches do nothing until loadGif
 * has delivered frames. Every change to the box reaches the listener as a new CropRect.
 */
package maa.pixelwavewallpaperspro.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.waynejo.androidndkgif.GifDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a GIF fitted into the view with a crop box over it. Dragging inside the box moves it,
 * dragging one of its corners resizes it. The box is kept and reported in the GIF's own pixels.
 */
public class GIFCropper extends View {

    /**
     * This is called with a fresh CropRect after every change to the box, including the reset when
     * a GIF loads.
     */
    public interface OnCropBoxChangedListener {
        void onCropBoxChanged(CropRect cropRect);
    }

    /**
     * drag holds a corner index 0 to 3 from hit, MOVE for the whole box, or NONE, so MOVE must
     * stay outside 0 to 3.
     */
    private static final int NONE = -1, MOVE = 4;

    /**
     * Frame ticks and the decoded result both run on the main looper, so frames, delays and box
     * are changed from the UI thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These lists run in parallel: delays.get(i) is the wait after frames.get(i), as the decoder
     * reports it.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int frameIndex;
    private int gifWidth, gifHeight;
    /** The crop box in GIF pixels. */
    private final Rect box = new Rect();
    private OnCropBoxChangedListener listener;
    private int drag = NONE;
    private float lastX, lastY;
    private final Paint shadePaint = new Paint();
    private final Paint boxPaint = new Paint();

    /**
     * Each tick advances and wraps the frame index, redraws, and reschedules itself with the new
     * frame's delay, floored at 20, so delays of 0 and 100 give waits of 20 and 100.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameIndex = (frameIndex + 1) % frames.size();
            invalidate();
            handler.postDelayed(this, Math.max(delays.get(frameIndex), 20));
        }
    };

    public GIFCropper(Context context) {
        this(context, null);
    }

    public GIFCropper(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, so 9 px at density 3.
        boxPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The box is always free to take any shape, the type CropActivity asks for. */
    public void setBoxType(int type) {
    }

    /** Decodes the GIF off the UI thread, then shows it with the box over the whole of it. */
    public void loadGif(Context context, final String path, final GifCallbacks.OnLoaded onLoaded) {
        // Decoding runs on a new thread, and only the finished decoder crosses back to the UI
        // thread through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GifDecoder decoder = new GifDecoder();
                final boolean loaded = decoder.load(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The old animation is stopped and the old frames dropped first, so a
                        // second load replaces the first instead of mixing with it.
                        handler.removeCallbacks(nextFrame);
                        frames.clear();
                        delays.clear();
                        // If loading fails, the lists stay empty, which onDraw and onTouchEvent
                        // treat as nothing to show, and the callback still runs.
                        if (loaded) {
                            for (int i = 0; i < decoder.frameNum(); i++) {
                                frames.add(decoder.frame(i));
                                delays.add(decoder.delay(i));
                            }
                            frameIndex = 0;
                            // The first frame's size is taken as the GIF's size, for both the
                            // scale and the box limits.
                            gifWidth = frames.get(0).getWidth();
                            gifHeight = frames.get(0).getHeight();
                            resetBox();
                            // A single frame is a still picture, so no tick is scheduled.
                            if (frames.size() > 1) {
                                handler.postDelayed(nextFrame, Math.max(delays.get(0), 20));
                            }
                        }
                        if (onLoaded != null) {
                            onLoaded.onLoaded();
                        }
                    }
                });
            }
        }).start();
    }

    public void setOnCropBoxChangedListener(OnCropBoxChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A new CropRect is returned each time, and its fields are final, so callers cannot change the
     * box through it.
     */
    public CropRect getCropRect() {
        return new CropRect(box.left, box.top, box.right, box.bottom);
    }

    /**
     * The box spans the whole GIF, for example 0,0 to 320,240 for a 320 by 240 GIF.
     */
    private void resetBox() {
        box.set(0, 0, gifWidth, gifHeight);
        boxChanged();
    }

    private void boxChanged() {
        invalidate();
        if (listener != null) {
            listener.onCropBoxChanged(getCropRect());
        }
    }

    /** View pixels per GIF pixel, with the GIF fitted into the view and centred. */
    private float viewScale() {
        // The smaller ratio keeps the whole GIF visible, so a 200 by 100 GIF in a 600 by 600 view
        // gives min(3, 6) = 3.
        return Math.min(getWidth() / (float) gifWidth, getHeight() / (float) gifHeight);
    }

    private RectF toView(Rect r) {
        float s = viewScale();
        // These are the centring offsets. In the 200 by 100 example the GIF fills 600 by 300, so
        // dx = 0 and dy = 150, and GIF point 10,10 maps to 30,180.
        float dx = (getWidth() - gifWidth * s) / 2f, dy = (getHeight() - gifHeight * s) / 2f;
        return new RectF(dx + r.left * s, dy + r.top * s, dx + r.right * s, dy + r.bottom * s);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the frame loop here means the handler holds no pending tick once the view
        // leaves the window.
        handler.removeCallbacks(nextFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a GIF has frames or before layout has given the view a size.
        if (frames.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF image = toView(new Rect(0, 0, gifWidth, gifHeight));
        RectF crop = toView(box);
        canvas.drawBitmap(frames.get(frameIndex), null, image, null);
        // Four shade rectangles, above, below, left and right of the box, darken the part that
        // would be cut away and leave the box itself clear.
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a GIF or a width, no touch is taken, so it passes on.
        if (frames.isEmpty() || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // The gesture is claimed only when the down lands on a corner or inside the box.
                return drag != NONE;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    return false;
                }
                float s = viewScale();
                // Finger movement is turned into whole GIF pixels, so at scale 3 a 7 px move gives
                // round(2.33) = 2.
                int dx = Math.round((event.getX() - lastX) / s), dy = Math.round((event.getY() - lastY) / s);
                if (dx == 0 && dy == 0) {
                    return true;
                }
                // Only the movement that was used is consumed. Here lastX advances 6 px, so the
                // leftover 1 px counts towards the next move instead of being lost to rounding.
                lastX += dx * s;
                lastY += dy * s;
                if (drag == MOVE) {
                    // The offset is clamped to keep the box inside the GIF, so a box at left 5
                    // dragged by -8 moves only -5.
                    box.offset(clamp(dx, -box.left, gifWidth - box.right), clamp(dy, -box.top, gifHeight - box.bottom));
                } else {
                    moveCorner(dx, dy);
                }
                boxChanged();
                return true;
            case MotionEvent.ACTION_UP:
            // Lifting or cancelling ends the drag, and the next gesture must hit the box again.
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                return true;
        }
        return false;
    }

    /** A corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) near x,y, else MOVE inside the box, else NONE. */
    private int hit(float x, float y) {
        RectF crop = toView(box);
        // The reach is 24 dp each way on both axes, so 72 px at density 3. Corners are tested
        // before the inside, and when the box is small enough for reaches to overlap, the
        // lowest-numbered corner wins.
        float reach = 24 * getResources().getDisplayMetrics().density;
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the dragged corner inside the GIF, keeping the box at least one pixel. */
    private void moveCorner(int dx, int dy) {
        // Corners 0 and 3 move the left edge and corners 0 and 1 the top edge, while the others
        // move the right or bottom edge.
        boolean left = drag == 0 || drag == 3, top = drag == 0 || drag == 1;
        // Each edge stays at least one pixel from its opposite and within 0 and the GIF size, so
        // left 10 with right 11 dragged by +5 stays at 10.
        int x = left ? clamp(box.left + dx, 0, box.right - 1) : clamp(box.right + dx, box.left + 1, gifWidth);
        int y = top ? clamp(box.top + dy, 0, box.bottom - 1) : clamp(box.bottom + dy, box.top + 1, gifHeight);
        if (left) box.left = x; else box.right = x;
        if (top) box.top = y; else box.bottom = y;
    }

    /**
     * If max is below min, this returns min, because Math.max is applied last.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
