/*
 * Runs in two steps. doInBackground blocks on Glide to get the address's bytes through the disk
 * cache. Then onPostExecute, on the main thread, either shows a toast or starts GifWriteTask with
 * those bytes and the stored scale.
 */
package helpers;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;


/**
 * The quick "set as": fetches the GIF at the given address, then sets it at the given scale the
 * way a cropped GIF is set (GifWriteTask).
 */
public class ImageSetTask extends AsyncTask<String, Void, byte[]> {
    private final AppCompatActivity activity;
    private final float scale;

    public ImageSetTask(AppCompatActivity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    protected byte[] doInBackground(String... urls) {
        try {
            // Asks Glide for the source decoded as a GIF and handed back as bytes; the blocking
            // get is allowed here only because this runs off the main thread.
            return Glide.with(activity.getApplicationContext()).as(byte[].class).load(urls[0])
                    .apply(new RequestOptions().decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether network, decode or interruption, becomes null for
            // onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        // A null result shows the same slow-connection toast, whatever the cause.
        if (bytes == null) {
            Toast.makeText(activity.getApplicationContext(), "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
            return;
        }
        // A second task writes the file, so the disk write also stays off the main thread.
        new GifWriteTask(activity, scale).execute(bytes);
    }
}
