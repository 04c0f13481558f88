// Stand-in for StickerView's FlipHorizontallyEvent (com.xiaopo.flying.sticker), which no registry
// serves: releasing the icon mirrors the selected sticker left to right.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
