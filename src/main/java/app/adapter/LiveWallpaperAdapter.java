/*
 * Feeds a RecyclerView one item_image card per FavoriteItem, with Glide loading the item's image
 * address. A tap hands the view and item to the OnGifClickListener. GifAdapter reuses this class
 * unchanged for the GIF lists. The list is held by reference, so edits through getItems show only
 * after the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.model.FavoriteItem;
import app.model.OnGifClickListener;
import maa.pixelwavewallpaperspro.R;

public class LiveWallpaperAdapter extends RecyclerView.Adapter<LiveWallpaperAdapter.ViewHolder> {
    private final List<FavoriteItem> items;
    private final Context context;
    private final OnGifClickListener listener;

    public LiveWallpaperAdapter(List<FavoriteItem> items, Context context, OnGifClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public List<FavoriteItem> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind sets a fresh click listener that captures this position's item, replacing
        // whatever the recycled holder carried before.
        final FavoriteItem item = items.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the image view once, when the card is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }
}
