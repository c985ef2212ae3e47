/*
 * Delivers GCM pushes as broadcasts and checks what GcmIntentService makes of them. It posts a
 * notification titled with the sender and the preview, and that notification opens the
 * conversation. While the conversation is open and resumed, a push reloads its list instead of
 * posting anything. The push helper sends the broadcast, finds the GcmIntentService start among
 * the services that were started, and runs onHandleIntent on a built service directly.
 */
package com.belvator.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.ui.messages.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class GcmIntentServiceTest extends BackendTestCase {

    /** A push as GCM delivers it, handled by the service the receiver starts. */
    private void push(int senderId, String preview) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", "Sender").putExtra("senderId", String.valueOf(senderId))
                .putExtra("messageCount", "1").putExtra("userCount", "1").putExtra("preview", preview).putExtra("community", "d"));
        // The receiver runs before the started services are read.
        runTasks();
        Intent started;
        // Other started services are skipped until the GcmIntentService one is found.
        // getNextStartedService consumes each entry, so a later push does not find this one again.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // onHandleIntent runs synchronously on the same intent so the asserts can follow at once.
        // runTasks then finishes the work it queued.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        runTasks();
    }

    @Test
    public void aPushPostsANotificationUnlessItsConversationIsOpen() {
        String me = signUp("Pushed", "F", "M");
        String sender = signUp("Sender");
        int senderId = userId(sender);
        int myId = userId(me);
        logIn(sender);
        // The sender writes the first message so a conversation exists before the push arrives.
        // The recipient then logs back in, because the push is handled for the member who is
        // logged in.
        BelvatorService.INSTANCE.sendMessageAsInitial(myId, Type.CommunityType.DATING, "First");
        logIn(me);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        push(senderId, "First");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The title joins the sender extra and the quoted preview.
        assertEquals("Sender: \"First\"", shadowOf(posted.get(0)).getContentTitle().toString());

        // the notification opens the conversation
        Intent[] intents = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // The conversation is built from the last intent saved in the notification's
        // PendingIntent.
        ActivityController<ConversationActivity> conversation = Robolectric.buildActivity(ConversationActivity.class, intents[intents.length - 1]).setup();
        runTasks();
        ListView list = (ListView) conversation.get().findViewById(R.id.conversation_list);
        assertEquals(1, list.getAdapter().getCount());

        // while it is open, a push reloads it and posts nothing
        notifications.cancelAll();
        logIn(sender);
        BelvatorService.INSTANCE.sendMessageAsInitial(myId, Type.CommunityType.DATING, "Second");
        logIn(me);
        push(senderId, "Second");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The open list now counts both messages, which shows the push reloaded it.
        assertEquals(2, list.getAdapter().getCount());

        // Once paused, the conversation no longer counts as open, so the third push posts a
        // notification again.
        conversation.pause();
        push(senderId, "Third");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
