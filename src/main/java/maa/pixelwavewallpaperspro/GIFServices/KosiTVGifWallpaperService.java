/*
 * Runs a live wallpaper that plays an animated GIF, or shows a still picture, inside a movable
 * rectangle drawn over a solid background colour. Each engine reads its picture and layout from a
 * private settings file and decodes the GIF's frames into a list. One Handler-posted runnable then
 * drives everything: it draws the frame at frameCounter and reposts itself after that frame's
 * duration divided by the speed setting. With fading enabled, the loop switches at the last frame
 * to a fade-out and fade-in of a snapshot bitmap. In preview, drag and pinch gestures move and
 * resize the rectangle, and the rectangle is saved when that engine is destroyed.
 */
package maa.pixelwavewallpaperspro.GIFServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;

import common.PreviewState;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class KosiTVGifWallpaperService extends WallpaperService {
    // shared by all engines of this service
    private ScaleGestureDetector scaleDetector;
    /**
     * Index into the engine's frames list that drawGif reads. It is raised by one after each draw
     * and wrapped back to 0 by scheduleDraw and by the fade steps. It lives in the service, so
     * every engine reads and advances the same counter.
     */
    private int frameCounter = 0;
    /**
     * Zoom factor built up over pinch gestures and kept between 0.1 and 5.0. Nothing here resets
     * it, so each new pinch continues from the last value.
     */
    private float scale = 1.0F;

    @Override
    public Engine onCreateEngine() {
        // Each call builds a separate engine, for example one for the preview and one for the home
        // screen, all sharing the service fields above.
        return new GifWallpaperEngine();
    }

    class GifWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * All frame steps are posted through this handler. Most posts are preceded by
         * removeCallbacks, so normally at most one step is pending.
         */
        private final Handler handler = new Handler();
        private boolean visible;
        private final Runnable frameRunnable = new GifFrameRunnable();
        /**
         * fadingOut and fadingIn choose which method the runnable calls next. alpha steps by 5
         * between 0 and 250, and fadeBitmap holds the frame being faded until the fade recycles
         * it.
         */
        private boolean fadingIn = false;
        private boolean fadingOut = false;
        private int alpha;
        private Bitmap fadeBitmap = null;
        private Paint paint = new Paint();

        // Animated drawable
        private GifDrawable gifDrawable = null;

        // objects holding settings data
        private GifRenderSettings renderSettings = new GifRenderSettings();
        private Bitmap staticBitmap = null;

        // shared preferences
        private SharedPreferences prefs;

        private GestureDetector gestureDetector;
        private boolean dragging;

        /**
         * scaleSnapshot is what a drag redraws and scaledSnapshot is what a pinch redraws. Either
         * may be the staticBitmap object itself rather than a separate bitmap.
         */
        private Bitmap scaleSnapshot = null;
        private Bitmap scaledSnapshot = null;

        /**
         * frameDelay is the wait in ms before the next step. frameIndex picks the frame whose
         * duration sets that wait and whose position triggers a fade.
         */
        private int frameDelay;
        private int frameIndex;

        /**
         * Requires gifDrawable to be set. It seeks to each index in turn and keeps the returned
         * bitmaps, so drawGif can draw from memory instead of decoding. reloadGif calls it each
         * time a new GIF is loaded.
         */
        public void loadFrames() {

            ArrayList<Bitmap> frames = new ArrayList<>();
            for (int i = 0; i <= gifDrawable.getNumberOfFrames(); i++) {
                Bitmap frame = gifDrawable.seekToFrameAndGet(i);
                frames.add(frame);
            }
            this.frames = frames;

        }

        private ArrayList<Bitmap> frames;

        GifWallpaperEngine() {
            super();

            // set up sharedprefs handler
            prefs = getApplicationContext().getSharedPreferences(
                    "kosiGifWallpaperSettings", Context.MODE_PRIVATE);
            // Any change in this settings file reloads the settings and restarts the frame loop,
            // until onDestroy unregisters the listener.
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Calling the listener directly with the "uriGif" key does the first load. It reads
            // the settings, loads the picture, and posts the first frame step 100 ms later.
            onSharedPreferenceChanged(prefs, "uriGif");

            dragging = false;
            scaling = false;
        }

        private boolean scaling;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Gestures exist only in the preview. PreviewState.active is a static flag set here
            // and cleared in onDestroy, and onTouchEvent forwards touches only while it is set.
            if (isPreview()) {
                PreviewState.active = true;
                gestureDetector = new GestureDetector(getBaseContext(),
                        new GifGestureListener());
                // This assigns the service-wide field, so a later preview engine replaces the
                // detector of an earlier one.
                scaleDetector = new ScaleGestureDetector(getApplicationContext(), new GifScaleListener());
            }
        }

        private class GifGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                int X = (int) e.getX();
                int Y = (int) e.getY();
                // A drag starts only if the press lands inside the picture. Example: with destRect
                // (100,200)-(500,600), a press at (50,300) leaves dragging false, so scrolling
                // will not move the rectangle.
                if (renderSettings.destRect.contains(X, Y)) {
                    dragging = true;
                    // The frame loop pauses for 100 ms so the snapshot stays on screen. drawStatic
                    // pushes it out by 100 ms on each scroll event, so animation resumes shortly
                    // after the last one, or after the press when there is no scroll (a tap).
                    handler.removeCallbacks(frameRunnable);
                    handler.postDelayed(frameRunnable, 100);
                    if (gifDrawable != null) {
                        if (scaleSnapshot != null) {
                            scaleSnapshot.recycle();
                            scaleSnapshot = null;
                        }
                        // A copy of fadeBitmap, which the fade recycles when it ends.
                        scaleSnapshot = (fadeBitmap != null ? fadeBitmap.copy(fadeBitmap.getConfig(), false)
                                : gifDrawable.getCurrentFrame());
                    } else if (staticBitmap != null) {
                        // This is the same bitmap object as staticBitmap, so the two stay linked
                        // while the snapshot is in use.
                        scaleSnapshot = staticBitmap;
                    }
                } else {
                    dragging = false;
                }

                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (dragging) {
                    // GestureDetector reports distance as previous position minus current
                    // position, hence the negation. Example: a finger moving 30 px right gives
                    // distanceX -30, so the rectangle moves +30.
                    renderSettings.destRect.offset(-(int) distanceX,
                            -(int) distanceY);
                }
                if (scaleSnapshot != null) {
                    // The snapshot is redrawn even when the drag began outside the picture, which
                    // keeps the loop paused while the finger moves.
                    drawStatic();
                }
                return false;
            }
        }

        private class GifScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                scale *= scaleFactor;
                // Example: scale 4.0 times a factor of 1.5 gives 6.0, which is clamped to 5.0.
                // Likewise 0.12 times 0.5 gives 0.06, which is raised to 0.1.
                scale = Math.max(0.1f, Math.min(scale, 5.0f));


                // scaledSnapshot is set in onScaleBegin. When there is neither a GIF nor a still
                // picture it stays null and a pinch draws nothing.
                if (scaledSnapshot != null) {
                    drawScaledFrame();
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                // The loop is stopped without a repost here. It comes back with the next post,
                // normally the one drawScaledFrame makes after each scale step.
                handler.removeCallbacks(frameRunnable);

                if (gifDrawable != null) {
                    if (scaledSnapshot != null) {
                        scaledSnapshot.recycle();
                        scaledSnapshot = null;
                    }
                    scaledSnapshot = gifDrawable.getCurrentFrame();
                } else if (staticBitmap != null) {
                    scaledSnapshot = staticBitmap;
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                super.onScaleEnd(detector);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Saving depends on the static preview flag rather than on isPreview(), so whichever
            // engine is destroyed while the flag is set stores destRect.
            if (PreviewState.active) {
                renderSettings.saveRect(getApplicationContext());
                PreviewState.active = false;
                if (scaleSnapshot != null && !scaleSnapshot.isRecycled()) {
                    scaleSnapshot.recycle();
                }
            }
            // The pending step and the preferences listener are removed before the picture is
            // recycled, so no later callback starts on a recycled drawable.
            handler.removeCallbacks(frameRunnable);
            prefs.unregisterOnSharedPreferenceChangeListener(this);

            if (gifDrawable != null && !gifDrawable.isRecycled()) {
                gifDrawable.recycle();

            }

            if (staticBitmap != null && !staticBitmap.isRecycled()) {
                staticBitmap.recycle();
            }

        }

        /**
         * Any change in the settings file reloads all settings and restarts the loop from fade
         * state zero. Only the "uriGif" key, compared without regard to case, reloads the picture.
         * Settings are read first, so reloadGif receives the new URI and type.
         */
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {

            // retrieve settings from prefs
            renderSettings.loadSettings(getApplicationContext());

            // stop frame animation
            handler.removeCallbacks(frameRunnable);

            // remove fade
            resetFade();

            if (key != null && key.compareToIgnoreCase("uriGif") == 0) {
                this.reloadGif(renderSettings.gifUri, renderSettings.isGif);
            }
            // start frame animation
            handler.postDelayed(frameRunnable, 100);

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // The saved rectangle is reapplied on each size change. It is pulled back only when
            // its left or top edge lies fully past the new size. Example: width 1080, left 1200
            // and width 400 moves it to left 680; a rectangle only partly off screen is left as
            // is.
            renderSettings.loadRect(getApplicationContext());

            Rect rect = renderSettings.destRect;

            if (rect.left > width) {
                rect.offsetTo(width - rect.width(), renderSettings.destRect.top);
            }

            rect = renderSettings.destRect;
            if (rect.top > height) {
                rect.offsetTo(rect.left, height - rect.height());
            }

            // Draws at once and, when visible, starts the frame loop for the new size.
            scheduleDraw();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }


        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // Clearing visible makes every draw method a no-op, even if a step was already posted.
            visible = false;
            handler.removeCallbacks(frameRunnable);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Each event goes to both detectors, so one finger stream can produce drags and
            // pinches.
            if (PreviewState.active && gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            if (PreviewState.active && scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                scheduleDraw();
            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }

        /**
         * Performs one step of the loop. It draws the background and the current frame, wraps the
         * counter and restarts the drawable at the start of a cycle, and may begin a fade. It then
         * posts the next step. Nothing is posted for a still picture or a one-frame GIF, so those
         * are drawn only when something else triggers a draw.
         */
        public void scheduleDraw() {
            if (visible) {
                SurfaceHolder holder = getSurfaceHolder();
                // The start time lets the posted delay subtract the time spent drawing.
                long millis1 = System.currentTimeMillis();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(renderSettings.backgroundColor);
                        drawGif(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // drawing errors are ignored
                } finally {
                    // Here and in the other draws, the canvas is posted even when drawing threw,
                    // so the surface is never left locked.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                // frameCounter wraps to 0 when it reaches getNumberOfFrames(). At 0 the drawable is restarted and
                // the speed is re-read from the "prefs" file, which is a different file from the
                // one this engine listens to. The speed defaults to 1.
                if (gifDrawable != null && frameCounter == gifDrawable.getNumberOfFrames()) {
                    frameCounter = 0;
                }
                if (gifDrawable != null && frameCounter == 0) {
                    gifDrawable.start();
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    gifDrawable.setSpeed(prefs.getFloat("speed", 1));

                }

                handler.removeCallbacks(frameRunnable);
                if (visible && (gifDrawable != null) && gifDrawable.getNumberOfFrames() > 1) {

                    // On the last frame with fading enabled, the current frame is captured at
                    // alpha 250. The runnable's next run then goes to fadeOut instead of drawing a
                    // frame.
                    if (renderSettings.fadeEnabled && frameIndex == (gifDrawable.getNumberOfFrames() - 1)) {

                        fadingOut = true;
                        alpha = 250;
                        fadeBitmap = gifDrawable.getCurrentFrame();
                    }
                    // The delay uses renderSettings.speed, which is separate from the drawable
                    // speed read from the "prefs" file above. Example: a 100 ms frame at speed 2
                    // gives 50 ms.
                    frameDelay = (int) (gifDrawable.getFrameDuration(frameIndex)
                            / renderSettings.speed);

                    // frameIndex becomes the frame the next step draws; the modulo keeps it in the
                    // range 0 to getNumberOfFrames() - 1.
                    frameIndex = frameCounter % gifDrawable.getNumberOfFrames();

                    // Example: with a frameDelay of 50 and 15 ms spent drawing, the next step
                    // comes after 35 ms. If drawing took 60 ms, the result of -10 is raised to the
                    // 10 ms floor.
                    handler.postDelayed(frameRunnable, Math.max((int) (frameDelay - (System.currentTimeMillis() - millis1)), 10));

                }
            }
        }



        /**
         * A null source rectangle draws the whole bitmap scaled into destRect. Only the GIF branch
         * advances frameCounter; a still picture is drawn without counting.
         */
        private void drawGif(Canvas canvas) {
            if (gifDrawable != null) {
                long startTime = System.currentTimeMillis();
                Bitmap currentFrame = gifDrawable.getCurrentFrame();
                Log.e("kosi", "drawGif: bitmap" + currentFrame);
                Log.e("kosi", "drawGif: time" + (startTime - System.currentTimeMillis()));
                canvas.drawBitmap(frames.get(frameCounter), null,
                        renderSettings.destRect, null);
                currentFrame.recycle();
                frameCounter++;
                Log.e("cc", "drawGif: " + frameCounter);

            } else if (staticBitmap != null) {
                canvas.drawBitmap(staticBitmap, null, renderSettings.destRect, null);

            }
        }

        /**
         * Each step draws fadeBitmap over the background with the paint's alpha, then schedules
         * the next step 10 ms later with alpha 5 higher. From 0 to 250 this is 51 steps, about
         * half a second. The step drawn at 250 ends the fade, and the following run returns to
         * scheduleDraw.
         */
        private void fadeIn() {
            if (visible) {

                SurfaceHolder holder = getSurfaceHolder();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        paint.setColor(renderSettings.backgroundColor);
                        paint.setAlpha(alpha);
                        canvas.drawColor(renderSettings.backgroundColor);
                        canvas.drawBitmap(fadeBitmap, null, renderSettings.destRect,
                                paint);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // drawing errors are ignored
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                handler.removeCallbacks(frameRunnable);
                if (alpha >= 250) {
                    this.fadingIn = false;
                    fadeBitmap.recycle();
                    fadeBitmap = null;
                }

                // The counter keeps advancing during fades, wrapping at the frame count, so the
                // animation position moves on while the fade bitmap is shown.
                frameCounter = (frameCounter + 1) % gifDrawable.getNumberOfFrames();
                alpha = alpha + 5;

                handler.postDelayed(frameRunnable, 10);

            }
        }

        /**
         * Mirrors fadeIn, lowering alpha by 5 every 10 ms from 250 toward 0. At 0 it swaps in a
         * fresh snapshot of the current frame and hands over to fadeIn after a 500 ms pause.
         */
        private void fadeOut() {
            if (visible) {

                SurfaceHolder holder = getSurfaceHolder();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        paint.setColor(renderSettings.backgroundColor);
                        paint.setAlpha(alpha);
                        canvas.drawColor(renderSettings.backgroundColor);
                        canvas.drawBitmap(fadeBitmap, null, renderSettings.destRect,
                                paint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // drawing errors are ignored
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                handler.removeCallbacks(frameRunnable);
                if (alpha <= 0) {

                    this.fadingOut = false;
                    this.fadingIn = true;
                    alpha = 0;
                    fadeBitmap.recycle();
                    fadeBitmap = null;
                    fadeBitmap = gifDrawable.getCurrentFrame();
                    handler.postDelayed(frameRunnable, 500); // pause between
                    // transitions
                } else {
                    frameCounter = (frameCounter + 1) % gifDrawable.getNumberOfFrames();
                    alpha = alpha - 5;

                    handler.postDelayed(frameRunnable, 10);

                }
            }
        }

        /**
         * Shows the drag snapshot at the current destRect without touching the GIF. Each call
         * pushes the next frame step back by 100 ms.
         */
        private void drawStatic() {
            if (visible) {
                SurfaceHolder holder = getSurfaceHolder();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {

                        canvas.drawColor(renderSettings.backgroundColor);
                        canvas.drawBitmap(scaleSnapshot, null,
                                renderSettings.destRect, null);
                    }
                    handler.removeCallbacks(frameRunnable);

                    handler.postDelayed(frameRunnable, 100);
                } catch (Throwable e) {
                    // drawing errors are ignored
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

            }
        }

        /**
         * Recomputes destRect from the snapshot's measured size, the current scale and the display
         * size, then draws the snapshot there. Like drawStatic, it delays the frame loop by 100 ms
         * each time it is called.
         */
        private void drawScaledFrame() {
            if (visible) {
                SurfaceHolder holder = getSurfaceHolder();

                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(renderSettings.backgroundColor);

                        Rect rect = screenRect();
                        BitmapDrawable dr = new BitmapDrawable(getResources(), this.scaledSnapshot);


                        // destRect is drawn right after this call, so any change fitToScreen makes
                        // to it shows in this frame.
                        renderSettings.fitToScreen(renderSettings.measureDrawable(getApplicationContext(), dr),
                                scale, rect.width(), rect.height());


                        canvas.drawBitmap(this.scaledSnapshot, null,
                                renderSettings.destRect, null);
                    }
                    handler.removeCallbacks(frameRunnable);

                    handler.postDelayed(frameRunnable, 100);
                } catch (Throwable e) {
                    // drawing errors are ignored
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        /*
         * Load the image through a GifImageView and return its drawable
         */
        private GifDrawable loadGif(Uri uri) {
            if (uri != null) {
                GifImageView gifImageView = new GifImageView(getApplicationContext());
                gifImageView.setImageURI(uri);
                Log.e("OK", "loadGifImage:test " + gifImageView.getDrawable());
                // A picture that is not a GIF comes back as another drawable, so no GifDrawable is
                // returned; a still picture's bitmap becomes staticBitmap.
                if (gifImageView.getDrawable() instanceof BitmapDrawable) {
                    staticBitmap = ((BitmapDrawable) gifImageView.getDrawable()).getBitmap();
                }
                return gifImageView.getDrawable() instanceof GifDrawable ? (GifDrawable) gifImageView.getDrawable() : null;
            } else {
                // With a null URI nothing is decoded, and the method returns null.
                Log.e("OK", "loadGifImage: "+uri );
            }
            return null;
        }

        private void reloadGif(Uri uri, boolean isGif) {

            // The old picture is recycled first. If the URI is null or cannot be loaded, both
            // fields stay empty and only the background colour is drawn.
            if (staticBitmap != null && !staticBitmap.isRecycled()) {
                staticBitmap.recycle();
                staticBitmap = null;
            }
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }
            if (uri != null) {

                // canLoad gates decoding; when it refuses, the engine keeps no picture.
                if (renderSettings.canLoad(getApplicationContext(), uri)) {
                    gifDrawable = this.loadGif(uri);
                    // Frames are rebuilt together with gifDrawable, and the counter starts again
                    // with them, so drawGif indexes the list that belongs to the current GIF.
                    if (gifDrawable != null) {
                        loadFrames();
                        frameCounter = 0;
                    }
                }
            }
        }

        /**
         * Called on every settings change. It returns the fade logic to its starting point so a
         * fade from the previous picture cannot continue with the new one.
         */
        private void resetFade() {
            this.frameIndex = 0;
            fadingIn = false;
            this.fadingOut = false;
            if (fadeBitmap != null)
                fadeBitmap.recycle();
            fadeBitmap = null;
        }

        /**
         * Returns the full default display size in pixels, with its origin at (0,0).
         * drawScaledFrame uses it as the bounds for fitting.
         */
        private Rect screenRect() {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * Every posted step runs this dispatcher. It checks fadingIn before fadingOut, and with
         * neither flag set it draws a normal frame.
         */
        class GifFrameRunnable implements Runnable {

            @Override
            public void run() {
                if (fadingIn) {
                    fadeIn();
                } else if (fadingOut) {
                    fadeOut();
                } else {
                    scheduleDraw();
                }
            }
        }
    }


}
