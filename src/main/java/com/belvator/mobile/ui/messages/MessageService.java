/*
 * Broadcasts MESSAGE_RECEIVED for one conversation's user. The user id is kept in a static field,
 * so a request with no id reuses the last id any instance in the process received.
 */
package com.belvator.mobile.ui.messages;

import android.app.IntentService;
import android.content.Intent;

public class MessageService extends IntentService {
	private static final String TAG = "MessageService";
	private static int userId;

	public MessageService() {
		super("MessageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            int paramUserId = intent.getIntExtra("userId", -1);
            // closeProgressBar is added to the broadcast only when true, so receivers find the
            // extra missing rather than false.
            boolean closeProgressBar = intent.getBooleanExtra("closeProgressBar", false);
            // keep the last known user when no user id is passed
            if (paramUserId != -1) {
                userId = paramUserId;
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.belvator.mobile.MessageReceiver.MESSAGE_RECEIVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("userId", userId);
            if (closeProgressBar) {
                broadcastIntent.putExtra("closeProgressBar", closeProgressBar);
            }

            sendBroadcast(broadcastIntent);
        }
    }
}
