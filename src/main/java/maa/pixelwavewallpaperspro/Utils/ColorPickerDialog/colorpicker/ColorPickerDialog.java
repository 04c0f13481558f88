/*
 * Builds a colour-swatch picker as a DialogFragment. newInstance packs the title, colours,
 * selected colour, column count and size into the arguments bundle. onCreateDialog reads them back
 * and lays out one square view per colour in a GridLayout inside an AlertDialog. A tap hands that
 * colour to the listener set through setOnColorChangedListener and then dismisses the dialog.
 */
package maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of colour swatches; a tap reports the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {
    private ColorPickerCallbacks.OnColorChangedListener listener;

    /**
     * @param size 1 for large swatches, any other value for small ones
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size, boolean backwardsOrder) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // The values go into the arguments rather than fields, because arguments are kept when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This must be set before any swatch is tapped, because the click handler calls it directly.
     */
    public void setOnColorChangedListener(ColorPickerCallbacks.OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int selected = args.getInt("selected");
        float density = getResources().getDisplayMetrics().density;
        // The swatch side in pixels is 64 or 48 dp times the density, so size 1 at density 2 gives
        // 128 px and any other size gives 96 px.
        int swatch = (int) ((args.getInt("size") == 1 ? 64 : 48) * density);
        GridLayout grid = new GridLayout(getActivity());
        // Swatches fill each row left to right and wrap after this many columns.
        grid.setColumnCount(args.getInt("columns"));
        // Each colour gets one view, in the given order, so a colour listed twice gives two
        // swatches, and both get the wider margin if that colour is the selected one.
        for (final int color : args.getIntArray("colors")) {
            View view = new View(getActivity());
            view.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatch;
            params.height = swatch;
            // the selected colour stands out with a wider margin
            params.setMargins(color == selected ? swatch / 6 : 4, 4, 4, 4);
            // With a 128 px swatch, the selected colour gets a 21 px left margin against 4 px for
            // the others.
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour reaches the listener before dismiss, so the listener runs while
                    // the dialog is still showing.
                    listener.onColorChanged(color);
                    dismiss();
                }
            });
            grid.addView(view);
        }
        // The grid is the dialog's whole content and there are no buttons, so tapping a swatch is
        // the only way to pick a colour.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setView(grid)
                .create();
    }
}
