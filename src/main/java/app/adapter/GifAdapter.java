package app.adapter;

import android.content.Context;

import java.util.List;

import app.model.FavoriteItem;
import app.model.OnGifClickListener;

/**
 * The GIF lists show their items as the live wallpaper lists do.
 */
public class GifAdapter extends LiveWallpaperAdapter {
    public GifAdapter(List<FavoriteItem> items, Context context, OnGifClickListener listener) {
        super(items, context, listener);
    }
}
