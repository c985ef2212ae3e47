/*
 * Handles each push delivered through Google Cloud Messaging, and only for the plain message type.
 * It copies the payload's string extras into a NotificationMessage and posts a notification unless
 * there is no sender, the user count is not positive, or the sender's conversation is the one the
 * shared BelvatorService reports as open. Every accepted message then triggers three broadcasts:
 * reload the inbox, refresh the open conversation, and push the current counts. The wake lock is
 * released on every path.
 */
package com.belvator.mobile.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belvator.mobile.R;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.messages.ConversationActivity;

import java.util.ArrayList;

public class GcmIntentService extends IntentService {

    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 7007;
    public static final String TAG = "GCM";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Handling intent");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Computed before the extras check; it is only used when the extras are non-empty.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
            // Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                    && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)
                    && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Each extra is cast to String, so the payload must carry these keys as strings or
                // as absent values. A missing key gives null.
                String sender = (String) extras.get("sender");
                String messageCount = (String) extras.get("messageCount");
                String userCount = (String) extras.get("userCount");
                String preview = (String) extras.get("preview");
                String senderId = (String) extras.get("senderId");
                String picture = (String) extras.get("picture");
                String community = (String) extras.get("community");

                NotificationMessage nm = new NotificationMessage();
                nm.setSender(sender);
                nm.setMessageCount(messageCount);
                nm.setUserCount(userCount);
                nm.setContent(preview);
                nm.setSenderId(senderId);
                nm.setCommunity(community);
                nm.setPicture(picture);

                // don't notify if there is no sender, no users, or if the conversation
                // with the sender is currently open
                if (sender != null && nm.getUserCount() > 0 && !isInConverstaion(senderId)) {
                    sendNotification(nm);
                }

                Log.i(TAG, "Received: " + extras.toString());

                // These broadcasts run even when no notification was posted, so open screens
                // refresh while the user is inside the sender's conversation.
                broadcastToMessagesList(extras);
                broadcastToConversationList(extras);
                broadcastNotificationMessage(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void broadcastToMessagesList(Bundle extras) {

        Intent intent = new Intent();
        intent.setAction("reloadList");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("reloadInbox", true);
        intent.putExtra("showProgressBar", false);
        // Asks the receiver to reload both received and sent inboxes without showing a progress
        // bar.
        intent.putExtra("inboxType", Inbox.Type.BOTH);
        sendBroadcast(intent);
    }

    private void broadcastNotificationMessage(Bundle extras) {

        // Reads the counts held by the shared BelvatorService at this moment and sends them as a
        // "myCount" extra.
        MyCount myCount = BelvatorService.INSTANCE.getMyCount();

        Intent intent = new Intent();
        intent.setAction("updateCount");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("myCount", myCount);
        sendBroadcast(intent);

    }

    private void broadcastToConversationList(Bundle extras) {

        // -1 marks an unusable sender id. A null, empty or non-numeric senderId makes parseInt
        // throw NumberFormatException, which is swallowed, so no broadcast is sent; for example
        // "42" broadcasts userId 42 and "abc" sends nothing.
        int userId = -1;
        String senderId = (String) extras.get("senderId");
        try {
        	userId = Integer.parseInt(senderId); 
        } catch (NumberFormatException nfe) {}
        
        if (userId == -1) {
        	return;
        }

        Intent intent = new Intent();
        intent.setAction("com.belvator.mobile.MessageReceiver.MESSAGE_RECEIVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("userId", userId);
        intent.putExtra("closeProgressBar", true);
        sendBroadcast(intent);
    }
    
    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(NotificationMessage nm) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, ConversationActivity.class);
        
        Log.d(TAG, "nm: " + nm);

        // Only when this holds does the intent carry a one-element item list, position 0 and the
        // launchedFromNotifications flag. The entry is marked NEW, so Item.isSeen() reports false.
        if (nm.getUserCount() > 0) {
            Log.d(TAG, "nm.getUserCount() > 1");

            Type.CommunityType community = Type.CommunityType.getType(nm.getCommunity());
            Item item = new Item(nm.getSenderId(), nm.getSender(), community, nm.getPicture(), Item.NEW);

            ArrayList<Item> items = new ArrayList<Item>();
            items.add(item);
            intent.putExtra("itemArray", items);
            intent.putExtra("itemPosition", 0);
            intent.putExtra("launchedFromNotifications", true);
        }

        // The back stack built from ConversationActivity's declared parent lets Back lead to the
        // parent screen when the app was not in view.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ConversationActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent contentIntent;
        // When the app is visible the activity intent is used directly; FLAG_CANCEL_CURRENT drops
        // any earlier pending intent with request code 1000 before creating a new one. Otherwise
        // the stacked intent reuses that request code and FLAG_UPDATE_CURRENT refreshes its
        // extras.
        if (BelvatorApplication.isActivityVisible()) {
            contentIntent = PendingIntent.getActivity(this, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            contentIntent = stackBuilder.getPendingIntent(1000, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_belvator).setContentTitle(nm.getTitle())
                .setTicker(nm.getTitle()).setContentText(nm.getPreview());

        builder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

	/**
	 * Returns false when no conversation user is set or senderId is null, which allows the
	 * notification. Otherwise it compares strings, so "42" matches user id 42 but "042" does not.
	 */
	private boolean isInConverstaion(String senderId) {
		AbstractItem user = BelvatorService.INSTANCE.getConversationUser();
		if (user == null || senderId == null) {
			return false;
		} else {
			return senderId.equals(String.valueOf(user.getUserId()));
		}
	}

}
