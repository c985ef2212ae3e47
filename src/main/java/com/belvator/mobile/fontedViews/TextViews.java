/*
 * Supplies TextView subclasses whose typeface is set on construction.
 */
package com.belvator.mobile.fontedViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvator.mobile.ui.Constants;

/**
 * TextViews drawn in a fixed typeface.
 */
public class TextViews
{
    public static class RobotoLight extends TextView
    {
        public RobotoLight(Context context)
        {
            // Views built in code get the same typeface as inflated ones.
            this(context, null);
        }

        public RobotoLight(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            // Typefaces.get loads the font once and reuses it for every later view.
            setTypeface(Typefaces.get(context, Constants.ROBOTO_LIGHT));
        }
    }
}
