package maa.pixelwavewallpaperspro.Utils.GlideUtils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import ru.katso.livebutton.LiveButton;

/**
 * Loads one picture into a viewer's ImageView with Glide. The progress bar shows while it loads;
 * on success the button row appears, on failure the retry button, and the picture stays empty so
 * that a retry can load it again.
 */
public class ImageLoader {
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final LinearLayout buttonLayout;
    private final LiveButton retryButton;
    private String url;
    private RequestOptions options;

    public ImageLoader(ImageView imageView, ProgressBar progressBar, LinearLayout buttonLayout,
                       LiveButton retryButton) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.buttonLayout = buttonLayout;
        this.retryButton = retryButton;
    }

    public void load(String url, RequestOptions options) {
        this.url = url;
        this.options = options;
    }

    public void start() {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        show(retryButton);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        show(buttonLayout);
                        return false;
                    }
                })
                .into(imageView);
    }

    // Posted, because Glide answers at once from its memory cache, before the caller has hidden
    // the button row that this shows.
    private void show(View view) {
        imageView.post(() -> {
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        });
    }
}
