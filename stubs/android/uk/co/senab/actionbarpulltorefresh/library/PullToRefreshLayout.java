// Stands in for PullToRefreshLayout of ActionBar-PullToRefresh (uk.co.senab); the registry serves
// only 0.5, whose API differs. A FrameLayout around the content: pulling a pullable child down from
// its top by the set share of the layout's height starts a refresh, shown by a progress bar along
// the top until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private Options mOptions;
    private int[] mPullableIds = new int[0];
    private OnRefreshListener mListener;
    private ProgressBar mProgress;
    private View mPulled;
    private float mDownX, mDownY;
    private boolean mPulling, mRefreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Options options, int[] pullableIds, OnRefreshListener listener) {
        mOptions = options;
        mPullableIds = pullableIds;
        mListener = listener;
        mProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        // The progress bar is a child of this layout and lies over the top of its content, whereas
        // the library shows its refresh progress in a header over the activity's action bar.
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        if (mProgress != null) {
            mProgress.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mPulled != null);
    }

    /** Follows a downward pull on a pullable child at its top; returns true while it owns the gesture. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
            mPulled = mListener == null || mRefreshing ? null : pullableAt(ev.getRawX(), ev.getRawY());
            return false;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            if (!mPulling && mPulled != null && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                mPulling = !mPulled.canScrollVertically(-1);
                if (!mPulling) {
                    mPulled = null;
                }
            }
            if (mPulling && mPulled != null && dy >= mOptions.scrollDistance * getHeight()) {
                View pulled = mPulled;
                mPulled = null;
                mRefreshing = true;
                mProgress.setVisibility(VISIBLE);
                mListener.onRefreshStarted(pulled);
            }
            return mPulling;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean pulling = mPulling;
            mPulling = false;
            mPulled = null;
            return pulling;
        }
        return false;
    }

    private View pullableAt(float x, float y) {
        int[] at = new int[2];
        for (int id : mPullableIds) {
            View view = findViewById(id);
            if (view != null && view.isShown()) {
                view.getLocationOnScreen(at);
                if (x >= at[0] && y >= at[1] && x < at[0] + view.getWidth() && y < at[1] + view.getHeight()) {
                    return view;
                }
            }
        }
        return null;
    }
}
