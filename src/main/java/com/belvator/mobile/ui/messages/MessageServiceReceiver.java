/*
 * Relays broadcasts to MessageService and schedules them with a repeating alarm. Each broadcast,
 * whether from the alarm or from ConversationPager's page selection, passes the user id and the
 * closeProgressBar flag on to the service. start sets an inexact repeating alarm on elapsed time
 * and stop cancels it; both ignore a null activity.
 */
package com.belvator.mobile.ui.messages;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class MessageServiceReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageServiceReceiver";
	private static final boolean DEBUG = true;
	/**
	 * Three seconds between alarms, though the system may batch inexact repeating alarms and fire
	 * them later.
	 */
	public static final long ALARM_INTERVAL = 3 * 1000;
	/**
	 * Computed when the class loads, so a later start gives a time already in the past, which
	 * AlarmManager fires right away.
	 */
	public static final long ALARM_START = SystemClock.elapsedRealtime()
			+ 2 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            // Alarm broadcasts carry no extras, so they pass -1, and MessageService then keeps the
            // user it last had.
            int userId = intent.getIntExtra("userId", -1);
            boolean closeProgressBar = intent.getBooleanExtra("closeProgressBar", false);

            Intent startServiceIntent = new Intent(context, MessageService.class);
            startServiceIntent.putExtra("userId", userId);
            startServiceIntent.putExtra("closeProgressBar", closeProgressBar);
            context.startService(startServiceIntent);
        }catch (Exception ex) {
            ex.printStackTrace();
        }


	}

	public static void start(Activity activity, Long millis) {
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, MessageServiceReceiver.class);
		try {
			// FLAG_CANCEL_CURRENT with request code 1 replaces the earlier pending intent, so
			// starting again keeps one alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					millis, ALARM_INTERVAL, pendingIntent);
			if (DEBUG) {
				Log.d(TAG, "[message] started");
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "runtimeexception", e);
		}
	}

	public static void start(Activity activity) {
		if (activity == null) {
			return;
		}

		start(activity, ALARM_START);
	}

	public static void stop(Activity activity) {
		if (activity == null) {
			return;

		}
		if (DEBUG) {
			Log.d(TAG, "[message] shutting down");
		}
		Intent intent = new Intent(activity, MessageServiceReceiver.class);
		// The same component and request code 1 match the pending intent made in start, so cancel
		// stops that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
