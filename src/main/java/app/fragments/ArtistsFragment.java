/*
 * Shows a scrolling, scaled carousel of artists downloaded as JSON, and opens ArtistsPage for the
 * one tapped. onCreateView sets up the scroller and loading indicators, then calls refreshState.
 * When offline, refreshState hides the indicators and shows a blocking retry dialog; otherwise
 * loadArtists starts a GET through fetchArtists. fetchArtists parses the "bgs" array into
 * ArtistItem objects and hands them to a callback. Network errors and parse errors both end in the
 * server-failure dialog. The try-again button in either dialog re-checks connectivity, then either
 * opens the offline dialog or restarts the load.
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

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import app.adapter.ArtistsAdapter;
import app.model.ArtistClickListener;
import app.model.ArtistItem;
import app.model.ArtistsCallback;

import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpaperspro.Activities.ArtistsPage;
import maa.pixelwavewallpaperspro.App;
import maa.pixelwavewallpaperspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistsFragment extends Fragment {

    /**
     * Address of the JSON document fetched by fetchArtists. The body must be an object with a
     * "bgs" array, or parsing fails and the server-failure dialog appears.
     */
    String artistsUrl = "https://www.dropbox.com/s/placeholder/list.json?dl=1";
    private DiscreteScrollView artistsScroller;
    /**
     * Stays null until the first successful load. It is kept afterwards, so later loads into the
     * same scroller update it rather than replace it.
     */
    private ArtistsAdapter artistsAdapter;

    /**
     * Found in the hosting activity's layout rather than this fragment's, and hidden once the view
     * is built.
     */
    ImageButton shuffleButton;
    private TextView loadingText;
    ProgressBar loadingBar;


    /**
     * Returns true when a request was started and false when offline. Volley delivers responses to
     * the main thread later, so the indicators shown after queuing are still hidden by onSuccess.
     */
    private boolean refreshState() {
        if (!isNetworkAvailable()) {
            // No dialog is shown over an activity that is finishing. The indicators are hidden
            // either way, so nothing spins while offline.
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }

            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            return false;
        }
        loadArtists();
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Downloads the list and turns each "bgs" entry into an ArtistItem. It reports only through
     * the callback: success with the whole list, or the Volley error.
     */
    private void fetchArtists(final ArtistsCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, artistsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<ArtistItem> artistItems = new ArrayList<>();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // getJSONArray throws when "bgs" is missing or not an array, and getJSONObject
                    // throws for a non-object entry; both reach the catch below. An empty array
                    // yields an empty list.
                    JSONArray bgsArray = rootObject.getJSONArray("bgs");
                    for (int i = 0; i < bgsArray.length(); i++) {
                        JSONObject bgCategory = bgsArray.getJSONObject(i);
                        // optString gives an empty string for a missing key. So an entry such as
                        // {"name":"A","cover":"c.png"} still yields an item, with an empty
                        // json_url and empty links. Arguments go in the constructor's order:
                        // json_url, name, cover, then facebook, instagram, twitter and site.
                        artistItems.add(new ArtistItem(
                                bgCategory.optString("json_url"),
                                bgCategory.optString("name"),
                                bgCategory.optString("cover"),
                                bgCategory.optString("facebook"),
                                bgCategory.optString("instagram"),
                                bgCategory.optString("twitter"),
                                bgCategory.optString("site")
                        ));
                    }
                    callback.onSuccess(artistItems);
                } catch (JSONException e) {
                    // A parse failure never reaches the callback; the dialog is shown here
                    // directly instead.
                    showServerErrorDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError lands here, including timeouts, HTTP error codes and lost
                // connections.
                callback.onError(error);
            }
        });

        // Every fetch goes through the app's one queue, which holds no activity.
        App.getRequestQueue().add(stringRequest);
    }

    /**
     * Connects fetchArtists to the scroller: success hides the indicators and shows the list, and
     * failure opens the server-failure dialog.
     */
    private void loadArtists() {
        fetchArtists(new ArtistsCallback() {
            @Override
            public void onSuccess(List<ArtistItem> list) {
                // Hidden even when the list is empty, which leaves an empty carousel.
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // The first result for a view creates the adapter and its click listener. Later
                // results replace the adapter's items in place.
                if (artistsAdapter == null || artistsScroller.getAdapter() != artistsAdapter) {
                    artistsAdapter = new ArtistsAdapter(list, getActivity(), new ArtistClickListener() {
                        @Override
                        public void onItemClick(View view, ArtistItem item) {
                            // ArtistsPage receives this artist's own JSON address and name as the
                            // "json_url" and "name" extras.
                            Intent intent = new Intent(getActivity(), ArtistsPage.class);
                            intent.putExtra("json_url", item.getJsonUrl());
                            intent.putExtra("name", item.getName());
                            startActivity(intent);
                            // The click can arrive after the fragment has detached, when
                            // getActivity() returns null.
                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }
                        }
                    });
                    artistsScroller.setAdapter(artistsAdapter);
                } else {
                    // Clearing and refilling keeps the same adapter and click listener;
                    // notifyDataSetChanged then rebinds every visible item.
                    artistsAdapter.getItems().clear();
                    artistsAdapter.getItems().addAll(list);
                    artistsAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }
        });
    }


    /**
     * Builds a titleless, non-cancelable dialog, so back presses and outside taps cannot close it;
     * only the try-again button does. It returns early when detached, because getResources() and
     * getActivity() need a host.
     */
    private void showNoInternetDialog() {
        if (getActivity() == null || !isAdded()) return;
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.dialog_icon2);
        ImageView alertImage = (ImageView) dialog.findViewById(R.id.imgie);
        TextView text = (TextView) dialog.findViewById(R.id.textdilogv2);
        // Each single space becomes two, e.g. "a b" becomes "a  b". This matches the doubled
        // spacing written into the title below.
        text.setText(getResources().getString(R.string. nointernent).replace(" ","  "));
        text.setTypeface(typeface);
        alertImage.setImageResource(R.mipmap.ie);
        iconImage.setImageResource(R.mipmap.ie);
        TextView textd = (TextView) dialog.findViewById(R.id.titledialog);
        textd.setTypeface(typeface);
        textd.setText("No  Internet  Connection");
        Button btn = (Button) dialog.findViewById(R.id.tryagainbtn);
        btn.setTypeface(typeface);
        if (!getActivity().isFinishing()) dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry re-checks connectivity. If still offline, it opens a fresh copy of this
                // dialog and keeps the indicators hidden; if online, it restarts the load and
                // shows them.
                if (!isNetworkAvailable() && dialog.isShowing()) {
                    if (!getActivity().isFinishing()) {
                        showNoInternetDialog();
                    }
                    loadingText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadArtists();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so when still offline the old dialog closes and only the
                // new one remains.
                dialog.dismiss();
            }
        });
    }


    /**
     * Uses the same layout as the offline dialog but with the server message, icon and title. Its
     * retry goes to the offline dialog when the network is gone, and otherwise reloads.
     */
    private void showServerErrorDialog() {
        if (getActivity() == null || !isAdded()) return;
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "ARCADECLASSIC.TTF");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCancelable(false);
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.dialog_icon2);
        ImageView alertImage = (ImageView) dialog.findViewById(R.id.imgie);
        TextView text = (TextView) dialog.findViewById(R.id.textdilogv2);
        text.setTypeface(typeface);
        text.setText(getResources().getString(R.string. server).replace(" ","  "));
        alertImage.setImageResource(R.mipmap.sr);
        iconImage.setImageResource(R.mipmap.sr);
        TextView textd = (TextView) dialog.findViewById(R.id.titledialog);
        textd.setTypeface(typeface);
        textd.setText("Server  Failure");
        Button btn = (Button) dialog.findViewById(R.id.tryagainbtn);
        btn.setTypeface(typeface);
        if (!getActivity().isFinishing()) dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNetworkAvailable() && dialog.isShowing()) {
                    if (!getActivity().isFinishing()) {
                        showNoInternetDialog();
                    }
                    loadingText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    dialog.dismiss();
                    loadArtists();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected; a missing connectivity
     * service counts as offline. It needs an attached fragment, since it goes through
     * getActivity().
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View home = inflater.inflate(R.layout.fragment_artists, container, false);
        artistsScroller = (DiscreteScrollView) home.findViewById(R.id.rc);
        // Items snap over 120 ms. The centered item is drawn at full size and the others shrink to
        // 80%, pivoting around their bottom center.
        artistsScroller.setItemTransitionTimeMillis(120);
        artistsScroller.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        artistsScroller.setHasFixedSize(true);
        loadingText = (TextView) home.findViewById(R.id.loadingtext);
        loadingBar = (ProgressBar) home.findViewById(R.id.loadingP);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF"); //set from asset
        loadingText.setTypeface(typeface);
        loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // Must run after loadingText and loadingBar are assigned, since both branches of
        // refreshState change their visibility.
        refreshState();
        // Looked up among the activity's views, not in home, because the button belongs to the
        // host layout.
        shuffleButton = (ImageButton) getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        return home;
    }

}
