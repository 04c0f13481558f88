/*
 * Shows a two-column grid of live wallpaper entries fetched as JSON from a fixed URL, and lets the
 * user pick a GIF of their own from the gallery. Loading follows the same path as GifFragment:
 * checkNetworkAndLoad starts loadLiveWallpapers, which passes a callback to fetchLiveWallpapers.
 * The parsed "bgs" items replace a PlaceholderAdapter with a LiveWallpaperAdapter, and retrying
 * no-internet and server-error dialogs handle failures. The select button opens the gallery
 * through EasyImage, checking write-storage permission first on API 23 and later.
 * onRequestPermissionsResult reopens the gallery once permission is granted, and onActivityResult
 * sends a picked file ending in "gif" to UserGif.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maa.pixelwavewallpaperspro.Activities.UserGif;
import maa.pixelwavewallpaperspro.App;
import maa.pixelwavewallpaperspro.DisplayActivities.pop_for_live;
import maa.pixelwavewallpaperspro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import ru.katso.livebutton.LiveButton;

import app.adapter.LiveWallpaperAdapter;
import app.adapter.PlaceholderAdapter;

public class LiveWallpaperFragment extends Fragment {
    /**
     * Looked up in the host activity, not in this fragment's view, and hidden until a load
     * succeeds.
     */
    ImageButton shuffleButton;
    /**
     * Opens the gallery picker. Wired in onCreateView.
     */
    LiveButton selectButton;
    @SuppressLint("StaticFieldLeak")
    RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the first successful load, and kept when the view is recreated. onSuccess
     * therefore checks it against the list's current adapter, not only against null.
     */
    private LiveWallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private TextView loadingText;
    ProgressBar loadingBar;
    private static final String liveUrl = AppUrls.LIVE_URL;

    /**
     * Returns whether a load was started, and onCreateView ignores the result. Offline, it hides
     * the loading views and opens the dialog unless the activity is finishing. Online, it queues
     * the request before showing the loading views. That order is harmless because the Volley
     * response is delivered on the main thread after this call returns.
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
        loadLiveWallpapers(false);
        loadingText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        return true;
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE. It is called only from the API 23 and later branch of
     * the select button, where this permission is granted at runtime.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same JSON shape as the GIF feed: each element of "bgs" becomes a FavoriteItem from
     * optString, so missing "img" or "name" keys do not throw. A JSONException opens the
     * server-error dialog without calling the callback, while Volley errors reach
     * callback.onError.
     */
    private void fetchLiveWallpapers(final GifLoadCallback callback, final Boolean shuffle) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, liveUrl,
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
                            // The parsed list is shuffled in place before delivery, and both
                            // branches hand over the same list. An empty array arrives as an empty
                            // list.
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

        // The request is dropped silently when detached, so no callback or dialog follows.
        // Otherwise it goes through the app's one queue.
        if (getActivity() != null && isAdded()) {
            App.getRequestQueue().add(stringRequest);
        }
    }


    /**
     * Links fetchLiveWallpapers to the UI. The shuffle flag changes only the order of the
     * delivered list, and every call is a new request.
     */
    private void loadLiveWallpapers(final Boolean shuffle) {
        fetchLiveWallpapers(new GifLoadCallback() {
            @Override
            public void onError(Exception e) {
                showServerErrorDialog();
            }

            @Override
            public void onSuccess(final List<FavoriteItem> list) {
                // These run before the isAdded check, so a late result still hides the loading
                // views.
                loadingText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // A late result for a tab no longer shown leaves the shuffle button alone.
                if (isAdded()) shuffleButton.setVisibility(View.VISIBLE);

                // A result while the list still has the PlaceholderAdapter (the first, or the
                // first for a recreated view) swaps it out. Later results refill the same
                // adapter's items.
                if (adapter == null || recyclerView.getAdapter() != adapter) {
                    // A tap opens pop_for_live with the item's image URL and name as the "img" and
                    // "name" extras. The fade transition follows startActivity so that it applies
                    // to that launch.
                    adapter = new LiveWallpaperAdapter(list, getActivity(), new OnGifClickListener() {
                        @Override
                        public void onItemClick(View view, FavoriteItem img) {
                            Intent intent = new Intent(getActivity(), pop_for_live.class);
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
                    // Refills the list returned by getItems and sends a full change notice,
                    // keeping the attached adapter instance.
                    adapter.getItems().clear();
                    adapter.getItems().addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }, shuffle);
    }


    /**
     * When the system says a rationale should be shown (the user denied before), it shows only a
     * toast and makes no request, so the gallery stays closed on this tap. Otherwise it asks using
     * request code 2, the code onRequestPermissionsResult checks.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }


    /**
     * Each call builds a new non-cancelable dialog with the asset font, the internet icons and the
     * nointernent string with its spaces doubled. It does nothing when the fragment is detached.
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
            textOnDilog2.setText(getResources().getString(R.string.nointernent).replace(" ", "  "));
            textOnDilog2.setTypeface(cr);
            img.setImageResource(R.mipmap.ie);
            icon2.setImageResource(R.mipmap.ie);
            TextView textView = (TextView) dialog.findViewById(R.id.titledialog);
            textView.setTypeface(cr);
            textView.setText("No  Internet  Connection");
            Button btnNo = (Button) dialog.findViewById(R.id.tryagainbtn);
            btnNo.setTypeface(cr);

            // For a finishing activity the dialog is not shown, but the retry listener below is
            // still attached.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            // Still offline with this dialog showing: a new no-internet dialog opens and the last
            // dismiss closes this one. Otherwise the dialog closes, loadLiveWallpapers restarts
            // and the loading views reappear. After the else branch, the last dismiss has nothing
            // left to do.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkAvailable() && dialog.isShowing()) {
                        showNoInternetDialog();
                        loadingText.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                    } else {
                        dialog.dismiss();
                        loadLiveWallpapers(false);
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
     * Its retry behaves the same, so a retry with no network switches to the no-internet dialog.
     */
    private void showServerErrorDialog() {
        if (getActivity() != null && isAdded()) {
            Typeface cr = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setCancelable(false);

            ImageView icon2 = dialog.findViewById(R.id.dialog_icon2);
            final ImageView img = dialog.findViewById(R.id.imgie);
            TextView textOnDilog2 = dialog.findViewById(R.id.textdilogv2);
            textOnDilog2.setTypeface(cr);
            textOnDilog2.setText(getResources().getString(R.string.server).replace(" ", "  "));
            img.setImageResource(R.mipmap.sr);
            icon2.setImageResource(R.mipmap.sr);

            TextView textView = dialog.findViewById(R.id.titledialog);
            textView.setTypeface(cr);
            textView.setText("Server  Failure");

            Button btnNo = dialog.findViewById(R.id.tryagainbtn);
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
                        loadLiveWallpapers(false);
                        loadingText.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * True only when an active network exists and is connected; a missing ConnectivityManager
     * counts as offline. It needs an attached fragment, because getActivity() is used without a
     * null check.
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
     * Every activity result goes to EasyImage first and then to the superclass, so results from
     * other requests still reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is used, and only if its path ends in the three
                // letters "gif". The test is case-sensitive and has no dot: "clip.gif" passes,
                // "clip.GIF" gets the toast, and so does an empty pick.
                if (!imageFiles.isEmpty() && imageFiles.get(0).getPath().endsWith("gif")) {
                    Intent i = new Intent(getActivity(), UserGif.class);
                    // The local file path, not a URL, goes to UserGif under the "imggif" extra.
                    i.putExtra("imggif", imageFiles.get(0).getPath());
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "Sorry, you need GIF file", Toast.LENGTH_SHORT).show();
                }
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view afresh on every creation: the list, the fonts, the select button, then
        // the load and the shuffle wiring.
        View view = inflater.inflate(R.layout.fragment_live__wallpapers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rc);
        // A span count of 2 gives a two-column grid.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A temporary adapter that onSuccess swaps out on the first result for this view.
        recyclerView.setAdapter(new PlaceholderAdapter());
        loadingText = view.findViewById(R.id.loadingtext);
        loadingBar = view.findViewById(R.id.loadingP);
        Typeface cr = Typeface.createFromAsset(getActivity().getAssets(), "ARCADECLASSIC.TTF");
        loadingText.setTypeface(cr);
        selectButton = (LiveButton) view.findViewById(R.id.select);
        selectButton.setTypeface(cr);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Below API 23 the permission is granted at install, so the gallery opens without
                // a check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        EasyImage.openGallery(LiveWallpaperFragment.this, 23);
                    } else {
                        requestStoragePermission();
                    }
                } else {

                    EasyImage.openGallery(LiveWallpaperFragment.this, 23);
                }


            }
        });

        loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // The response comes later on the main thread, after shuffleButton below has been
        // assigned. onSuccess uses it.
        checkNetworkAndLoad();
        // Same activity-level id as in GifFragment. If both fragments live in one activity, the
        // later onCreateView replaces the other's listener, since setOnClickListener keeps only
        // one.
        shuffleButton = (ImageButton) getActivity().findViewById(R.id.shufflebtn);
        shuffleButton.setVisibility(View.GONE);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts a new shuffled request and scrolls to the top at once, before the new
                // list arrives.
                loadLiveWallpapers(true);
                if (recyclerView.getLayoutManager() != null) {
                    (recyclerView.getLayoutManager()).smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
                Toast.makeText(getActivity(), "Shuffling ...", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    /**
     * Handles only request code 2 from requestStoragePermission. An empty grantResults counts as
     * denied and only logs. On a grant the gallery opens right away, so the tap that asked for
     * permission still ends in the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 2) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                EasyImage.openGallery(this, 23);
            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }
}
