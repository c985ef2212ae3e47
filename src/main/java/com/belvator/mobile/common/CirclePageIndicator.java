/*
 * Draws a row or column of dots, one per adapter page of the bound pager, filling the dot of the
 * selected page. bind registers this view as the pager's page-change listener, reads the current
 * item and asks for a new layout, since both count and orientation change the size. From then on
 * onPageSelected keeps mCurrentPage current and redraws, and every page callback is also forwarded
 * to the listener set with setOnPageChangeListener. Size and dot positions both derive from
 * mRadius, with three radii from one dot centre to the next.
 */
package com.belvator.mobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page filled. The dots run across for a ViewPager
 * and down for a VerticalViewPager. Page changes are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private boolean mVertical;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Four density-independent pixels, e.g. 8 px at density 2.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x88FFFFFF);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager viewPager)
    {
        bind(viewPager, false);
    }

    public void setVerticalViewPager(VerticalViewPager viewPager)
    {
        bind(viewPager, true);
    }

    private void bind(ViewPager viewPager, boolean vertical)
    {
        // Unregisters from the previous pager, so a rebind does not keep this view hearing the old
        // pager's page changes.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        mVertical = vertical;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    private int getCount()
    {
        // With no pager or no adapter there are no dots and the view measures to its padding only.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // dots are 2 radii wide with 1 radius between them
        int along = (int) Math.ceil(Math.max(0, getCount() * 3 - 1) * mRadius);
        int across = (int) Math.ceil(2 * mRadius);
        // For 3 pages at 8 px radius, along is (3*3-1)*8 = 64 px and across 16 px; with no pages
        // the max with 0 keeps along from going to -8.
        int width = (mVertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (mVertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int count = getCount();
        // the dots are centred in the view
        float along = (count * 3 - 1) * mRadius;
        // Example: width 100 and along 64 give startX = (100-64)/2 + 8 = 26, so three dots sit at
        // 26, 50 and 74, leaving 18 px on each side.
        float startX = mVertical ? getWidth() / 2f : (getWidth() - along) / 2f + mRadius;
        float startY = mVertical ? (getHeight() - along) / 2f + mRadius : getHeight() / 2f;
        for (int i = 0; i < count; i++)
        {
            float offset = i * 3 * mRadius;
            canvas.drawCircle(mVertical ? startX : startX + offset, mVertical ? startY + offset : startY, mRadius,
                    i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Scroll progress is only forwarded; the filled dot changes on selection, not while
        // sliding.
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
