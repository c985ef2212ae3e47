package com.belvator.mobile.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: each page is moved back from its horizontal place to a
 * vertical one, and touches reach the pager with x and y swapped.
 */
public class VerticalViewPager extends ViewPager
{
    public VerticalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer()
        {
            @Override
            public void transformPage(View page, float position)
            {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev)
    {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // give the children the event as it came
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(swapXY(ev));
    }
}
