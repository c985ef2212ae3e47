// Stands in for BaseSwipeListViewListener of the swipelistview library (com.fortysevendeg), which
// no registry serves: the callbacks SwipeListView makes, each doing nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A row was swiped open; toRight tells which side its front view went to. */
    public void onOpened(int position, boolean toRight) {
    }

    /** An open row starts to close; right tells the side it was open to. */
    public void onStartClose(int position, boolean right) {
    }

    /** A row was tapped where its front view shows. */
    public void onClickFrontView(int position) {
    }

    /** SwipeListView.dismiss asks the owner to remove these rows, highest position first. */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
