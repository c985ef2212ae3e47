// Stands in for GoogleCloudMessaging of Google Play services' GCM client; push is a host service
// that is not rebuilt here. register gives this install a lasting registration id without any
// network, and getMessageType reads a push intent the way GCM delivers it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The action of the intents that carry pushes to the app. */
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns this install's id for the sender: made on the first call, then kept. */
    public String register(String senderId) {
        SharedPreferences prefs = mContext.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String id = prefs.getString(senderId, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(senderId, id).commit();
        }
        return id;
    }

    /**
     * Returns null for an intent that is not a push, otherwise its message_type extra; a push
     * without one is a plain message.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
