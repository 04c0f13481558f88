/*
 * Fills a RecyclerView with exactly ten item_placeholder cards; no data is held or bound, so every
 * card looks the same.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import maa.pixelwavewallpaperspro.R;

public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.ViewHolder> {
    /**
     * getItemCount always returns this, whatever else is on screen.
     */
    private static final int COUNT = 10;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_placeholder, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Nothing to bind: the cards carry no content.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return COUNT;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
