/*
 * An Android editor screen that lets the user pick a photo, run one of many retro effects on it,
 * and then save it, share it or hand it to a set-as chooser. The picked photo stays in
 * originalBitmap, and every effect reads from that bitmap. Each effect writes its result to
 * currentBitmap and the PhotoView, so a new effect replaces the last one instead of stacking on
 * it. Each effect button marks itself as clicked, resets every other button's icon and shows only
 * its own seek bar, if it has one. The done dialog passes currentBitmap to one of three AsyncTasks
 * that write a PNG behind a loading dialog. On API 23 and up, save and set-as check the
 * write-storage permission first, using request codes 1 and 2, which come back through
 * onRequestPermissionsResult.
 */
package maa.pixelwavewallpaperspro.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ascii.AsciiConverter;

import callbacks.BitmapCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import effects.Dither;
import effects.DitheringStippling;
import effects.MacEffect;
import effects.Polka;

import filters.CgaFilter;
import filters.CrosshatchFilter;
import filters.HalftoneFilter;

import fonts.FontContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import maa.pixelwavewallpaperspro.R;

import app.graphics.MosaicBuilder;

import pixelate.OnPixelateListener;
import pixelate.Pixelate;

import ru.katso.livebutton.LiveButton;

import utils.ResourceHelper;

/**
 * The activity's fields are shared by onCreate's listeners, the permission callbacks and the inner
 * tasks. The tasks read the typeface and currentBitmap, and they start activities or show dialogs
 * through this class. The effect buttons, seek bars and done button stay unusable until a pick
 * succeeds, because onActivityResult reveals buttonsLayout and filtersLayout only after
 * originalBitmap is non-null.
 */
public class Editor_Page extends AppCompatActivity  {
    //Developer Text
    TextView developerText ;

    //Show Image
    PhotoView photoView ;

    //back button
    ImageView backButton ;


    //Mac effect button
    ImageView macButton ;

    //Cga effect button
    ImageView cgaButton ;

    //Crosshatch effect button
    ImageView crosshatchButton ;

    //Halftone effect button
    ImageView halftoneButton ;

    //Netral effect button
    ImageView originalButton ;

    //Ddc effect button
    ImageView ddcButton ;

    //Lego effect button
    ImageView legoButton ;

    //Gmaeboy effect button
    ImageView gameboyButton ;

    //Dither effect button
    ImageView ditherButton ;

    //Scccc effect button
    ImageView sccccButton ;

    //Sddc effect button
    ImageView sddcButton ;

    //Cccc effect button
    ImageView ccccButton ;

    //Dds effect button
    ImageView ddsButton ;

    //Sccc effect button
    ImageView scccButton ;

    //Scdd effect button
    ImageView scddButton ;

    //Sdd effect button
    ImageView sddButton ;

    //Ascii effect button
    ImageView asciiButton ;

    //Pick Photo Button
    LiveButton pickButton ;

    //Done Button
    LiveButton doneButton ;

    //Linear for buttons
    LinearLayout buttonsLayout ;

    //relative for buttons
    RelativeLayout filtersLayout ;

    //Type Face
    Typeface typeface ;

    //Seekbar for Pixelate
    SeekBar pixelSeekBar ;

    //Seekbar for Lego
    SeekBar legoSeekBar ;

    //Seekbar for Dither
    SeekBar ditherSeekBar ;

    //Original Bitmap
    Bitmap originalBitmap ;

    /**
     * Each click on the crosshatch, halftone or CGA button replaces this with a new GPUImage. The
     * button then sets that button's filter and sets originalBitmap as the image, so no filter
     * state carries over from one click to the next.
     */
    GPUImage gpuImage ;
    /**
     * Last effect result, passed to save, set-as and share. A pick sets it to the picked picture,
     * so the done dialog has a picture before any effect has run.
     */
    Bitmap currentBitmap  ;


    /**
     * Runs every RGB channel through new = old * scale + offset and leaves alpha untouched. The
     * Game Boy colour handlers call it with scale 1 and offset -24, which darkens each channel by
     * 24 steps. For example, a pixel of (200, 120, 10) becomes (176, 96, 0), because the colour
     * matrix clamps results to the 0 to 255 range. Scale and offset are the only inputs, so the
     * same pair always gives the same shift.
     */
    private Bitmap adjustBrightnessContrast(Bitmap src, float scale, float offset) {

        // Returns src itself, not a new bitmap, for (1, 0), the pair that changes nothing.
        if(offset == 0f && scale == 1f) {
            return src;
        }

        // each pixel in matrix will be calculated as:
        // new = old * scale + offset
        // scale = 1.0 means no change, offset = 0.0 means no change
        ColorMatrix cm = new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});

        // The output has the same width, height and config as src and is drawn into fresh, so the
        // caller's src bitmap is read but never written.
        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawing src once through the ColorMatrixColorFilter applies the matrix to every pixel in
        // a single pass on the canvas, with no per-pixel loop in Java.
        canvas.drawBitmap(src, 0, 0, paint);

        return ret;
    }


    //Pixelito
    int pixelSize ;

    //Lego
    private int legoSize ;

    //Dither
    private int ditherSize ;

    /**
     * Runs before onCreate and before any view is inflated. Every resource and inflater lookup of
     * this activity therefore goes through the context returned by FontContextWrapper.wrap.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        // The wrapped context has to go to super here. Without it, the activity would fall back to
        // the plain base context.
        super.attachBaseContext(FontContextWrapper.wrap(newBase));
    }



    /**
     * initViews must run right after setContentView and before anything else here, because each
     * typeface call and listener below uses a field that initViews fills. Calling them earlier
     * would throw a NullPointerException on the first field access.
     */
    @Override
    /**
     * Initialize the activity.
     * And we need set an onclick listener
      */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor__page);

        initViews();



        // The typeface was loaded by initViews from an asset file and is reused for the dialogs'
        // titles and buttons as well.
        pickButton.setTypeface(typeface) ;
        doneButton.setTypeface(typeface) ;
        developerText.setTypeface(typeface) ;


        // Opens the system content picker for any image type. The selected image comes back to
        // onActivityResult, which reacts to resultCode and the returned data; it never checks the
        // 1 passed here.
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Wrapping the intent in a chooser makes the system list every app that can supply
                // an image, with the given title, instead of opening a default app directly.
                startActivityForResult(Intent.createChooser(intent, "Choose Picture"), 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the editor. Nothing about the current photo or effect is stored, so it is
                // gone when the activity finishes.
                finish();
            }
        });

        // Each click builds a new dialog. Its three buttons read currentBitmap at the moment they
        // are clicked, not when the dialog opened, so the bitmap they send is always the latest
        // effect result.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(Editor_Page.this);

                /*
                * HERE WE DEFINE AND SETUP THE DONE DIALOG
                * */
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // ColorDrawable(0) is a fully transparent colour, so only the layout's own
                // background shows around the dialog content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.done_dialog);


                final TextView textset = (TextView)dialog.findViewById(R.id.textset);
                TextView titledialog = (TextView) dialog.findViewById(R.id.titledialog);
                // The LiveButton casts are stored in Button variables, which requires LiveButton
                // to be a Button subclass for this code to compile.
                final Button save = (LiveButton)dialog.findViewById(R.id.save) ;
                final Button setas = (LiveButton)dialog.findViewById(R.id.setas) ;
                Button share = (LiveButton)dialog.findViewById(R.id.share) ;

                setas.setTypeface(typeface) ;
                share.setTypeface(typeface) ;
                save.setTypeface(typeface) ;
                titledialog.setTypeface(typeface);
                textset.setTypeface(typeface) ;

                // Each single space in the qst string resource becomes two spaces. For example,
                // "Set as" becomes "Set  as". Text without spaces comes through unchanged.
                textset.setText(getResources().getString(R.string.qst).replace(" ","  ")) ;



                /*
                * HERE WE RUN LISTENER FOR EVENT CLICK
                * */

                setas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog closes before any work starts, so the loading dialog
                        // or permission prompt that follows is not shown on top of it.
                        dialog.dismiss();
                        // The API level picks one of three paths: 16 to 19, 20 to 22, or 23 and
                        // above. Below API 16 none of the branches match, so the click only closes
                        // the dialog.
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        /*
                         * BUILD.VERSION.SDK_INT >= 16  CODE PART FOR JELLY BEAN TO KITKAT
                         * */

                        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN && currentapiVersion <= Build.VERSION_CODES.KITKAT) {

                            // API 16 to 19 uses install-time permissions, so the task starts at
                            // once with the current effect result.
                            new SetAsWallpaperTask().execute(currentBitmap);

                        }
                        else if (currentapiVersion >=Build.VERSION_CODES.M) {

                         /*
                         * MARSHMALLOW OR ABOVE DEVICES SO ASK FOR PERMISSION
                                    */

                            if (hasStoragePermissionCheck()) {
                                // On API 23 and up, the storage permission is checked at run time.
                                // If it is missing, the request goes out with code 2, and
                                // onRequestPermissionsResult starts the set-as task from that
                                // code.
                                new SetAsWallpaperTask().execute(currentBitmap);

                            } else {
                                requestStoragePermissionForSetAs() ;
                            }
                        }
                        else if (currentapiVersion >= Build.VERSION_CODES.KITKAT_WATCH && currentapiVersion <Build.VERSION_CODES.M) {

                            // API 20 to 22 also uses install-time permissions, so this is the same
                            // direct start as the first branch.
                            new SetAsWallpaperTask().execute(currentBitmap);
                        }


                    }
                });


                // Showing a dialog on an activity that is already finishing can fail because its
                // window is going away, so the dialog is shown only while the activity is still
                // active.
                if (!isFinishing()) {

                    dialog.show();
                }

                // Back cancels the dialog and returns true, so the key is consumed here and never
                // reaches the activity. Because of that, Back closes the dialog without also
                // finishing the editor.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogInterface.cancel();
                            return true;
                        }
                        return false;
                    }
                });

                /*
                * WHEN SAVE BUTTON IS CLICK
                * */
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same API split as set-as. The only differences are the permission helper
                        // and request code 1, which onRequestPermissionsResult uses to start
                        // SaveImageTask.
                        dialog.dismiss();
                        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

/*
* BUILD.VERSION.SDK_INT >= 16  CODE PART FOR JELLY BEAN TO KITKAT
* */

                        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN && currentapiVersion <= Build.VERSION_CODES.KITKAT) {

                            new SaveImageTask().execute(currentBitmap);

                        }
                        else if (currentapiVersion >=Build.VERSION_CODES.M) {

                         /*
                         * MARSHMALLOW OR ABOVE DEVICES SO ASK FOR PERMISSION
                                    */

                            if (hasWriteStoragePermission()) {
                                new SaveImageTask().execute(currentBitmap);

                            } else {
                                requestStoragePermissionForSave() ;
                            }
                        }
                        else if (currentapiVersion >= Build.VERSION_CODES.KITKAT_WATCH && currentapiVersion <Build.VERSION_CODES.M) {

                            new SaveImageTask().execute(currentBitmap);
                        }


                    }
                });

                /*
                * WHEN SHARE BUTTON EVENT CLICK
                * */
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Share has no permission branch, because ShareImageTask writes only to
                        // the app's external cache directory and hands the file out through a
                        // FileProvider Uri.
                        new ShareImageTask().execute(currentBitmap);

                    }
                });

            }
        });

/*
* PIXELITO PROGRESS CHANGED
* */

        pixelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires on every step of the bar, whether the user drags it or code changes it. Each
            // call builds a new pixelation of originalBitmap at the bar's current progress and
            // replaces currentBitmap with it.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                applyPixelEffect() ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }



            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

/*
* DITHER PROGRESS CHANGED
* */

        ditherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }



            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The dither runs only when the finger lifts, so one drag gives one dither pass at
                // the final value instead of one pass for every intermediate step.
                new DitherTask().execute();

            }

        });

        /*
         * LEGO SIZE PROGRESS CHANGED
         * */

        legoSeekBar.setMax(40);

        // The bar's maximum is set to 40 just above, so progress runs from 0 to 40.
        // applyLegoEffect builds a mosaic only above 4, so positions 0 to 4 leave the current
        // picture as it is.
        legoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Runs on every progress step. Each step above 4 rebuilds the whole mosaic from
                // originalBitmap with the new block size.
                applyLegoEffect() ;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }



            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });


        // Reselects pixelation, the only effect driven by pixelSeekBar. It shows that bar, hides
        // the others, and applies the effect at the bar's current position, so the picture matches
        // the slider straight away.
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.VISIBLE);
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                // Every effect handler uses this icon pattern: its own button gets the clicked
                // drawable and all the others get click. An added effect button needs a reset line
                // in each handler, or its icon stays marked after another effect is chosen.
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                applyPixelEffect() ;

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

            }
        });

        // The Game Boy effect needs a colour choice. The handler shows the untouched photo and
        // opens the colour dialog, and currentBitmap changes only when one of the dialog's four
        // colours is picked.
        gameboyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));


                // The preview goes back to the original photo while the dialog is open.
                // currentBitmap still holds the previous effect until a colour is chosen.
                photoView.setImageBitmap(originalBitmap);
                showColorChooserDialog();


            }
        });

        // Shows the dither seek bar and starts a DitherTask. That task applies the dither at the
        // bar's current progress and leaves the picture as it was when progress is 0.
        ditherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.VISIBLE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                photoView.setImageBitmap(originalBitmap);

                new DitherTask().execute();

                // getSuppMatrix copies the user's current zoom and pan in the PhotoView. Setting a
                // new bitmap makes PhotoView reset that zoom, and setDisplayMatrix puts the copy
                // back afterwards. Keeping this order, copy then set then restore, is what keeps
                // the user's view in place across effects, and every effect handler repeats it.
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        legoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.VISIBLE);


                // Builds the mosaic at the bar's current block size. If the bar sits between 0 and
                // 4, nothing is built and currentBitmap keeps the previous effect's result.
                applyLegoEffect() ;

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        asciiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // The converter is built with the application context, not the activity. The
                // result comes back through BitmapCallback instead of a return value.
                AsciiConverter asciiConverter = new AsciiConverter(getApplicationContext());
                try {
                    // currentBitmap and the view change only when the callback delivers a bitmap.
                    // If convert throws, both keep the previous effect's result and the user is
                    // told.
                    asciiConverter.convert(originalBitmap, new BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            photoView.setImageBitmap(bitmap);
                            currentBitmap = bitmap ;
                        }
                    });
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                }

                // Here the zoom is copied and restored with no setImageBitmap between the two
                // steps, because the callback has already set the bitmap.
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        macButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // MacEffect renders from originalBitmap, so pressing this button again repeats the
                // same output instead of stacking the effect.
                currentBitmap = new MacEffect().render(originalBitmap);

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        crosshatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));


                // A new GPUImage is created on every click and given the application context. The
                // filter is set before the image, and the filtered bitmap is read back below.
                gpuImage = new GPUImage(getApplicationContext());
                gpuImage.setFilter(new CrosshatchFilter());

                gpuImage.setImage(originalBitmap);

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                // getBitmapWithFilterApplied renders originalBitmap through the crosshatch filter
                // into a new bitmap. That bitmap is both displayed and stored as the result to
                // save or share.
                photoView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                currentBitmap = gpuImage.getBitmapWithFilterApplied() ;

                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

        halftoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoSeekBar.setVisibility(View.GONE);
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ditherSeekBar.setVisibility(View.GONE);

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Same GPUImage flow as crosshatch, using the halftone filter. originalBitmap is
                // the input, and the result replaces both the view and currentBitmap.
                gpuImage = new GPUImage(getApplicationContext());
                gpuImage.setFilter(new HalftoneFilter());

                gpuImage.setImage(originalBitmap);

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                currentBitmap = gpuImage.getBitmapWithFilterApplied() ;

                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

        cgaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));


                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Same GPUImage flow again, using the CGA filter. Only the filter class differs
                // from the crosshatch and halftone handlers.
                gpuImage = new GPUImage(getApplicationContext());
                gpuImage.setFilter(new CgaFilter());

                gpuImage.setImage(originalBitmap);

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                currentBitmap = gpuImage.getBitmapWithFilterApplied() ;

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        ddcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ditherSeekBar.setVisibility(View.GONE);

                // DitheringStippling.create takes originalBitmap and a list of Polka layers, each
                // built with shape, size and optional angle, outSize and depth settings. This
                // button passes three layers: two Diamond layers and one Circle layer. Every
                // stippling button follows this pattern and differs only in the layers it passes.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(48)
                                .angle(50)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(48)
                                .outSize(24)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(8)
                                .angle(6)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        sccccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Five layers: one Square layer followed by four Circle layers of the same size,
                // set up with different angle and outSize values. Like the other stippling
                // buttons, it starts from originalBitmap, not from the last result.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Square)
                                .size(32)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .outSize(15)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(26)
                                .outSize(13)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(18)
                                .outSize(10)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(12)
                                .outSize(8)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        sddcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Four layers: one Square layer, two Diamond layers that differ only in outSize
                // and both set depth, and a smaller Circle layer with angle and outSize.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Square)
                                .size(48)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(48)
                                .outSize(12)
                                .depth(.5f)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(48)
                                .outSize(36)
                                .depth(.5f)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(16)
                                .angle(8)
                                .outSize(4)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

        ccccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                pixelSeekBar.setVisibility(View.GONE);
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                // Four Circle layers of the same size, each with its own angle and outSize. The
                // result replaces currentBitmap before the zoom steps below.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(6)
                                .outSize(8)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(9)
                                .outSize(16)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(12)
                                .outSize(24)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .angle(9)
                                .outSize(0)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        ddsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Three layers, two Diamond and one Square, all with size 24. The first Diamond
                // sets an angle, the second an outSize, and the Square a depth.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(24)
                                .angle(25)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(24)
                                .outSize(12)
                                .build(),
                        new Polka.Builder(Polka.Shape.Square)
                                .size(24)
                                .depth(.6f)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        scccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Four layers: a Square layer and three Circle layers. Two of the Circle layers
                // set outSize to 0 and depth to .5, and the last one also has a smaller size and
                // an angle.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Square)
                                .size(32)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .outSize(16)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(32)
                                .outSize(0)
                                .depth(.5f)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(16)
                                .angle(9)
                                .outSize(0)
                                .depth(.5f)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        scddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Four layers: Square and Circle layers of size 48, then two smaller Diamond
                // layers with angle and depth set, which differ only in outSize.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Square)
                                .size(48)
                                .outSize(24)
                                .build(),
                        new Polka.Builder(Polka.Shape.Circle)
                                .size(48)
                                .outSize(0)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(16)
                                .angle(15)
                                .outSize(0)
                                .depth(.6f)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(16)
                                .angle(15)
                                .outSize(8)
                                .depth(.6f)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

        sddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pixelSeekBar.setVisibility(View.GONE);

                originalButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                legoButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);

                gameboyButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                macButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scccButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                scddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                sddButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.clicked));

                cgaButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(ResourceHelper.getDrawable(R.drawable.click));

                // Three layers: a large Square layer, then two small Diamond layers that differ
                // only in the outSize set on the second.
                currentBitmap = DitheringStippling.create(originalBitmap,
                        new Polka.Builder(Polka.Shape.Square)
                                .size(48)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(12)
                                .angle(8)
                                .build(),
                        new Polka.Builder(Polka.Shape.Diamond)
                                .size(12)
                                .angle(8)
                                .outSize(6)
                                .build());

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);

                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });
    }


    /**
     * Handles the picker's answer. On a cancel, it shows the pick button again. On success, it
     * decodes the image into originalBitmap, shows it, makes it the current result, and reveals
     * the effect controls. Other result codes change nothing.
     */
    @Override
    /*
    * Select Picture
    * */

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves originalBitmap and currentBitmap as they were. Only the pick
        // button and the pixel bar's visibility change.
        if (resultCode == RESULT_CANCELED) {
            pixelSeekBar.setVisibility(View.GONE);
            pickButton.setVisibility(View.VISIBLE);
        }
        if (resultCode == RESULT_OK) {

            // The done button is shown first and hidden again below if no bitmap could be loaded.
            doneButton.setVisibility(View.VISIBLE);

        // getData is the content Uri of the chosen image. MediaStore then decodes it at full size
        // through the content resolver.
        Uri selectedIMage = data.getData();
        try {
            // On IOException, originalBitmap keeps its previous value, which is null until a
            // picture has loaded once.
            originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedIMage);
            photoView.setImageBitmap(originalBitmap);
            // currentBitmap points to the same bitmap object as originalBitmap, so saving straight
            // after a pick writes the photo unchanged.
            currentBitmap = originalBitmap ;

        } catch (IOException e) {
            e.printStackTrace();
        }
            // Nothing decoded (it threw, or gave null): the panels stay hidden and the user is told.
            if (originalBitmap == null) {
                doneButton.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            // The effect panels are revealed only once originalBitmap is non-null, which stops
            // every effect handler from running on a null source.
            buttonsLayout.setVisibility(View.VISIBLE);
            pickButton.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.VISIBLE);


        }
    }



    /*
    * Request Permission For Save Image
    * */

    private boolean hasWriteStoragePermission() {
        // Returns whether WRITE_EXTERNAL_STORAGE is granted to this activity right now. The save
        // branch calls it on API 23 and up.
        if (ContextCompat.checkSelfPermission(Editor_Page.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            /*
             * IF PERMISSION GRANTED
             * */

            return true;
        } else {
            /*
             * IF PERMISSION NOT GRANTED
             * */
            return false;
        }
    }

    /*
        * HERE WE CHECK THE PERMISSION IF GRANTED OR NOT
        * */

    private boolean hasStoragePermissionCheck() {
        // The same check as hasWriteStoragePermission, called from the set-as branch instead.
        if (ContextCompat.checkSelfPermission(Editor_Page.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            /*
             * IF PERMISSION GRANTED
             * */
            return true;
        } else {
            /*
             * IF PERMISSION NOT GRANTED
             * */
            return false;
        }
    }

    /*
    * To Make Update to Gallery
    * */

    private void scanMediaFile(String photoPath) {
        // Sends a media-scanner broadcast for the written file, so the gallery and other media
        // apps can index it without waiting for a full rescan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }




    @Override
    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request codes match the senders: 1 comes from requestStoragePermissionForSave and 2
        // from requestStoragePermissionForSetAs.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, the save runs at once with whatever currentBitmap holds now, so
                    // the user does not have to press save again.
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    new SaveImageTask().execute(currentBitmap);
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            case 2: {

                new SetAsWallpaperTask().execute(currentBitmap);
                break;
            }
        }
    }


    /*
       * PERMISSION FOR SAVE
       * */

    private void requestStoragePermissionForSave() {

        // If the system says a rationale should be shown, the user has denied the permission
        // before. In that case only a long toast appears and no request is made. Otherwise the
        // system dialog is shown with code 1.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Editor_Page.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            /*
             * IF USER DENIED THE PERMISSION
             * */
            Toast.makeText(Editor_Page.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(Editor_Page.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

    }

    /*
                * PERMISSION FOR SET AS
                * */

    private void requestStoragePermissionForSetAs() {

        // Same flow as the save request, but it uses code 2, so the set-as task is the one started
        // after the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Editor_Page.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            /*
             * IF USER DENIED THE PERMISSION
             * */
            Toast.makeText(Editor_Page.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(Editor_Page.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }


    }



    /*
    * Gameboy color chooser
    * */
    private void showColorChooserDialog() {


                // Builds a title-less, transparent dialog with four colour buttons. Each button
                // runs the same chain on originalBitmap (scale, dither, darken, tint) with its own
                // colour resource, then closes the dialog.
                final Dialog dialog = new Dialog(Editor_Page.this);

                /*
                * HERE WE DEFINE AND SETUP THE COLOR CHOOSER DIALOG
                * */
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.gameboycolorchooser);


                final TextView title = (TextView) dialog.findViewById(R.id.titledialog);
                TextView titleone = (TextView) dialog.findViewById(R.id.titleone);

                // Each of the four buttons is cast to LiveButton from the gameboycolorchooser
                // layout. A missing id there would make findViewById return null, and the
                // setOnClickListener call below would fail.
                final Button one = (LiveButton) dialog.findViewById(R.id.colorone);

                final Button two = (LiveButton) dialog.findViewById(R.id.colortwo);

        final Button three = (LiveButton) dialog.findViewById(R.id.colorthree);

        final Button four = (LiveButton) dialog.findViewById(R.id.colorfour);


                titleone.setTypeface(typeface);

                title.setTypeface(typeface);

                one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The chain for colour one. The photo is scaled to a width of 310 pixels,
                        // then dithered, then darkened by 24 per channel, then tinted. For
                        // example, a 1080 by 1920 photo becomes about 310 by 551 before the dither
                        // runs.
                        Dither dither = new Dither() ;

                        // Scaling happens before the dither, so the dither works on the smaller
                        // image and the output is 310 pixels wide whatever the photo's size.
                        currentBitmap = scaleBitmap(originalBitmap, 310, false);

                        currentBitmap = dither.dither(currentBitmap) ;


                        // Scale 1 keeps contrast unchanged, and offset -24 lowers each RGB channel
                        // by 24 before the tint multiplies it.
                        currentBitmap = adjustBrightnessContrast(currentBitmap,1f,
                                -24f);


                        // The colour resource sets the tint's multiply factors, so this button's
                        // colour is the only difference from the other three handlers.
                        currentBitmap = tintBitmap(currentBitmap,getResources().getColor(R.color.colorone));

                        photoView.setImageBitmap(currentBitmap);

                        Matrix matrix = new Matrix();
                        photoView.getAttacher().getSuppMatrix(matrix);

                        photoView.setImageBitmap(currentBitmap);

                        photoView.getAttacher().setDisplayMatrix(matrix);

                        // The dialog closes only after the result is in currentBitmap and shown,
                        // so the done button sends the tinted picture.
                        dialog.dismiss();

                    }
                });

                // Same chain as colour one, but the final tint uses the colortwo resource.
                two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Dither dither = new Dither() ;

                        currentBitmap = scaleBitmap(originalBitmap, 310, false);

                        currentBitmap = dither.dither(currentBitmap) ;


                        currentBitmap = adjustBrightnessContrast(currentBitmap,1f,
                                -24f);

                        currentBitmap = tintBitmap(currentBitmap,getResources().getColor(R.color.colortwo));

                        photoView.setImageBitmap(currentBitmap);

                        Matrix matrix = new Matrix();
                        photoView.getAttacher().getSuppMatrix(matrix);

                        photoView.setImageBitmap(currentBitmap);

                        photoView.getAttacher().setDisplayMatrix(matrix);

                        dialog.dismiss();

                    }
                });

                // Same chain as colour one, but the final tint uses the colorthree resource.
                three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Dither dither = new Dither() ;

                        currentBitmap = scaleBitmap(originalBitmap, 310, false);

                        currentBitmap = dither.dither(currentBitmap) ;


                        currentBitmap = adjustBrightnessContrast(currentBitmap,1f,
                                -24f);

                        currentBitmap = tintBitmap(currentBitmap,getResources().getColor(R.color.colorthree));

                        photoView.setImageBitmap(currentBitmap);

                        Matrix matrix = new Matrix();
                        photoView.getAttacher().getSuppMatrix(matrix);

                        photoView.setImageBitmap(currentBitmap);

                        photoView.getAttacher().setDisplayMatrix(matrix);

                        dialog.dismiss();

                    }
                });

                // Same chain as colour one, but the final tint uses the colorfour resource.
                four.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Dither dither = new Dither() ;

                        currentBitmap = scaleBitmap(originalBitmap, 310, false);

                        currentBitmap = dither.dither(currentBitmap) ;


                        currentBitmap = adjustBrightnessContrast(currentBitmap,1f,
                                -24f);

                        currentBitmap = tintBitmap(currentBitmap,getResources().getColor(R.color.colorfour));

                        photoView.setImageBitmap(currentBitmap);

                        Matrix matrix = new Matrix();
                        photoView.getAttacher().getSuppMatrix(matrix);

                        photoView.setImageBitmap(currentBitmap);

                        photoView.getAttacher().setDisplayMatrix(matrix);

                        dialog.dismiss();

                    }
                });

                dialog.show();

    }



    /**
     * Returns a mutable copy of bitmap drawn through a LightingColorFilter, so the input bitmap is
     * never modified. Each channel is multiplied by the matching channel of color divided by 255,
     * and the add value 1 raises blue by one. For example, a red of 200 with a colour red of 128
     * gives about 100.
     */
    public  Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap bmOut = bitmap.copy(bitmap.getConfig(), true);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        new Canvas(bmOut).drawBitmap(bmOut, 0, 0, paint);
        return bmOut;
    }



/*
* Pixelate
* */



public void applyPixelEffect() {

        // original image

         pixelSize = pixelSeekBar.getProgress();


        // A new Pixelate is built on originalBitmap on every call, so repeated slider moves never
        // pixelate an already pixelated picture. The size comes from pixelSeekBar's progress.
        Pixelate processor = new Pixelate(originalBitmap);

        processor
                .setPixelSize(pixelSize)
                .setListener(new OnPixelateListener() {
                    @Override
                    public void onPixelated(final Bitmap resBitmap, int pixelSize) {

                        /*
                        * Here Weou get the Effect of pixelation
                        * */
                        currentBitmap = resBitmap ;
                        // Whatever onPixelated delivers becomes both the shown picture and the
                        // bitmap that save, set-as and share will use.
                        photoView.setImageBitmap(resBitmap);

                    }
                })
                .make();
    }



    /*
    * Dither
    * */

    public void applyDitherEffect() {

        // The dither's width is the bar's progress, not a factor. With a 1000-pixel-wide photo and
        // progress 250, the image is scaled to 250 pixels wide with its height scaled by the same
        // amount, then dithered.
        ditherSize = ditherSeekBar.getProgress();

        Dither dither = new Dither() ;

        // Progress 0 would mean a scale of 0 and an image with no pixels, so that case is skipped
        // and the previous result stays on screen.
        if (ditherSize > 0) {

            currentBitmap = scaleBitmap(originalBitmap, ditherSize, false);

            currentBitmap = dither.dither(currentBitmap) ;

            photoView.setImageBitmap(currentBitmap);

        }
    }


    // scales the bitmap so that its width becomes size, keeping the aspect ratio
    public Bitmap scaleBitmap(Bitmap bitmap, int size, boolean keepRatio) {

        // With no photo loaded there is nothing to scale, so null goes back to the caller.
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The scale is size divided by the source width, and the same value is used for both axes.
        // For example, a width of 1080 with a size of 310 gives a scale of about 0.287, and a
        // height of 1920 becomes about 551.
        float scale = size/ (float) w;
        matrix.postScale(scale, scale);
        // Filtering is off, so pixels are sampled without smoothing. createBitmap returns a new
        // bitmap sized by the matrix.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    /*
    * Lego
    * */

    public void applyLegoEffect() {


        // The block size comes straight from the bar, which runs from 0 to 40, and only values
        // from 5 to 40 reach MosaicBuilder.
        legoSize = legoSeekBar.getProgress();
        if (legoSize > 4) {

            // The mosaic is built with the application context and from originalBitmap, so each
            // new block size starts again from the photo.
            currentBitmap = MosaicBuilder.create(getApplicationContext())
                    .setBlockSize(legoSize)
                    .mosaic(originalBitmap);

            photoView.setImageBitmap(currentBitmap);

        }
    }




    /*
    * Initialize layout
    * */

    public void initViews() {



        // Every id here must exist in activity_editor__page, or the matching field is null and the
        // first use in onCreate fails.
        developerText = (TextView)findViewById(R.id.dev) ;
        photoView = (PhotoView) findViewById(R.id.img) ;
        backButton = (ImageView) findViewById(R.id.back) ;
        originalButton = (ImageView)findViewById(R.id.orginal) ;
        macButton = (ImageView)findViewById(R.id.mac) ;
        cgaButton = (ImageView)findViewById(R.id.cga) ;
        crosshatchButton = (ImageView)findViewById(R.id.crosshatch) ;
        halftoneButton = (ImageView)findViewById(R.id.halfone) ;
                halftoneButton.setVisibility(View.GONE);

        ddcButton = (ImageView)findViewById(R.id.ddc) ;
        legoButton = (ImageView)findViewById(R.id.lego) ;
        gameboyButton = (ImageView)findViewById(R.id.gameboy) ;
        ditherButton = (ImageView)findViewById(R.id.dither) ;
        sccccButton = (ImageView)findViewById(R.id.scccc) ;
        sddcButton = (ImageView)findViewById(R.id.sddc) ;
        ccccButton = (ImageView)findViewById(R.id.cccc) ;
        ddsButton = (ImageView)findViewById(R.id.dds) ;
        scccButton = (ImageView)findViewById(R.id.sccc) ;
        scddButton = (ImageView)findViewById(R.id.scdd) ;
        sddButton = (ImageView)findViewById(R.id.sdd) ;
        // The typeface is loaded from an asset font file. Later calls reuse this one object.
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF") ;
        pickButton = (LiveButton)findViewById(R.id.pick) ;
        pixelSeekBar = (SeekBar) findViewById(R.id.pixelito) ;
        legoSeekBar = (SeekBar) findViewById(R.id.seekbarlego) ;
        ditherSeekBar = (SeekBar) findViewById(R.id.seekbardither) ;
        doneButton = (LiveButton)findViewById(R.id.done) ;
        // Invisible instead of gone, so the done button keeps its place in the layout until
        // onActivityResult shows it after a successful pick.
        doneButton.setVisibility(View.INVISIBLE);
        buttonsLayout = (LinearLayout) findViewById(R.id.allbutton) ;
        filtersLayout = (RelativeLayout) findViewById(R.id.filters) ;
        asciiButton = (ImageView) findViewById(R.id.ascii) ;


    }



    /**
     * Writes the given bitmap as a new PNG in a folder under the public Pictures directory and
     * tells the media scanner about it. onPostExecute reports success or failure with a toast.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        /**
         * The loading dialog is built when the task is created but set up and shown in
         * onPreExecute, which runs on the main thread before doInBackground.
         */
        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        TextView titleView;
        ImageView iconView;
        ImageView progressImageView;

        /*
          * This Function allow Saving Image Onto Device
          * */
        @Override
        protected String doInBackground(Bitmap... bitmaps) {


            // Only the first vararg is used. The done dialog always passes exactly one bitmap,
            // currentBitmap.
            final Bitmap resizBitmap = bitmaps[0];

            /*
                   png files our images
                   */
            String fileName = "mypixel_pic" + System.currentTimeMillis() + ".png";
            // The folder lives in the shared Pictures directory, so saved images can be seen
            // outside the app.
            File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers");
            boolean success ;
            // mkdirs returning false means the folder could not be made. success then stays false
            // and the task returns null.
            if (!sd.exists()) {
                success = sd.mkdirs();
            } else {
                success = true;
            }
            // Null is the failure marker that onPostExecute checks. It is replaced only once a
            // destination file is chosen.
            String destinationString = null;
            if (success) {
                File dest = new File(sd, fileName) ;
                destinationString = dest.getAbsolutePath();
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    resizBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing valid was written: no scan, and onPostExecute says so.
                    return null;
                }
                // The scan runs only after the stream has been written and closed, so the scanner
                // sees the complete file.
                scanMediaFile(destinationString);
            this.loadingDialog.dismiss();

            }
            return destinationString;
        }

        @Override
        /*
        * Fater Saved Image
        * And Dismiss our Loading Dialog
        * */
        protected void onPostExecute(String s) {
            // On success the path is returned. The check below treats null as the only failure
            // signal.
            super.onPostExecute(s);

            // s is null when the folder could not be made or the write failed.
            if (s == null) {
                this.loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }

            /*
            Toast To Say Image is Saved!
             */

            Toast.makeText(getApplicationContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            this.loadingDialog.dismiss();
        }

        /*
        * Show some animation
        * */
        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // requestWindowFeature has to be called before setContentView, because Android rejects
            // window features requested after content is added.
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Touching outside the dialog does not close it. Back is handled separately by the key
            // listener set below.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setContentView(R.layout.loading_dialog);
            this.iconView = (ImageView) this.loadingDialog.findViewById(R.id.dialog_icon2);
            this.iconView.setImageResource(R.mipmap.sr);
            this.titleView = (TextView) this.loadingDialog.findViewById(R.id.titledialog);
            this.titleView.setTypeface(typeface);
            this.progressImageView = (ImageView) this.loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            // The loading animation is a GIF loaded into the dialog's progress image with Glide,
            // using the application context so the load is tied to the app instead of this task.
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImageView);


            this.loadingDialog.show();
            // Back still cancels the loading dialog, because this listener runs before the
            // dialog's own key handling and calls cancel directly.
            this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.cancel();
                        return true;
                    }
                    return false;
                }
            });

        }
    }



    /**
     * Writes the bitmap to a fixed file in the app's own external Pictures folder and opens a
     * system chooser with ACTION_ATTACH_DATA. The user picks the app that receives the image, for
     * example to set it as a wallpaper.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetAsWallpaperTask extends AsyncTask<Bitmap, Void, String> {

        /**
         * Same loading-dialog setup as the save task. It is built here and configured and shown in
         * onPreExecute.
         */
        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconView;
        ImageView progressImageView;
        TextView titleView;

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            final Bitmap resizBitmap = bitmaps[0];

            /*
           png files our images
           */
            File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
            boolean success ;
            if (!folder.exists()) {
                success = folder.mkdirs();
            } else {
                success = true;
            }
            File dest = null ;
            String destinationString = null;
            if (success) {
                // The file name is fixed, so each set-as overwrites the previous temporary image
                // instead of piling up files.
                dest = new File(folder, "tmp.png") ;
                destinationString  = dest.getAbsolutePath();

                try (FileOutputStream out = new FileOutputStream(dest)) {
                    resizBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing valid was written: no chooser, and onPostExecute says so.
                    return null;
                }
                // Same media-scanner broadcast as the save task, this time for the temporary file.
                scanMediaFile(destinationString);

                this.loadingDialog.dismiss();

            }
            // If the folder could not be made, dest is still null, so the task returns before any
            // Uri is built from it.
            if (!success) {
                return null;
            }

            /*
            *This is The Magic Code To Set as wallpaper
            * */

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

            // The MIME type comes from the text after the last dot. For a path ending in tmp.png
            // that text is png, which maps to image/png.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(destinationString.substring(destinationString.lastIndexOf('.') + 1));

            Uri imageUri  ;

            // Above API 23 the file goes out through the FileProvider, whose authority is the
            // package name plus .fileprovider. Lower levels use a plain file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                imageUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", dest);
            } else {
                imageUri = Uri.fromFile(dest);
            }

            // Setting data and type together matters, because setType on its own would clear the
            // data Uri.
            intent.setDataAndType(imageUri, type);

            intent.putExtra("mimeType", type);
            // The grant flags let the chosen app open the FileProvider Uri for reading and
            // writing.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // The chooser is titled "Set as :" and lists every app that accepts ACTION_ATTACH_DATA
            // for this type.
            startActivity(Intent.createChooser(intent, "Set as :"));

            return destinationString;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a failure gets a toast here. A success shows nothing, because the chooser takes
            // over.
            super.onPostExecute(s);
            // s is null when the folder could not be made or the write failed.
            if (s == null) {
                this.loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }


        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setContentView(R.layout.loading_dialog);
            this.iconView = (ImageView) this.loadingDialog.findViewById(R.id.dialog_icon2);
            this.iconView.setImageResource(R.mipmap.sr);
            this.titleView = (TextView) this.loadingDialog.findViewById(R.id.titledialog);
            this.titleView.setTypeface(typeface);
            this.progressImageView = (ImageView) this.loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(requestOptions).into(progressImageView);


            // Same guard as the done dialog, so no window is shown for an activity that is
            // closing.
            if (!isFinishing()) {

                this.loadingDialog.show();
            }

            this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.cancel();
                        return true;
                    }
                    return false;
                }
            });


        }

    }




    /**
     * Writes the bitmap to a fixed file in the app's external cache and offers it through an
     * ACTION_SEND chooser as an image stream.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareImageTask extends AsyncTask<Bitmap, Void, String> {

        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconView;
        ImageView progressImageView;
        TextView titleView;

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            final Bitmap resizBitmap = bitmaps[0];

            // Every share writes the same toshare.png in the cache directory, so each share
            // overwrites the previous file.
            File shareFile = new File(getApplicationContext().getExternalCacheDir (), "toshare" + ".png");
            try (FileOutputStream out = new FileOutputStream(shareFile)) {
                resizBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                // Nothing valid was written: no chooser, and onPostExecute says so.
                return null;
            }


            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // A file:// Uri may not leave the app from API 24 on, so the file goes out through the
            // FileProvider, as in Set As.
            Uri path = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", shareFile);

            // EXTRA_STREAM carries the FileProvider Uri, and the type set above tells receiving
            // apps it is an image.
            share.putExtra(Intent.EXTRA_STREAM, path);
            try {
                // If starting the chooser throws, the task returns null instead of crashing, and
                // onPostExecute shows the retry toast.
                startActivity(Intent.createChooser(share, "Share photo"));
            }catch (Exception e){
                return null ;
            }


            // The returned path is used only as a success marker in onPostExecute.
            return shareFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // s is null when the write or the chooser failed.
            if (s == null) {
                this.loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success, a toast tells the user to finish sharing in the app they pick.
            Toast.makeText(getApplicationContext(), "Go to share it", Toast.LENGTH_SHORT).show();
            this.loadingDialog.dismiss();

        }

        /**
         * Same loading-dialog setup as the other tasks, with the dialog shown only if the activity
         * is not finishing.
         */
        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setContentView(R.layout.loading_dialog);
            this.iconView = (ImageView) this.loadingDialog.findViewById(R.id.dialog_icon2);
            this.iconView.setImageResource(R.mipmap.sr);
            this.titleView = (TextView) this.loadingDialog.findViewById(R.id.titledialog);
            this.titleView.setTypeface(typeface);
            this.progressImageView = (ImageView) this.loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(requestOptions).into(progressImageView);

            if (!isFinishing()) {

                this.loadingDialog.show();
            }

            this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.cancel();
                        return true;
                    }
                    return false;
                }
            });


        }

    }


    /**
     * Shows the loading dialog around the dither step. doInBackground only posts applyDitherEffect
     * to the main thread, because that method updates views.
     */
    public class DitherTask extends AsyncTask<Void, Void, Void> {

        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconView;
        ImageView progressImageView;
        TextView titleView;

        @Override
        protected Void doInBackground(Void... params) {


            // runOnUiThread queues the dither on the main thread and returns at once, so
            // doInBackground finishes without waiting for the dither to complete.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyDitherEffect();
                }
            });


            // The Void result carries nothing. onPostExecute only closes the loading dialog.
            return null;

        }


        @Override
        protected void onPostExecute(Void v) {

            // onPostExecute runs on the main thread, where the loading dialog can be dismissed.
            super.onPostExecute(v);


            //Dismiss The Editor_Page_Loading Dialog
            this.loadingDialog.dismiss();


        }

        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setContentView(R.layout.loading_dialog);
            this.iconView = (ImageView) this.loadingDialog.findViewById(R.id.dialog_icon2);
            this.iconView.setImageResource(R.mipmap.sr);
            this.titleView = (TextView) this.loadingDialog.findViewById(R.id.titledialog);
            this.titleView.setTypeface(typeface);
            this.progressImageView = (ImageView) this.loadingDialog.findViewById(R.id.progressImage);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImageView);

            // The same isFinishing guard as the other tasks, so starting a dither while the
            // activity closes does not show a dialog.
            if (!isFinishing()) {

                this.loadingDialog.show();
            }
            this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.cancel();
                        return true;
                    }
                    return false;
                }
            });

        }
    }


}
