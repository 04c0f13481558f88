/*
 * Lets the user set how a stored GIF is shown as a live wallpaper: scale, playback speed, rotation
 * and background color, with a preview inside a wrapper layout. onCreate reads the GIF path from
 * the "prefs" shared preferences, adds a GifImageView to the wrapper and loads it, and runs
 * Palette on its bitmap to fill a horizontal list of suggested background colors. The size, speed
 * and color controls all write into one GifRenderSettings object. The zoom button and setWallpaper
 * save that object and open the system live wallpaper screen. The crop button loads the GIF's
 * bytes with Glide, writes them to the public Pictures folder in a background task, and then opens
 * CropActivity with the saved path.
 */
package maa.pixelwavewallpaperspro.GIFServices;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import helpers.BitmapTarget;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpaperspro.Activities.CropActivity;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker.ColorPickerCallbacks;
import maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker.ColorPickerDialog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import ru.katso.livebutton.LiveButton;

import state.AppState;

import fonts.FontContextWrapper;

/**
 * Settings screen for the GIF live wallpaper.
 */
public class Settings extends AppCompatActivity {

	LiveButton zoomButton, cropButton;
	TextView backgroundText, speedText;
	/**
	 * Created and loaded in onCreate before any view reads it; every control writes its choice
	 * here, and it is saved when the wallpaper is set.
	 */
	private GifRenderSettings renderSettings;

	/**
	 * Steps walked by the size buttons. sizeIndex starts at 2, so the first press of minus gives
	 * 0.5 and repeated presses of plus stop at 4.
	 */
	private final float[] sizeScales = { 0.25f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f };
	/**
	 * Steps walked by the speed buttons. speedIndex starts at 2 (1x), so plus moves through 1.5,
	 * 2, 3 and stops at 4.
	 */
	private final float[] speedValues = { 0.25f, 0.5f, 1f, 1.5f, 2f, 3f, 4f };

	/**
	 * Degrees applied to the preview view, kept in the range 0 to 315 by the rotate handler.
	 */
	int rotation = 0;
	int sizeIndex = 2;
	int speedIndex = 2;

	// Colors related
	private int selectedColor;
	/**
	 * The same list instance is given to SuggestedColorAdapter in onCreate and again by
	 * PaletteListener. Each palette run appends to it and nothing clears it.
	 */
	ArrayList<Integer> paletteColors = new ArrayList<>();// color suggestions
	int[] rainbowColors;// all possible colors to choose from

	/**
	 * Full display size in pixels as a rect anchored at 0,0. It sets minHeight and is the screen
	 * size passed to fitToScreen.
	 */
	private Rect getScreenRect() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

	}


	/**
	 * Resizes the gif container to fit the scaled gif
	 * @param wrapper  LinearLayout gif_wrapper
	 * @param gifView the gif view
	 * @param scale scale factor
	 */
	private void fitGifLayout(LinearLayout wrapper, GifImageView gifView, float scale) {

		// Nothing is resized when there is no wrapper. The wrapper's existing params are changed
		// in place.
		if (wrapper != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wrapper.getLayoutParams();

			if (gifView != null  &&  gifView.getDrawable() != null) {


				// Refreshes the shared imageBounds from the current drawable before the scaled
				// sizes are taken from it.
				renderSettings.imageBounds.set(renderSettings.measureDrawable(this, gifView.getDrawable()));
				// The wrapper height is the scaled image height plus padding on both sides, but
				// never less than minHeight. Example with minHeight 640 and padding 0: an image
				// 400 tall at scale 1.5 gives 600, so the wrapper is 640; at scale 2 it gives 800,
				// so the wrapper is 800.
				if ((renderSettings.imageBounds.height() * scale) < minHeight) {
					layoutParams.height = (minHeight + (padding * 2));
				} else {
					layoutParams.height = (int) (renderSettings.imageBounds.height() * scale) + (padding * 2);
				}

				// The preview view takes the scaled bounds exactly, truncated to whole pixels, so
				// the GIF's aspect ratio is kept.
				gifView.getLayoutParams().width = (int) (renderSettings.imageBounds.width() * scale);
				gifView.getLayoutParams().height = (int) (renderSettings.imageBounds.height() * scale);
				gifView.requestLayout();

			} else {
				// With no loaded drawable the wrapper falls back to the minimum height.
				layoutParams.height = minHeight + (padding * 2);
			}

		}
	}

	private GifImageView gifView;
	private LinearLayout gifWrapper;
	private ImageButton sizeMinus;
	private ImageView sizePlus, speedMinus, speedPlus, rotateButton;
	private CircleImageView colorPreview;

	/**
	 * load the gif into the image view
	 * @param gifView the gif view
	 * @param uri ::Uri
	 */
	private void loadGifFromUri(GifImageView gifView, Uri uri) {

		if (gifView != null && uri != null) {

			// Replaces the view's params with wrap-content width, match-parent height and
			// centering. fitGifLayout later overwrites the width and height with scaled values.
			gifView.setImageURI(uri);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			gifView.setLayoutParams(layoutParams);

		}

		refreshControls(gifView != null);

		//get colors from the image using palette
		try {
			// The bitmap is decoded on the calling thread only to feed Palette. An IOException is
			// logged, and in that case no suggested colors are added.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(Settings.this.getContentResolver(), uri);
			if (bitmap != null) {
				extractPalette(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	private void refreshControls(boolean gifLoaded) {
		if (gifLoaded) {
			if (renderSettings.hasImage) {
				boolean animated = renderSettings.isAnimated;
			}
		}

		findViewById(R.id.sb_Speed);
		if (gifLoaded) {
			boolean animated = renderSettings.isAnimated;
		}
	}

	RecyclerView colorRecycler;
	SuggestedColorAdapter colorAdapter;
	/**
	 * extract the color palette from the image
	 * @param image ::Bitmap
	 */
	public void extractPalette(Bitmap image) {
		// generate with a listener works asynchronously and delivers the result to PaletteListener
		// on the main thread, so the adapter updates there.
		Palette.from(image).generate(new Settings.PaletteListener());
	}

	/**
	 *
	 * PaletteListener
	 */
	 class PaletteListener implements Palette.PaletteAsyncListener {

		@Override
		public void onGenerated(Palette palette) {
			// Appends the RGB of each swatch that exists, in the order vibrant, dark vibrant,
			// light vibrant, muted, dark muted, light muted. Missing swatches are skipped, so one
			// run adds between zero and six colors.
			Palette.Swatch vibrant = palette.getVibrantSwatch();
			Palette.Swatch vibrantDark = palette.getDarkVibrantSwatch();
			Palette.Swatch vibrantLight = palette.getLightVibrantSwatch();
			Palette.Swatch muted = palette.getMutedSwatch();
			Palette.Swatch mutedDark = palette.getDarkMutedSwatch();
			Palette.Swatch mutedLight = palette.getLightMutedSwatch();


			if (vibrant != null) {
				paletteColors.add(vibrant.getRgb());
			}

			if (vibrantDark != null) {
				paletteColors.add(vibrantDark.getRgb());
			}

			if (vibrantLight != null) {
				paletteColors.add(vibrantLight.getRgb());
			}

			if (muted != null) {
				paletteColors.add(muted.getRgb());
			}

			if (mutedDark != null) {
				paletteColors.add(mutedDark.getRgb());
			}

			if (mutedLight != null) {
				paletteColors.add(mutedLight.getRgb());
			}
			// setColors notifies the adapter, and attaching it again makes the recycler rebind
			// from the first item.
			colorAdapter.setColors(paletteColors);
			colorRecycler.setAdapter(colorAdapter);


		}

	}

	/**
	 * Default floor in pixels. onCreate raises it to a third of the screen height when that is
	 * larger. With padding at 0 the padding terms add nothing.
	 */
	private int minHeight = 100;
	private int padding = 0;
	private Typeface arcadeTypeface;


	/**
	 * Saves the GIF bytes to the pictures folder and opens the crop screen.
	 */
	@SuppressLint("StaticFieldLeak")
	public class SaveGifTask extends AsyncTask<byte[], Void, String> {


		/**
		 * Built with the activity as its context when the task is created. It is set up in
		 * onPreExecute and dismissed in onPostExecute.
		 */
		final Dialog dialog = new Dialog(Settings.this);
		ImageView progressImage;
		TextView titleView;
		ImageView dialogIcon;
		@Override
		protected String doInBackground(byte[]... objects) {
			// Only the first byte array passed to execute is written.
			byte[] bytea = objects[0];

			// The millisecond timestamp keeps names distinct across saves; the final name becomes
			// "Pixel" followed by the timestamp and ".gif".
			String fileName = System.currentTimeMillis()+".gif";

			// The target is a GIF_Pixel folder under the public Pictures directory. mkdirs runs
			// only when the folder is missing, and its result decides whether a write is tried.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
			boolean folderReady = true;
			if (!file.exists()) {
				folderReady = file.mkdirs();
			}

			// Returns null when the folder is missing and cannot be created, or when the write
			// fails.
			if (folderReady) {

				file = new File(file, "Pixel"+fileName);
				// try-with-resources closes the stream even when write throws. An IOException
				// returns null, which makes onPostExecute show the retry toast.
				try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
					bufferedOutputStream.write(bytea);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				dialog.dismiss();
				return file.getAbsolutePath();
			}

			return null;


		}

		@Override
		@SuppressLint("CheckResult")
		protected void onPreExecute() {
			super.onPreExecute();


			// Runs on the main thread before the write starts. It builds a no-title loading dialog
			// with a transparent window, and Glide plays the animated loading drawable in it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Not cancelable, so outside touches do not close it. The key listener below handles
			// back itself.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.loading_dialog);

			dialogIcon = (ImageView) dialog.findViewById(R.id.dialog_icon2);
			dialogIcon.setImageResource(R.mipmap.gifs);

			titleView = (TextView) dialog.findViewById(R.id.titledialog);
			titleView.setTypeface(arcadeTypeface);

			progressImage = (ImageView) dialog.findViewById(R.id.progressImage);

			RequestOptions requestOptions = new RequestOptions();
			requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(getApplicationContext())
					.asGif().load(R.drawable.loading).apply(requestOptions)
					.into(progressImage);

			// The dialog is shown only while the activity is not finishing, so it is not attached
			// to a window that is going away.
			if(!isFinishing()) {
				dialog.show();
			}

			dialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back cancels and closes the dialog, but the background write keeps
						// running and onPostExecute still runs.
						arg0.cancel();

						return true;

					}

					return false;
				}
			});

	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		// Runs on the main thread. A null path means the folder or the write failed, so the user
		// is asked to retry and no crop screen opens.
		dialog.dismiss();
		if (path == null) {
			Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();


		Intent cropIntent = new Intent(Settings.this, CropActivity.class);
		// CropActivity receives the absolute path of the new file under the "imggif" extra.
		cropIntent.putExtra("imggif", path);
		startActivity(cropIntent);

	}
}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context goes through FontContextWrapper.wrap before the activity uses it.
		super.attachBaseContext(FontContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 with RESULT_OK is handled. The "color" extra is applied to the
		// preview circle, the wrapper background and renderSettings together.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				colorPreview.setImageDrawable(new ColorDrawable(bundle.getInt("color")));// circleview
				gifWrapper.setBackgroundColor(bundle.getInt("color"));
				renderSettings.backgroundColor = bundle.getInt("color");

			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	 ColorPickerDialog colorPickerDialog;

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: views are looked up first, then the adapter is attached to the still
		// empty paletteColors, so the list starts with no items until Palette fills it.
		setContentView(R.layout.settings);

		ImageView colorPickerButton = (ImageView) findViewById(R.id.color_picker);
		sizePlus=(ImageView) findViewById(R.id.size_plus);
		sizeMinus=(ImageButton) findViewById(R.id.size_minus);
		speedMinus=(ImageView) findViewById(R.id.speed_minus);
		speedPlus=(ImageView) findViewById(R.id.speed_plus);
		rotateButton=(ImageView) findViewById(R.id.rotate);
		colorPreview = (CircleImageView) findViewById(R.id.imageView2);
		colorRecycler=(RecyclerView) findViewById(R.id.recycle);
		zoomButton = (LiveButton) findViewById(R.id.zoomit);
		cropButton = (LiveButton) findViewById(R.id.cropit);
		backgroundText=(TextView) findViewById(R.id.bgtxt);
		speedText=(TextView) findViewById(R.id.sbtxt);
		LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL);
		colorRecycler.setLayoutManager(layoutManager);
		colorAdapter=new SuggestedColorAdapter(paletteColors);
		colorRecycler.setAdapter(colorAdapter);

		renderSettings = new GifRenderSettings();
		// Settings are loaded before any control reads them. backgroundColor is then set to
		// blue_light below, so each visit starts from that color rather than any loaded one.
		renderSettings.loadSettings(this);


		gifWrapper = (LinearLayout) findViewById(R.id.gif_wrapper);
		// Example: a 1920-pixel-tall screen gives 640, which replaces the default of 100.
		minHeight = Math.max(getScreenRect().height() / 3, minHeight);


		renderSettings.backgroundColor = ContextCompat.getColor(this, R.color.blue_light);

		selectedColor = ContextCompat.getColor(this, R.color.flamingo);
		ContextCompat.getColor(this, R.color.wydashbi);



		// rainbowColors is assigned inside the argument list, so the field holds the same array
		// the picker is built with.
		colorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title,

				rainbowColors = getResources().getIntArray(R.array.default_rainbow),

				selectedColor, 4, 2, true);

		// Set a OnColorChangedListener to get notified when the color
		// selected by the user has changed.
		colorPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is set on each tap, just before the picker is shown. A picked color
				// goes to selectedColor, renderSettings, the preview circle and the wrapper.
				colorPickerDialog.setOnColorChangedListener(new ColorPickerCallbacks.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						selectedColor = color;
						renderSettings.backgroundColor = selectedColor;

						colorPreview.setImageDrawable(new ColorDrawable(color));
						gifWrapper.setBackgroundColor(color);

					}
				});
				//get fragmentmanager to call show on the colorpicker
				colorPickerDialog.show(getFragmentManager(), "color_dialog_test");
			}
		});

		rotateButton.setOnClickListener(new View.OnClickListener() {//just rotate it from 0  to 360 by 45 degrees each press
			@Override
			public void onClick(View view) {

				// Example: 315 + 45 = 360, which wraps to 0. Only the preview view is rotated;
				// renderSettings is not changed here.
				rotation=rotation+45;

				if(rotation>=360){rotation=rotation-360;}

				if (gifView != null) {
					gifView.setRotation(rotation);
				}
			}
		});
		
		sizeMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At the smallest step the handler returns early, so no relayout happens.
				if (sizeIndex > 0) {

					sizeIndex--;

					renderSettings.scale = sizeScales[sizeIndex];
				} else {
					return;
				}
				// The preview is resized first. fitToScreen then gets the drawable's measured
				// bounds, the new scale and the screen size.
				fitGifLayout(gifWrapper, gifView, renderSettings.scale);

				if (gifView != null) {
					Rect screenRect = getScreenRect();
					renderSettings.fitToScreen(renderSettings.measureDrawable(Settings.this, gifView.getDrawable()), renderSettings.scale, screenRect.width(), screenRect.height());
				}
			}
		});

		sizePlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At the largest step the handler returns early.
				if (sizeIndex < sizeScales.length - 1) {

					sizeIndex++;
					renderSettings.scale = sizeScales[sizeIndex];
				} else {
					return;
				}
				fitGifLayout(gifWrapper, gifView, renderSettings.scale);

				if (gifView != null) {
					Rect screenRect = getScreenRect();
					
					renderSettings.fitToScreen(renderSettings.measureDrawable(Settings.this, gifView.getDrawable()), renderSettings.scale, screenRect.width(), screenRect.height());
				}
			}

		});

		speedMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At 0.25x the handler returns without touching preferences or the drawable.
				if (speedIndex > 0) {
					speedIndex--;
					renderSettings.speed = speedValues[speedIndex];
				} else {
					return;
				}
				// The speed is saved under "speed" and applied only when the preview holds a
				// GifDrawable. Here commit writes synchronously, while the plus handler uses
				// apply, which writes in the background.
				if ((gifView != null) && (gifView.getDrawable() != null)) {
					if (gifView.getDrawable() instanceof GifDrawable) {
						SharedPreferences pref = getSharedPreferences("prefs",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putFloat("speed", renderSettings.speed);
						editor.commit();

						GifDrawable drawable = (GifDrawable) gifView.getDrawable();
						// setSpeed changes the playback rate of the running animation at once, so
						// the preview shows the new speed.
						drawable.setSpeed(renderSettings.speed);
					}
				}
			}

		});

		speedPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At 4x the handler returns early.
				if (speedIndex < speedValues.length - 1) {
					
					speedIndex++;
					
					renderSettings.speed = speedValues[speedIndex];
				} else {
					return;
				}
				if ((gifView != null) && (gifView.getDrawable() != null)) {
					if (gifView.getDrawable() instanceof GifDrawable) {
						SharedPreferences preferences = getSharedPreferences("prefs",
								MODE_PRIVATE);
						SharedPreferences.Editor editor1 = preferences.edit();

						editor1.putFloat("speed", renderSettings.speed);
						editor1.apply();
						GifDrawable drawable = (GifDrawable) gifView.getDrawable();
						drawable.setSpeed(renderSettings.speed);
					}
				}
			}
		});



		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
		// The GIF to edit comes from the "path" key in the same "prefs" file that the speed
		// buttons write to.
		String gifFilePath = sharedPreferences.getString("path", "");
		renderSettings.gifUri = Uri.parse(gifFilePath);

		if (renderSettings.gifUri == null)  {

			refreshControls(gifView != null);

		}
		else {
			// A GifImageView is created only when canLoad accepts the URI. Otherwise gifView stays
			// null, and every control that checks it skips the preview.
			if (renderSettings.canLoad(this, renderSettings.gifUri)) {
			
				gifView = new GifImageView(Settings.this);
				gifWrapper.addView(gifView);
				loadGifFromUri(gifView, renderSettings.gifUri);
			}
		}

		// Sizes the wrapper for the loaded scale. Without a GIF the wrapper gets minHeight.
		fitGifLayout(gifWrapper, gifView, renderSettings.scale);


		// The typeface is set here, before any tap can start SaveGifTask, because onPreExecute
		// applies it to the dialog title.
		arcadeTypeface=Typeface.createFromAsset(getAssets(),"ARCADECLASSIC.TTF");
		speedText.setTypeface(arcadeTypeface);
		backgroundText.setTypeface(arcadeTypeface);
		zoomButton.setTypeface(arcadeTypeface);
		zoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same steps as setWallpaper: fit the drawable to the screen when one exists, save
				// the settings, open the wallpaper screen unless AppState.skipWallpaperChooser is
				// set, then close this activity.
				if ((gifView != null) && (gifView.getDrawable() != null)) {
					Rect screenRect = getScreenRect();


					renderSettings.fitToScreen(renderSettings.measureDrawable(Settings.this, gifView.getDrawable()), renderSettings.scale, screenRect.width(), screenRect.height());


				}


				renderSettings.saveSettings(Settings.this);
				if (!AppState.skipWallpaperChooser) {
					Intent intent = new Intent();
					// From Jelly Bean on, the live wallpaper preview opens with this app's service
					// preselected. Older versions get the general live wallpaper chooser.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						intent.putExtra(
								WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
								new ComponentName(Settings.this,
										KosiTVGifWallpaperService.class)
						);
					} else {
						intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					}
					// A failed launch is only logged, and finish still runs afterwards.
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				finish();
			}
		});
		cropButton.setTypeface(arcadeTypeface);
		cropButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Glide loads the raw bytes of gifUri with all disk caching on. Once they arrive,
				// SaveGifTask writes them out and opens the crop screen.
				Glide.with(getApplicationContext())
						.as(byte[].class)
						.load(renderSettings.gifUri)
						.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
						.into(new BitmapTarget<byte[]>() {

							@Override
							public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
								new SaveGifTask().execute(bytes);

							}

							// Left empty.
							@Override
							public void onLoadCleared(Drawable drawable) {

							}
						});


			}
		});


	}


	 @Override
	protected void onResume() {
		super.onResume();
	}

	 @Override
	protected void onStart() {
		super.onStart();		
	}

	@SuppressLint("InlinedApi")
	public void setWallpaper(View view) {

		if ((gifView != null) && (gifView.getDrawable() != null)) {
			Rect screenRect = getScreenRect();
			renderSettings.fitToScreen(renderSettings.measureDrawable(Settings.this, gifView.getDrawable()), renderSettings.scale, screenRect.width(), screenRect.height());
		}

		renderSettings.saveSettings(Settings.this);
		if (!AppState.skipWallpaperChooser) {
			Intent intent = new Intent();
			// From Jelly Bean on, the live wallpaper preview opens with this app's service
			// preselected. Older versions get the general chooser.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
						WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(Settings.this,
								KosiTVGifWallpaperService.class)
				);
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		finish();


	}
	 /**
	  * An inner class, so taps can reach the activity's colorPreview, gifWrapper and
	  * renderSettings directly.
	  */
	 class SuggestedColorAdapter extends RecyclerView.Adapter<SuggestedColorAdapter.ColorViewHolder> {

		private ArrayList<Integer> colors;

		   public class ColorViewHolder extends RecyclerView.ViewHolder {

			public CircleImageView swatch;

			public ColorViewHolder(View itemView) {
				super(itemView);
				swatch=(CircleImageView) itemView.findViewById(R.id.suggested);
			}

		}


		public SuggestedColorAdapter(ArrayList<Integer> colors) {
			this.colors = colors;
		}

		@Override
		public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_color_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ColorViewHolder holder, final int position) {
			// Each item shows the color at its position as a filled circle.
			holder.swatch.setImageDrawable(new ColorDrawable(colors.get(position)));

			holder.swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Applies the tapped suggestion to the preview circle, the wrapper and
					// renderSettings, the same three targets as the color picker.
					colorPreview.setImageDrawable(new ColorDrawable(colors.get(position)));
					gifWrapper.setBackgroundColor(colors.get(position));
					renderSettings.backgroundColor=colors.get(position);

				}
			});
		}

		@Override
		public int getItemCount() {
			// The count follows whichever list setColors last handed in.
			return colors.size();
		}

		public void setColors(ArrayList<Integer> colors) {
			// Swaps the list reference and asks for a full rebind, because no item positions are
			// tracked.
			this.colors = colors;
			notifyDataSetChanged();
		}
	}
}
