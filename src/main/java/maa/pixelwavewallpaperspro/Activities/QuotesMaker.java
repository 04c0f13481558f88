/*
 * Composes a quote picture by layering text and image stickers on a StickerView over a background
 * whose color comes from a picker, then writes the composed view to a new image file. onCreate
 * wires every button. The add-text dialog can open the font dialog and a text color picker, but
 * these only set the shared fields currentFont and textColor, so both must be chosen before OK is
 * pressed. Image stickers come from the gallery (request code 0, handled in onActivityResult) or
 * from StickerChooserFragment through onStickerSelected. Saving on API 23 and later needs storage
 * permission; a permission request uses code 1, and onRequestPermissionsResult repeats the save.
 */
package maa.pixelwavewallpaperspro.Activities;

import app.fragments.StickerChooserFragment;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.TextSticker;

import helpers.ImageFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker.ColorPickerDialog;
import maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker.ColorPickerCallbacks;

import ru.katso.livebutton.LiveButton;

import androidx.core.content.ContextCompat;

import fonts.FontContextWrapper;

/**
 * Implements the chooser's listener so that StickerChooserFragment can hand each chosen bitmap
 * back to this activity as a new sticker.
 */
public class QuotesMaker extends AppCompatActivity implements StickerChooserFragment.OnStickerSelectedListener{
	private static final String TAG = "QuotesMaker";
	LiveButton stickersButton, changeBackgroundButton, addTextButton, saveButton;
	/**
	 * Loaded from assets in onCreate; used for all button and dialog labels and as the fallback
	 * font for text stickers.
	 */
	Typeface defaultTypeface;
	/**
	 * Font given to the next text sticker only; stickers already placed keep their font. It starts
	 * as defaultTypeface and only the font dialog's radio choices change it.
	 */
	private Typeface currentFont;
	ImageView backgroundImage;
	private Bitmap pickedBitmap;
	StickerChooserFragment stickerAppChooser;
	ColorPickerDialog colorPicker;
	/**
	 * Two palettes, loaded separately in onCreate: one feeds the background picker and the other
	 * feeds the text color picker.
	 */
	int[] rainbowColors, rainbowColorsCopy;
	/**
	 * Last chosen colors. textColor persists between add-text dialogs, so each new text sticker
	 * reuses the most recent pick until it is changed.
	 */
	private int backgroundColor, textColor;


	

	@Override
	protected void attachBaseContext(Context newBase) {
		// The activity's base context is the one returned by FontContextWrapper.wrap, so
		// everything resolved through this activity's context goes through that wrapper.
		super.attachBaseContext(FontContextWrapper.wrap(newBase));

	}
	/**
	 * Assigned in onCreate; every sticker method below assumes onCreate has already run.
	 */
	private StickerView stickerView;

	/**
	 * Only consulted on API 23 and later, where this permission is granted at run time.
	 */
	private boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Whether the control icons are currently removed from the sticker view; starts false and is
	 * flipped by onStickerClicked.
	 */
	private boolean stickersHidden;
	private void addBitmapSticker(Bitmap bitmap){
		// Passing the activity's resources lets the drawable take the display density from them.
		BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);
		stickerView.addSticker(new DrawableSticker(drawable));
	}

	public void addTextSticker(View view,String text,int color) {
		TextSticker textSticker = new TextSticker(this);
		textSticker.setText(text);
		textSticker.setTypeface(currentFont);
		textSticker.setTextColor(color);
		textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		// Called after the text and typeface are set, so the sticker is sized for this exact text
		// in this font.
		textSticker.resizeText();
		stickerView.addSticker(textSticker);
	}

	/**
	 * When a rationale should be shown, only a toast appears and no request is made, so the tap
	 * that led here saves nothing. Otherwise the request goes out with code 1, which
	 * onRequestPermissionsResult checks.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
		} else {
			// Request the permission. The result will be received in onRequestPermissionsResult().
			ActivityCompat.requestPermissions(QuotesMaker.this,
					new String[]{permission.WRITE_EXTERNAL_STORAGE},
					1);
		}
	}
	/**
	 * Shows a titleless dialog with a transparent background. OK reads the EditText and adds a
	 * text sticker using whatever currentFont and textColor hold at that moment.
	 */
	private void showAddTextDialog()
	{
		final Dialog dialog = new Dialog(QuotesMaker.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.addtextdialog);
		TextView headerTitle = dialog.findViewById(R.id.titledialog);
		TextView padTitle = dialog.findViewById(R.id.titleone);
		LiveButton ok = dialog.findViewById(R.id.ok);
		LiveButton chooseColor = dialog.findViewById(R.id.color);
		LiveButton close = dialog.findViewById(R.id.close);
		LiveButton typeFont = dialog.findViewById(R.id.font);
		final EditText editText = dialog.findViewById(R.id.editext);
		padTitle.setTypeface(defaultTypeface);
		headerTitle.setTypeface(defaultTypeface);
		chooseColor.setTypeface(defaultTypeface);
		ok.setTypeface(defaultTypeface);
		close.setTypeface(defaultTypeface);
		typeFont.setTypeface(defaultTypeface);
		typeFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontDialog();
			}
		});
		chooseColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on every tap, preselecting the current textColor. Its
				// listener only stores the color; the sticker is colored later, when OK is
				// pressed.
				ColorPickerDialog textColorPicker = ColorPickerDialog.newInstance(R.string.color_picker_default_title, rainbowColorsCopy, textColor, 4, 2, true);
				textColorPicker.setOnColorChangedListener(new ColorPickerCallbacks.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						textColor = color;

					}
				});
				textColorPicker.show(getFragmentManager(), "color_dialog_test");
			}
		});



		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		// Attaching the OK listener after show() still works, because clicks are handled on this
		// same thread only after this method returns.
		dialog.show();
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the check, so empty input closes it with a toast.
				// Example: "" gives no sticker, but "   " is not empty and becomes a sticker of
				// spaces.
				dialog.dismiss();
				if (editText.getText().toString().isEmpty()){
					Toast.makeText(QuotesMaker.this, "Field empty", Toast.LENGTH_SHORT).show();
				}else {
					String text = editText.getText().toString();
					addTextSticker(view,text,textColor);
				}
			}
		});
	}
	/**
	 * Every radio choice sets currentFont at once, with no confirmation. The OK button is hidden
	 * and close only dismisses, so the last choice stays in effect.
	 */
	private void showFontDialog(){

		final Dialog dialog = new Dialog(QuotesMaker.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Not cancelable through the dialog's default handling; the key listener at the end of
		// this method still lets the back key cancel it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.fontchooser);
		TextView headerTitle = dialog.findViewById(R.id.titledialog);
		headerTitle.setTypeface(defaultTypeface);
		TextView padTitle = dialog.findViewById(R.id.titleone);
		LiveButton ok = dialog.findViewById(R.id.ok);
		LiveButton close = dialog.findViewById(R.id.close);
		close.setTypeface(defaultTypeface);
		padTitle.setTypeface(defaultTypeface);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 dialog.dismiss();
			}
		});
		ok.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 dialog.dismiss();
			}
		});
		final RadioGroup radioGroup = dialog.findViewById(R.id.fonts);

		final RadioButton option1 = dialog.findViewById(R.id.fourb);
		// The typefaces are created from assets again each time the dialog opens.
		final Typeface fourBfont = Typeface.createFromAsset(getAssets(), "04B_30__.TTF");
		option1.setTypeface(fourBfont);

		final RadioButton option2 = dialog.findViewById(R.id.alkhemikal);
		final Typeface alkhFont = Typeface.createFromAsset(getAssets(), "Alkhemikal.ttf");
		option2.setTypeface(alkhFont);


		final RadioButton option3 = dialog.findViewById(R.id.digitaldisco);
		final Typeface diggstFont = Typeface.createFromAsset(getAssets(), "DigitalDisco.ttf");
		option3.setTypeface(diggstFont);

		final RadioButton option4 = dialog.findViewById(R.id.minecraft);
		final Typeface minecraftFont = Typeface.createFromAsset(getAssets(), "Minecraft.ttf");
		option4.setTypeface(minecraftFont);


		// Maps the checked radio id to its typeface; any other id falls back to defaultTypeface.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (i == R.id.fourb) {
					currentFont = fourBfont;


				} else if (i == R.id.alkhemikal) {
					currentFont = alkhFont;
				} else if (i == R.id.digitaldisco) {
					currentFont = diggstFont;
				} else if (i == R.id.minecraft) {
					currentFont = minecraftFont;
				}

				else {
					currentFont = defaultTypeface;
				}


			}
		});

		// Skips showing the dialog when the activity is already finishing.
		if (!isFinishing()) {

			dialog.show();
		}

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.cancel();
					return true;
				} else
					return false;
			}
		});
	}
	@Override
	public void onStickerSelected(Bitmap bitmap) {
		addBitmapSticker(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Here we need to check if the activity that was triggers was the Image Gallery.
		// If the resultCode is RESULT_OK and there is some data we know that an image was picked.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Here we need to get the URI that points to the chosen image.
				Uri imageUri = data.getData();

				//This is now the Uri of the image that was picked. We can now use that to get the bitmap.
				try {
					// Decodes the full image on the main thread. An IOException leaves
					// pickedBitmap null, which the toast below reports.
					pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
				} catch (IOException e) {
					e.printStackTrace();
					pickedBitmap = null;
				}
				//If the pickedBitmap is not null then we know that everything went well so we set the image.
				if (pickedBitmap == null) {
					Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();

				} else {
					BitmapDrawable drawable = new BitmapDrawable(getResources(),pickedBitmap);
					// Same steps as addBitmapSticker.
					stickerView.addSticker(new DrawableSticker(drawable));

				}

			} else {
				//If resultCode does not equal RESULT_OK then the user did not pick an image.
				Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * ACTION_PICK on external images; the chosen image returns to onActivityResult with request
	 * code 0.
	 */
	public void pickImageFromGallery() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotes_maker);
		saveButton = findViewById(R.id.save);
		changeBackgroundButton = findViewById(R.id.changeback);
		backgroundImage = findViewById(R.id.imageview);
		// defaultTypeface and currentFont are set here, before any dialog that reads them can be
		// opened.
		defaultTypeface = Typeface.createFromAsset(getAssets(),"ARCADECLASSIC.TTF");
		currentFont = defaultTypeface;
		backgroundColor = ContextCompat.getColor(QuotesMaker.this, R.color.flamingo);
		textColor = ContextCompat.getColor(QuotesMaker.this, R.color.wydashbi);

		rainbowColors = getResources().getIntArray(R.array.default_rainbow);
		rainbowColorsCopy = getResources().getIntArray(R.array.default_rainbow);

		saveButton.setTypeface(defaultTypeface);
		stickersButton = findViewById(R.id.stickersbtn);
		stickersButton.setTypeface(defaultTypeface);
		changeBackgroundButton.setTypeface(defaultTypeface);
		addTextButton = findViewById(R.id.addtext);
		// Created once and reused on every tap. The listener is set again on each tap and applies
		// the color at once to the background image behind the stickers.
		colorPicker = ColorPickerDialog.newInstance(R.string.color_picker_default_title, rainbowColors, backgroundColor, 4, 2, true);
		changeBackgroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				colorPicker.setOnColorChangedListener(new ColorPickerCallbacks.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						backgroundColor = color;
						backgroundImage.setBackgroundColor(backgroundColor);

					}
				});
				colorPicker.show(getFragmentManager(), "color_dialog_test");
			}
		});

		stickerView = findViewById(R.id.sticker_view);

		//currently you can config your own icons and icon event
		//the event you can custom
		BitmapStickerIcon close = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
		close.setIconEvent(new DeleteIconEvent());

		BitmapStickerIcon scale = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
		scale.setIconEvent(new ZoomIconEvent());

		BitmapStickerIcon flip = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
		flip.setIconEvent(new FlipHorizontallyEvent());
		final List<BitmapStickerIcon> stickerIcons = new ArrayList<>();
		stickerIcons.add(close);
		stickerIcons.add(scale);
		stickerIcons.add(flip);
		stickerView.setIcons(stickerIcons);

		// Unlocked so that stickers can be touched and moved.
		stickerView.setLocked(false);
		stickerView.setConstrained(true);
		flip.setIconEvent(new FlipHorizontallyEvent());
		addTextButton.setTypeface(defaultTypeface);
		addTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddTextDialog();
			}
		});

		// Most callbacks only log; the click callback is the only one that changes state.
		stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
			@Override
			public void onStickerDeleted(Sticker sticker) {
				Log.d(TAG, "onStickerDeleted");
			}

			@Override
			public void onStickerDoubleTapped(Sticker sticker) {
				Log.d(TAG, "onDoubleTapped: double tap will be with two click");
			}

			@Override
			public void onStickerZoomFinished(Sticker sticker) {
				Log.d(TAG, "onStickerZoomFinished");
			}

			@Override
			public void onStickerClicked(Sticker sticker) {
				// tapping a sticker toggles the icons on and off
				if (!stickersHidden){
					List<BitmapStickerIcon> stickerIcons = new ArrayList<>();
					stickerView.setIcons(stickerIcons);
					stickersHidden = true;
				}else {
					stickerView.setIcons(stickerIcons);
					stickersHidden = false;
				}
			}

			@Override
			public void onStickerDragFinished(Sticker sticker) {
				Log.d(TAG, "onStickerDragFinished");
			}

			@Override
			public void onStickerFlipped(Sticker sticker) {
				Log.d(TAG, "onStickerFlipped");
			}

			@Override
			public void onStickerAdded(Sticker sticker) {
				Log.d(TAG, "onStickerAdded");
			}
		});
		// A single chooser fragment is reused for every tap; this activity receives its
		// selections.
		stickerAppChooser=new StickerChooserFragment();
		stickerAppChooser.setListener(this);

		stickersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new source dialog is built on each tap. The gallery button starts the image
				// picker and the app button shows the chooser fragment; both also close this
				// dialog.
				final Dialog dialog = new Dialog(QuotesMaker.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.stickers_source_chooser);
				TextView headerTitle = dialog.findViewById(R.id.titledialog);
				LiveButton fromGallery = dialog.findViewById(R.id.gallerytxt);
				LiveButton fromApp = dialog.findViewById(R.id.apptxt);
				TextView txtselect = dialog.findViewById(R.id.txtstickers);
				headerTitle.setText("Sticker Chooser");
				fromGallery.setText("From  Gallery");
				fromApp.setText("From App");
				txtselect.setText("Select Sticker");
				headerTitle.setTypeface(defaultTypeface);
				fromGallery.setTypeface(defaultTypeface);
				fromApp.setTypeface(defaultTypeface);
				txtselect.setTypeface(defaultTypeface);
				fromGallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pickImageFromGallery();
						dialog.dismiss();

					}
				});
				fromApp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						stickerAppChooser.show(getSupportFragmentManager(), stickerAppChooser.getTag());
						dialog.dismiss();
					}
				});


				dialog.show();
			}

		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below API 23 storage permission is granted at install, so the save runs
				// directly. The same save steps also appear in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (hasStoragePermission()) {
						// A null file from ImageFileHelper only shows a toast; otherwise
						// stickerView.save writes the composed image to that file.
						File file = ImageFileHelper.getNewFile(QuotesMaker.this, "Pixelwave Quotes");
						if (file != null) {
							stickerView.save(file);
							Toast.makeText(QuotesMaker.this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(QuotesMaker.this, "the file is null", Toast.LENGTH_SHORT).show();
						}
					} else {
						requestStoragePermission();
					}
				} else {
				File file = ImageFileHelper.getNewFile(QuotesMaker.this,"Pixelwave Quotes");
				if ( file != null) {
					stickerView.save(file);
					Toast.makeText(QuotesMaker.this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QuotesMaker.this, "the file is null", Toast.LENGTH_SHORT).show();
				}
			}
			}
		});
	}

	@SuppressLint("CheckResult")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches requestStoragePermission. An empty grantResults array counts as a denial,
		// and a denial is only logged.
		if (requestCode == 1) {

			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				File file = ImageFileHelper.getNewFile(QuotesMaker.this,"Pixelwave Quotes");

				if ( file != null) {
					stickerView.save(file);
					Toast.makeText(QuotesMaker.this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(QuotesMaker.this, "the file is null", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.e("value", "Permission Denied, You cannot use local drive .");
			}
		}
	}

}
