// Stands in for SwipeListView of the swipelistview library (com.fortysevendeg), which no registry
// serves: a ListView whose rows slide sideways to uncover the view behind them. Each row's root is a
// ViewGroup (a FrameLayout) whose first child is the back view and whose last child the front view.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListView extends ListView {

    /** Share of the list's width that an open row's front view is moved aside. */
    private static final float OPEN_PART = 0.75f;

    private final int mTouchSlop;
    private BaseSwipeListViewListener mListener;
    /** Open rows by position, true when opened to the right. */
    private final SparseBooleanArray mOpened = new SparseBooleanArray();
    private float mDownX, mDownY, mStartX;
    private int mDownPosition = INVALID_POSITION;
    private ViewGroup mRow;
    private boolean mDecided, mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /** Slides the row's front view back over it, if the row is open. */
    public void closeAnimate(int position) {
        if (mOpened.indexOfKey(position) < 0) {
            return;
        }
        boolean right = mOpened.get(position);
        mOpened.delete(position);
        if (mListener != null) {
            mListener.onStartClose(position, right);
        }
        place(position, true);
    }

    public void closeOpenedItems() {
        while (mOpened.size() > 0) {
            closeAnimate(mOpened.keyAt(0));
        }
    }

    /** Asks the listener to remove the row; the rows below it move up one position. */
    public void dismiss(int position) {
        SparseBooleanArray opened = mOpened.clone();
        mOpened.clear();
        for (int i = 0; i < opened.size(); i++) {
            int p = opened.keyAt(i);
            if (p != position) {
                mOpened.put(p > position ? p - 1 : p, opened.valueAt(i));
            }
        }
        if (mListener != null) {
            mListener.onDismiss(new int[] { position });
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mListener != null) {
            mListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }

    /** Recycled rows take the state of the position they now show. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            if (!mSwiping || position != mDownPosition) {
                place(position, false);
            }
        }
    }

    /** Follows a sideways drag of a row's front view; returns true while it owns the gesture. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mRow = row(mDownPosition);
            mDecided = mSwiping = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (!mDecided && mRow != null && Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
                mDecided = true;
                mSwiping = Math.abs(dx) > Math.abs(dy);
                if (mSwiping) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mStartX = front(mRow).getTranslationX();
                    mRow.getChildAt(0).setVisibility(VISIBLE);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mSwiping) {
                front(mRow).setTranslationX(mStartX + dx);
            }
            return mSwiping;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mSwiping) {
                return false;
            }
            mSwiping = false;
            float x = front(mRow).getTranslationX();
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(x) > getWidth() / 3f) {
                mOpened.put(mDownPosition, x > 0);
                place(mDownPosition, true);
                if (mListener != null) {
                    mListener.onOpened(mDownPosition, x > 0);
                }
            } else if (mOpened.indexOfKey(mDownPosition) >= 0) {
                closeAnimate(mDownPosition);
            } else {
                place(mDownPosition, true);
            }
            return true;
        }
        return false;
    }

    /** The shown row of the position, if it has a back and a front view. */
    private ViewGroup row(int position) {
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? (ViewGroup) row : null;
    }

    private static View front(ViewGroup row) {
        return row.getChildAt(row.getChildCount() - 1);
    }

    /** Moves the row's front view to where its open state puts it; the back shows only then. */
    private void place(int position, boolean animate) {
        final ViewGroup row = row(position);
        if (row == null) {
            return;
        }
        final boolean open = mOpened.indexOfKey(position) >= 0;
        float x = open ? (mOpened.get(position) ? OPEN_PART : -OPEN_PART) * getWidth() : 0;
        View front = front(row);
        front.animate().cancel();
        if (open) {
            row.getChildAt(0).setVisibility(VISIBLE);
        }
        if (!animate) {
            front.setTranslationX(x);
            row.getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
            return;
        }
        front.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                row.getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
            }
        });
    }
}
