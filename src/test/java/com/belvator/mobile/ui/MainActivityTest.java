/*
 * Exercises MainActivity's navigation drawer and the screens behind it against the backend. Each
 * test signs members up and logs one in through base-class helpers, opens the main screen and
 * picks drawer entries by menu id. It then inspects the pages through page, by menu id and pager
 * position. Results from other screens are fed back with receiveResult, and broadcasts are
 * delivered by idling the main looper. Cross-member setups log in as one member to act on another,
 * then log back in as the first before opening the main screen.
 */
package com.belvator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyCount;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.billing.SelectOfferActivity;
import com.belvator.mobile.ui.carousel.CarouselFragment;
import com.belvator.mobile.ui.help.WelcomeDialog;
import com.belvator.mobile.ui.messages.MessagesConversation;
import com.belvator.mobile.ui.messages.MessagesFragment;
import com.belvator.mobile.ui.profile.MyProfileFragment;
import com.belvator.mobile.ui.settings.SettingsFragment;
import com.belvator.server.BelvatorServer;
import com.belvator.server.PaidMembers;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class MainActivityTest extends BackendTestCase {

    /**
     * Asks the drawer adapter for a fresh row view at the menu id, with no recycled view, so the
     * count shown reflects the adapter's current data rather than a row already on screen. Menu
     * ids double as adapter positions.
     */
    private TextView count(MainActivity activity, int menuId) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        return (TextView) drawer.getAdapter().getView(menuId, null, drawer).findViewById(R.id.drawer_count);
    }

    @Test
    public void drawerShowsEachEntryWithItsPagesAndTabs() {
        logIn(signUp("Drawer"));
        MainActivity activity = openMain();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Ten entries, and the screen opens on Search.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("Search", activity.getSupportActionBar().getTitle());

        // Indexed by menu id: the page class expected at every position of that entry, and how
        // many pages it has. For example, entry 4 has three pages, all ListGridFragment.
        Class<?>[] pages = {MyProfileFragment.class, ListGridFragment.class, MessagesConversation.class, CarouselFragment.class,
                ListGridFragment.class, ListGridFragment.class, ListGridFragment.class, TempTabFragment.class, SettingsFragment.class,
                TempTabFragment.class};
        int[] counts = {1, 1, 1, 1, 3, 2, 1, 1, 1, 1};
        TabWidget tabs = (TabWidget) activity.findViewById(R.id.tabs);
        for (int menuId = 0; menuId < 10; menuId++) {
            pick(activity, menuId);
            assertEquals(drawer.getAdapter().getItem(menuId), activity.getSupportActionBar().getTitle());
            assertEquals(counts[menuId], activity.getViewPager().getAdapter().getCount());
            // Tabs show only when an entry has more than one page. With one page the tab widget is
            // gone and holds no tabs, which is why the loop below clicks tabs only when the count
            // exceeds 1.
            assertEquals(counts[menuId] > 1 ? View.VISIBLE : View.GONE, tabs.getVisibility());
            assertEquals(counts[menuId] > 1 ? counts[menuId] : 0, tabs.getTabCount());
            // each tab brings its own page
            for (int position = counts[menuId] - 1; position >= 0; position--) {
                if (counts[menuId] > 1) {
                    tabs.getChildTabViewAt(position).performClick();
                    runTasks();
                }
                assertEquals(position, activity.getViewPager().getCurrentItem());
                Fragment page = page(activity, menuId, position);
                assertTrue(menuId + ":" + position + " " + page, pages[menuId].isInstance(page) && page.isResumed());
            }
            // Subscribe opens the offers for a purchase as well
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (menuId == Constants.SUBSCRIBE_MENU_ITEM_ID) {
                assertEquals(SelectOfferActivity.class.getName(), started.intent.getComponent().getClassName());
                assertEquals(Constants.RequestCode.PURCHASE_REQUEST, started.requestCode);
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void aPurchaseReloadsTheAccountInfo() {
        String email = signUp("Buyer");
        logIn(email);
        MainActivity activity = openMain();
        pick(activity, Constants.SUBSCRIBE_MENU_ITEM_ID);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(!BelvatorService.INSTANCE.getMyAccountInfo().isActiveSubscription());

        // The account is made paid on the server before the result arrives. A result code of 200,
        // the code the offers screen returns after a purchase, must then make the main screen
        // reload the account, subscription and member level.
        PaidMembers.setPaid(email);
        shadowOf(activity).receiveResult(started.intent, 200, null);
        runTasks();
        assertTrue(BelvatorService.INSTANCE.getMyAccountInfo().isActiveSubscription());
        assertEquals(Type.MemberLevel.PAID, BelvatorService.INSTANCE.getMyProfile().getMemberLevel());
    }

    @Test
    public void countsShowInTheDrawerAndOpeningConnectionsResetsItsCount() {
        String me = signUp("Counted");
        String fan = signUp("Fan", "F", "M");
        int myId = userId(me);
        logIn(fan);
        // The second member likes the first, which gives the first a connection count of 1 on the
        // next login.
        BelvatorService.INSTANCE.addLike(myId);
        logIn(me);

        MainActivity activity = openMain();
        assertEquals("1", count(activity, Constants.CONNECTION_MENU_ITEM_ID).getText().toString());
        assertEquals(View.GONE, count(activity, Constants.MESSAGE_MENU_ITEM_ID).getVisibility());

        // the broadcast a read conversation or a push sends
        MyCount myCount = new Gson().fromJson("{\"messageCount\":2,\"likeCount\":1,\"viewCount\":5}", MyCount.class);
        activity.sendBroadcast(new Intent(Constants.Action.UPDATE_COUNT).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(Constants.Extra.MY_COUNT, myCount));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", count(activity, Constants.MESSAGE_MENU_ITEM_ID).getText().toString());
        assertEquals("5", count(activity, Constants.VIEW_MENU_ITEM_ID).getText().toString());

        // Opening Connections hides its own count and zeroes the like count held by the service.
        pick(activity, Constants.CONNECTION_MENU_ITEM_ID);
        assertEquals(View.GONE, count(activity, Constants.CONNECTION_MENU_ITEM_ID).getVisibility());
        assertEquals(0, BelvatorService.INSTANCE.getMyCount().getLikeCount());
    }

    @Test
    public void theFirstVisitToSearchShowsTheWelcomeOnce() {
        logIn(signUp("Welcome"));
        // The just-finished-signup extra makes the Search screen show the welcome dialog under the
        // help tag.
        MainActivity activity = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.Extra.JUST_FINISHED_SIGNUP, true));
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG);
        assertTrue(String.valueOf(help), help instanceof WelcomeDialog);

        // Leaving Search and coming back does not show it again, and neither does a new main
        // screen opened without the extra.
        pick(activity, Constants.MESSAGE_MENU_ITEM_ID);
        pick(activity, Constants.SEARCH_MENU_ITEM_ID);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG));
        assertNull(openMain().getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG));
    }

    @Test
    public void feedbackFromHelpReachesTheServer() {
        String email = signUp("Feedback");
        logIn(email);
        MainActivity activity = openMain();
        pick(activity, Constants.HELP_MENU_ITEM_ID);
        View help = page(activity, Constants.HELP_MENU_ITEM_ID, 0).getView();
        EditText message = (EditText) help.findViewById(R.id.feedback_message);
        // The server's feedback record is captured first, so an unchanged value proves the empty
        // message was never sent.
        String before = BelvatorServer.feedback();

        // an empty message is not sent
        help.findViewById(R.id.feedback_send).performClick();
        runTasks();
        assertNotNull(message.getError());
        assertEquals(before, BelvatorServer.feedback());

        // nanoTime keeps the text unique, so the contains check cannot match feedback from an
        // earlier run. Spinner position 1 is the reason that appears as Technical problem in the
        // record.
        String text = "The carousel is great " + System.nanoTime();
        ((Spinner) help.findViewById(R.id.feedback_reason)).setSelection(1);
        message.setText(text);
        help.findViewById(R.id.feedback_send).performClick();
        runTasks();
        assertTrue(BelvatorServer.feedback(), BelvatorServer.feedback().contains(
                "username=Feedback|email1=" + email + "|reason=Technical problem|messageText=" + text + "|"));
        // A sent message clears the field.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void aMemberBlockedFromAProfileLeavesTheListItWasOpenedFrom() {
        String me = signUp("Blocker");
        String fan = signUp("Liker", "F", "M");
        int myId = userId(me);
        logIn(fan);
        BelvatorService.INSTANCE.addLike(myId);
        logIn(me);
        MainActivity activity = openMain();
        pick(activity, Constants.CONNECTION_MENU_ITEM_ID);
        ListGridFragment likes = (ListGridFragment) page(activity, Constants.CONNECTION_MENU_ITEM_ID, 0);
        AbsListView list = (AbsListView) likes.getView().findViewById(R.id.absListView);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the only row starts the profile for a result. Answering with DELETE and that
        // row's item in the list must remove it from the likes list it was opened from.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<ProfileItem> blocked = new ArrayList<ProfileItem>();
        blocked.add((ProfileItem) list.getAdapter().getItem(0));
        shadowOf(activity).receiveResult(profile.intent, Constants.ResultCode.DELETE, new Intent().putParcelableArrayListExtra(Constants.ITEMS, blocked));
        runTasks();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aConversationDeletedInItsScreenLeavesTheInbox() {
        String me = signUp("Reader");
        String writer = signUp("Writer", "F", "M");
        int myId = userId(me);
        int writerId = userId(writer);
        // One message is sent to the first member before logging in as that member, so the
        // received inbox holds exactly one conversation.
        BelvatorService.INSTANCE.sendMessageAsInitial(myId, Type.CommunityType.DATING, "Hello");
        logIn(me);
        MainActivity activity = openMain();
        pick(activity, Constants.MESSAGE_MENU_ITEM_ID);
        // The inbox is a child fragment of the messages page, found by its tag.
        MessagesFragment inbox = (MessagesFragment) page(activity, Constants.MESSAGE_MENU_ITEM_ID, 0)
                .getChildFragmentManager().findFragmentByTag(MessagesConversation.TAG_INBOX_RECEIVED);
        assertEquals(1, inbox.getInboxList().size());

        inbox.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult conversation = shadowOf(activity).getNextStartedActivityForResult();
        // Answering DELETE_ITEM with the writer's id removes the conversation. The inbox is
        // checked right after, with no runTasks, so the removal must happen as the result is
        // received.
        assertEquals(Constants.RequestCode.CONVERSATION, conversation.requestCode);
        ArrayList<Integer> deleted = new ArrayList<Integer>();
        deleted.add(writerId);
        shadowOf(activity).receiveResult(conversation.intent, Constants.ResultCode.DELETE_ITEM, new Intent().putIntegerArrayListExtra(Constants.ITEMS, deleted));
        assertEquals(0, inbox.getInboxList().size());
    }

    @Test
    public void aListSwitchedToAGridStaysOneAfterRecreation() {
        logIn(signUp("Grid"));
        // The controller is kept so recreate can rebuild the same activity with its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runTasks();
        pick(controller.get(), Constants.HOTLIST_MENU_ITEM_ID);
        // The menu action switches the Hotlist page from a list to a grid.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_grid_or_list));
        runTasks();
        assertTrue(page(controller.get(), Constants.HOTLIST_MENU_ITEM_ID, 0).getView().findViewById(R.id.absListView) instanceof GridView);

        // After recreation, the title and the grid both come back. Search is still a list, so the
        // choice belongs to the one list that was switched.
        controller.recreate();
        runTasks();
        assertEquals("Hotlist", controller.get().getSupportActionBar().getTitle());
        assertTrue(page(controller.get(), Constants.HOTLIST_MENU_ITEM_ID, 0).getView().findViewById(R.id.absListView) instanceof GridView);
        // the other lists stay lists
        pick(controller.get(), Constants.SEARCH_MENU_ITEM_ID);
        assertTrue(!(page(controller.get(), Constants.SEARCH_MENU_ITEM_ID, 0).getView().findViewById(R.id.absListView) instanceof GridView));
    }
}
