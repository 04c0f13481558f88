// Stand-in for the LiveButton library (ru.katso.livebutton), which no registry serves:
// a plain Button, so layouts and casts work; it draws no raised 3D face.
package ru.katso.livebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LiveButton extends Button {
    public LiveButton(Context context) {
        super(context);
    }

    public LiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
