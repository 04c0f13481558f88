/*
 * Builds the dialog's view in code as a three-column grid with one padded ImageView per sticker
 * drawable. A tap decodes only that sticker's drawable into a full Bitmap, passes it to the
 * listener and dismisses the dialog. setListener has to be called before any sticker is tapped,
 * because the click calls the listener directly.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import maa.pixelwavewallpaperspro.R;

/**
 * Shows the app's own stickers; a tap hands the picture to the listener as a Bitmap and closes.
 */
public class StickerChooserFragment extends DialogFragment {
    public interface OnStickerSelectedListener {
        void onStickerSelected(Bitmap bitmap);
    }

    private static final int[] STICKERS = {R.drawable.sticker_diamond, R.drawable.sticker_disc, R.drawable.sticker_square};
    private OnStickerSelectedListener listener;

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        // Converts 8 dp to pixels for the padding; at density 2.0 this is 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // final lets the anonymous click handler capture this sticker's resource id.
        for (final int sticker : STICKERS) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(sticker);
            image.setPadding(padding, padding, padding, padding);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decoding on tap, on the main thread, means only the chosen sticker is ever
                    // turned into a Bitmap.
                    listener.onStickerSelected(BitmapFactory.decodeResource(getResources(), sticker));
                    dismiss();
                }
            });
            grid.addView(image);
        }
        return grid;
    }
}
