/*
 * Darkens the given ImageView while a finger is down on the view this listener is attached to, and
 * removes the tint when the finger lifts or the gesture is cancelled.
 */
package com.belvator.mobile.common;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Darkens a picture while it is pressed. The touch is not consumed, so the view's click listener
 * still runs.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener
{
    private static final int HIGHLIGHT_COLOR = 0x66000000;
    private final ImageView mImageView;

    public ButtonHighlighterOnTouchListener(ImageView imageView)
    {
        mImageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // 0x66000000 is translucent black as ARGB; SRC_ATOP lays it only over the
                // picture's own pixels, so transparent areas stay clear.
                mImageView.setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also clears the tint, otherwise the picture would stay dark when a parent
            // takes over the gesture.
            case MotionEvent.ACTION_CANCEL:
                mImageView.clearColorFilter();
                break;
            default:
                break;
        }
        return false;
    }
}
