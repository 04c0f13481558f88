// Stand-in for StickerView's StickerIconEvent (com.xiaopo.flying.sticker), which no registry
// serves: what an icon does to the selected sticker while it is touched.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    /** Most icons act on release only. */
    default void onActionMove(StickerView view, MotionEvent event) {
    }

    void onActionUp(StickerView view, MotionEvent event);
}
