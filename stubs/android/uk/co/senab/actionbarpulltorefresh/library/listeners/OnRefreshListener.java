// Stands in for OnRefreshListener of ActionBar-PullToRefresh (uk.co.senab); the registry serves
// only 0.5, whose API differs. Told when the user has pulled a pullable view down to refresh it.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
