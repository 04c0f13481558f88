package maa.pixelwavewallpaperspro.Parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The parallax live wallpaper that Pop selects. It draws the picture whose path Pop stores in the
 * preferences "pref_key" under "img_path", a little larger than the screen, and shifts it with
 * the tilt read from the rotation-vector sensor.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ParallaxEngine();
    }

    class ParallaxEngine extends Engine implements SensorEventListener {
        // How much larger than the screen the picture is drawn, and the tilt (radians) that moves
        // it by the whole margin.
        private static final float MARGIN = 0.1f;
        private static final float FULL_TILT = 0.5f;

        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private SensorManager sensorManager;
        private Sensor rotationSensor;
        private SurfaceHolder holder;
        private Bitmap picture;
        private boolean visible;
        private int width, height;
        // -1..1 in each direction; 0 draws the picture centred
        private float shiftX, shiftY;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
            super.onSurfaceChanged(surfaceHolder, format, w, h);
            holder = surfaceHolder;
            width = w;
            height = h;
            draw();
        }

        // The picture is read again each time the wallpaper shows, because Pop saves a new one
        // under the same path on every set.
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            visible = isVisible;
            if (isVisible) {
                loadPicture();
                if (rotationSensor != null) {
                    sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
                }
                draw();
            } else if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            onVisibilityChanged(false);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            onVisibilityChanged(false);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            // roll moves the picture sideways, pitch up and down
            shiftX = Math.max(-1f, Math.min(1f, orientation[2] / FULL_TILT));
            shiftY = Math.max(-1f, Math.min(1f, orientation[1] / FULL_TILT));
            draw();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void loadPicture() {
            String path = getSharedPreferences("pref_key", 0).getString("img_path", null);
            Bitmap loaded = path == null ? null : BitmapFactory.decodeFile(path);
            if (loaded != null) {
                picture = loaded;
            }
        }

        private void draw() {
            if (!visible || holder == null || width == 0 || height == 0) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.BLACK);
                if (picture != null) {
                    // cover the screen plus the margin on each side, keeping the picture's shape
                    float scale = Math.max(width * (1 + 2 * MARGIN) / picture.getWidth(),
                            height * (1 + 2 * MARGIN) / picture.getHeight());
                    float w = picture.getWidth() * scale;
                    float h = picture.getHeight() * scale;
                    float left = (width - w) / 2 + shiftX * (w - width) / 2;
                    float top = (height - h) / 2 + shiftY * (h - height) / 2;
                    canvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h), paint);
                }
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
