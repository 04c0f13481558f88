/*
 * Shows one wallpaper image, whose url and creator name arrive as the "img" and "name" intent
 * extras, and offers favorite, save, share, "set as" and parallax live-wallpaper actions on it.
 * Save, share and both wallpaper actions load the full bitmap again through Glide from imagePath.
 * Each then hands the bitmap to an AsyncTask inner class, which shows a modal loading dialog,
 * writes a PNG off the UI thread and then toasts or launches an intent. On Android M and later,
 * these actions first check the write-storage permission; if it is missing, they request it with
 * codes 1 to 4, and onRequestPermissionsResult reloads the bitmap and resumes. Favorites live in
 * FavoritesStore under the key "fav", always in the url form produced by favoriteForm.
 */
package maa.pixelwavewallpaperspro.DisplayActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import helpers.BitmapTarget;
import app.model.FavoriteItem;
import app.model.FavoritesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Parallax.LiveWallpaperService;
import maa.pixelwavewallpaperspro.Utils.GlideUtils.ImageLoader;

import ru.katso.livebutton.LiveButton;

import utils.ResourceHelper;
import utils.ThemeHelper;

@SuppressLint("Registered")
public class Pop extends Activity {
    /**
     * Its icon tracks the favorited flag: ic_remove while the image is a favorite, ic_add
     * otherwise. onCreate and toggleFavorite set it.
     */
    ImageButton favButton;
    private LiveButton retryButton;
    /**
     * Assigned each time the wallpaper dialog opens. When it is null the parallax option is
     * hidden. It is only reassigned when the SensorManager lookup succeeds.
     */
    private Sensor parallaxSensor;
    /**
     * The image url with a trailing "l" before .jpg, .png or .gif removed in onCreate. Every Glide
     * load in this class and every favorite lookup starts from this value.
     */
    String imagePath;
    String creatorName;
    /**
     * Created once in onCreate and passed to isFavorite, addFavorite and removeFavorite.
     */
    FavoritesStore favoritesStore;
    /**
     * Overwritten by each removeFavorite call with the stored form of the url being removed.
     */
    String favoritePath;
    /**
     * The only in-screen record of whether the image is a favorite. It is read once from the store
     * in onCreate and then flipped by toggleFavorite without reading the store again.
     */
    private boolean favorited;
    LiveButton saveButton;
    /**
     * Loaded once in onCreate from the asset font. The set-wallpaper dialog and every task's
     * onPreExecute reuse it, so it must be set before any of those can run.
     */
    Typeface fontTypeface;
    TextView creatorText;
    LiveButton shareButton;
    LiveButton setWallpaperButton;
    private RelativeLayout creatorLayout;
    /**
     * Passed to ImageLoader together with the preview, progress bar and retry button. onCreate
     * hides it right after the first load is started.
     */
    private LinearLayout buttonLayout;
    private ProgressBar progressBar;
    private ImageView previewImage;
    /**
     * Filled in from the system sensor service each time the set-wallpaper dialog opens.
     */
    private SensorManager sensorManager;

    /**
     * Wired as the retry button's click listener, so it takes a View it does not read. It acts
     * only while the preview still has no drawable. When it acts, it restarts the load and swaps
     * the retry button for the progress bar, so repeated taps after a successful load do nothing.
     */
    private void retryLoad(View v) {
        if (previewImage.getDrawable() == null) {
            loadImage();
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the full bitmap from imagePath rather than reusing the preview, with disk caching of
     * all data, high priority and no animation. When the bitmap is ready, it either starts
     * ShareImageTask or asks for permission. onRequestPermissionsResult calls it with a null view
     * after a grant for code 3, so it must not rely on its argument.
     */
    private void shareImage(View v) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate();

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(imagePath)
                .apply(requestOptions)
                .into(new BitmapTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                        // Before M, permissions are granted at install time, so the task runs with
                        // no runtime check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (hasSharePermission()) {
                                new ShareImageTask().execute(resource);

                            } else {
                                // Nothing is queued here. The bitmap just loaded is dropped, and
                                // sharing resumes only through the permission callback.
                                requestSharePermission();
                            }

                        } else {
                            new ShareImageTask().execute(resource);

                        }

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Request code 1 routes the answer to the save branch of onRequestPermissionsResult. When the
     * system says a rationale should be shown, only a toast appears and no request is made, so the
     * action stops until the permission is granted another way.
     */
    private void requestSavePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


            Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                            "Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Same pattern as requestSavePermission, with request code 4, the parallax live-wallpaper case
     * in onRequestPermissionsResult.
     */
    private void requestSetWallpaperPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                            "Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4);
        }

    }

    /**
     * Same pattern with request code 2, the "set as" case in onRequestPermissionsResult.
     */
    private void requestSetAsPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


            Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                            "Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }

    }

    /**
     * Same pattern with request code 3, the share case, which calls shareImage again after a
     * grant.
     */
    private void requestSharePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


            Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                            "Please allow this permission in App Settings.",
                    Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }

    }

    /**
     * All four has*Permission methods check the same WRITE_EXTERNAL_STORAGE permission, so one
     * grant satisfies every action on this screen.
     */
    private boolean hasSavePermission() {

        int res = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasSetWallpaperPermission() {

        int res = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasSetAsPermission() {

        int res = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasSharePermission() {

        int res = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the media scanner to index the file at path, so a newly written PNG shows up in gallery
     * apps. SavePictureTask, SetAsIntentTask and SetLiveWallpaperTask call it from doInBackground
     * after each write.
     */
    private void scanMediaFile(final String path) {
        Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan_intent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(scan_intent);
    }

    /**
     * Starts the preview load using the current field values. onCreate calls it once, and
     * retryLoad calls it again when the preview is still empty.
     */
    @SuppressLint("CheckResult")
    private void loadImage() {
        displayImage(previewImage, progressBar, imagePath, retryButton);
    }

    /**
     * Uses the favorited flag to choose between adding and removing, then flips the flag and swaps
     * the icon. For example, a first tap on a non-favorite adds it and shows ic_remove, and a
     * second tap removes it and shows ic_add.
     */
    private void toggleFavorite(View v) {
        if (!favorited) {
            addFavorite(creatorName, imagePath, favoritesStore);
            favorited = true;
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
        } else {
            removeFavorite(imagePath, favoritesStore);
            favorited = false;
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
        }
    }

    /**
     * Turns the url into its stored form, loads the "fav" list and deletes every entry whose url
     * matches, ignoring case. The whole list is written back after each deletion. The toast is
     * shown whether or not any entry matched.
     */
    public void removeFavorite(String url, FavoritesStore store) {
        favoritePath = favoriteForm(url);

        ArrayList<FavoriteItem> favorites = store.getList("fav", FavoriteItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            // Comparison is case-insensitive, so "A.jpg" and "a.jpg" count as the same favorite
            // here and in isFavorite.
            if (favorites.get(i).getImageUrl().equalsIgnoreCase(favoritePath)) {
                favorites.remove(i);
                saveFavorites(favorites, store);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();


    }

    /**
     * Replaces the whole list stored under "fav"; there is no per-item update.
     */
    public void saveFavorites(ArrayList<FavoriteItem> favorites, FavoritesStore store) {
        store.putList("fav", favorites);
    }

    /**
     * The previewImage, progressBar and retryButton parameters shadow the fields of the same
     * name. buttonLayout always comes from the field.
     */
    @SuppressLint("CheckResult")
    public void displayImage(ImageView previewImage, ProgressBar progressBar, String imageURL,
                             LiveButton retryButton) {
        // Center-crops the image to fill the preview, caches all data on disk and loads at high
        // priority. The same url later loads as a full bitmap for the actions, using their own
        // options.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .priority(Priority.HIGH);

        // ImageLoader receives the layout, progress bar and retry button so it can switch them as
        // the load progresses. load is called before start, in that order.
        ImageLoader imageLoader = new ImageLoader(previewImage, progressBar,
                buttonLayout, retryButton);
        imageLoader.load(imageURL, requestOptions);
        imageLoader.start();
    }

    /**
     * Reads the current list through a fresh FavoritesStore, copies it and appends one entry with
     * the name as given and the url in the "l" form that isFavorite looks for. Nothing checks
     * for an existing entry with the same url.
     * Within one screen, only the favorited flag in toggleFavorite prevents a second add.
     */
    public void addFavorite(String name, String img, FavoritesStore store) {

        FavoritesStore storeFav;
        // Reads and writes through its own FavoritesStore on the application context.
        storeFav = new FavoritesStore(getApplicationContext());

        ArrayList<FavoriteItem> favoritesTemp;
        favoritesTemp = storeFav.getList("fav", FavoriteItem.class);

        ArrayList<FavoriteItem> favorites;
        favorites = new ArrayList<FavoriteItem>();

        // Copies into a new list, so the appended item and the write-back work on a list this
        // method owns.
        for (FavoriteItem favorite : favoritesTemp) {
            favorites.add(favorite);
        }

        FavoriteItem addingItem = new FavoriteItem();
        // favoriteForm inserts "l" before the extension. For example, ".../wave.jpg" is stored as
        // ".../wavel.jpg", which is the form isFavorite and removeFavorite compare against.
        addingItem.setImageUrl(favoriteForm(img));
        addingItem.setName(name);

        favorites.add(addingItem);

        // Writes the full list back, so the entries read above plus the new one become the stored
        // favorites.
        storeFav.putList("fav", favorites);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();


    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView, so the inflated layout picks it up.
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_pop);

        setWallpaperButton = (LiveButton) findViewById(R.id.setaswallpaper);
        saveButton = (LiveButton) findViewById(R.id.save);
        shareButton = (LiveButton) findViewById(R.id.share);
        creatorText = (TextView) findViewById(R.id.dev);
        // One font from the app assets is shared by every button and label here and by the task
        // dialogs.
        fontTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        saveButton.setTypeface(fontTypeface);
        shareButton.setTypeface(fontTypeface);
        setWallpaperButton.setTypeface(fontTypeface);
        creatorText.setTypeface(fontTypeface);
        buttonLayout = (LinearLayout) findViewById(R.id.allbutton);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A missing "img" extra would fail at the contains call. Only the first matching extension
        // is handled, in the order jpg, png, gif, and replace strips every occurrence. For
        // example, ".../wavel.jpg" becomes ".../wave.jpg", while ".../wave.jpg" is left unchanged.
        imagePath = (String) getIntent().getSerializableExtra("img");
        if (imagePath.contains("l.jpg")) {
            imagePath = imagePath.replace("l" + ".jpg", ".jpg");
        } else if (imagePath.contains("l.png")) {
            imagePath = imagePath.replace("l" + ".png", ".png");
        } else if (imagePath.contains("l.gif")) {
            imagePath = imagePath.replace("l" + ".gif", ".gif");
        }

        // An empty name shows "Unknown". The creator row is made visible in both branches.
        creatorName = (String) getIntent().getSerializableExtra("name");

        creatorLayout = (RelativeLayout) findViewById(R.id.LinearLayout01);

        if (creatorName.isEmpty()) {

            creatorText.setText("Unknown");
            creatorLayout.setVisibility(View.VISIBLE);
        } else {

            creatorLayout.setVisibility(View.VISIBLE);
            creatorText.setText("Created By : " + creatorName);


        }

        // Uses the application context so the store does not hold this activity.
        favoritesStore = new FavoritesStore(getApplicationContext());
        favButton = (ImageButton) findViewById(R.id.fav);
        retryButton = (LiveButton) findViewById(R.id.retry);
        retryButton.setTypeface(fontTypeface);
        // Starts hidden; ImageLoader receives it for the load that follows.
        retryButton.setVisibility(View.GONE);
        previewImage = (ImageView) findViewById(R.id.imageSelectTo);

        // imagePath has already had its "l" removed, and isFavorite adds it back through
        // favoriteForm. So ".../wavel.jpg" in the extra matches a stored ".../wavel.jpg".
        if (isFavorite(imagePath, favoritesStore)) {
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
            favorited = true;
        } else {
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
            favorited = false;
        }

        // Method references fit View.OnClickListener, which is why toggleFavorite, retryLoad and
        // shareImage take a View.
        favButton.setOnClickListener(this::toggleFavorite);
        // The progress bar has to be looked up before loadImage, because displayImage reads the
        // progressBar field.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadImage();
        retryButton.setOnClickListener(this::retryLoad);
        // Hidden after the load has been started; ImageLoader holds the same layout.
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(this::shareImage);

        // Opens a choice between a normal "set as" flow and a parallax live wallpaper. A new
        // Dialog is built on every tap.
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Pop.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.set_walls_dialog);

                TextView text = (TextView) dialog.findViewById(R.id.textset);
                TextView titleText = (TextView) dialog.findViewById(R.id.titledialog);
                LiveButton dialogButton = (LiveButton) dialog.findViewById(R.id.setdialog);

                // check if it supports Parallax effect
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                if (null != sensorManager) {
                    parallaxSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                }
                LiveButton parallaxButton = (LiveButton) dialog.findViewById(R.id.parallax);
                if (parallaxSensor == null) {
                    parallaxButton.setVisibility(View.GONE);
                }

                // The later setText call in this listener replaces this label, so the button ends
                // up reading "WITH  PARALLAX  EFFECT".
                parallaxButton.setText("PARALLAX  EFFECT");
                dialogButton.setTypeface(fontTypeface);
                parallaxButton.setTypeface(fontTypeface);
                text.setText("SET  WALLPAPER : ");
                parallaxButton.setText("WITH  PARALLAX  EFFECT");
                titleText.setTypeface(fontTypeface);
                text.setTypeface(fontTypeface);
                dialogButton.setText("NORMALLY");


                // Parallax path: the bitmap goes to SetLiveWallpaperTask, which saves it to a
                // fixed public file and opens the live-wallpaper picker. On M and later, a missing
                // permission leads to a request with code 4 instead.
                parallaxButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Both branches start the same Glide load; they differ only in whether the
                        // runtime permission is checked first.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .dontAnimate();

                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(imagePath)
                                    .apply(requestOptions)
                                    .into(new BitmapTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                            new SetLiveWallpaperTask().execute(resource);

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (hasSetWallpaperPermission()) {
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .priority(Priority.HIGH)
                                        .dontAnimate();

                                Glide.with(getApplicationContext())
                                        .asBitmap()
                                        .load(imagePath)
                                        .apply(requestOptions)
                                        .into(new BitmapTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                                new SetLiveWallpaperTask().execute(resource);

                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }
                                        });
                            } else {
                                requestSetWallpaperPermission();
                            }

                        }


                    }
                });

                // Normal path: the bitmap goes to SetAsIntentTask, which offers it to other apps
                // through an "attach data" chooser. The three branches cover API levels 16 to 19,
                // 23 and up, and 20 to 22. Any lower level matches none of them, so the tap only
                // dismisses the dialog.
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .dontAnimate();

                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(imagePath)
                                    .apply(requestOptions)
                                    .into(new BitmapTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                            new SetAsIntentTask().execute(resource);

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A missing permission leads to a request with code 2, whose handler
                            // reloads the bitmap and starts SetAsIntentTask.
                            if (hasSetAsPermission()) {
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .priority(Priority.HIGH)
                                        .dontAnimate();

                                Glide.with(getApplicationContext())
                                        .asBitmap()
                                        .load(imagePath)
                                        .apply(requestOptions)
                                        .into(new BitmapTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                                new SetAsIntentTask().execute(resource);

                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }
                                        });
                            } else {
                                requestSetAsPermission();
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .dontAnimate();

                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(imagePath)
                                    .apply(requestOptions)
                                    .into(new BitmapTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                            new SetAsIntentTask().execute(resource);

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });

                        }


                    }
                });
                // A dialog shown on a finishing activity has no valid window, so the show is
                // skipped in that case.
                if (!isFinishing()) {
                    dialog.show();
                }
                // Back cancels the dialog and consumes the key, so the activity behind it is not
                // closed by the same press.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            arg0.cancel();
                            return true;
                        }
                        return false;
                    }
                });


            }

        });
        // Save follows the same three version ranges as the normal set-wallpaper path. On M and
        // later without permission, it requests code 1, whose grant reloads the bitmap and runs
        // SavePictureTask.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate();

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                    new SavePictureTask().execute(resource);


                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasSavePermission()) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontAnimate();

                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .apply(requestOptions)
                                .into(new BitmapTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                        new SavePictureTask().execute(resource);


                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });

                    } else {
                        requestSavePermission();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate();

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                    new SavePictureTask().execute(resource);


                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                }
            }


        });


    }

    /**
     * Converts the url to its stored form and scans the "fav" list for a case-insensitive match.
     * An empty list returns false. For example, "a.png" is looked up as "al.png".
     */
    public boolean isFavorite(String url, FavoritesStore store) {

        url = favoriteForm(url);
        ArrayList<FavoriteItem> favorites = store.getList("fav", FavoriteItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getImageUrl().equalsIgnoreCase(url)) {
                return true;
            }
        }
        return false;

    }

    // The form in which a url is stored under "fav", looked up and removed.
    private static String favoriteForm(String url) {
        // Only the first extension in the order .jpg, .png is rewritten, and every occurrence of
        // it gets the "l". Any other url, including .gif, is returned unchanged, so a gif is
        // stored and looked up as is.
        if (url.contains(".jpg")) {
            url = url.replace(".jpg", "l" + ".jpg");
        } else if (url.contains(".png")) {
            url = url.replace(".png", "l" + ".png");
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        // Only defers to Activity; loads and tasks that are still running are not cancelled here.
        super.onDestroy();

    }

    @SuppressLint("CheckResult")
    @Override
    public void onRequestPermissionsResult(int requestCode
            , String permissions[], int[] grantResults) {
        // Request codes match the request*Permission methods: 1 save, 2 set as, 3 share, 4
        // parallax wallpaper. A handled case reloads the bitmap from imagePath, because the bitmap
        // from the original click is not kept. Save, share and parallax go on only on a grant.
        switch (requestCode) {

            case 1: {
                // An empty grantResults array means the request was interrupted, so the length is
                // checked before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // process task after permission granted
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate();

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                    new SavePictureTask().execute(resource);


                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });


                } else {
                    // On denial, the save is dropped with only a log line and no message to the
                    // user.
                    Log.e("value", "Permission Denied, You cannot use local drive .");

                }
                break;
            }

            // This branch has no grant check. SetAsIntentTask writes to the app-specific external
            // folder rather than the public Pictures folder.
            case 2: {

                RequestOptions requestOptions = new RequestOptions();
                requestOptions
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate();

                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imagePath)
                        .apply(requestOptions)
                        .into(new BitmapTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                new SetAsIntentTask().execute(resource);

                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });

                break;
            }

            case 3: {
                // shareImage reloads the bitmap; only on a grant, or it would ask again
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage(null);
                }
                break;
            }

            case 4: {
                // SetLiveWallpaperTask writes to the public Pictures folder, so only on a grant
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate();

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                    new SetLiveWallpaperTask().execute(resource);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                }
                break;
            }

        }

    }

    /**
     * A non-static inner class, so it can read fontTypeface and call scanMediaFile on Pop.
     * onPreExecute shows the modal dialog on the UI thread, doInBackground writes a uniquely named
     * PNG, and onPostExecute reports the result and dismisses the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class SavePictureTask extends AsyncTask<Bitmap, Void, String> {
        /**
         * Created with the task, which is built on the UI thread inside a Glide callback, so one
         * dialog belongs to each run.
         */
        final Dialog loadingDialog = new Dialog(Pop.this);
        ImageView progressImage, iconView;
        TextView titleView;

// Called before the image loading takes place. Example: show loading progress bar


        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            // Not cancelable by touch outside; the key listener below still lets Back cancel it.
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconView = (ImageView) loadingDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.sr);
            titleView = (TextView) loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(fontTypeface);
            progressImage = (ImageView) loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // The animated loading image is drawn from a drawable resource into the dialog while
            // the write runs.
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        arg0.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Returns null when the folder cannot be created or the write fails.
         */
        protected String doInBackground(Bitmap... params) {

            String savedImagePath = null;
            // The current time in milliseconds makes each save a new file, for example
            // "pixel12345.png", so earlier saves are kept.
            String imageName = "pixel"+ System.currentTimeMillis() + ".png";

            // Public Pictures directory plus "pixelwave_wallpapers", the same folder
            // SetLiveWallpaperTask writes to.
            File storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers");
            boolean success = true;
            if (!storageDir.exists()) {
                // mkdirs returns false when the folder cannot be made; success then stays false
                // and the method returns null.
                success = storageDir.mkdirs();
            }
            if (success) {
                File imageFile = new File(storageDir, imageName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value of 100 does not affect the output.
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here skips the media scan, and onPostExecute shows the retry
                    // toast.
                    return null;
                }
                scanMediaFile(savedImagePath);
                loadingDialog.dismiss();
            }
            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null covers both a folder that could not be made and a failed write.
            if (result == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class SetAsIntentTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog loadingDialog = new Dialog(Pop.this);
        ImageView progressImage, iconView;
        TextView titleView;

// Called before the image loading takes place. Example: show loading progress bar


        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconView = (ImageView) loadingDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.sr);
            titleView = (TextView) loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(fontTypeface);
            progressImage = (ImageView) loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        arg0.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        protected String doInBackground(Bitmap... params) {

            String savedImagePath = null;
            // A fixed name means each "set as" run replaces the previous temporary file.
            String imageName = "tmp.png";

            File storageDir = new File(
                    Pop.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "pixelwave_wallpapers");
            boolean success = true;
            if (!storageDir.exists()) {
                success = storageDir.mkdirs();
            }
            File imageFile = null;
            if (success) {
                imageFile = new File(storageDir, imageName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    // A failed write is only logged; the chooser is still opened with the path.
                    e.printStackTrace();
                }
                scanMediaFile(savedImagePath);
                loadingDialog.dismiss();
            }
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // The extension comes from the saved path, here "png", and MimeTypeMap turns it into
            // "image/png".
            String extension = savedImagePath.substring(savedImagePath.lastIndexOf('.') + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Uri imageFileUri;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageFileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFile);
            } else {
                imageFileUri = Uri.fromFile(imageFile);
            }

            intent.setDataAndType(imageFileUri, mimeType);
            intent.putExtra("mimeType", mimeType);
            // The grant flags let the chosen app open the content uri without holding storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The same uri is also given as EXTRA_OUTPUT, next to the data and the "mimeType"
            // extra.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            startActivity(Intent.createChooser(intent, "Set as :"));
            return savedImagePath;
        }
    }

    /**
     * Saves the bitmap as a fixed "pixel.png" in the public folder, records its path in
     * preferences, and opens the system live-wallpaper picker for LiveWallpaperService. Because
     * the name is fixed, each parallax run overwrites the same file and stores the same path.
     */
    public class SetLiveWallpaperTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog loadingDialog = new Dialog(Pop.this);
        ImageView progressImage, iconView;
        TextView titleView;

// Called before the image loading takes place. Example: show loading progress bar


        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconView = (ImageView) loadingDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.sr);
            titleView = (TextView) loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(fontTypeface);
            progressImage = (ImageView) loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        arg0.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        protected String doInBackground(Bitmap... params) {

            String savedImagePath = null;
            // The fixed name keeps the stored path stable between runs, so only the file content
            // changes.
            String imageName = "pixel.png";

            File storageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers");
            boolean success = true;
            if (!storageDir.exists()) {
                success = storageDir.mkdirs();
            }
            if (success) {
                File imageFile = new File(storageDir, imageName);
                savedImagePath = imageFile.getAbsolutePath();
                try {
                    OutputStream fOut = new FileOutputStream(imageFile);
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null here means onPostExecute stores nothing and shows the retry
                    // toast.
                    return null;
                }
                scanMediaFile(savedImagePath);


                loadingDialog.dismiss();
            }


            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the folder could not be created or the write failed, result is null and nothing
            // is stored.
            if (result == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            // The path is stored in the private preferences "pref_key" under "img_path". The
            // key and file name must stay in step with wherever the live
            // wallpaper reads them.
            SharedPreferences pref = getSharedPreferences("pref_key", MODE_PRIVATE);

            // Create an Editor object to write to our Preferences Container
            SharedPreferences.Editor editor = pref.edit();
            //Storing  the "img_path" value corresponding to the img_path key in the Preferences container.
            editor.putString("img_path", result);
            // apply writes asynchronously; the picker is launched right after, so the value is
            // already in memory for other readers of these preferences in this process.
            editor.apply();

            // changing the live wallpaper here
            WallpaperInfo info = WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo();

            // When this app's live wallpaper is already the active one, the wallpaper is cleared
            // first, and the picker is then opened for the same service.
            if (info != null && info.getPackageName().equals(getApplicationContext().getPackageName())) {
                /*It means our wallpaper is already opened here*/
                WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
                try {
                    // A failed clear is only logged; the picker is still launched.
                    wm.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(getApplicationContext(), LiveWallpaperService.class));
                try {
                    // Request code 553 is not handled here, because this class does not override
                    // onActivityResult.
                    startActivityForResult(intent, 553);
                } catch (ActivityNotFoundException e) {
                    // Devices without a live-wallpaper picker end up here.
                    Toast.makeText(getApplicationContext(), "Sorry your device does not support Live Wallpaper", Toast.LENGTH_SHORT).show();
                }

            } else {
                /*It means our wallpaper is not opened yet*/
                // calling the wallpaper here
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(getApplicationContext(), LiveWallpaperService.class));
                try {
                    startActivityForResult(intent, 553);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Sorry your device does not support Live Wallpaper", Toast.LENGTH_SHORT).show();
                }

            }

            // Shown after the picker is launched or the error toast appears, whichever happened.
            Toast.makeText(getApplicationContext(), "done !", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ShareImageTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog loadingDialog = new Dialog(Pop.this);
        ImageView progressImage, iconView;
        TextView titleView;

// Called before the image loading takes place. Example: show loading progress bar


        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconView = (ImageView) loadingDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.sr);
            titleView = (TextView) loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(fontTypeface);
            progressImage = (ImageView) loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        arg0.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        protected String doInBackground(Bitmap... params) {

            // The single bitmap passed to execute by the Glide callback.
            Bitmap bitmap = params[0];

            // Fixed name in the external cache, so each share overwrites the previous file.
            // A failed write or chooser launch returns null.
            File f = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
            Intent shareIntent;
            try {
                FileOutputStream out = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                return null;
            }
            // On O and later the bitmap is inserted into MediaStore, so the share target gets a
            // media uri. Each share adds one more image to the media library.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(
                                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap,
                                        "toshare", "share"))
                );


                shareIntent.setType("image/*");

                // Launch sharing dialog for image
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share photo"));

                } catch (Exception e) {
                    return null;
                }
            } else {
                // Below O the cache file itself is shared through the FileProvider authority, with
                // a read grant for the receiving app.
                shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("image/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", f)); // add the image file to be sent
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share photo"));
                } catch (Exception e) {
                    return null;
                }
            }


            // The cache file path is returned in both branches; onPostExecute only tests it for
            // null.
            return f.getPath();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null covers a failed write to the cache file and a chooser that could not be
            // started.
            if (result == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getApplicationContext(), "Go to share it", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

}
