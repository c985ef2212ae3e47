// Stands in for ButtonFloatSmall of the material design widget library (com.gc.materialdesign),
// which no registry serves: a small floating button; layouts give its look with android:background.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFloatSmall extends Button {

    public ButtonFloatSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
