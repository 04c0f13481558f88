/*
 * Shows the favorite GIFs saved under the "favgif" key as a single-column list, in reverse of
 * their stored order. loadFavorites reads the store and copies each entry's URL and name into a
 * new list. It then hides the empty-state text when there are items and hands the list to
 * updateAdapter. It runs when the view is built and again on every resume, so favorites changed in
 * PopforGif appear on return. Tapping an item opens PopforGif with its URL and name.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GifAdapter;
import app.adapter.PlaceholderAdapter;
import app.model.FavoriteItem;
import app.model.FavoritesStore;
import app.model.OnGifClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpaperspro.DisplayActivities.PopforGif;
import maa.pixelwavewallpaperspro.R;

public class FavGifFragment extends Fragment {

    ArrayList<FavoriteItem> favorites;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    private GifAdapter gifAdapter;
    List<FavoriteItem> items;
    TextView emptyText;


    private void loadFavorites() {
        FavoritesStore favoritesStore = new FavoritesStore(getActivity());
        items = new ArrayList<>();
        // Read fresh from the store on every call; the lists from the previous call are dropped.
        favorites = favoritesStore.getList("favgif", FavoriteItem.class);


        for (int i = 0; i < favorites.size(); i++) {

            FavoriteItem favoriteItem = new FavoriteItem(favorites.get(i).getImageUrl(), favorites.get(i).getName());
            items.add(favoriteItem);
        }
        if (items.size() != 0) {
            emptyText.setVisibility(View.GONE);
        }
        // Reversing puts the last stored entry first, e.g. stored [a, b, c] shows as c, b, a.
        Collections.reverse(items);
        updateAdapter(items);
    }

    /**
     * The first call for a view creates the adapter and click listener. Later calls swap the
     * adapter's items in place and keep that listener.
     */
    public void updateAdapter(List<FavoriteItem> items) {
        if (gifAdapter == null || recyclerView.getAdapter() != gifAdapter) {
            gifAdapter = new GifAdapter(items, getActivity(), new OnGifClickListener() {
                @Override
                public void onItemClick(View view, FavoriteItem item) {
                    // PopforGif receives the GIF address as "img" and the name as "name".
                    Intent intent = new Intent(getActivity(), PopforGif.class);
                    intent.putExtra("img", item.getImageUrl());
                    if (item.getName().isEmpty()) {
                        intent.putExtra("name", "");
                    } else {
                        intent.putExtra("name", item.getName());
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
            recyclerView.setAdapter(gifAdapter);
        } else {
            gifAdapter.getItems().clear();
            gifAdapter.getItems().addAll(items);
            gifAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View home = inflater.inflate(R.layout.fragment_fav_gif, container, false);
        recyclerView = (RecyclerView) home.findViewById(R.id.rc);
        // One span per row, so each GIF takes the full width.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // This placeholder makes the identity check in updateAdapter fail on a new view. So a view
        // rebuilt for this fragment gets its own GifAdapter, even when the old one still exists.
        recyclerView.setAdapter(new PlaceholderAdapter());
        emptyText = (TextView) home.findViewById(R.id.favtext);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF"); //set from asset
        emptyText.setTypeface(typeface);
        loadFavorites();
        return home;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();

        // loadFavorites only ever hides the text, so it is shown again here when the list is
        // empty, e.g. after the last favorite was removed elsewhere.
        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }


}
