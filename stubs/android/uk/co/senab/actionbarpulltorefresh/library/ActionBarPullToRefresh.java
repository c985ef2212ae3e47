// Stands in for ActionBarPullToRefresh of ActionBar-PullToRefresh (uk.co.senab); the registry
// serves only 0.5, whose API differs. Sets up a PullToRefreshLayout: its options, the children that
// can be pulled and the listener told when a refresh starts.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /** The refresh shows in the layout itself, so the activity is not needed. */
    public static Setup from(Activity activity) {
        return new Setup();
    }

    public static class Setup {

        private Options mOptions = new Options();
        private int[] mPullableIds = new int[0];
        private OnRefreshListener mListener;

        public Setup options(Options options) {
            mOptions = options;
            return this;
        }

        /** Ids of views inside the layout that start a refresh when pulled down from their top. */
        public Setup theseChildrenArePullable(int... viewIds) {
            mPullableIds = viewIds;
            return this;
        }

        public Setup listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mOptions, mPullableIds, mListener);
        }
    }
}
