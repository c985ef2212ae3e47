/*
 * Keeps the selection as two fractions of the absolute range and converts them to screen x for
 * drawing and touch, and to the value type T only when the listener is told. A touch-down picks a
 * thumb and moves it straight to the finger; moves and the final up go through move, which clamps
 * each thumb against the other so the min fraction never exceeds the max. The setters clamp the
 * same way, and notifyListener turns both fractions back into T.
 */
package com.belvator.mobile.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. The thumb
 * nearest to a touch follows it; the two thumbs cannot pass each other. The listener hears the
 * selected values when the thumb is let go, and while it moves if notifyWhileDragging is set.
 *
 * @param <T> Integer, Long, Float or Double
 */
public class RangeSeekBar<T extends Number> extends View
{
    private static final int LINE_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFFE53935;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept for its runtime type, which decides the type denormalize returns.
     */
    private final T mAbsoluteMinValue;
    private final double mAbsoluteMin, mAbsoluteMax;
    private final float mThumbRadius;
    // the selection as fractions of the absolute range, 0 to 1
    private double mNormalizedMin = 0d, mNormalizedMax = 1d;
    /**
     * Null while no thumb is being dragged; true for the min thumb, false for the max.
     */
    private Boolean mDraggingMin;
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context)
    {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMin = absoluteMinValue.doubleValue();
        mAbsoluteMax = absoluteMaxValue.doubleValue();
        mThumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(T value)
    {
        // Clamped to the current max, so to move a range upward set the max first: with 0.2 to 0.3
        // selected, setting min to 0.5 first leaves it at 0.3.
        mNormalizedMin = Math.min(normalize(value), mNormalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value)
    {
        mNormalizedMax = Math.max(normalize(value), mNormalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging)
    {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener)
    {
        mListener = listener;
    }

    private double normalize(T value)
    {
        // An empty range maps every value to 0 rather than dividing by zero.
        if (mAbsoluteMax == mAbsoluteMin) return 0d;
        // E.g. range 18 to 60: value 39 gives 21/42 = 0.5; values outside the range clamp to 0 or
        // 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin)));
    }

    @SuppressWarnings("unchecked")
    private T denormalize(double normalized)
    {
        double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
        // Integer and Long round to the nearest whole number, so 0.5 of 18 to 60 gives 39; any
        // type other than the four named comes back as Double.
        if (mAbsoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (mAbsoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (mAbsoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized)
    {
        // The track is inset by one thumb radius at each end so whole thumbs fit: width 500 and
        // radius 24 put 0.5 at 24 + 0.5*452 = 250.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double toNormalized(float screenX)
    {
        float width = getWidth() - 2 * mThumbRadius;
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (screenX - mThumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no width limit the bar asks for twenty thumb radii; its height is one thumb
        // diameter.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * mThumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) Math.ceil(2 * mThumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float centerY = getHeight() / 2f;
        float minX = toScreenX(mNormalizedMin);
        float maxX = toScreenX(mNormalizedMax);
        // One stroke width serves both lines; the circles below use the fill of the same paint.
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(LINE_COLOR);
        canvas.drawLine(mThumbRadius, centerY, getWidth() - mThumbRadius, centerY, mPaint);
        mPaint.setColor(RANGE_COLOR);
        canvas.drawLine(minX, centerY, maxX, centerY, mPaint);
        // each thumb is a white disc in a red ring
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
        mPaint.setColor(THUMB_COLOR);
        canvas.drawCircle(minX, centerY, mThumbRadius * 2 / 3, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius * 2 / 3, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) return false;
        double touched = toNormalized(event.getX());
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; when both sit together, the one on the side moved towards
                double toMin = Math.abs(touched - mNormalizedMin);
                double toMax = Math.abs(touched - mNormalizedMax);
                // On a tie, as when both thumbs sit at 0.5, a touch at 0.4 takes the min thumb and
                // one at 0.6 the max thumb.
                mDraggingMin = toMin < toMax || (toMin == toMax && touched < mNormalizedMin);
                // Stops a scrolling or paging parent from taking the drag away.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive without a preceding down on this view, or after a cancel, are
                // ignored.
                if (mDraggingMin == null) return true;
                move(touched);
                if (mNotifyWhileDragging) notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDraggingMin == null) return true;
                move(touched);
                mDraggingMin = null;
                notifyListener();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without telling the listener, leaving the thumb where the
                // last move put it.
                mDraggingMin = null;
                return true;
            default:
                return true;
        }
    }

    private void move(double normalized)
    {
        // Each thumb is clamped by the other, keeping min at or below max.
        if (mDraggingMin)
        {
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        }
        else
        {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }

    private void notifyListener()
    {
        if (mListener != null)
        {
            mListener.onRangeSeekBarValuesChanged(this, denormalize(mNormalizedMin), denormalize(mNormalizedMax));
        }
    }

    public interface OnRangeSeekBarChangeListener<T>
    {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
