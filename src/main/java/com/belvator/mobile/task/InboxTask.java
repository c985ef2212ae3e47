/*
 * Loads one page of an inbox, chosen by inbox type and navigation, through the shared service. The
 * page goes to the optional finish listener, after content is shown on a view switcher when one is
 * set.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.SearchResult;

public class InboxTask extends BaseTask<Void, Void, Inbox> {

	private static final String TAG = "InboxTask";
	private Inbox.Type inboxType;
	private SearchResult.Navigation navigation;
	private static final boolean DEBUG = false;
	private ViewSwitcher mViewSwitcher;

	public InboxTask(Inbox.Type inboxType, SearchResult.Navigation navigation) {
		this.inboxType = inboxType;
		this.navigation = navigation;
	}

	@Override
	protected Inbox doInBackground(Void... params) {
		return BelvatorService.INSTANCE.getInbox(navigation, inboxType);
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected void onPostExecute(Inbox result) {
		// Content is switched into view before the listener runs, so the listener acts on the
		// loaded state.
		if (mViewSwitcher != null) {
			mViewSwitcher.showContent();
		}
		// A null inbox (a failed fetch) is passed on too, so the caller's own loading state ends.
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
