/*
 * Feeds a RecyclerView one item_artist card per ArtistItem: Glide loads the cover into the image,
 * the name goes in the text, and a tap hands the tapped view and its item to the
 * ArtistClickListener. The list is kept by reference, not copied, so changes made through getItems
 * appear only once the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.model.ArtistClickListener;
import app.model.ArtistItem;
import maa.pixelwavewallpaperspro.R;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {
    private final List<ArtistItem> items;
    private final Context context;
    private final ArtistClickListener listener;

    public ArtistsAdapter(List<ArtistItem> items, Context context, ArtistClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public List<ArtistItem> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final for the click handler, so a tap reports the item bound here; rebinding
        // a recycled holder sets a new listener over the old one.
        final ArtistItem item = items.get(position);
        // The load is tied to the adapter's context rather than to the card's view.
        Glide.with(context).load(item.getCover()).into(holder.image);
        holder.name.setText(item.getName());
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
     * Looks the two views up once per inflated card, so each bind only fills them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            name = (TextView) itemView.findViewById(R.id.item_name);
        }
    }
}
