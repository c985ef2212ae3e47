package com.belvator.mobile.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager holding zoomable PhotoViews. A pinch can leave the pager with a pointer index it no
 * longer has, which ViewPager answers with an IllegalArgumentException; the pager then leaves the
 * touch to the PhotoView instead of crashing.
 */
public class ViewPagerWithZoom extends ViewPager
{
    public ViewPagerWithZoom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}
