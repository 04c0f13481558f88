package maa.pixelwavewallpaperspro.Utils;

/**
 * A crop box in the GIF's own pixels; right and bottom are exclusive.
 */
public class CropRect {
    private final int left, top, right, bottom;

    public CropRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
