/*
 * Sends a reloadList broadcast that asks both inbox lists to reload without showing a progress
 * bar.
 */
package com.belvator.mobile.ui.messages;

import android.app.IntentService;
import android.content.Intent;

import com.belvator.mobile.service.Inbox;

public class InboxService extends IntentService {
	public InboxService() {
		super("InboxService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The inbox lists shown reload themselves, without their progress bar
		sendBroadcast(new Intent("reloadList").addCategory(Intent.CATEGORY_DEFAULT).putExtra("reloadInbox", true)
				.putExtra("showProgressBar", false).putExtra("inboxType", Inbox.Type.BOTH));
	}
}
