// Stands in for ButtonFlat of the material design widget library (com.gc.materialdesign), which no
// registry serves: a borderless button; layouts set android:text, android:background and the like.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
