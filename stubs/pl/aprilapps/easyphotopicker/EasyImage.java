// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry serves in the static
// form the app calls: opens the system's picker for a picture and hands the picked file, copied
// into the app's cache, to the caller's callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class EasyImage {
    static final int REQUEST_PICK = 7458;
    private static final String PREFS = "easyimage";

    public enum ImageSource { GALLERY }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Opens the system's picture picker; {@code type} comes back to the callbacks. */
    public static void openGallery(Fragment fragment, int type) {
        fragment.requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("type", type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    /** Does nothing for results that are not the picker's. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK) return;
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("type", 0);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        try {
            File file = copyToCache(activity, data.getData());
            callbacks.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    /** The copy keeps the picked file's own name, so its extension tells its kind. */
    private static File copyToCache(Activity activity, Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a plain file Uri has no provider to ask: its last segment is the name
        }
        File dir = new File(activity.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = new File(dir, new File(name == null ? "picked" : name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
