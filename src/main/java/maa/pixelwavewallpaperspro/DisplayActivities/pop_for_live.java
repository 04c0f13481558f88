/*
 * Shows one wallpaper image or GIF and lets the user mark it as a favorite, save it, or set it.
 * The path arrives in the "img" intent extra and the author in "name". onCreate strips the "l"
 * before the extension and keeps the result in imagePath, which every later action reads. The
 * favorite button adds or removes the item in the "favlive" list of FavoritesStore, with
 * isFavorite tracking the current state. Saving fetches the raw bytes with Glide and writes them
 * to Pictures/GIF_Pixel in SaveGifTask. Setting goes either to ImageSetTask, or to SetAsGifTask,
 * which saves the file, records its path in the "prefs" preferences and opens Settings.
 */
package maa.pixelwavewallpaperspro.DisplayActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import helpers.BitmapTarget;
import app.model.FavoriteItem;
import app.model.FavoritesStore;
import helpers.ImageSetTask;
import helpers.GifFileHelper;

import fonts.FontContextWrapper;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;

import utils.ResourceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpaperspro.GIFServices.GifRenderSettings;
import maa.pixelwavewallpaperspro.GIFServices.Settings;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.GifUtils;

import ru.katso.livebutton.LiveButton;

/**
 * All state lives in instance fields that onCreate fills. The dialogs and tasks only run after a
 * button click, so they always see the values onCreate set.
 */
public class pop_for_live extends AppCompatActivity {
    /**
     * Request code for the runtime storage permission. onRequestPermissionsResult checks for this
     * value before it repeats the save.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code that onActivityResult checks before it copies with GifFileHelper.
     */
    private static final int PICK_GIF_DIR = 553;
    /**
     * Lets anonymous listeners pass the activity, because inside them "this" is the listener.
     */
    final AppCompatActivity activity = this;
    Typeface arcadeTypeface;
    LiveButton setButton;
    LiveButton saveButton;
    /**
     * After onCreate this holds the path without the "l" before the extension. The image load, the
     * favorite checks, set and save all use it.
     */
    String imagePath;
    LinearLayout allButtonsLayout;
    /**
     * Only removeFromFavorites writes it: the path with the "l" restored, used to match stored
     * items.
     */
    String currentPath;
    String devName;
    FavoritesStore favStore;

    ImageButton favButton;
    /**
     * Mirrors whether imagePath is in the "favlive" list. It is set once in onCreate and flipped
     * by toggleFavorite, not read back from the store on each click.
     */
    private boolean isFavorite;

    public pop_for_live() {
        new GifRenderSettings();
    }

    /**
     * On API 23 and later this is the runtime grant. The save click calls it only on those
     * versions.
     */
    private boolean hasWritePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Broadcasts the file's Uri with ACTION_MEDIA_SCANNER_SCAN_FILE so the media scanner indexes
     * the new file. SaveGifTask calls it from its background thread right after writing.
     */
    private void scanMediaFile(String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(photoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Decides from the cached isFavorite flag whether to add or remove, then flips the flag and
     * swaps the icon: ic_remove while favorited, ic_add otherwise.
     */
    private void toggleFavorite(View view) {

        if (!isFavorite) {
            addToFavorites(devName, imagePath, favStore);
            isFavorite = true;
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
        } else {
            removeFromFavorites(imagePath, favStore);
            isFavorite = false;
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
        }

    }

    private void requestStoragePermission() {
        // When Android says a rationale should be shown, only a toast appears and no request is
        // made, so the user has to grant the permission in the app settings. Otherwise the system
        // dialog opens and its answer arrives in onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Builds the two-choice "set as" dialog. The first button hands the path to ImageSetTask; the
     * second downloads the bytes and runs SetAsGifTask. arcadeTypeface must already be created,
     * which onCreate does before the set button can be clicked.
     */
    private void showChooserDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so an outside touch does not close it. The key listener added below
        // still lets the back key close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogchooserlive);

        TextView text = (TextView) dialog.findViewById(R.id.titledialog);
        text.setTypeface(arcadeTypeface);


        LiveButton dialogButton1 = (LiveButton) dialog.findViewById(R.id.setas);
        dialogButton1.setTypeface(arcadeTypeface);
        LiveButton dialogButton2 = (LiveButton) dialog.findViewById(R.id.setting);
        dialogButton2.setTypeface(arcadeTypeface);

        dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes imagePath and a 1.0F argument to ImageSetTask; the dialog is dismissed
                // first so it is gone while the task runs.
                new ImageSetTask(activity, 1.0F).execute(imagePath);
            }
        });
        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Loads the image as raw encoded bytes rather than a decoded bitmap, so
                // SetAsGifTask can write the file unchanged.
                Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .load(imagePath)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(new BitmapTarget<byte[]>() {
                            @Override
                            public void onLoadCleared(Drawable d) {

                            }

                            @Override
                            public void onResourceReady(byte[] resource,
                                          Transition<? super byte[]> transition) {
                                new SetAsGifTask().execute(resource);
                            }
                        });
            }
        });
        dialog.show();

        // The listener is attached after show(); it still applies to later key presses.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Because setCancelable(false) blocks the default back handling, the listener
                // cancels the dialog itself and returns true to consume the key. Other keys return
                // false and get normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the current "favlive" list through a new FavoritesStore built on the application
     * context, not the fstore argument. It copies the list, appends one item and writes the whole
     * list back. There is no duplicate check here; toggleFavorite only calls it while isFavorite
     * is false.
     */
    public void addToFavorites(String devName, String imagepath, FavoritesStore fstore) {


        FavoritesStore store =new FavoritesStore(getApplicationContext());
        ArrayList<FavoriteItem> items = store.getList("favlive",FavoriteItem.class);
        ArrayList<FavoriteItem> favorites = new ArrayList<FavoriteItem>();
        for (FavoriteItem i : items) {
            favorites.add(i);
        }
        FavoriteItem favoriteItem = new FavoriteItem();
        // Stores the path with the "l" restored, e.g. "art/wave.gif" becomes "art/wavel.gif",
        // matching the form isInFavorites compares against.
        favoriteItem.setImageUrl(storedForm(imagepath));
        favoriteItem.setName(devName);
        favorites.add(favoriteItem);
        store.putList("favlive",favorites);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Favorites are stored and compared by the path with an "l" before the extension (the form
     * the lists give), so FavLiveFragment opens the item with it as it is.
     */
    private static String storedForm(String imagepath) {
        // Only the first matching extension in the order jpg, png, gif is handled, and replace
        // changes every occurrence of it. For example "a/b.png" becomes "a/bl.png". A path with
        // none of the three is returned unchanged.
        if (imagepath.contains(".jpg")) {

            imagepath = imagepath.replace(".jpg", "l.jpg");

        } else if (imagepath.contains(".png")) {
            imagepath = imagepath.replace(".png", "l.png");

        } else if (imagepath.contains(".gif")) {

            imagepath = imagepath.replace(".gif", "l.gif");

        }
        return imagepath;
    }

    /**
     * Converts the path with storedForm, then scans the stored list and compares
     * case-insensitively, so "A/Bl.JPG" matches "a/bl.jpg". An empty list returns false.
     */
    public boolean isInFavorites(String imagepath, FavoritesStore fstore) {

        imagepath = storedForm(imagepath);

        ArrayList<FavoriteItem> items = fstore.getList("favlive",FavoriteItem.class);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getImageUrl().equalsIgnoreCase(imagepath)) {
                return true;
            }
        }
        return false;
    }

    public void removeFromFavorites(String imagepath, FavoritesStore fstore) {

        // This uses the same "l" insertion as isInFavorites, so removal matches what that check
        // finds.
        currentPath = storedForm(imagepath);
        // When an entry matches, it is removed and the list written back at once. The toast below
        // is shown whether or not anything matched.
        ArrayList<FavoriteItem> items = fstore.getList("favlive",FavoriteItem.class);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getImageUrl().equalsIgnoreCase(currentPath))
            {
                items.remove(i);
                saveFavorites(items,fstore);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the whole "favlive" list in the store with the given one.
     */
    public void saveFavorites(ArrayList<FavoriteItem> favorites,FavoritesStore fstore) {
        fstore.putList("favlive",favorites);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every view in this activity gets the context wrapped by FontContextWrapper, so the font applies
        // before the layout is inflated.
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This handles the result of the GIF folder picker. It copies from GifFileHelper's source
        // to its target, and "Done !" appears only when no IOException is thrown. A failure asks
        // the user to try again.
        if (requestCode == PICK_GIF_DIR) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    GifUtils.copy(GifFileHelper.getSource(getApplicationContext()), GifFileHelper.getTarget(getApplicationContext(),false));
                    Toast.makeText(getApplicationContext(), "Done !", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_for_live);

        final ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);
        // Both extras are read as Serializable and cast to String, so the caller must put them in
        // as strings.
        imagePath = (String) getIntent().getSerializableExtra("img");
        devName = (String) getIntent().getSerializableExtra("name");

        // Strip the "l" before the extension to get the full image path
        if(imagePath.contains("l.jpg")) {
            // For example "pics/catl.jpg" becomes "pics/cat.jpg". storedForm turns it back when
            // favorites are compared.
            imagePath = imagePath.replace("l.jpg",".jpg");
        }else if(imagePath.contains("l.png")) {
            imagePath = imagePath.replace("l.png",".png");
        }else if(imagePath.contains("l.gif")) {
            imagePath = imagePath.replace("l.gif",".gif");
        }




        favStore = new FavoritesStore(getApplicationContext());
        favButton = (ImageButton) findViewById(R.id.fav);
        // The favorite state is checked with the stripped path. isInFavorites restores the "l"
        // itself, so this matches items saved by addToFavorites.
        if(isInFavorites(imagePath,favStore)) {
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_remove));
            isFavorite = true;
        } else {
            favButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.ic_add));
            isFavorite = false;
        }
        // Method reference; the clicked view argument is not used by toggleFavorite.
        favButton.setOnClickListener(this::toggleFavorite);

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.LinearLayout01);
        allButtonsLayout = (LinearLayout) findViewById(R.id.allbutton);
        // The buttons stay hidden until Glide reports the image ready, so set and save cannot be
        // used before a successful load. After a failed load they stay hidden.
        allButtonsLayout.setVisibility(View.GONE);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.priority(Priority.HIGH);
        // Loads the image with disk caching of all data and high priority. Both listener callbacks
        // return false, so Glide still handles the result itself: it puts the drawable into the
        // ImageView, or runs its own error handling.
        Glide.with(getApplicationContext())
                .load(imagePath)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        allButtonsLayout.setVisibility(View.VISIBLE);
                        // Shows the credit layout again after loading only when an author name was
                        // given, matching the check further down.
                        if (!devName.isEmpty()) {layout.setVisibility(View.VISIBLE); }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        // On failure only the spinner is hidden and a toast is shown; the buttons
                        // remain hidden, so the user has to reopen the screen.
                        Toast.makeText(pop_for_live.this, "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
                        return false;
                    }
                })
                .into((ImageView) findViewById(R.id.imageSelectTo));
        // The typeface is loaded from the assets once and shared by the buttons, both dialogs and
        // both tasks.
        arcadeTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        setButton = (LiveButton) findViewById(R.id.set);
        setButton.setTypeface(arcadeTypeface);
        final TextView devs = (TextView) findViewById(R.id.dev);
        devs.setTypeface(arcadeTypeface);
        // An empty author name hides the whole credit layout; otherwise it shows "Created  By : "
        // followed by the name.
        if (devName.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            devs.setText("Created  By : " + devName);
        }
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooserDialog();
            }
        });
        saveButton = (LiveButton) findViewById(R.id.save);
        saveButton.setTypeface(arcadeTypeface);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save path depends on the API level. On 16 to 19 and on 20 to 22 the bytes
                // are fetched and saved directly. On 23 and later the runtime write permission is
                // needed first. Below 16 no branch does anything, so the click has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= 19) {
                    RequestOptions requestOptions = new RequestOptions();
                    // The bytes come from as(byte[].class), so SaveGifTask receives the encoded
                    // file data to write as it is.
                    requestOptions.decode(GifDrawable.class)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<byte[]>() {
                                @Override
                                public void onLoadCleared(Drawable d) {

                                }

                                @Override
                                public void onResourceReady(byte[] resource,
                                              Transition<? super byte[]> transition) {
                                    new SaveGifTask().execute(resource);
                                }
                            });
                } else if (Build.VERSION.SDK_INT < 23) {
                    if (Build.VERSION.SDK_INT >= 20) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.decode(GifDrawable.class)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                        Glide.with(getApplicationContext())
                                .as(byte[].class)
                                .load(imagePath)
                                .apply(requestOptions)
                                .into(new BitmapTarget<byte[]>() {
                                    @Override
                                    public void onLoadCleared(Drawable d) {

                                    }

                                    @Override
                                    public void onResourceReady(byte[] resource,
                                                  Transition<? super byte[]> transition) {
                                        new SaveGifTask().execute(resource);
                                    }
                                });
                    }

                } else if (Build.VERSION.SDK_INT >= 23) {

                    // Without the permission the request is made and the click ends here.
                    // onRequestPermissionsResult repeats this same download once it is granted.
                    if (hasWritePermission()) {

                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.decode(GifDrawable.class)
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                        Glide.with(getApplicationContext())
                                .as(byte[].class)
                                .load(imagePath)
                                .apply(requestOptions)
                                .into(new BitmapTarget<byte[]>() {
                                    @Override
                                    public void onLoadCleared(Drawable d) {

                                    }

                                    @Override
                                    public void onResourceReady(byte[] resource,
                                                  Transition<? super byte[]> transition) {
                                        new SaveGifTask().execute(resource);
                                    }
                                });
                    } else requestStoragePermission();
                }


            }
        });
    }

    /**
     * Runs in three phases. onPreExecute shows a loading dialog on the UI thread. doInBackground
     * writes the bytes to a new file. onPostExecute either reports a failure or saves the file's
     * path and opens Settings.
     */
    public class SetAsGifTask extends AsyncTask<byte[], Void, String> {
        /**
         * Created when the task object is constructed, which happens on the UI thread in the click
         * handlers.
         */
        final Dialog loadingDialog = new Dialog(pop_for_live.this);
        ImageView dialogIcon;
        TextView titleView;
        ImageView progressImage;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);

            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);
            titleView = loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(arcadeTypeface);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading)
                    .apply(requestOptions).into(progressImage);

            // Shows the dialog only if the activity is not finishing, since a dialog cannot be
            // shown for a finishing window.
            if (!isFinishing()) {
                loadingDialog.show();
            }

            loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {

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

        @Override
        protected String doInBackground(byte[]... params) {
            File file = null;
            // Names the file "Pixel", then the current time in milliseconds, then ".gif", e.g.
            // "Pixel123.gif", so saves made at different milliseconds get different names.
            String dstName = "Pixel" + System.currentTimeMillis() + ".gif";
            byte[] resource = params[0];
            // Targets the GIF_Pixel folder under the public Pictures directory. If mkdirs fails,
            // success stays false, file remains null and the method returns null.
            File data = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            boolean success;
            if (!data.exists())
            {
                success = data.mkdirs();
            } else {
                success = true;
            }
            if (success) {
                file = new File(data, dstName);
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bos.write(resource);
                    bos.flush();
                    bos.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                loadingDialog.dismiss();
            }
            // When the write threw an IOException, file is null too, so null is returned.
            return file != null ? file.getAbsolutePath() : null;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            // Dismisses the dialog on the UI thread whatever the result; a null path means the
            // folder could not be made or the write failed.
            loadingDialog.dismiss();
            if (uri == null) {
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("path", "file://" + uri);
            editor.apply();
            Intent i = new Intent(pop_for_live.this, Settings.class);
            startActivity(i);
        }

    }

    /**
     * Same write as SetAsGifTask, except that it also asks the media scanner to index the file and
     * only shows a toast afterwards. It changes no preferences and opens no other screen.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog = new Dialog(pop_for_live.this);
        ImageView dialogIcon;
        TextView titleView;
        ImageView progressImage;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);

            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);
            titleView = loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(arcadeTypeface);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading)
                    .apply(requestOptions).into(progressImage);

            if (!isFinishing()) {
                loadingDialog.show();
            }

            loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {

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

        @Override
        protected String doInBackground(byte[]... params) {
            File file = null;
            String dstName = "Pixel" + System.currentTimeMillis() + ".gif";
            byte[] resource = params[0];
            File data = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            boolean success;
            if (!data.exists())
            {
                success = data.mkdirs();
            } else {
                success = true;
            }
            if (success) {
                file = new File(data, dstName);
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                    bos.write(resource);
                    bos.flush();
                    bos.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    // Returns at once on a write error, so neither the media scan nor the in-task
                    // dismiss runs; onPostExecute then closes the dialog.
                    return null;
                }
                String filePath = file.getAbsolutePath();
                // Scans the saved file so it shows up in gallery apps without waiting for a full
                // media rescan.
                scanMediaFile(filePath);
                loadingDialog.dismiss();
            }
            return file != null ? file.getAbsolutePath() : null;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            // A null path means the folder could not be created or the write threw; the dialog is
            // dismissed in both branches.
            if (uri == null) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(),"G I F Saved", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the answer to requestStoragePermission. An empty grantResults array, as on a
     * cancelled request, counts as denied. When granted, it runs the same byte download and
     * SaveGifTask as the save button. When denied it only logs, so the user has to tap save again.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.decode(GifDrawable.class)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imagePath)
                            .apply(requestOptions)
                            .into(new BitmapTarget<byte[]>() {
                                @Override
                                public void onLoadCleared(Drawable d) {

                                }

                                @Override
                                public void onResourceReady(byte[] resource,
                                              Transition<? super byte[]> transition) {
                                    new SaveGifTask().execute(resource);
                                }
                            });
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

}
