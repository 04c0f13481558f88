/*
 * Shows one artist's wallpapers in a two-column grid, using the feed URL and artist name passed in
 * the launching intent. onCreate wires the views and calls loadContent, which either shows the
 * no-internet dialog or starts loadWallpapers. loadWallpapers runs fetchWallpapers, which requests
 * the JSON with Volley, parses the "bgs" array into FavoriteItem objects and hands them back
 * through a GifLoadCallback. The first result creates the adapter, and later results refill it in
 * place. Offline, request and parse failures each open a non-cancelable dialog whose retry button
 * checks connectivity again and then either fetches again or opens the no-internet dialog.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FavoriteItem;
import app.model.GifLoadCallback;
import app.model.OnGifClickListener;

import fonts.FontContextWrapper;

import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpaperspro.App;
import maa.pixelwavewallpaperspro.DisplayActivities.Pop;
import maa.pixelwavewallpaperspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.katso.livebutton.LiveButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.adapter.LiveWallpaperAdapter;

public class ArtistsPage extends Activity {
    RecyclerView.LayoutManager gridLayoutManager;

    /**
     * Read from the "json_url" extra in onCreate; every fetch, including each retry, requests this
     * same URL.
     */
    String jsonUrl;
    ProgressBar progressBar;
    LiveButton infoButton;
    /**
     * Shown as the toolbar title, and passed to Pop as "name" for every tapped item instead of
     * that item's own name.
     */
    String artistName;
    /**
     * Stays null until the first successful fetch; after that the same adapter is kept and only
     * its item list changes.
     */
    private LiveWallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private TextView loadingText;
    private TextView titleView;
    private ImageButton backButton;
    /**
     * Returns true only when a fetch was started. The spinner and text are shown after the
     * asynchronous request is queued, so the success callback that hides them runs later.
     */
    private boolean loadContent() {
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return false;
        }
        loadWallpapers();
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Results reach the caller only through the callback: onSuccess with the parsed list, or
     * onError with the Volley error. A body that is not valid JSON, or has no "bgs" array, opens
     * the server dialog and calls neither callback method.
     */
    private void fetchWallpapers(final GifLoadCallback callback) {
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, jsonUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<FavoriteItem> data = new ArrayList<>();

                        try {
                            JSONObject root = new JSONObject(response);
                            // The expected body is an object whose "bgs" array holds objects with
                            // "img" and "name" strings. An empty array gives an empty list, which
                            // still goes to onSuccess.
                            JSONArray array = root.getJSONArray("bgs");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // optString returns an empty string for a missing key, so an entry
                                // without "img" still becomes an item rather than failing the
                                // parse.
                                data.add(new FavoriteItem(object.optString("img"), object.optString("name")));
                            }
                            callback.onSuccess(data);
                        } catch (JSONException e) {
                            showServerErrorDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        // Every fetch goes through the app's one request queue, which does not hold this activity.
        App.getRequestQueue().add(stringRequest);
    }

    /**
     * Hides the loading views on success and fills the grid; request errors open the server
     * dialog.
     */
    private void loadWallpapers() {
        fetchWallpapers(new GifLoadCallback() {
            @Override
            public void onSuccess(List<FavoriteItem> items) {
                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The first success creates the adapter with the application context and attaches
                // it. Every later success, for example after a retry, clears and refills the list
                // returned by getItems, then redraws.
                if (adapter == null) {
                    adapter = new LiveWallpaperAdapter(items, getApplicationContext(), new OnGifClickListener() {
                        @Override
                        public void onItemClick(View view, FavoriteItem wallpaper) {
                            // Pop gets the tapped item's image URL as "img" and the artist name as
                            // "name", and opens with a fade transition.
                            Intent intent = new Intent(getApplicationContext(), Pop.class);
                            intent.putExtra("img", wallpaper.getImageUrl());
                            intent.putExtra("name", artistName);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }
        });
    }
    /**
     * Builds the offline dialog from the shared alert_dialog layout, using the arcade font and the
     * "ie" images.
     */
    private void showNoInternetDialog() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        // Not cancelable, so Back and outside taps do not close it; only the retry button does.
        dialog.setCancelable(false);

        TextView titile = dialog.findViewById(R.id.titledialog);

        ImageView icon = dialog.findViewById(R.id.dialog_icon2);
        ImageView img = dialog.findViewById(R.id.imgie);

        TextView text = dialog.findViewById(R.id.textdilogv2);
        // Each single space is doubled, in the same style as the title literal: "No Internet"
        // becomes "No  Internet".
        text.setText(getResources().getString(R.string.nointernent).replace(" ","  "));
        text.setTypeface(typeface);
        img.setImageResource(R.mipmap.ie);
        icon.setImageResource(R.mipmap.ie);
        titile.setTypeface(typeface);
        titile.setText("No  Internet  Connection");
        Button dialogButton = dialog.findViewById(R.id.tryagainbtn);
        dialogButton.setTypeface(typeface);
        // The dialog is only shown while the activity is not finishing, because a finishing
        // activity's window cannot host it.
        if(!isFinishing()){
            dialog.show();}
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If still offline, a new copy of this dialog is opened and the current one is
                // dismissed below. Otherwise the wallpapers are fetched again.
                if(!isNetworkAvailable() && dialog.isShowing()){
                    showNoInternetDialog();
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else {
                    dialog.dismiss();
                    loadWallpapers();
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * Same layout and font as the offline dialog, but with the "sr" images and the server-failure
     * text. It opens both for parse errors and for Volley errors.
     */
    private void showServerErrorDialog() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);

        TextView titile = dialog.findViewById(R.id.titledialog);

        ImageView icon = dialog.findViewById(R.id.dialog_icon2);
        ImageView img = dialog.findViewById(R.id.imgie);

        TextView text = dialog.findViewById(R.id.textdilogv2);
        text.setTypeface(typeface);
        img.setImageResource(R.mipmap.sr);
        icon.setImageResource(R.mipmap.sr);
        titile.setTypeface(typeface);
        text.setText(getResources().getString(R.string.server).replace(" ","  "));
        titile.setText("Server  Failure");
        Button dialogButton = dialog.findViewById(R.id.tryagainbtn);
        dialogButton.setTypeface(typeface);
        if(!isFinishing()){
            dialog.show();}
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Still offline: the offline dialog opens in its place (unless the activity is
                // finishing) and the loading views stay hidden. Online: the feed is fetched again
                // with only the progress bar shown, not the loading text. In both cases this
                // dialog is dismissed.
                if(!isNetworkAvailable() && dialog.isShowing()){
                    if(!isFinishing()){
                        showNoInternetDialog();
                    }
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else {
                    dialog.dismiss();
                    loadWallpapers();
                    progressBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by FontContextWrapper, so resources load through the wrapped
        // context.
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }
    /**
     * Returns false when the connectivity service is unavailable or there is no active network.
     * Otherwise it returns whether the active network reports itself as connected.
     */
    public boolean isNetworkAvailable() {
        Context context = getApplicationContext();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artists_page);
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        // Both extras are read as serializable values and cast to String. A missing extra gives
        // null, which leaves the title empty and the request URL null.
        jsonUrl = (String) getIntent().getSerializableExtra("json_url");
        artistName = (String) getIntent().getSerializableExtra("name");
        infoButton = findViewById(R.id.infos);
        // The info button is hidden on this screen but still gets the arcade font.
        infoButton.setVisibility(View.GONE);
        infoButton = findViewById(R.id.infos);
        infoButton.setTypeface(typeface);
        recyclerView = findViewById(R.id.rc);
        // Two columns; setHasFixedSize below tells the RecyclerView that adapter changes do not
        // resize the grid itself.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        loadingText = (TextView) findViewById(R.id.loadingtext);
        progressBar = (ProgressBar) findViewById(R.id.loadingP);
        loadingText.setTypeface(typeface);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTypeface(typeface);
        titleView.setText(artistName);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFinishing()){
                    finish();
                }
            }
        });
        // Multiplying by white keeps the spinner drawable's own colours while tinting it through
        // the filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Starts the first load only after every view field used by loadContent and the callbacks
        // has been assigned.
        loadContent();
    }
}
