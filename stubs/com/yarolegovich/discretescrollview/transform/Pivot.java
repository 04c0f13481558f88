// Stand-in for DiscreteScrollView's Pivot (com.yarolegovich.discretescrollview): the point of an
// item around which a transformer scales it.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {
    public enum X {
        LEFT, CENTER, RIGHT;

        void setOn(View view) {
            view.setPivotX(view.getWidth() * ordinal() / 2f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        void setOn(View view) {
            view.setPivotY(view.getHeight() * ordinal() / 2f);
        }
    }

    private Pivot() {
    }
}
