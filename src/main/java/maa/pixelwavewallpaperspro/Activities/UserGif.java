package maa.pixelwavewallpaperspro.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import helpers.BitmapTarget;
import helpers.GifFileHelper;
import helpers.GifLoader;
import helpers.MediaScannerHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import maa.pixelwavewallpaperspro.GIFServices.Settings;
import maa.pixelwavewallpaperspro.R;
import maa.pixelwavewallpaperspro.Utils.GifUtils;

import ru.katso.livebutton.LiveButton;

import fonts.FontContextWrapper;

public class UserGif extends AppCompatActivity {

	ImageView imageView;
	/**
	 * The source path read from the intent extra "imggif" in onCreate.
	 */
	String gifPath;
	LiveButton setButton;
	Typeface typeface;
	/**
	 * Equal path strings return true with no I/O. Otherwise an existing destination is deleted
	 * first, and any exception in opening or copying returns false after printing the trace.
	 */
	public static boolean copyFile(String src, String dst) {
		try {
			if (src.equals(dst)) return true;
			File finalFile = new File(dst);
			if (finalFile.exists()) finalFile.delete();

			try (FileInputStream inStream = new FileInputStream(new File(src));
				 FileOutputStream outStream = new FileOutputStream(new File(dst))) {

				FileChannel inChannel = inStream.getChannel();
				FileChannel outChannel = outStream.getChannel();
				// Transfers the whole source, from position 0 to its current size, in a single
				// call.
				inChannel.transferTo(0, inChannel.size(), outChannel);

				outChannel.close();
				inChannel.close();
				outStream.close();
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	/**
	 * Asks Glide for the raw bytes of the file at url rather than a decoded image. The bytes go to
	 * a new GifSaveTask, so the write happens off the main thread.
	 */
	private void loadAndSaveGif(String url, final View view) {

		RequestOptions requestOptions = new RequestOptions();

		requestOptions.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);

		Glide.with(this.getApplicationContext()).as(byte[].class)
				.load(url)
				.apply(requestOptions)
				.into(new BitmapTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {

						new GifSaveTask().execute(resource);
					}
					@Override
					public void onLoadCleared(Drawable placeholder) {

					}
				});
	}
	private static void emptyAction() {
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(FontContextWrapper.wrap(newBase));

	}

	/**
	 * Example: ext "gif" at millis 12345 gives ".../Pictures/PixelGifWallpapers/12345.gif". The
	 * mkdirs result is not checked, so the path is returned even if the folder could not be made.
	 */
	public String createGifPath(String ext) {
		String path = String.format("%s/PixelGifWallpapers/%s.%s",
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
				String.valueOf(System.currentTimeMillis()), ext);

		new File(path).getParentFile().mkdirs();
		return path;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Copies from GifFileHelper's source to its target. An IOException ends in a retry toast
		// rather than a crash.
		if (requestCode == 553 && resultCode == RESULT_OK) {
			try {
				GifUtils.copy(GifFileHelper.getSource(getApplicationContext()),
						GifFileHelper.getTarget(getApplicationContext(), false));
				Toast.makeText(getApplicationContext(), "Done !", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_gif);
		imageView = findViewById(R.id.imageSelectTo);
		setButton = findViewById(R.id.set);
		typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
		final TextView header = findViewById(R.id.dev);
		header.setTypeface(typeface);
		setButton.setTypeface(typeface);
		gifPath = (String) getIntent().getSerializableExtra("imggif");
		final String path = createGifPath("gif");
		// The media scanner is told about the copy only when copyFile reports success.
		if (copyFile(gifPath, path)){
			new MediaScannerHelper(getApplicationContext(), path, null);

			runOnUiThread(UserGif::emptyAction);
		}

		// The preview loads the copy, not the original path.
		new GifLoader().load(path, getApplicationContext(), imageView);

		// Each tap reloads the copy and saves its bytes again, producing another file under
		// GIF_Pixel.
		setButton.setOnClickListener(view -> {
			loadAndSaveGif(path,
					view);

		});
	}
	/**
	 * onPreExecute shows a loading dialog on the UI thread, doInBackground writes the bytes on a
	 * worker thread, and onPostExecute, back on the UI thread, reports the result. Because an
	 * AsyncTask runs only once, loadAndSaveGif makes a new task, and with it a new dialog, for
	 * each save.
	 */
	public class GifSaveTask extends AsyncTask<byte[], Void, String> {
		final Dialog loadingDialog = new Dialog(UserGif.this);
		ImageView progressImage, loadingIcon;
		TextView loadingTitle;

		@Override
		protected String doInBackground(byte[]... bytes) {
			String path = null;
			// Only the first array passed to execute is written.
			byte[] resource = bytes[0];
			// The file is named "Pixel<millis>.gif". path stays null when the GIF_Pixel folder
			// neither exists nor can be created, and is null again when the write fails.
			String fileName = "Pixel" + System.currentTimeMillis() + ".gif";
			File gifpixel = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");

			// only write when the folder exists or could be created
			if (gifpixel.exists() || gifpixel.mkdirs()) {
				File file = new File(gifpixel, fileName);
				path = file.getAbsolutePath();
				// try-with-resources closes the stream even when the write throws.
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
					// write the bytes in file
					bos.write(resource);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					path = null;
				}
				loadingDialog.dismiss();
			}
			return path;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Dismissed here, on the UI thread, before the result is reported.
			loadingDialog.dismiss();
			if (s == null) {
				Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("prefs", AppCompatActivity.MODE_PRIVATE).edit();
			editor.putString("path", "file://" + s);
			editor.apply();
			Intent settings = new Intent(UserGif.this, Settings.class);
			startActivity(settings);
		}

		@SuppressLint("CheckResult")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(R.layout.loading_dialog);
			loadingIcon = loadingDialog.findViewById(R.id.dialog_icon2);
			loadingIcon.setImageResource(R.mipmap.gifs);
			loadingTitle = loadingDialog.findViewById(R.id.titledialog);
			loadingTitle.setTypeface(typeface);
			progressImage = loadingDialog.findViewById(R.id.progressImage);
			RequestOptions requestOptions = new RequestOptions();
			requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
			// The loading animation is itself a GIF drawable, played by Glide inside the dialog.
			Glide.with(getApplicationContext())
					.asGif()
					.load(R.drawable.loading)
					.apply(requestOptions)
					.into(progressImage);
			// The dialog is shown only while the activity is not finishing.
			if (!isFinishing()) {

				loadingDialog.show();
			}

			// The dialog is not cancelable, but this listener still lets the back key cancel it;
			// the write carries on in the background.
			loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {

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
	}
}
