// Stand-in for PhotoView 2's attacher (com.github.chrisbanes.photoview): keeps the supplementary
// (zoom) matrix and sets the view's image matrix to fit-centre followed by it.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView view;
    private final Matrix suppMatrix = new Matrix();

    public PhotoViewAttacher(ImageView view) {
        this.view = view;
    }

    /** Copies the supplementary matrix into matrix. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    /** Makes matrix the supplementary matrix; false when there is no picture to apply it to. */
    public boolean setDisplayMatrix(Matrix finalMatrix) {
        if (finalMatrix == null) throw new IllegalArgumentException("Matrix cannot be null");
        if (view.getDrawable() == null) return false;
        suppMatrix.set(finalMatrix);
        update();
        return true;
    }

    void update() {
        Drawable d = view.getDrawable();
        if (d == null) return;
        RectF content = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF box = new RectF(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        Matrix m = new Matrix();
        m.setRectToRect(content, box, Matrix.ScaleToFit.CENTER);
        m.postConcat(suppMatrix);
        view.setImageMatrix(m);
    }
}
