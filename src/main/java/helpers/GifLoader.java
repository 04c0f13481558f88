package helpers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a GIF file (or any address Glide reads) animated in an ImageView.
 */
public class GifLoader {
    public void load(String path, Context context, ImageView imageView) {
        Glide.with(context).asGif().load(path).into(imageView);
    }
}
