// Stand-in for DiscreteScrollView's item transformer type (com.yarolegovich.discretescrollview).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: -1 (one item to the left of the centre) to 1 (one to the right), 0 in the centre. */
    void transformItem(View item, float position);
}
