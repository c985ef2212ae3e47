package com.belvator.mobile.common;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private RangeSeekBar<Integer> mBar;

    /** The x of an age on the bar: the thumbs (radius 12 at density 1) keep 12 pixels at each end, 10 pixels a year. */
    private static float x(int age) {
        return 12 + (age - 18) * 10;
    }

    private void touch(int action, int age) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x(age), 12, 0);
        mBar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedThumbsReachTheListenerWithoutPassingEachOther() {
        // as the carousel filter sets it up
        mBar = new RangeSeekBar<>(18, 100, RuntimeEnvironment.getApplication());
        mBar.setSelectedMinValue(25);
        mBar.setSelectedMaxValue(60);
        mBar.setNotifyWhileDragging(true);
        List<String> heard = new ArrayList<>();
        mBar.setOnRangeSeekBarChangeListener((bar, min, max) -> heard.add(min + "-" + max));
        mBar.measure(MeasureSpec.makeMeasureSpec(844, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mBar.layout(0, 0, mBar.getMeasuredWidth(), mBar.getMeasuredHeight());

        touch(MotionEvent.ACTION_DOWN, 58); // nearer the max thumb
        touch(MotionEvent.ACTION_MOVE, 70);
        touch(MotionEvent.ACTION_UP, 80);
        touch(MotionEvent.ACTION_DOWN, 30); // nearer the min thumb, dragged past the max
        touch(MotionEvent.ACTION_UP, 95);

        assertEquals(List.of("25-58", "25-70", "25-80", "30-80", "80-80"), heard);
    }
}
