/*
 * Shows one animated GIF whose URL arrives in the launching intent, and lets the user favorite it,
 * share it, save it to the Pictures folder, or save it and open the Settings screen. onCreate
 * rewrites the URL, starts the Glide preview and wires four buttons. Each file action fetches the
 * same URL again from Glide as raw bytes and passes them to an AsyncTask. The task shows a loading
 * dialog, writes a file off the UI thread, then reports the result. Favorites are a FavoriteItem
 * list stored under the "favgif" key in FavoritesStore, read and written back whole on each
 * change. Storage permission requests use code 1 for download and code 2 for set, and
 * onRequestPermissionsResult resumes the matching action once access is granted.
 */
package maa.pixelwavewallpaperspro.DisplayActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import helpers.BitmapTarget;
import app.model.FavoriteItem;
import app.model.FavoritesStore;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpaperspro.GIFServices.Settings;
import maa.pixelwavewallpaperspro.R;

import ru.katso.livebutton.LiveButton;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import utils.ResourceHelper;

/**
 * Every Glide request here is made with the application context rather than the activity. Each
 * task is an inner class, so it reaches the activity's typeface, imageUrl and helper methods
 * directly.
 */
public class PopforGif extends AppCompatActivity {
     Button  downloadButton, shareButton;
    ImageButton favoriteButton;
    LinearLayout actionsLayout;
    /**
     * Whether the unmodified "img" extra is in the "favgif" list. onCreate sets it and the
     * favorite button flips it, so it decides both the icon shown and what the next click does.
     */
    private boolean isFavorite;
    /**
     * onCreate replaces this default with the "name" extra. addFavorite stores it as the name of a
     * new favorite.
     */
    String creatorName = "Animation";
     /**
      * Created once in onCreate from an asset font. It is applied to the buttons, the labels and
      * the title in every task's loading dialog, so it must be set before any task reaches
      * onPreExecute.
      */
     Typeface typeface;
    /**
     * The rewritten URL. The preview and every byte download load from it, while favorites are
     * keyed by the raw "img" extra, so the two can differ in their suffix.
     */
    String  imageUrl;
    /**
     * Built in onCreate from the application context and used to check and remove favorites.
     * addFavorite opens its own store instead.
     */
    FavoritesStore favorites;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popfor_gif);
        downloadButton = findViewById(R.id.llDownloadWallpaper);
        shareButton = findViewById(R.id.llSharegif);
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        TextView developer = findViewById(R.id.dev);
        downloadButton.setTypeface(typeface);
        shareButton.setTypeface(typeface);

        TextView progress = findViewById(R.id.loading);
        developer.setTypeface(typeface);
        progress.setTypeface(typeface);
        // The action row becomes visible only in the preview's onResourceReady, so it appears once
        // the GIF has been decoded.
        actionsLayout = findViewById(R.id.allaction);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The "img" extra is read as a Serializable and cast to String. It must be present,
        // because contains is called on it at once.
        imageUrl = (String) getIntent().getSerializableExtra("img");
        // Only the first pattern found is handled, checked in the order jpg, png, gif.
        // String.replace rewrites every occurrence of that pattern, so "a1l.png" becomes "a1.png".
        // A URL matching none of the three stays unchanged.
        if (imageUrl.contains("l.jpg")) {
            String oldChar = "l.jpg";
            String newChar = ".jpg";
            imageUrl = imageUrl.replace(oldChar, newChar);
        } else if (imageUrl.contains("l.png")) {
            String oldChar = "l.png";
            String newChar = ".png";
            imageUrl = imageUrl.replace(oldChar, newChar);
        } else if (imageUrl.contains("l.gif")) {
            String oldChar = "l.gif";
            String newChar = ".gif";
            imageUrl = imageUrl.replace(oldChar, newChar);
        }
        favorites = new FavoritesStore(getApplicationContext());

        // With an empty name the label reads just "Animation"; otherwise the name is shown after a
        // "Created By" prefix.
        creatorName = (String) getIntent().getSerializableExtra("name");

        if (creatorName.isEmpty()) {
            developer.setText("Animation");
        } else {
            developer.setText("Created  By : " + creatorName);
        }
        favoriteButton = (ImageButton) this.findViewById(R.id.fav);
        // The lookup uses the original extra, not imageUrl, so it matches the URL addFavorite
        // stores.
        if (isFavorite((String) getIntent().getSerializableExtra("img"), favorites)) {
            favoriteButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
            isFavorite = true;
        } else {

            favoriteButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
            isFavorite = false;
        }

        // The store is written before the flag and icon flip, so the icon always shows the action
        // the next click will take: ic_add adds and ic_remove removes.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PopforGif.this.isFavorite) {
                    PopforGif.this.addFavorite(PopforGif.this.creatorName, (String) getIntent().getSerializableExtra("img"), PopforGif.this.favorites);
                    PopforGif.this.isFavorite = true;
                    PopforGif.this.favoriteButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
                    return;
                }

                PopforGif.this.removeFavorite((String) getIntent().getSerializableExtra("img"), PopforGif.this.favorites);
                PopforGif.this.isFavorite = false;
                PopforGif.this.favoriteButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
            }
        });
        // The options are applied only to the preview request below.
        RequestOptions requestOptions = new RequestOptions();
        // HIGH priority puts the preview ahead of other queued loads. (Glide 4's dontAnimate would
        // drop the GIF decoder, so it is not asked for.)
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
        // Both listener methods return false, so Glide still does its normal handling. On success
        // the drawable is set into imageSelectTo; on failure the toast is shown first.
        Glide.with(getApplicationContext()).asGif().load(imageUrl).apply(requestOptions).listener(
                new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {

                        Toast.makeText(PopforGif.this, "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                        // Runs when the first frame is ready. It swaps the loading label for the
                        // action row.
                        progress.setVisibility(View.GONE);
                        actionsLayout.setVisibility(View.VISIBLE);

                        return false;
                    }

                }).into((ImageView) (PopforGif.this.findViewById(R.id.imageSelectTo)));


        // The view is cast to LiveButton but kept as a plain Button, since only Button methods are
        // used.
        Button setgif = (LiveButton) findViewById(R.id.setgif);
        // Only API level 16 exactly hides the button. All other levels keep it.
        if (Build.VERSION.SDK_INT == 16) {
            setgif.setVisibility(View.GONE);
        }
        setgif.setTypeface(typeface);
        setgif.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("CheckResult")
            public void onClick(View v) {
                // On API 23 and up, a missing write permission asks for it with code 2 and ends
                // the click. The set then happens in onRequestPermissionsResult once access is
                // granted. Both branches otherwise issue the same byte load.
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= 23) {

                    if (!hasStoragePermissionForSet()) {
                        requestPermissionForSetGif();
                        return;
                    }
                    RequestOptions requestOptions = new RequestOptions();
                    // The preview also used DiskCacheStrategy.ALL on the same URL, so this byte
                    // request can be answered from Glide's disk cache instead of the network.
                    requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {

                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            // The bytes arrive on the main thread. SetGifTask moves the file write
                            // to a background thread.
                            new SetGifTask().execute(bytes);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
                    return;
                } else {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            new SetGifTask().execute(bytes);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
                    return;
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View v) {
                // Sharing never checks storage permission, because both share tasks write only
                // under the app's external cache dir.
                RequestOptions requestOptions = new RequestOptions();

                requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                        // From API 26 (O), VaporShareTask writes into the external cache dir and
                        // shares through shareGif. Older versions use ShareGifTask, which writes
                        // there too.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            new VaporShareTask().execute(new byte[][]{bytes});
                        } else {
                            new ShareGifTask().execute(new byte[][]{bytes});
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }
        });
        // The branch depends on the API level. Levels 16 to 22 save at once, and 23 and up need
        // the write permission granted first, using request code 1. Below 16 the click does
        // nothing.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View v) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= 16 && currentapiVersion <= 19) {
                    RequestOptions requestOptions = new RequestOptions();

                    requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            new SaveGifTask().execute(new byte[][]{bytes});
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
                    return;
                } else if (currentapiVersion >= 23) {
                    if (hasStoragePermission()) {
                        RequestOptions requestOptions = new RequestOptions();

                        requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {

                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                            @Override
                            public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                new SaveGifTask().execute(new byte[][]{bytes});
                            }
                        });
                    } else {
                        // After a grant, onRequestPermissionsResult case 1 finishes the download,
                        // so the user need not tap again.
                        requestPermissionForDownload();
                    }
                } else if (currentapiVersion >= 20 && currentapiVersion < 23) {
                    RequestOptions requestOptions = new RequestOptions();

                    requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            new SaveGifTask().execute(new byte[][]{bytes});
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the current "favgif" list from a new store, copies it, appends an item with the given
     * URL and name, then writes the whole list back. It does not check for duplicates; the
     * favorite button calls it only while isFavorite is false.
     */
    public void addFavorite(String name, String ImageURL, FavoritesStore falvoriteStore) {

        FavoritesStore store = new FavoritesStore(getApplicationContext());
        ArrayList<FavoriteItem> favorites = store.getList("favgif", FavoriteItem.class);
        ArrayList<FavoriteItem> favorites_list = new ArrayList<>();
        for (FavoriteItem save_favorite : favorites) {
            favorites_list.add(save_favorite);
        }

        FavoriteItem favoriteitem = new FavoriteItem();
        favoriteitem.setImageUrl(ImageURL);
        favoriteitem.setName(name);
        favorites_list.add(favoriteitem);

        store.putList("favgif", favorites_list);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the list in order and returns true at the first URL equal to ImageURL, ignoring case.
     * An empty list gives false. Every stored item is expected to have a non-null URL.
     */
    public boolean isFavorite(String ImageURL, FavoritesStore falvoriteStore) {
        // The URL is compared as addFavorite stored it: the one this screen was opened with.
        ArrayList<FavoriteItem> favorites = falvoriteStore.getList("favgif", FavoriteItem.class);
        for (int i = 0; i < favorites.size(); i++) {

            if (favorites.get(i).getImageUrl().equalsIgnoreCase(ImageURL))
            {

                return true;
            }

        }
        return false;
    }

    /**
     * Removes entries whose URL equals ImageURL, ignoring case, and writes the list back after
     * each removal. The toast appears whether or not anything matched.
     */
    public void removeFavorite(String ImageURL, FavoritesStore falvoriteStore) {

        ArrayList<FavoriteItem> favorites = falvoriteStore.getList("favgif", FavoriteItem.class);
        for (int i = 0; i < favorites.size(); i++) {

            if (favorites.get(i).getImageUrl().equalsIgnoreCase(ImageURL))
            {
                favorites.remove(i);
                saveFavorites(favorites, falvoriteStore);

            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the whole "favgif" list with favoriteitems. Items left out of the list are dropped
     * from storage.
     */
    public void saveFavorites(ArrayList<FavoriteItem> favoriteitems, FavoritesStore falvoriteStore) {


        falvoriteStore.putList("favgif", favoriteitems);
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted. The download click checks it on API 23 and
     * up.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The same check as hasStoragePermission with the Manifest constant. The set click uses it.
     */
    private boolean hasStoragePermissionForSet() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void scanMediaFile(String gifpath) {

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(gifpath));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);

    }


    /**
     * Installs a VmPolicy built with no checks enabled, then sends an image/gif share through a
     * chooser. FileProvider.getUriForFile needs a provider with the authority packageName +
     * ".fileprovider" whose configured paths cover the file. The read grant flag lets the
     * receiving app open the content URI.
     */
    private void shareGif(File file) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/gif");
        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Emoji"));
    }

    /**
     * Share path below API 26. It writes the bytes to the external cache dir and starts a share
     * chooser for them from doInBackground. It always returns null, so onPostExecute shows its "Go
     * to Share it" toast whatever happened.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareGifTask extends AsyncTask<byte[], Void, String> {
        /**
         * Each task instance builds its own dialog. The dialog is set up in onPreExecute on the UI
         * thread, before the background work starts.
         */
        final Dialog loadingDialog = new Dialog(PopforGif.this);
        ImageView dialogIcon;
        ImageView progressImage;
        TextView titleDialog;

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] imageBytes = params[0];

            File cacheDir = PopforGif.this.getApplicationContext().getExternalCacheDir();

            // The fixed name means each share overwrites the last cached file.
            File file = new File(cacheDir, "toshare.gif");
            // try-with-resources closes the stream even if write throws. An IOException is
            // swallowed, and the share intent is still built for the file.
            try (BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(file))) {
                bs.write(imageBytes);
                bs.flush();
                bs.close();
            } catch (IOException e) {
            }
            Intent share = new Intent("android.intent.action.SEND");
            share.setType("image/*");
            share.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception from starting the chooser is swallowed, so the task still reaches
            // onPostExecute.
            try {
                PopforGif.this.startActivity(Intent.createChooser(share, "Share photo"));
            } catch (Exception e2) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);

            Toast.makeText(PopforGif.this.getApplicationContext(), "Go to Share it", Toast.LENGTH_SHORT).show();


            loadingDialog.dismiss();
        }

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before setContentView.
            // A transparent ColorDrawable leaves only the layout showing.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside the dialog do not dismiss it. The key listener added below still
            // lets Back cancel it.
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);

            dialogIcon.setImageResource(R.mipmap.gifs);
            titleDialog = loadingDialog.findViewById(R.id.titledialog);
            titleDialog.setTypeface(typeface);

            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // The loading animation is a GIF resource, so asGif keeps it animating in the dialog.
            Glide.with(getApplicationContext()).asGif().load(Integer.valueOf(R.drawable.loading)).apply(requestOptions).into(this.progressImage);
            // The dialog is skipped when the activity is already finishing, so no window is shown
            // for a screen that is closing.
            if (!PopforGif.this.isFinishing()) {
                loadingDialog.show();
            }
            // Dialog key listeners run before the dialog's own key handling. Back therefore
            // cancels the dialog even though it is not cancelable, and returning false for other
            // keys leaves them to the default handling.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialog.cancel();
                    return true;
                }
            });
        }
    }

    /**
     * Saves the bytes as a new file and, on success, records its path and opens the Settings
     * screen. doInBackground returns the absolute path, or null when the folder can't be made or
     * the write fails.
     */
    public class SetGifTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog = new Dialog(PopforGif.this);
        ImageView dialogIcon;
        ImageView progressImage;
        TextView titleDialog;

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] imageBytes = params[0];
            // System.currentTimeMillis keeps each save's name distinct, so earlier saves are not
            // overwritten.
            String filename = "Pixel" + System.currentTimeMillis() + ".gif";
            // The folder is GIF_Pixel under the shared Pictures directory, which is why the
            // download and set paths need the write permission.
            File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            String filePath = null;
            // If the folder neither exists nor can be created, filePath stays null and
            // onPostExecute shows "Please Try Again".
            if (destination.exists() || destination.mkdirs()) {
                File file = new File(destination, filename);
                filePath = file.getAbsolutePath();
                try (BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(file))) {
                    bs.write(imageBytes);
                    bs.flush();
                    bs.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    // A failed write clears the path, so a partly written file is never passed on
                    // as the result.
                    filePath = null;
                }

                loadingDialog.dismiss();
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            loadingDialog.dismiss();
            // A null path means nothing usable was written, so neither the preference nor the
            // Settings screen is touched.
            if (uri == null) {
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(PopforGif.this.getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();
            Context context = PopforGif.this.getApplicationContext();
            SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
            editor.putString("path", "file://" + uri);
            // apply updates the in-memory preferences at once and writes to disk later. A read in
            // this process right after still sees the new path.
            editor.apply();


            // Settings is started only after the path has been recorded.
            Intent intent = new Intent(PopforGif.this, Settings.class);
            startActivity(intent);

        }

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);

            dialogIcon.setImageResource(R.mipmap.gifs);
            titleDialog = loadingDialog.findViewById(R.id.titledialog);
            titleDialog.setTypeface(typeface);

            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(Integer.valueOf(R.drawable.loading)).apply(requestOptions).into(this.progressImage);

            if (!PopforGif.this.isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialog.cancel();
                    return true;
                }
            });
        }
    }
    /**
     * When Android says a rationale should be shown, only an explanatory toast appears and no
     * request is made. Otherwise the permission is requested with code 1, which
     * onRequestPermissionsResult maps to the download.
     */
    private void requestPermissionForDownload() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    /**
     * Same flow as requestPermissionForDownload, but with code 2, which resumes the set action
     * after a grant.
     */
    private void requestPermissionForSetGif() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code tells which action was waiting: 1 for download, 2 for set. Other codes
        // are ignored.
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial. Only the first result is checked, since one
                // permission was requested.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    return;
                }
                Log.e("value", "Permission Granted, Now you can use local drive .");
                RequestOptions requestOptions  = new RequestOptions();
                requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                // The same byte load the download button makes, now finishing the tap that was
                // held back for permission.
                Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions).into(new BitmapTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                        new SaveGifTask().execute(new byte[][]{bytes});
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                });
                return;
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    return;
                }
                Log.e("value", "Permission Granted, Now you can use local drive .");
                RequestOptions requestOptions2 = new RequestOptions();
                requestOptions2.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                // The same byte load the set button makes, passed to SetGifTask once access is
                // granted.
                Glide.with(getApplicationContext()).as(byte[].class).load(imageUrl).apply(requestOptions2).into(new BitmapTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                        new SetGifTask().execute(new byte[][]{bytes});
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                });
                return;

            default:
                return;
        }
    }

    /**
     * Download task. It writes to the same Pictures folder and naming scheme as SetGifTask, then
     * asks the media scanner to index the file. It returns the path on success, or null when the
     * folder is unavailable or the write fails.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog = new Dialog(PopforGif.this);
        ImageView dialogIcon;
        ImageView progressImage;
        TextView titleDialog;

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] imageBytes = params[0];
            String filename = "Pixel" + System.currentTimeMillis() + ".gif";
            File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            String filePath = null;
            if (destination.exists() || destination.mkdirs()) {
                File file = new File(destination, filename);
                filePath = file.getAbsolutePath();
                try (BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(file))) {
                    bs.write(imageBytes);
                    bs.flush();
                    bs.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    // Returning at once skips the media scan, so only fully written files are
                    // indexed.
                    return null;
                }
                // The scan runs only after a successful write, with the same absolute path that is
                // returned.
                PopforGif.this.scanMediaFile(filePath);
                loadingDialog.dismiss();
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            // A null result covers both a folder that could not be created and a failed write.
            if (uri == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(PopforGif.this.getApplicationContext(), "GIF Saved", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);

            dialogIcon.setImageResource(R.mipmap.gifs);
            titleDialog = loadingDialog.findViewById(R.id.titledialog);
            titleDialog.setTypeface(typeface);

            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(Integer.valueOf(R.drawable.loading)).apply(requestOptions).into(this.progressImage);
            if (!PopforGif.this.isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialog.cancel();
                    return true;
                }
            });
        }
    }

    /**
     * Share path from API 26. It writes the bytes to a fixed file in a GIF_Vaporwave folder under
     * the external cache dir, then calls shareGif from doInBackground. It returns the path, or
     * null when the folder or the write fails, and onPostExecute toasts accordingly.
     */
    @SuppressLint("StaticFieldLeak")
    public class VaporShareTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog = new Dialog(PopforGif.this);
        ImageView dialogIcon;
        ImageView progressImage;
        TextView titleDialog;

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] imageBytes = params[0];
            File destination = new File(PopforGif.this.getExternalCacheDir() + "/GIF_Vaporwave/");
            String filePath = null;
            // The folder is created on first use. If it can't be made, nothing is written or
            // shared and null is returned.
            if (destination.exists() || destination.mkdirs()) {
                // The file name is fixed under GIF_Vaporwave in the external cache dir, so each
                // share overwrites the previous one. When the write fails, nothing is shared.
                File file = new File(destination, "vaporshare.gif");
                filePath = file.getAbsolutePath();
                try (BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(file))) {
                    bs.write(imageBytes);
                    bs.flush();
                    bs.close();
                } catch (IOException e) {

                    e.printStackTrace();
                    return null;
                }
                // Sharing happens only after the bytes are fully written and the stream is closed,
                // so the receiving app reads a complete file.
                PopforGif.this.shareGif(file);
                loadingDialog.dismiss();
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            // A null path means no share chooser was started, so the user is asked to try again.
            if (uri == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(PopforGif.this.getApplicationContext(), "G I F \uff33\uff21\uff36\uff25\uff24", Toast.LENGTH_SHORT).show();

            loadingDialog.dismiss();
        }

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);

            dialogIcon.setImageResource(R.mipmap.gifs);
            titleDialog = loadingDialog.findViewById(R.id.titledialog);
            titleDialog.setTypeface(typeface);

            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(Integer.valueOf(R.drawable.loading)).apply(requestOptions).into(this.progressImage);
            // Unlike the other three tasks, the dialog is shown here without checking isFinishing.
            loadingDialog.show();
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    dialog.cancel();
                    return true;
                }
            });
        }
    }
}
