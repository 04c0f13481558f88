/*
 * Shows a one-column grid of GIF entries fetched as JSON from a fixed URL, with a placeholder
 * adapter until the first result arrives. onCreateView builds the list and calls
 * checkNetworkAndLoad, which either starts loadGifs or shows the no-internet dialog. loadGifs
 * hands a callback to fetchGifs, which queues a GET request and parses the "bgs" array into
 * FavoriteItem objects. The success callback hides the loading views, reveals the activity's
 * shuffle button, and binds or refills the GifAdapter. Failures open a server-error dialog whose
 * retry button leads back into loadGifs or the no-internet dialog, and each shuffle is a fresh
 * network fetch rather than a reorder of the shown list.
 */
package app.fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import utils.AppUrls;
import app.model.FavoriteItem;
import app.model.GifLoadCallback;
import app.model.OnGifClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpaperspro.App;
import maa.pixelwavewallpaperspro.DisplayActivities.PopforGif;
import maa.pixelwavewallpaperspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.GifAdapter;
import app.adapter.PlaceholderAdapter;

public class GifFragment extends Fragment {
    /**
     * Belongs to the host activity's layout, not to this fragment's view. It is looked up again on
     * every onCreateView and stays hidden until a load succeeds.
     */
    ImageButton shuffleButton;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the first successful load, and kept when the view is recreated. That is why
     * onSuccess compares it with the list's current adapter instead of only testing for null.
     */
    private GifAdapter adapter;
    private RecyclerView recyclerView;
    private TextView loadingText;
    ProgressBar loadingBar;
    private static final String gifUrl = AppUrls.GIF_URL;


    /**
     * Returns whether a load was started, and onCreateView ignores the result. Offline, it hides
     * both loading views and shows the dialog only if the activity isn't finishing. Online, it
     * queues the request first and shows the loading views after that. The order is harmless
     * because Volley delivers the response on the main thread, so it cannot arrive before this
     * call returns.
     */
    private boolean checkNetworkAndLoad() {
        if (!isNetworkAvailable()) {
            if (!getActivity().isFinishing()) {
                showNoInternetDialog();
            }
            loadingText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            return false;
        }
        loadGifs(false);
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }


    /**
     * The listener builds one FavoriteItem per element of "bgs", using optString, so a missing
     * "img" or "name" key does not throw. A body that isn't an object holding a "bgs" array, or an
     * element that isn't an object, throws JSONException. That case opens the server-error dialog
     * directly and never calls the callback. Network and HTTP errors from Volley go to
     * callback.onError instead.
     */
    private void fetchGifs(final GifLoadCallback callback, final Boolean shuffle) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, gifUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<FavoriteItem> items = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("bgs");
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject js = array.getJSONObject(i);
                                items.add(new FavoriteItem(js.optString("img"), js.optString("name")));
                            }

                            // Collections.shuffle reorders the parsed list in place, so both
                            // branches pass on the same list object. An empty "bgs" array reaches
                            // onSuccess as an empty list and clears the grid.
                            if (shuffle) {
                                Collections.shuffle(items);
                                callback.onSuccess(items);
                            } else {
                                callback.onSuccess(items);
                            }
                        } catch (JSONException e) {
                            showServerErrorDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });

        // When the fragment is detached, the request is never queued, so neither callback runs and
        // the loading views keep their current state.
        if (getActivity() != null && isAdded()) {
            // Every call goes through the app's one queue, which holds no activity.
            App.getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Links fetchGifs to the UI: errors open the server-error dialog, and results update the
     * loading views, the shuffle button and the list. The shuffle flag changes only the order of
     * the delivered list.
     */
    private void loadGifs(final Boolean shuffle) {
        fetchGifs(new GifLoadCallback() {
            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }

            @Override
            public void onSuccess(final List<FavoriteItem> list) {
                // These run before the isAdded check, so even a late result hides the loading
                // views.
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // A late result for a tab no longer shown leaves the shuffle button alone.
                if (isAdded()) shuffleButton.setVisibility(View.VISIBLE);

                // A result while the list still has the PlaceholderAdapter set in onCreateView
                // (the first, or the first for a recreated view) replaces it. Later results refill
                // the existing adapter's items and notify a full change.
                if (adapter == null || recyclerView.getAdapter() != adapter) {
                    // A tap opens PopforGif with the item's image URL and name as the "img" and
                    // "name" extras. The fade transition is set right after startActivity so that
                    // it applies to that launch.
                    adapter = new GifAdapter(list, getActivity(), new OnGifClickListener() {
                        @Override
                        public void onItemClick(View view, FavoriteItem img) {
                            Intent intent = new Intent(getActivity(), PopforGif.class);
                            intent.putExtra("img", img.getImageUrl());
                            intent.putExtra("name", img.getName());
                            startActivity(intent);
                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    // Refills the list returned by getItems. The same adapter instance stays
                    // attached, and a full notifyDataSetChanged is sent because no per-item
                    // changes are reported.
                    adapter.getItems().clear();
                    adapter.getItems().addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }, shuffle);
    }


    /**
     * Each call builds a new non-cancelable dialog from R.layout.alert_dialog, using the asset
     * font and the internet icons. It does nothing when the fragment is detached or has no
     * activity.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null && isAdded()) {
            Typeface cr = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");

            final Dialog dialog = new Dialog(getActivity());
            //requesting some features
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //setting style for background of the layout
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //setting layout for showing custom dialog
            dialog.setContentView(R.layout.alert_dialog);
            //does't allow to dismiss dialog by touching outside of dialog
            dialog.setCancelable(false);
            //getting reference of icons
            ImageView icon2 = (ImageView) dialog.findViewById(R.id.dialog_icon2);
            ImageView img = (ImageView) dialog.findViewById(R.id.imgie);
            TextView textOnDilog2 = (TextView) dialog.findViewById(R.id.textdilogv2);
            // Every single space in the string is doubled, matching the spacing of the literal
            // title below.
            textOnDilog2.setText(getResources().getString(R.string.nointernent).replace(" ", "  "));
            textOnDilog2.setTypeface(cr);
            img.setImageResource(R.mipmap.ie);
            icon2.setImageResource(R.mipmap.ie);
            TextView textView = (TextView) dialog.findViewById(R.id.titledialog);
            textView.setTypeface(cr);
            textView.setText("No  Internet  Connection");
            Button btnNo = (Button) dialog.findViewById(R.id.tryagainbtn);
            btnNo.setTypeface(cr);

            // For a finishing activity the dialog is never shown, but the retry listener below is
            // still attached to it.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            // If the network is still down while this dialog is showing, a new no-internet dialog
            // opens and the last dismiss closes this one, so the new dialog takes its place.
            // Otherwise this dialog closes, loadGifs restarts and the loading views reappear.
            // After the else branch, the last dismiss has nothing left to do.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkAvailable() && dialog.isShowing()) {
                        showNoInternetDialog();
                        loadingText.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    } else {
                        dialog.dismiss();
                        loadGifs(false);
                        loadingText.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });


        }
    }

    /**
     * Built like showNoInternetDialog but with the server string, server icons and failure title.
     * Its retry button works the same way, so a retry with no network turns this dialog into the
     * no-internet one.
     */
    private void showServerErrorDialog() {
        if (getActivity() != null && isAdded()) {
            Typeface cr = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);

            ImageView icon2 = (ImageView) dialog.findViewById(R.id.dialog_icon2);
            final ImageView img = (ImageView) dialog.findViewById(R.id.imgie);
            TextView textOnDilog2 = (TextView) dialog.findViewById(R.id.textdilogv2);
            textOnDilog2.setTypeface(cr);
            textOnDilog2.setText(getResources().getString(R.string.server).replace(" ", "  "));
            img.setImageResource(R.mipmap.sr);
            icon2.setImageResource(R.mipmap.sr);

            TextView textView = dialog.findViewById(R.id.titledialog);
            textView.setTypeface(cr);
            textView.setText("Server  Failure");

            Button btnNo = (Button) dialog.findViewById(R.id.tryagainbtn);
            btnNo.setTypeface(cr);

            if (!getActivity().isFinishing()) {
                dialog.show();
            }

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkAvailable() && dialog.isShowing()) {
                        showNoInternetDialog();
                        loadingText.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    } else {
                        dialog.dismiss();
                        loadGifs(false);
                        loadingText.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * True only when the system reports an active network that is connected; a missing
     * ConnectivityManager counts as offline. It calls getActivity() without a null check, so it
     * must only run while the fragment is attached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifs, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rc);
        // A span count of 1 makes the grid a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Gives the list a temporary adapter so it is never empty of one. onSuccess replaces it on
        // the first result for this view.
        recyclerView.setAdapter(new PlaceholderAdapter());
        loadingText = view.findViewById(R.id.loadingtext);
        loadingBar = view.findViewById(R.id.loadingP);
        Typeface cr = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        loadingText.setTypeface(cr);

        loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The response arrives later on the main thread, after shuffleButton below is assigned.
        // onSuccess depends on that order.
        checkNetworkAndLoad();
        // Taken from the activity, not from the inflated view, so this lookup needs the activity's
        // layout to hold R.id.shufflebtn.
        shuffleButton = getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Issues a new request with shuffle on and scrolls to the top right away, before
                // the new list arrives. The layout manager set above is always present here, so
                // the null check passes.
                loadGifs(true);
                if (recyclerView.getLayoutManager() != null) {
                    (recyclerView.getLayoutManager()).smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
                Toast.makeText(getActivity(), "Shuffling ...", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }


}
