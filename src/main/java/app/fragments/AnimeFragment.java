/*
 * Shows a two-column grid of wallpapers whose list is fetched as JSON from a fixed download
 * address through the app's Volley queue. onCreateView sets a placeholder adapter and calls
 * loadOrShowError, which either opens a blocking no-internet dialog or starts loadBackgrounds.
 * loadBackgrounds passes a callback into fetchBackgrounds, which parses the response into
 * FavoriteItem objects and reports success or failure. Success hides the loading views, shows the
 * activity's shuffle button and fills the grid. Failures open a server-error dialog whose retry
 * starts the same load again, and the shuffle button repeats the fetch with the result order
 * randomized.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FavoriteItem;
import app.model.GifLoadCallback;
import app.model.OnGifClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpaperspro.App;
import maa.pixelwavewallpaperspro.DisplayActivities.Pop;
import maa.pixelwavewallpaperspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LiveWallpaperAdapter;
import app.adapter.PlaceholderAdapter;

public class AnimeFragment extends Fragment {
    ProgressBar progressBar;
    @SuppressLint("StaticFieldLeak")
    RecyclerView.LayoutManager layoutManager;
    private TextView loadingText;
    private RecyclerView recyclerView;
    private LiveWallpaperAdapter adapter;
    /**
     * This button belongs to the hosting activity's layout and is assigned in onCreateView. The
     * about screen hides it too.
     */
    ImageButton shuffleButton;


    /**
     * Checks connectivity first. When offline, it opens the no-internet dialog unless the activity
     * is finishing, hides both loading views and returns false. When online, it starts an
     * unshuffled load, shows the loading views and returns true. The load is asynchronous, so the
     * views are shown before any result can hide them.
     */
    private boolean loadOrShowError() {
        if (!isNetworkAvailable()){
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return false;
        }else {
            loadBackgrounds(false);
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Builds a GET request whose body must be a JSON object with a "bgs" array. Each element
     * becomes a FavoriteItem from its "img" and "name" fields, and optString means a missing field
     * does not throw. With shuffle true, the parsed list is put in random order before it is
     * passed on; otherwise the server order is kept.
     */
    private void fetchBackgrounds(final GifLoadCallback callback, Boolean shuffle){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.dropbox.com/s/exampleshareid/Anime.json?dl=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<FavoriteItem> favList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("bgs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        favList.add(new FavoriteItem(json.optString("img"), json.optString("name")));
                    }
                    if (shuffle){
                        Collections.shuffle(favList);
                        callback.onSuccess(favList);
                    }
                    else {
                        callback.onSuccess(favList);}
                } catch (JSONException e) {
                    // A body that is not in that JSON shape opens the server-error dialog directly
                    // instead of going through the callback.
                    showServerErrorDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reported by Volley go to the caller's onError.
                callback.onError(error);
            }
        });
        // Nothing is queued once detached, and then no callback fires. Every request goes through
        // the app's one RequestQueue.
        if(getActivity() != null && isAdded()){
            App.getRequestQueue().add(stringRequest);
        }
    }


    /**
     * Supplies the callback that turns fetchBackgrounds results into UI changes, and passes
     * shuffle straight through. onError opens the server-error dialog, which does nothing once the
     * fragment is detached.
     */
    private void loadBackgrounds(Boolean shuffle){
        fetchBackgrounds(new GifLoadCallback() {
            @Override
            public void onError(Exception exception) {
                showServerErrorDialog();
            }

            @Override
            public void onSuccess(List<FavoriteItem> list) {
                // Both loading views are hidden on every success, including a shuffle, which never
                // showed them.
                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A late result for a tab no longer shown leaves the shuffle button alone.
                if (isAdded()) shuffleButton.setVisibility(View.VISIBLE);
                // A success while the list still has the PlaceholderAdapter set in onCreateView
                // (the first, or the first for a recreated view) swaps it out; later loads,
                // including shuffles, reuse this adapter.
                if (adapter == null || recyclerView.getAdapter() != adapter) {
                    adapter = new LiveWallpaperAdapter(list, getActivity(), new OnGifClickListener() {
                        @Override
                        public void onItemClick(View v, FavoriteItem item) {
                            // Pop receives the wallpaper's address and name as the "img" and
                            // "name" extras.
                            Intent i = new Intent(getActivity(), Pop.class);
                            i.putExtra("img", item.getImageUrl());
                            i.putExtra("name", item.getName());
                            startActivity(i);
                            if (getActivity() != null)
                                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });

                    recyclerView.setAdapter(adapter);
                } else {
                    // The adapter's own item list is refilled in place, so the adapter keeps its
                    // identity. The whole grid is redrawn with notifyDataSetChanged because every
                    // position may have changed, as after a shuffle.
                    adapter.getItems().clear();
                    adapter.getItems().addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

        }, shuffle);
    }

    /**
     * Builds an untitled dialog from the shared alert_dialog layout on a transparent window and
     * fills it with the no-internet text and icon. It cannot be cancelled by back or an outside
     * tap, so the try-again button is the only way out. Nothing happens once the fragment is
     * detached, and show is skipped while the activity is finishing.
     */
    private void showNoInternetDialog() {
        if(getActivity() != null && isAdded()){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);
            ImageView dialogLogo = (ImageView) dialog.findViewById(R.id.dialog_icon2);
            ImageView iei = (ImageView) dialog.findViewById(R.id.imgie);
            TextView textDialog = (TextView) dialog.findViewById(R.id.textdilogv2);
            textDialog.setTypeface(font);
            String txt = getResources().getString(R.string.nointernent).replace(" ","  ");
            textDialog.setText(txt);
            iei.setImageResource(R.mipmap.ie);
            dialogLogo.setImageResource(R.mipmap.ie);
            TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(font);
            titledialog.setText("No  Internet  Connection");
            Button tryagainbtn = (Button) dialog.findViewById(R.id.tryagainbtn);
            tryagainbtn.setTypeface(font);
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            tryagainbtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If still offline with this dialog up, a fresh no-internet dialog
                            // opens and this one is dismissed below, so one replaces the other and
                            // the loading views stay hidden. Otherwise an unshuffled load starts
                            // with the loading views shown.
                            if (!isNetworkAvailable() && dialog.isShowing()) {
                                showNoInternetDialog();
                                loadingText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                dialog.dismiss();
                                loadBackgrounds(false);
                                loadingText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // This runs on both branches. After the else branch the dialog is
                            // already gone, and a second dismiss has no effect.
                            dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Shows the same dialog as showNoInternetDialog, with the server-failure text and icon. Its
     * retry checks connectivity first, so pressing it while offline swaps it for the no-internet
     * dialog instead of reloading.
     */
    private void showServerErrorDialog() {
        if(getActivity() != null && isAdded()){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);
            ImageView dialogLogo = (ImageView) dialog.findViewById(R.id.dialog_icon2);
            ImageView iei = (ImageView) dialog.findViewById(R.id.imgie);
            TextView textDialog = (TextView) dialog.findViewById(R.id.textdilogv2);
            String txt = getResources().getString(R.string.server).replace(" ","  ");
            textDialog.setText(txt);
            textDialog.setTypeface(font);
            iei.setImageResource(R.mipmap.sr);
            dialogLogo.setImageResource(R.mipmap.sr);
            TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(font);
            titledialog.setText("Server  Failure");
            Button tryagainbtn = (Button) dialog.findViewById(R.id.tryagainbtn);
            tryagainbtn.setTypeface(font);
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            tryagainbtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isNetworkAvailable() && dialog.isShowing()) {
                                showNoInternetDialog();
                                loadingText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                dialog.dismiss();
                                loadBackgrounds(false);
                                loadingText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            dialog.dismiss();
                        }
                    });
        }

    }
    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected. A null service or no active network gives false. The fragment must be attached,
     * because the service is reached through getActivity().
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sets the grid up before the first load so results have somewhere to go: two columns, a fixed
     * size, and a PlaceholderAdapter that stays until the first successful response replaces it.
     */
    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_anime, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rc);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        PlaceholderAdapter pa = new PlaceholderAdapter();
        recyclerView.setAdapter(pa);
        loadingText = rootView.findViewById(R.id.loadingtext);
        progressBar = rootView.findViewById(R.id.loadingP);
        Typeface fontArcade = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        loadingText.setTypeface(fontArcade);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Starts the first unshuffled load, or opens the no-internet dialog when offline.
        loadOrShowError();
        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        // Stays hidden until a load succeeds, so it is not offered before the grid has data.
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the list again rather than reordering the current items. It then scrolls
                // the grid back to position 0 so the new order is seen from the top.
                loadBackgrounds(true);
                if (recyclerView.getLayoutManager() != null)
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                Toast.makeText(getActivity(), "Shuffling ...", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }


}
