// Stand-in for StickerView (com.xiaopo.flying.sticker), which no registry serves: a FrameLayout
// that draws its stickers over its children. A touch selects the top sticker under the finger and
// drags it; the selected sticker shows a border and the icons at its corners (close, flip, zoom).
// save(File) writes the children and the stickers, without border and icons, as a PNG.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Empty until setIcons is called, so a new view shows no corner icons, whereas the library's
     * StickerView starts with close, zoom and flip icons.
     */
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private final Matrix startMatrix = new Matrix();
    private Sticker currentSticker;
    private BitmapStickerIcon touchedIcon;
    private boolean locked, constrained, dragging, moved;
    private float downX, downY, startDistance, startAngle;
    private Sticker lastClicked;
    private long lastClickTime;
    private OnStickerOperationListener listener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 15 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.DKGRAY);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Puts the sticker in the middle, shrunk to half the view if it is larger, and selects it. */
    public void addSticker(final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker);
                }
            });
            return;
        }
        // This only shrinks: a sticker already smaller than half the view keeps its own size. The
        // library's view scales every new sticker to half the view, so it also enlarges small
        // ones.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
    }

    void removeCurrentSticker() {
        Sticker removed = currentSticker;
        if (removed == null) return;
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(removed);
    }

    void flipCurrentSticker() {
        if (currentSticker == null) return;
        currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        invalidate();
        if (listener != null) listener.onStickerFlipped(currentSticker);
    }

    void zoomAndRotateCurrentSticker(float x, float y) {
        if (currentSticker == null || startDistance == 0) return;
        float[] center = currentSticker.centerUnder(startMatrix);
        float scale = distance(center, x, y) / startDistance;
        currentSticker.matrix.set(startMatrix);
        currentSticker.matrix.postScale(scale, scale, center[0], center[1]);
        currentSticker.matrix.postRotate(angle(center, x, y) - startAngle, center[0], center[1]);
        invalidate();
    }

    void zoomFinished() {
        if (currentSticker != null && listener != null) listener.onStickerZoomFinished(currentSticker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        // Only one finger is followed, and a second pointer is ignored. The library's view lets
        // two fingers pinch to zoom and rotate the selected sticker.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                touchedIcon = iconAt(x, y);
                if (touchedIcon != null) {
                    startMatrix.set(currentSticker.matrix);
                    float[] center = currentSticker.mappedCenter();
                    startDistance = distance(center, x, y);
                    startAngle = angle(center, x, y);
                    return true;
                }
                currentSticker = stickerAt(x, y);
                invalidate();
                if (currentSticker == null) return false;
                startMatrix.set(currentSticker.matrix);
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) moved = true;
                if (touchedIcon != null && touchedIcon.iconEvent != null) {
                    touchedIcon.iconEvent.onActionMove(this, event);
                } else if (dragging && currentSticker != null) {
                    currentSticker.matrix.set(startMatrix);
                    currentSticker.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) keepCenterInside(currentSticker);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    if (touchedIcon.iconEvent != null) touchedIcon.iconEvent.onActionUp(this, event);
                } else if (dragging && currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                        long now = event.getEventTime();
                        if (lastClicked == currentSticker && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(currentSticker);
                        }
                        lastClicked = currentSticker;
                        lastClickTime = now;
                    }
                }
                touchedIcon = null;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedIcon = null;
                dragging = false;
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null || locked) return;
        float[] c = currentSticker.mappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, c[2 * icon.gravity], c[2 * icon.gravity + 1], iconRadius, iconPaint);
        }
    }

    /** Writes what the view shows, without selection border and icons, to the file as a PNG. */
    public void save(File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Sticker selected = currentSticker;
        currentSticker = null;
        draw(new Canvas(bitmap));
        currentSticker = selected;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("StickerView", "save " + file, e);
            return;
        }
        MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (currentSticker == null) return null;
        for (BitmapStickerIcon icon : icons) {
            if (icon.isHit(x, y, iconRadius)) return icon;
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private void keepCenterInside(Sticker sticker) {
        float[] center = sticker.mappedCenter();
        float dx = Math.max(0, -center[0]) - Math.max(0, center[0] - getWidth());
        float dy = Math.max(0, -center[1]) - Math.max(0, center[1] - getHeight());
        sticker.matrix.postTranslate(dx, dy);
    }

    private static float distance(float[] from, float x, float y) {
        return (float) Math.hypot(x - from[0], y - from[1]);
    }

    private static float angle(float[] from, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - from[1], x - from[0]));
    }
}
