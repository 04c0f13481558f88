/*
 * Lets the user crop every frame of a local GIF and save the result as a new animated GIF.
 * onCreate loads the GIF, read from the "imggif" extra, into a GIFCropper view, and each crop-box
 * change stores its edges in four fields. Edges that reach the image's last pixel column or row
 * are snapped to the full width or height. On save, the GIF is decoded again and each frame is cut
 * to those edges. SaveGifTask then encodes the frames in the background behind a loading dialog
 * and passes the bytes to GifWriteTask, whose result is reported in a toast.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.waynejo.androidndkgif.GifDecoder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import helpers.GifWriteTask;
import helpers.ImageSizeHelper;

import fonts.FontContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.CropRect;
import maa.pixelwavewallpaperspro.Utils.GIFCropper;
import maa.pixelwavewallpaperspro.Utils.GifCallbacks;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

public class CropActivity extends AppCompatActivity {

    /**
     * Kept so that GifWriteTask, created inside the nested task, can be given this activity.
     */
    final AppCompatActivity activity = this;
    Button saveButton;
    String outputPath;
    /**
     * Written only by the crop-box listener and read on save; right and bottom are exclusive
     * edges, because width is computed as right minus left.
     */
    private int cropLeft, cropRight, cropTop, cropBottom;
    private String gifPath;
    /**
     * Never changed in this class, so every save resolves its output path with index 0.
     */
    int frameIndex = 0;
    private Bitmap currentFrame;
    ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

    public CropActivity() {
        new Handler();
    }
    private String buildFramePath(int i) {
        return buildOutputPath(String.valueOf(i), "gif");
    }
    /**
     * Formats "<dir>/crop_<i>.<ext>": for "3" and "gif" it gives ".../crop_3.gif". If building the
     * path from getStorageDirectory throws, the public Pictures directory is used instead. The
     * parent directories are created before returning.
     */
    private String buildOutputPath(final String i, final String ext) {

        String out = null;
        String cachePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();

        try {
            out = String.format("%s/crop_%s.%s",
                    getStorageDirectory(this), i, ext);
        } catch (Exception e) {
            out = String.format("%s/crop_%s.%s",
                    cachePath, i, ext);
            e.printStackTrace();
        }

        if (out != null)
            new File(out).getParentFile().mkdirs();
        return out;
    }
    /**
     * Tries the external cache directory, then the app's external files directory. If both are
     * unavailable it falls back to the "Pixelwavewalls" folder under public Pictures.
     */
    public static File getStorageDirectory(final Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Pixelwavewalls").getAbsolutePath());
        }
        return dir;
    }
    /**
     * Returns the crop_<index>.gif path, unless that is the source file itself. In that case it
     * returns crop_<index>_cropped.gif, so the output path never equals the input.
     */
    public String resolveOutputPath(final String gif, int index) {
        final String gifp = buildFramePath(index);
        if (gif.equals(gifp)) {
            return buildOutputPath(String.valueOf(index) + "_cropped", "gif");
        } else {
            return gifp;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        saveButton = (Button) findViewById(R.id.save);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        saveButton.setTypeface(typeface);
        gifPath = (String) getIntent().getSerializableExtra("imggif");

        final GIFCropper gifCropper = (GIFCropper) findViewById(R.id.CropView);
        gifCropper.setBoxType(1);
        // The loaded callback posts an empty runnable to the UI thread, so loading completion
        // triggers nothing here.
        gifCropper.loadGif(this, gifPath, new GifCallbacks.OnLoaded() {
            @Override
            public void onLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        // The image's own size, read from the file, is used so that clamping works in image pixels
        // rather than view pixels.
        final Point size = ImageSizeHelper.getImageSize(gifPath);
        gifCropper.setOnCropBoxChangedListener(new GIFCropper.OnCropBoxChangedListener() {
            @Override
            public void onCropBoxChanged(CropRect cropRect) {
                cropLeft = cropRect.getLeft();
                cropTop = cropRect.getTop();
                cropRight = cropRect.getRight();
                cropBottom = cropRect.getBottom();
        // For a 500-pixel-wide GIF, a right edge of 499 gives 499 + 1 >= 500, so it becomes 500
        // and the last column is kept.
        if ((cropRight + 1) >= size.x){cropRight = size.x;}
        if ((cropBottom + 1) >= size.y){cropBottom = size.y;}
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifCropper.getCropRect();
                outputPath = resolveOutputPath(gifPath, frameIndex);
                GifDecoder gifDecoder = new GifDecoder();
                frames = new ArrayList<Bitmap>();
                // The source is decoded again on each save. If loading fails, frames stays empty
                // and the task still runs with an empty list.
                if (gifDecoder.load(gifPath)) {
                    for (int i = 0; i < gifDecoder.frameNum(); i++) {
                        // Edges of left 10, top 20, right 110 and bottom 220 cut a 100x200 region
                        // from each frame. Bitmap.createBitmap throws if that region goes past the
                        // frame's bounds.
                        currentFrame = Bitmap.createBitmap(gifDecoder.frame(i),
                                cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
                        frames.add(currentFrame);
                    }
                }
                // The list built for this click is the one encoded; decoding and cropping above
                // run on the main thread before the task starts.
                new SaveGifTask().execute(frames);
            }
        });
    }
    @SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends AsyncTask<ArrayList<Bitmap>, Void, byte[]> {
        final Dialog loadingDialog = new Dialog(CropActivity.this);

        ImageView progressImage;
        @SafeVarargs
        @Override
        protected final byte[] doInBackground(ArrayList<Bitmap>... params) {
            ArrayList<Bitmap> bitmaps = params[0];

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            GifEncoder encoder = new GifEncoder();

            encoder.setDelay(10);
            encoder.setQuality(100);
            encoder.start(bos);

            for (Bitmap bitmap : bitmaps) {
                encoder.addFrame(bitmap);
            }

            encoder.finish();

            return bos.toByteArray();
        }

        /**
         * Runs on the main thread after encoding. It hands the bytes to GifWriteTask, then closes
         * the loading dialog; "done!" is shown once the write has succeeded.
         */
        @Override
        protected void onPostExecute(byte[] byteArray) {
            super.onPostExecute(byteArray);
            new GifWriteTask(activity, 1.0f) {
                @Override
                protected void onPostExecute(String path) {
                    super.onPostExecute(path);
                    Toast.makeText(getApplicationContext(), path == null ? "Please Try Again" : "done!", Toast.LENGTH_SHORT).show();
                }
            }.execute(byteArray);
            loadingDialog.dismiss();
        }
        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            progressImage = loadingDialog.findViewById(R.id.progressImage);

            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide
                    .with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(options)
                    .into(progressImage);

            loadingDialog.show();
            // Back still closes the dialog through this listener, and returns true so the key is
            // consumed; encoding keeps running.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
