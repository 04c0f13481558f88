/*
 * Holds the listener that ColorPickerDialog calls with a tapped swatch's colour.
 */
package maa.pixelwavewallpaperspro.Utils.ColorPickerDialog.colorpicker;

public class ColorPickerCallbacks {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
