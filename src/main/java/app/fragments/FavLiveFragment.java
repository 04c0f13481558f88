/*
 * Shows the favorite live wallpapers saved under the "favlive" key in a two-column grid, in
 * reverse of their stored order. loadFavorites reads the store and copies each entry's URL and
 * name into a new list. It then hides the empty-state text when there are items and passes the
 * list to updateAdapter. It runs when the view is built and again on every resume, so changes made
 * on the detail screen show on return. Tapping an item opens pop_for_live with the URL, the
 * category "fav" and a name.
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

import app.adapter.LiveWallpaperAdapter;
import app.adapter.PlaceholderAdapter;
import app.model.FavoriteItem;
import app.model.FavoritesStore;
import app.model.OnGifClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpaperspro.DisplayActivities.pop_for_live;
import maa.pixelwavewallpaperspro.R;

public class FavLiveFragment extends Fragment {

    ArrayList<FavoriteItem> favorites;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    private LiveWallpaperAdapter liveAdapter;
    List<FavoriteItem> items;
    TextView emptyText;

    /**
     * Used only as a loop temporary; after loadFavorites it holds the URL of the last stored
     * entry.
     */
    String imageUrl;


    private void loadFavorites() {
        FavoritesStore favoritesStore = new FavoritesStore(getActivity());
        items = new ArrayList<>();
        // Read fresh from the store on each call; the lists from the previous call are dropped.
        favorites = favoritesStore.getList("favlive", FavoriteItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            // The stored URL is passed on as it is: pop_for_live drops an "l" before the extension
            // itself
            imageUrl = favorites.get(i).getImageUrl();

            // Each item carries the stored URL and name.
            FavoriteItem favoriteItem = new FavoriteItem(imageUrl, favorites.get(i).getName());
            items.add(favoriteItem);
        }
        if (items.size() != 0) {
            emptyText.setVisibility(View.GONE);
        }
        // Puts the last stored entry first, e.g. stored [a, b, c] shows as c, b, a.
        Collections.reverse(items);
        updateAdapter(items);
    }

    /**
     * The first call for a view creates the adapter and click listener. Later calls swap the
     * adapter's items in place.
     */
    public void updateAdapter(List<FavoriteItem> items) {
        if (liveAdapter == null || recyclerView.getAdapter() != liveAdapter) {
            liveAdapter = new LiveWallpaperAdapter(items, getActivity(), new OnGifClickListener() {
                @Override
                public void onItemClick(View view, FavoriteItem item) {
                    Intent intent = new Intent(getActivity(), pop_for_live.class);
                    intent.putExtra("img", item.getImageUrl());
                    // Every item opened from this screen carries the category value "fav".
                    intent.putExtra("cat", "fav");
                    // An empty stored name is sent as "Unknown", so the next screen gets that
                    // rather than an empty string.
                    if (item.getName().isEmpty()) {
                        intent.putExtra("name", "Unknown");
                    } else {
                        intent.putExtra("name", item.getName());
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });
            recyclerView.setAdapter(liveAdapter);
        } else {
            liveAdapter.getItems().clear();
            liveAdapter.getItems().addAll(items);
            liveAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View home = inflater.inflate(R.layout.fragment_fav_live, container, false);
        recyclerView = (RecyclerView) home.findViewById(R.id.rc);
        // Two spans per row, so favorites are laid out two across.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // This placeholder makes updateAdapter's identity check fail on a new view, so a rebuilt
        // view gets its own LiveWallpaperAdapter.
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

        // Shown again here because loadFavorites only ever hides it, e.g. after the last favorite
        // was removed on another screen.
        if (items.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
