// Stands in for ButtonRectangle of the material design widget library (com.gc.materialdesign),
// which no registry serves: a raised button; layouts set android:text, android:background and the like.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
