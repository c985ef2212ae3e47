/*
 * Drives the Settings page of MainActivity against the backend. Each test signs up or logs in a
 * member, opens the page through the drawer with openSettings, acts on its widgets with click and
 * type, and then checks both the views and what BelvatorService reports from the server. mActivity
 * and mSettings hold the activity and page root from the latest openSettings call, so every helper
 * needs that call first. A page reopened through the drawer must be stored into mSettings again.
 * Tests that leave the app check the started LoginActivity through loginScreen.
 */
package com.belvator.mobile.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.UnblockTask;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragment;
import com.belvator.mobile.ui.LoginActivity;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.help.HelpDialog;
import com.belvator.mobile.ui.profile.ProfileActivity;
import com.belvator.mobile.ui.profile.ProfileFragment;
import com.belvator.server.PaidMembers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SettingsFragmentTest extends BackendTestCase {

    /**
     * Set by openSettings; loginScreen reads the activity started from it.
     */
    private MainActivity mActivity;
    /**
     * Root view of the Settings page that every helper searches by id; it goes stale once the page
     * is reopened, so callers reload it from page(...).
     */
    private View mSettings;

    /** Logs in and shows the Settings page through the drawer. */
    private void openSettings(String email) {
        logIn(email);
        mActivity = openMain();
        pick(mActivity, Constants.SETTING_MENU_ITEM_ID);
        // page(..., 0) fetches the fragment shown for the settings menu item, and its view becomes
        // the root the helpers use.
        mSettings = page(mActivity, Constants.SETTING_MENU_ITEM_ID, 0).getView();
    }

    private void click(int id) {
        mSettings.findViewById(id).performClick();
        // runTasks after each click lets the background work a click starts, such as saving a
        // setting or a password, finish before the test reads the result.
        runTasks();
    }

    private String text(int id) {
        return ((TextView) mSettings.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) mSettings.findViewById(id)).setText(text);
    }

    /** The login screen the app returned to (a new task), as the app starts it. */
    private LoginActivity loginScreen() {
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so this check
        // can run only once for each start.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK must be set, so the login screen replaces the whole back stack rather than
        // sitting on top of MainActivity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mActivity.isFinishing());
        // The login activity is built from the very intent the app sent, so the test sees what
        // that screen shows for those extras.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void unitsNewsletterAndPushAreSavedAsChangedAndShownOnTheNextVisit() {
        // A new member starts with imperial units, push on and newsletter off. Each click is
        // expected to be saved at once, with no save button, and to read back the same after
        // leaving and reopening the page.
        openSettings(signUp("Units"));
        // the first visit shows the settings help
        assertTrue(mActivity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG) instanceof HelpDialog);
        RadioGroup units = (RadioGroup) mSettings.findViewById(R.id.units);
        assertEquals(R.id.imperial, units.getCheckedRadioButtonId());
        assertTrue(((CheckBox) mSettings.findViewById(R.id.push)).isChecked());
        assertFalse(((CheckBox) mSettings.findViewById(R.id.newsletter)).isChecked());

        click(R.id.metric);
        click(R.id.push);
        click(R.id.newsletter);
        MyProfile myProfile = BelvatorService.INSTANCE.getMyProfile();
        assertEquals(Type.Units.METRIC, myProfile.getUnit());
        // Once units are metric, the height from the server is expected to come back in
        // centimetres.
        assertTrue(myProfile.getHeight(), myProfile.getHeight().endsWith(" cm"));
        assertEquals(Type.Polar.NO, myProfile.getMobilePush());
        assertEquals(Type.Polar.YES, myProfile.getNewsletter());

        // Switching to Search and back, then fetching the page view anew, makes the checks below
        // read what a fresh visit shows rather than widget state left by the clicks.
        pick(mActivity, Constants.SEARCH_MENU_ITEM_ID);
        pick(mActivity, Constants.SETTING_MENU_ITEM_ID);
        mSettings = page(mActivity, Constants.SETTING_MENU_ITEM_ID, 0).getView();
        assertEquals(R.id.metric, ((RadioGroup) mSettings.findViewById(R.id.units)).getCheckedRadioButtonId());
        assertFalse(((CheckBox) mSettings.findViewById(R.id.push)).isChecked());
        assertTrue(((CheckBox) mSettings.findViewById(R.id.newsletter)).isChecked());
    }

    @Test
    public void aChangedPasswordIsTheOneToLogInWith() {
        String email = signUp("Password");
        openSettings(email);
        // refused before the server: a wrong current password, a new one too short
        type(R.id.old_password, "wrong123");
        type(R.id.new_password, "newpass1");
        click(R.id.save_password);
        assertNotNull(((EditText) mSettings.findViewById(R.id.old_password)).getError());
        type(R.id.old_password, PASSWORD);
        type(R.id.new_password, "abc");
        click(R.id.save_password);
        assertNotNull(((EditText) mSettings.findViewById(R.id.new_password)).getError());
        // The original password still logs in, so neither refused attempt changed it on the
        // server.
        assertTrue(BelvatorService.INSTANCE.login(email, PASSWORD).isValid());

        type(R.id.new_password, "newpass1");
        click(R.id.save_password);
        assertEquals(mActivity.getString(R.string.settings_password_saved), ShadowToast.getTextOfLatestToast());
        // After a successful change the current-password field is emptied.
        assertEquals("", text(R.id.old_password));
        assertFalse(BelvatorService.INSTANCE.login(email, PASSWORD).isValid());
        assertTrue(BelvatorService.INSTANCE.login(email, "newpass1").isValid());
        // the login kept is the new one, so the app logs straight in next time
        assertEquals("newpass1", new BelvatorPreference(mActivity).getPassword());
    }

    @Test
    public void cancellingAutoRenewKeepsTheSubscriptionToItsEnd() {
        String email = signUp("Renewer");
        // setPaid gives this account an active paid subscription before the page loads, so the
        // status text reads as a renewing one.
        PaidMembers.setPaid(email);
        openSettings(email);
        assertTrue(text(R.id.subscription_status), text(R.id.subscription_status).startsWith("Your subscription renews on"));

        click(R.id.cancel_auto_renew);
        assertTrue(text(R.id.subscription_status), text(R.id.subscription_status).startsWith("Your subscription ends on"));
        assertEquals(View.GONE, mSettings.findViewById(R.id.cancel_auto_renew).getVisibility());
        // loadMyAccountInfo fetches the account info again, so the checks below read the state
        // after the cancel.
        BelvatorService.INSTANCE.loadMyAccountInfo();
        assertFalse(BelvatorService.INSTANCE.getMyAccountInfo().isAutoRenew());
        assertTrue(BelvatorService.INSTANCE.getMyAccountInfo().isActiveSubscription());
    }

    @Test
    public void aTrialMemberHasNoAutoRenewToCancel() {
        // A freshly signed-up member is on a free trial, so the status names its end and no
        // renewal can be cancelled.
        openSettings(signUp("Trial"));
        assertTrue(text(R.id.subscription_status), text(R.id.subscription_status).startsWith("Your free trial ends on"));
        assertEquals(View.GONE, mSettings.findViewById(R.id.cancel_auto_renew).getVisibility());
    }

    /**
     * Builds the Item that block takes for the member with this email. It logs in as that member
     * only to read the user id from the profile. The profile is cleared before, so a previous
     * login's profile is not read, and after, so this one is not left for the next login.
     */
    private static Item member(String email) {
        logIn(email);
        BelvatorService.INSTANCE.clearMyProfile();
        // The email is passed as the item's nickname, and the test later logs in with
        // first.getNickname(), relying on that.
        Item item = new Item(BelvatorService.INSTANCE.getMyProfile().getUserId(), email, Type.CommunityType.DATING, null, null);
        BelvatorService.INSTANCE.clearMyProfile();
        return item;
    }

    @Test
    public void membersBlockedElsewhereShowInTheBlockedListUntilUnblocked() {
        String me = signUp("Blocker");
        Item first = member(signUp("First", "F", "M"));
        Item second = member(signUp("Second", "F", "M"));
        logIn(me);
        // Only the first member is blocked before the page opens, so the list starts with one row.
        BelvatorService.INSTANCE.block(first);
        openSettings(me);
        click(R.id.blocked_members);
        // The intent is kept so that BlockedActivity can be built again from it later, as a second
        // visit.
        Intent blockedIntent = shadowOf(mActivity).getNextStartedActivity();
        BlockedActivity blocked = Robolectric.buildActivity(BlockedActivity.class, blockedIntent).setup().get();
        runTasks();
        assertEquals(1, ((AbsListView) blocked.findViewById(R.id.absListView)).getAdapter().getCount());

        // blocked after the list was seen: the next visit shows both
        BelvatorService.INSTANCE.block(second);
        blocked = Robolectric.buildActivity(BlockedActivity.class, blockedIntent).setup().get();
        runTasks();
        AbsListView list = (AbsListView) blocked.findViewById(R.id.absListView);
        assertEquals(2, list.getAdapter().getCount());

        // a row opens the member's profile with the unblock menu; unblocked there (ProfileActivity's
        // unblock: UnblockTask, result 3 with the items), the member leaves the list
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(blocked).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constants.PROFILL_VIEW_REQUEST, started.requestCode);
        // BLOCKED under RUNNER_TYPE_KEY is the extra the profile screen must receive for a blocked
        // member.
        assertEquals(Type.RunnerType.BLOCKED, started.intent.getSerializableExtra(ListGridFragment.RUNNER_TYPE_KEY));
        // the blocker sees the member blocked there
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
        runTasks();
        // android:switcher:<pager id>:0 is the tag FragmentPagerAdapter gives page 0, which is how
        // the first profile page is found.
        assertEquals("Second", ((ProfileFragment) profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"))
                .getProfile().getNickname());
        ArrayList<ProfileItem> items = new ArrayList<ProfileItem>();
        items.add((ProfileItem) list.getAdapter().getItem(0));
        // The unblock runs through UnblockTask directly. receiveResult then hands BlockedActivity
        // a DELETE result carrying the same items, and that result is what should drop the row
        // from its adapter.
        new UnblockTask(items.get(0)).executeParallel();
        runTasks();
        shadowOf(blocked).receiveResult(started.intent, Constants.ResultCode.DELETE, new Intent().putParcelableArrayListExtra(Constants.ITEMS, items));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((ProfileItem) list.getAdapter().getItem(0)).getUserId() != items.get(0).getUserId());
        // The server's blocklist search must also hold one member, not only the adapter.
        assertEquals(1, BelvatorService.INSTANCE.initPredefinedSearch("blocklist").getList().size());
        // the member still blocked does not see the blocker
        int myId = member(me).getUserId();
        logIn(first.getNickname());
        assertNull(BelvatorService.INSTANCE.getProfile(myId, Type.CommunityType.DATING));
    }

    @Test
    public void aDeletedAccountCanNoLongerLogIn() {
        String email = signUp("Leaver");
        openSettings(email);
        ((Spinner) mSettings.findViewById(R.id.delete_reason)).setSelection(2);
        click(R.id.delete_account);

        LoginActivity login = loginScreen();
        // Unlike after logging out, the login screen shows no email once the account is deleted.
        assertEquals("", ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertFalse(BelvatorService.INSTANCE.login(email, PASSWORD).isValid());
    }

    @Test
    public void loggingOutReturnsToTheLoginScreenWithTheEmailOnly() {
        String email = signUp("Leaving");
        openSettings(email);
        click(R.id.log_out);

        LoginActivity login = loginScreen();
        // runTasks lets the login screen finish its start-up work, so the null next activity below
        // shows it did not log straight back in.
        runTasks();
        assertEquals(email, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(BelvatorService.INSTANCE.getSession());
    }
}
