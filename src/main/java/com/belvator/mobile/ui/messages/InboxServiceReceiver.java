/*
 * Drives the inbox refresh with a repeating alarm. start schedules a broadcast to this receiver on
 * elapsed time, and each broadcast starts InboxService to ask the inbox lists to reload; stop
 * cancels the alarm.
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

public class InboxServiceReceiver extends BroadcastReceiver {
	private static final String TAG = "InboxServiceReceiver";
	private static final boolean DEBUG = false;
	/**
	 * Ten seconds between alarms, though inexact repeating alarms may be batched and fire later.
	 */
	public static final long ALARM_INTERVAL = 10 * 1000;
	/**
	 * Set once when the class loads, so a start made later passes a trigger time that has already
	 * gone by, and the alarm fires at once.
	 */
	public static final long ALARM_START = SystemClock.elapsedRealtime()
			+ 2 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, InboxService.class));
	}

	public static void start(Activity activity, Long millis) {
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, InboxServiceReceiver.class);
		try {
			// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
			// repeated starts keep a single alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					millis, ALARM_INTERVAL, pendingIntent);
		} catch (RuntimeException e) {
			Log.e(TAG, "runtime exception", e);
		}
	}

	public static void start(Activity activity) {
		start(activity, ALARM_START);
	}

	public static void stop(Activity activity) {

		if (activity == null) {
			return;
		}
		
		// The same component and request code 1 give a matching pending intent, so cancel removes
		// the alarm set by start.
		Intent intent = new Intent(activity, InboxServiceReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
