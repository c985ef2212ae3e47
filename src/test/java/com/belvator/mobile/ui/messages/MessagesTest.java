/*
 * Robolectric tests of messaging between members. Members are made with signUp and messages placed
 * through BelvatorService, then the inbox lists of MainActivity, ConversationActivity and
 * ConversationAndProfileActivity are driven and the server is read back through the service. The
 * login is shared state: message() leaves the recipient logged in, and each screen acts for
 * whoever is logged in when it opens. Background refresh is tested by firing the scheduled alarm's
 * PendingIntent and then running the started services by hand in runServices.
 */
package com.belvator.mobile.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.billing.SelectOfferActivity;
import com.belvator.mobile.ui.profile.ProfileFragment;
import com.belvator.server.BelvatorServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class MessagesTest extends BackendTestCase {

    /** Sends a message from one member to another through the service, then logs in as the recipient. */
    private static void message(String from, int toId, String to, String text) {
        // The service sends as whoever is logged in, so the sender logs in first; the recipient is
        // logged in last for the caller's checks.
        logIn(from);
        BelvatorService.INSTANCE.sendMessageAsInitial(toId, Type.CommunityType.DATING, text);
        logIn(to);
    }

    /** Signs up a member and a writer who sends her one message; she is left logged in. Returns the writer's id. */
    private static int messagedByNewWriter(String nickname, String writerNickname, String text) {
        String me = signUp(nickname, "F", "M");
        String writer = signUp(writerNickname);
        int writerId = userId(writer);
        message(writer, userId(me), me, text);
        return writerId;
    }

    private static Item item(int userId, String nickname) {
        return new Item(userId, nickname, Type.CommunityType.DATING, null, Item.NEW);
    }

    private static MessagesFragment inbox(MainActivity activity, String tag) {
        // The inbox lists are child fragments of the message page's first fragment, found by tag
        // such as received or sent.
        return (MessagesFragment) page(activity, Constants.MESSAGE_MENU_ITEM_ID, 0).getChildFragmentManager().findFragmentByTag(tag);
    }

    private static TextView count(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // MESSAGE_MENU_ITEM_ID also serves as the drawer position; a fresh view of that row is
        // built and its drawer_count read.
        return (TextView) drawer.getAdapter().getView(Constants.MESSAGE_MENU_ITEM_ID, null, drawer).findViewById(R.id.drawer_count);
    }

    private static ListView conversation(Activity activity) {
        return (ListView) activity.findViewById(R.id.conversation_list);
    }

    /** The conversation screen opened on one partner, as a tap on an inbox row opens it. */
    private static Intent conversationWith(int userId, String nickname) {
        // "itemArray" holds the partners the screen can page through and "itemPosition" the one to
        // open; here a single partner at index 0.
        return new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("itemArray", new ArrayList<Item>(Collections.singletonList(item(userId, nickname)))).putExtra("itemPosition", 0);
    }

    private ActivityController<ConversationActivity> open(Intent intent) {
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        // runTasks lets the conversation load before the caller checks rows; the controller is
        // returned for recreate and pause.
        runTasks();
        return controller;
    }

    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.message_edit_text_field)).setText(text);
        activity.findViewById(R.id.send).performClick();
        // runTasks lets the send reach the server before the caller checks.
        runTasks();
    }

    /** Runs the message and inbox services started, as the system would, then what they lead to. */
    private void runServices() {
        Intent started;
        // Tasks run first because they may be what starts the services.
        runTasks();
        // The shadow application only records started services; each is popped here and its
        // onHandleIntent called on the test thread until none is left. Services of any other class
        // are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(MessageService.class.getName())) {
                Robolectric.buildService(MessageService.class, started).create().get().onHandleIntent(started);
            } else if (started.getComponent().getClassName().equals(InboxService.class.getName())) {
                Robolectric.buildService(InboxService.class, started).create().get().onHandleIntent(started);
            }
        }
        // Runs what the services queued, such as list reloads on the screen.
        runTasks();
    }

    @Test
    public void aMessageSentFromAProfileReachesThePartnersInboxAndTheSentBox() {
        String annie = signUp("Annie", "F", "M");
        String bob = signUp("Bob");
        int annieId = userId(annie);
        logIn(bob);
        ConversationAndProfileActivity screen = Robolectric.buildActivity(ConversationAndProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationAndProfileActivity.class).putExtra("keyProfile", item(annieId, "Annie")))
                .setup().get();
        runTasks();
        assertEquals("Annie", screen.getSupportActionBar().getTitle());
        // Page 1 of the pager is the profile, found under the tag the pager's adapter gives its
        // pages.
        Fragment profile = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.conversation_and_profile_pager + ":1");
        assertEquals("Annie", ((ProfileFragment) profile).getProfile().getNickname());
        send(screen, "Hi Annie");
        assertEquals(1, conversation(screen).getAdapter().getCount());
        // Send must be usable again after a message goes out.
        assertTrue(screen.findViewById(R.id.send).isEnabled());

        MainActivity main = openMain();
        pick(main, Constants.MESSAGE_MENU_ITEM_ID);
        // Navigation item 1 is the sent tab, which loads only when selected, hence runTasks.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        runTasks();
        ArrayList<Item> sent = inbox(main, MessagesConversation.TAG_INBOX_SENT).getInboxList();
        assertEquals(1, sent.size());
        assertEquals("Hi Annie", sent.get(0).getSubject());

        logIn(annie);
        main = openMain();
        pick(main, Constants.MESSAGE_MENU_ITEM_ID);
        ArrayList<Item> received = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED).getInboxList();
        assertEquals("Bob", received.get(0).getNickname());
        assertEquals("Hi Annie", received.get(0).getSubject());
    }

    @Test
    public void aFailedInboxFetchStillEndsTheLoadingView() {
        logIn(signUp("Offline"));
        MainActivity main = openMain();
        // The inbox fetch starts while the backend is unreachable.
        offline(() -> pick(main, Constants.MESSAGE_MENU_ITEM_ID));
        // A second of main-looper time lets any delayed work run, after which the loading view
        // must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View loading = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED).getView().findViewById(R.id.loading_status);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void openingAConversationMarksItReadAndLowersTheUnreadCount() {
        String reader = signUp("Reader", "F", "M");
        String writer = signUp("Writer");
        int writerId = userId(writer);
        message(writer, userId(reader), reader, "Are you there?");
        MainActivity main = openMain();
        // The drawer shows one unread message before the inbox is opened.
        assertEquals("1", count(main).getText().toString());
        pick(main, Constants.MESSAGE_MENU_ITEM_ID);
        MessagesFragment received = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED);
        // Clicking row 0 must start ConversationActivity for a result, so the inbox can act on
        // what it returns.
        received.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.RequestCode.CONVERSATION, started.requestCode);

        ConversationActivity activity = open(started.intent).get();
        assertEquals("Writer", activity.getSupportActionBar().getTitle());
        assertEquals(1, conversation(activity).getAdapter().getCount());
        assertEquals(View.GONE, count(main).getVisibility());
        // Opening the conversation marks it read on the server, and the drawer count is hidden at
        // zero.
        assertEquals(0, BelvatorService.INSTANCE.getMyCount().getMessageCount());

        activity.onBackPressed();
        assertEquals(Constants.ResultCode.MARK_ITEM_AS_READ, shadowOf(activity).getResultCode());
        // Back returns MARK_ITEM_AS_READ with the partner's id in ITEMS, so the inbox can update
        // that row without reloading.
        assertEquals(Collections.singletonList(writerId), shadowOf(activity).getResultIntent().getIntegerArrayListExtra(Constants.ITEMS));
        // a message sent there makes the inbox reload instead
        activity = open(started.intent).get();
        send(activity, "Yes");
        // After a send the result becomes RELOAD_SENT instead of MARK_ITEM_AS_READ.
        assertEquals(Constants.ResultCode.RELOAD_SENT, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSwipeDeleteRemovesTheConversationOnTheServer() {
        int writerId = messagedByNewWriter("Swiper", "Gone", "Delete me");
        MainActivity main = openMain();
        pick(main, Constants.MESSAGE_MENU_ITEM_ID);
        MessagesFragment received = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED);
        ListView list = received.getListView();
        // The delete button on row 0 is clicked without any swipe gesture.
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_delete).performClick();
        runTasks();
        assertEquals(0, received.getInboxList().size());
        assertTrue(BelvatorService.INSTANCE.getInbox(null, Inbox.Type.RECEIVED).getList().isEmpty());
        // The row leaves the fragment's list, the server's received inbox and the conversation
        // itself.
        assertTrue(BelvatorService.INSTANCE.getConversation(writerId).isEmpty());
    }

    @Test
    public void aMessageReachesThePartnerAsTyped() {
        String tess = signUp("Tess", "F", "M");
        int tessId = userId(tess);
        logIn(signUp("Tom"));
        ConversationActivity activity = open(conversationWith(tessId, "Tess")).get();
        // &, %, + and # are characters that form and URL encoding treat specially; the text must
        // arrive unchanged.
        send(activity, "Tea & cake at 5? 100% + more #fun");
        logIn(tess);
        assertEquals("Tea & cake at 5? 100% + more #fun", BelvatorService.INSTANCE.getInbox(null, Inbox.Type.RECEIVED).getList().get(0).getSubject());
    }

    @Test
    public void aFreeAccountGetsTheUpgradeDialogInsteadOfSending() {
        String partner = signUp("Partner", "F", "M");
        int partnerId = userId(partner);
        String free = signUp("Free");
        // The member's trial is ended on the server, so this account may not send.
        BelvatorServer.endTrial(free);
        logIn(free);
        ConversationActivity activity = open(conversationWith(partnerId, "Partner")).get();
        send(activity, "Let me write");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please subscribe to send a message", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        // The dialog's positive button leads to SelectOfferActivity, and the conversation on the
        // server stays empty.
        assertEquals(SelectOfferActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BelvatorService.INSTANCE.getConversation(partnerId).isEmpty());
    }

    @Test
    public void aConversationDeletedFromANotificationLeavesOnceForTheInbox() {
        int writerId = messagedByNewWriter("Notified", "Pusher", "Hello there");
        ConversationActivity activity = open(conversationWith(writerId, "Pusher")
                .putExtra("launchedFromNotifications", true)).get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete));
        runTasks();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();

        assertTrue(activity.isFinishing());
        assertEquals(Constants.ResultCode.DELETE_ITEM, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList(writerId), shadowOf(activity).getResultIntent().getIntegerArrayListExtra(Constants.ITEMS));
        // Leaving starts MainActivity once; the null from the next read shows no second start.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(BelvatorService.INSTANCE.getConversation(writerId).isEmpty());
    }

    @Test
    public void aDeleteConfirmedAfterARotationStillLeavesTheConversation() {
        int writerId = messagedByNewWriter("Turning", "Rotor", "Turn around");
        ActivityController<ConversationActivity> controller = open(conversationWith(writerId, "Rotor"));
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete);
        runTasks();
        // The confirmation dialog is open when the activity is recreated, and its button must
        // still delete and finish the new activity.
        controller.recreate();
        runTasks();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();

        assertTrue(controller.get().isFinishing());
        assertEquals(Constants.ResultCode.DELETE_ITEM, shadowOf(controller.get()).getResultCode());
        assertTrue(BelvatorService.INSTANCE.getConversation(writerId).isEmpty());
    }

    @Test
    public void aConversationShownAgainListsEachMessageOnce() {
        int writerId = messagedByNewWriter("Again", "Once", "Just once");
        ConversationActivity activity = open(conversationWith(writerId, "Once")).get();
        // its page is taken down and put back, as a pager does, keeping the fragment
        Fragment pager = activity.getSupportFragmentManager().getFragments().get(0);
        FragmentManager pages = pager.getChildFragmentManager();
        Fragment page = pages.getFragments().get(0);
        // commitNow detaches and reattaches the page at once, dropping and rebuilding its view
        // while the fragment and its state stay.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        runTasks();
        // Loading again on the rebuilt view must not add the message a second time.
        assertEquals(1, conversation(activity).getAdapter().getCount());
    }

    @Test
    public void aRowOfALaterPageOpensItsOwnConversation() {
        String me = signUp("Popular", "F", "M");
        int myId = userId(me);
        // Eight writers, so at four per page the inbox fills two pages.
        for (int i = 0; i < 8; i++) {
            message(signUp("Suitor" + i), myId, me, "Note " + i);
        }
        MainActivity main = openMain();
        // the lists of the main screen set their page size as they show
        BelvatorService.INSTANCE.setResultPerPage(4);
        try {
            pick(main, Constants.MESSAGE_MENU_ITEM_ID);
            MessagesFragment received = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED);
            ListView list = received.getListView();
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            // A touch-scroll followed by a scroll showing rows 0 to 3 of 4 reaches the end of the
            // list, which loads the second page.
            scroll.onScroll(list, 0, 4, 4);
            runTasks();
            ArrayList<Item> rows = received.getInboxList();
            assertEquals(8, rows.size());
            for (int position = 0; position < rows.size(); position++) {
                list.performItemClick(null, position, position);
                Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
                ArrayList<Item> items = intent.getParcelableArrayListExtra("itemArray");
                // For every row, the partner at itemPosition in itemArray must be the one shown in
                // that row, second-page rows included.
                assertEquals(rows.get(position).getUserId(), items.get(intent.getIntExtra("itemPosition", -1)).getUserId());
            }
        } finally {
            // The page size is put back to 16 even if an assertion fails, so later tests start
            // with it.
            BelvatorService.INSTANCE.setResultPerPage(16);
        }
    }

    @Test
    public void theInboxServiceReloadsTheListsShown() throws Exception {
        String me = signUp("Waiting", "F", "M");
        String writer = signUp("Late");
        int writerId = userId(writer);
        int myId = userId(me);
        logIn(me);
        MainActivity main = openMain();
        pick(main, Constants.MESSAGE_MENU_ITEM_ID);
        MessagesFragment received = inbox(main, MessagesConversation.TAG_INBOX_RECEIVED);
        assertEquals(0, received.getInboxList().size());

        message(writer, myId, me, "Finally");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // peek leaves the alarm scheduled, so the same one can be fired again below; send()
        // delivers its intent, which runServices then handles.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        runServices();
        assertEquals(1, received.getInboxList().size());
        // a reload that finds the inbox empty leaves no row of the earlier one
        BelvatorService.INSTANCE.removeMessage(writerId);
        // The inbox is emptied on the server before the second reload, so that reload finds
        // nothing.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        runServices();
        assertEquals(0, received.getInboxList().size());

        pick(main, Constants.SEARCH_MENU_ITEM_ID);
        // Leaving the message page must cancel the alarm, so none is left scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void withPushOffTheOpenConversationIsPolled() throws Exception {
        String me = signUp("Polling", "F", "M");
        String writer = signUp("Chatty");
        int writerId = userId(writer);
        int myId = userId(me);
        message(writer, myId, me, "One");
        // Turns push off with a "mobilePush" value of "N"; clearing the cached profile makes the
        // conversation screen read the new setting.
        BelvatorService.INSTANCE.saveNewsletterAndPush(Collections.singletonList(new BasicNameValuePair("mobilePush", "N")));
        BelvatorService.INSTANCE.clearMyProfile();
        ActivityController<ConversationActivity> controller = open(conversationWith(writerId, "Chatty"));
        runServices();
        assertEquals(1, conversation(controller.get()).getAdapter().getCount());

        message(writer, myId, me, "Two");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so the null after
        // pause shows pausing the screen did not schedule another.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        runServices();
        assertEquals(2, conversation(controller.get()).getAdapter().getCount());

        controller.pause();
        // Pausing the screen must stop the polling, leaving no alarm scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
