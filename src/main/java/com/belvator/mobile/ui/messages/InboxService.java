package com.belvator.mobile.ui.messages;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentService: intents are handled one at a time on a worker thread, and the service stops when
 * none remain.
 */
public class InboxService extends IntentService {
	public InboxService() {
		super("InboxService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
