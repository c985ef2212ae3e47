/*
 * Opens other members' profiles in ProfileActivity the way list screens do: with an intent
 * carrying a list of items, a position and a runner type. The tests check what the menu, buttons,
 * paging and gallery do on the server and in the result handed back to the list. fan sets up each
 * scenario: a second member likes the current user and gets interests and photos, and then the
 * current user logs back in. Many tests read server state back by loading predefined lists through
 * the service and comparing user ids. Each step is followed by runTasks, so queued work finishes
 * before anything is asserted.
 */
package com.belvator.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Teaser;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.runner.ListTaskRunner;
import com.belvator.mobile.task.runner.PredefinedRunner;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragment;
import com.belvator.mobile.ui.billing.SelectOfferActivity;
import com.belvator.mobile.ui.messages.ConversationAndProfileActivity;
import com.belvator.server.BelvatorServer;
import com.belvator.server.PaidMembers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A member's profile opened from a list, through the app against the backend stand-in. */
public class ProfileActivityTest extends BackendTestCase {
    /**
     * A single shared singleton. Its login changes inside fan, and the paging test changes its
     * page size and puts it back.
     */
    private static final BelvatorService SERVICE = BelvatorService.INSTANCE;

    /**
     * A fresh woman with these interests, public and private pictures who likes me (so she is on
     * my likes-received list); returns her user id, logged in as me again.
     */
    private static int fan(String email, String me, int interests, int pictures, int hidden) throws Exception {
        // My id is read first because addLike below takes the id of the member being liked.
        int myId = userId(me);
        int id = userId(email);
        // The calls up to logIn(me) are made as her: she likes me, and then her own profile gets
        // the interests and pictures.
        SERVICE.addLike(myId);
        MyProfile profile = SERVICE.getMyProfile();
        profile.getProfileExtra().setInterests(interests);
        SERVICE.updateProfile(profile);
        // The same cache file is rewritten on each call and uploaded once per picture. Public ones
        // go through savePictureInfo and hidden ones through savePictureInfoPrivate, both under
        // DATING.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        for (int i = 0; i < pictures; i++) SERVICE.savePictureInfo(SERVICE.upload(file), Type.CommunityType.DATING);
        for (int i = 0; i < hidden; i++) SERVICE.savePictureInfoPrivate(SERVICE.upload(file), Type.CommunityType.DATING);
        logIn(me);
        return id;
    }

    /** The user ids of a predefined list, as the lists load it. */
    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        // initPredefinedSearch asks the service again. The ids therefore show the state after an
        // action, not what a screen still holds.
        for (ProfileItem item : SERVICE.initPredefinedSearch(list).getList()) ids.add(item.getUserId());
        return ids;
    }

    /** Opens the list's member at the position with the intent ListGridFragment sends. */
    private ProfileActivity open(Type.RunnerType type, int position) {
        // The runners are cleared first, so the runner fetched next holds no result left over from
        // an earlier open in the same test.
        RunnerManager.INSTANCE.removeAllRunners();
        ListTaskRunner runner = RunnerManager.INSTANCE.getCurrentTaskRunner(type);
        // Its result is read as the profile list right after run, with no runTasks in between.
        runner.run(false);
        // a copy, as the system's parcel gives the started screen
        return open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("profileList", new ArrayList<>(runner.getResult())).putExtra("currentPofileItem", position)
                .putExtra(ListGridFragment.RUNNER_TYPE_KEY, type));
    }

    private ProfileActivity open(Intent intent) {
        // buildActivity(...).setup() runs create, start and resume with the given intent. runTasks
        // then lets the profile loads finish, so pages are filled when this returns.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    private static ProfileFragment page(ProfileActivity activity, int position) {
        // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
        // id>:<position>, so a page can be found without going through the adapter.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + position);
    }

    private void menu(Activity activity, int itemId) {
        // clickMenuItem returns false when the activity does not handle the item, which fails the
        // test at once. runTasks then completes the work the item started.
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        runTasks();
    }

    private static Menu menu(Activity activity) {
        // Builds the options menu into a RoboMenu without showing it, so the tests can check which
        // items exist and whether they are visible.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static int count(View root, int id) {
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    /** Whether the view or one inside it shows the text. */
    private static boolean shows(View view, String text) {
        // The search is depth-first. A TextView matches only on exactly equal text, a ViewGroup is
        // searched through each of its children, and any other view gives false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static List<Integer> items(ProfileActivity activity) {
        List<Integer> ids = new ArrayList<>();
        // Reads the items list that the activity placed in its result intent for the list that
        // opened it. There must be a result intent, or the call on it fails.
        ArrayList<AbstractItem> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("items");
        for (AbstractItem item : items) ids.add(item.getUserId());
        return ids;
    }

    private AlertDialog dialog(ProfileActivity activity, String tag) {
        // runTasks first lets the click's queued work finish before the dialog fragment is looked
        // up by its tag.
        runTasks();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void openingAMemberShowsTheProfileAndRecordsTheView() throws Exception {
        String me = signUp("Viewer");
        userId(me);
        MyProfile mine = SERVICE.getMyProfile();
        mine.getProfileExtra().setInterests(1);
        SERVICE.updateProfile(mine);
        // Her interests are set to 3 and mine to 1. The page is expected to show two interest
        // tiles, one of them in common.
        int shown = fan(signUp("Shown", "F", "M"), me, 3, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);

        View profile = page(activity, 0).getView();
        assertEquals("Shown", ((TextView) profile.findViewById(R.id.profile_nickname)).getText().toString());
        assertEquals(2, count(profile, R.id.profile_interests_flowlayout));
        assertEquals(1, count(profile, R.id.profile_common_flowlayout));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_find_me_at_section).getVisibility());
        assertTrue(count(profile, R.id.the_basics_section) > 0);
        // After the page opens, the VIEW_YOU list loaded as the current user holds exactly her id.
        assertEquals(List.of(shown), ids(PredefinedRunner.VIEW_YOU_RUNNER));
    }

    @Test
    public void aLikeFromTheMenuMakesAMatchAndASecondTakesItBack() throws Exception {
        String me = signUp("Liked");
        int fan = fan(signUp("Matcher", "F", "M"), me, 3, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        View profile = page(activity, 0).getView();
        // The row count before the like, compared again after the like's reload.
        int basics = count(profile, R.id.the_basics_section);

        // She already likes me, so my like creates a connection and the match dialog is the latest
        // dialog shown.
        menu(activity, R.id.action_like);
        assertEquals(List.of(fan), ids(PredefinedRunner.CONNECTION_RUNNER));
        Dialog match = ShadowDialog.getLatestDialog();
        assertTrue(match.isShowing() && shows(match.getWindow().getDecorView(),
                activity.getString(R.string.its_a_match_title)));
        // the reload after the like redraws the shown profile without doubling its rows and tiles
        assertEquals(basics, count(profile, R.id.the_basics_section));
        assertEquals(2, count(profile, R.id.profile_interests_flowlayout));
        // The list runner's item changes too: getLikeSent on it reads 1.
        assertEquals(1, RunnerManager.INSTANCE.getCurrentTaskRunner(Type.RunnerType.LIKE_RECEIVED).getResult().get(0).getLikeSent());
        // seeing her private photos needs a subscription: "go now" opens the offers for a purchase
        ((com.gc.materialdesign.widgets.Dialog) match).getButtonAccept().performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.private_teaser).getVisibility());
        profile.findViewById(R.id.teaser_action).performClick();
        ShadowActivity.IntentForResult offers = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectOfferActivity.class.getName(), offers.intent.getComponent().getClassName());
        // A request started from a fragment carries extra bits above the low 16, so only those 16
        // bits are compared with PURCHASE_REQUEST.
        assertEquals(Constants.RequestCode.PURCHASE_REQUEST, offers.requestCode & 0xffff);

        // A second like takes it back: the like-sent list is empty and the page's profile is no
        // longer marked as liked.
        menu(activity, R.id.action_like);
        assertEquals(List.of(), ids(PredefinedRunner.LIKE_SENT_RUNNER));
        assertFalse(((Profile) page(activity, 0).getProfile()).isLikeSent());
    }

    @Test
    public void pagingOnLoadsTheListsNextPageAndRecordsEachMemberSeen() throws Exception {
        String me = signUp("Pager");
        List<Integer> fans = new ArrayList<>();
        for (String name : new String[] {"Ann", "Bea", "Cat"}) fans.add(fan(signUp(name, "F", "M"), me, 0, 0, 0));
        // Two results per page for three fans. The adapter count is 3 both before and after paging
        // to index 2, which needs the next page loaded.
        SERVICE.setResultPerPage(2);
        try {
            ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            pager.setCurrentItem(1);
            pager.setCurrentItem(2);
            runTasks();
            assertEquals(3, pager.getAdapter().getCount());
            // Only that the third page shows one of the three names is checked, not which one.
            assertTrue(List.of("Ann", "Bea", "Cat").contains(
                    ((TextView) page(activity, 2).getView().findViewById(R.id.profile_nickname)).getText().toString()));
        } finally {
            // Set back to 16 in finally, even if an assert fails, because SERVICE is shared with
            // the other tests.
            SERVICE.setResultPerPage(16);
        }
        List<Integer> seen = ids(PredefinedRunner.VIEW_YOU_RUNNER);
        // Sorted before comparing with fans, which holds the ids in signup order. Every member
        // paged to must be recorded as seen, not only the first one.
        seen.sort(null);
        assertEquals(fans, seen);
    }

    @Test
    public void theMessageItemOpensAConversationOrReturnsToTheOneOpen() throws Exception {
        int fan = fan(signUp("Writer", "F", "M"), signUp("Reader"), 0, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        menu(activity, R.id.action_message);
        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationAndProfileActivity.class.getName(), conversation.getComponent().getClassName());
        // The conversation receives the profile item under keyProfile, and its user id must be the
        // fan's.
        AbstractItem item = conversation.getParcelableExtra("keyProfile");
        assertEquals(fan, item.getUserId());

        // a conversation's picture opens the profile to return to it (ConversationListAdapter's intent)
        ArrayList<AbstractItem> profiles = new ArrayList<>(List.of(item));
        // With conversationButtonToFinish set, the message item closes this screen instead of
        // starting another conversation, so nothing new is started.
        activity = open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("profileList", profiles)
                .putExtra("currentPofileItem", 0).putExtra("conversationButtonToFinish", true));
        menu(activity, R.id.action_message);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myOwnProfileShowsWithoutTheMenu() {
        logIn(signUp("Myself"));
        ProfileActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra(ProfileActivity.SHOW_MY_PROFILE, true).putExtra(ProfileActivity.HIDE_ALL_MENU_ITEMS, true));
        assertEquals("Myself", ((TextView) page(activity, 0).getView().findViewById(R.id.profile_nickname)).getText().toString());
        Menu menu = menu(activity);
        // Every item of the built menu must be hidden when HIDE_ALL_MENU_ITEMS is set.
        for (int i = 0; i < menu.size(); i++) assertFalse(menu.getItem(i).isVisible());
    }

    @Test
    public void theHotlistToggleReachesTheServerAndTellsTheHotlistScreen() throws Exception {
        String me = signUp("Hotter");
        int fan = fan(signUp("Hot 100%", "F", "M"), me, 0, 0, 0);
        // She is put on the hotlist through the service, using her item from the likes-received
        // list.
        SERVICE.addHotlist(SERVICE.initPredefinedSearch(PredefinedRunner.LIKE_RECEIVED_RUNNER).getList().get(0));
        ProfileActivity activity = open(Type.RunnerType.HOTLIST, 0);

        menu(activity, R.id.action_hotlist);
        assertEquals("Hot 100% was removed from your favourites.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), ids(PredefinedRunner.HOT_LIST_RUNNER));
        // Opened from the hotlist, the toggle sets HOT_LIST as the result for that screen, and the
        // runner's item is no longer marked as hotlisted.
        assertEquals(Constants.ResultCode.HOT_LIST, shadowOf(activity).getResultCode());
        assertFalse(RunnerManager.INSTANCE.getCurrentTaskRunner(Type.RunnerType.HOTLIST).getResult().get(0).isHotListed());

        menu(activity, R.id.action_hotlist);
        assertEquals(List.of(fan), ids(PredefinedRunner.HOT_LIST_RUNNER));
        // opened from another list, nothing is returned
        activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        // Opened from likes-received, the toggle removes her again on the server but leaves the
        // result at RESULT_CANCELED.
        menu(activity, R.id.action_hotlist);
        assertEquals(List.of(), ids(PredefinedRunner.HOT_LIST_RUNNER));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aMemberBlockedFromTheMenuLeavesTheListsAndUnblockingBringsThemBack() throws Exception {
        String me = signUp("Guard");
        int fan = fan(signUp("Pest", "F", "M"), me, 0, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);

        menu(activity, R.id.action_block);
        // Confirms with the block dialog's positive button. The next runTasks lets the block reach
        // the server.
        dialog(activity, "blockDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(List.of(fan), ids(PredefinedRunner.BLOCKED_RUNNER));
        assertEquals(List.of(), ids(PredefinedRunner.LIKE_RECEIVED_RUNNER));
        // DELETE, together with the items list holding her id, tells the list that opened the
        // screen which member to remove.
        assertEquals(Constants.ResultCode.DELETE, shadowOf(activity).getResultCode());
        assertEquals(List.of(fan), items(activity));

        // the blocked list's profile offers only unblocking
        activity = open(Type.RunnerType.BLOCKED, 0);
        // The blocked list's menu has no like item at all, not just a hidden one.
        assertNull(menu(activity).findItem(R.id.action_like));
        menu(activity, R.id.action_unblock);
        assertEquals(List.of(), ids(PredefinedRunner.BLOCKED_RUNNER));
        // Unblocking puts her back on likes-received and returns DELETE with her id, as blocking
        // did.
        assertEquals(List.of(fan), ids(PredefinedRunner.LIKE_RECEIVED_RUNNER));
        assertEquals(Constants.ResultCode.DELETE, shadowOf(activity).getResultCode());
        assertEquals(List.of(fan), items(activity));
    }

    @Test
    public void aReportSendsTheChosenReasonAndBlocksTheMember() throws Exception {
        String me = signUp("Reporter");
        int myId = userId(me);
        int fan = fan(signUp("Rude", "F", "M"), me, 0, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);

        menu(activity, R.id.action_report);
        AlertDialog report = dialog(activity, "reportDialog");
        // Clicks the reason at position 2, the third in the list. The server is expected to record
        // it as reason 3 in the myId:fan:reason line.
        report.getListView().performItemClick(null, 2, 2);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the report runs on its own thread, which then starts the block and answers the screen
        for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).getResultCode() != Constants.ResultCode.DELETE
                && System.currentTimeMillis() < end; ) {
            runTasks();
        }
        runTasks();
        // The server's whole report log is the failure message, so a failed check shows what was
        // recorded.
        assertTrue(BelvatorServer.reports(), BelvatorServer.reports().contains(myId + ":" + fan + ":3\n"));
        assertEquals(List.of(fan), ids(PredefinedRunner.BLOCKED_RUNNER));
        assertEquals(List.of(fan), items(activity));
    }

    @Test
    public void aboutMeAndPrivatePhotoRequestsReachTheServer() throws Exception {
        String me = signUp("Curious"), quiet = signUp("Quiet", "F", "M");
        int fan = fan(quiet, me, 0, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        View profile = page(activity, 0).getView();
        // She has no about-me yet, so the reminder that offers to ask her for one is shown.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imow_reminder).getVisibility());

        profile.findViewById(R.id.imow_reminder_send).performClick();
        // The progress bar shows while the request is pending. The request finishes only at the
        // runTasks below, after her about-me has been saved.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imow_progress_bar).getVisibility());
        // she writes her about-me while the request is on its way
        logIn(quiet);
        MyProfile hers = SERVICE.getMyProfile();
        hers.getCommitment().setImow("Hiking and jazz");
        SERVICE.updateProfile(hers);
        logIn(me);
        runTasks();
        // On the server, the profile now marks the about-me request as sent.
        assertTrue(SERVICE.getProfile(fan, Type.CommunityType.DATING).getRequestSent().aboutMe);
        // the reload redraws the profile shown
        TextView aboutMe = (TextView) profile.findViewById(R.id.profile_imow);
        assertEquals("Hiking and jazz", aboutMe.getText().toString());
        assertEquals(View.VISIBLE, aboutMe.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.imow_reminder).getVisibility());

        // asking for private photos
        profile.findViewById(R.id.button_private).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.private_teaser).getVisibility());
        profile.findViewById(R.id.teaser_action).performClick();
        runTasks();
        // Only the _SENT suffix of the private-photo status name is checked.
        assertTrue(SERVICE.getProfile(fan, Type.CommunityType.DATING).getTeaser().getStatus(Teaser.PrivateStatus.class)
                .name().endsWith("_SENT"));
        // Once asked, the teaser shows the sent text and hides its action, so it cannot be asked
        // twice.
        assertEquals(activity.getString(R.string.teaser_c_3), ((TextView) profile.findViewById(R.id.teaser_header_2)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.teaser_action).getVisibility());
    }

    @Test
    public void theGalleryPagesThePhotosAndTheProfileKeepsTheLastOneSeen() throws Exception {
        // Two public pictures and no private ones.
        int fan = fan(signUp("Pictured", "F", "M"), signUp("Looker"), 0, 2, 0);
        String[] pictures = SERVICE.getProfile(fan, Type.CommunityType.DATING).getPictures();
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        View picture = page(activity, 0).getView().findViewById(R.id.profile_image);

        picture.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is replayed into a real FullScreenActivity. Its pager has one page
        // per picture.
        FullScreenActivity gallery = Robolectric.buildActivity(FullScreenActivity.class, started.intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 / 2", ((TextView) gallery.findViewById(R.id.pageIndicator)).getText().toString());
        Fragment first = gallery.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof GalleryFragment);
        // The first page's GalleryFragment receives the profile's first picture in its arguments.
        assertEquals(pictures[0], first.getArguments().getString(GalleryFragment.PICTURE_KEY));

        pager.setCurrentItem(1);
        assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.pageIndicator)).getText().toString());
        // The gallery's own result code and intent are handed back to the profile, as if the
        // gallery had finished on the second picture.
        shadowOf(activity).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // the profile now shows the picture last seen, and the gallery opens on it again
        picture.performClick();
        gallery = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("2 / 2", ((TextView) gallery.findViewById(R.id.pageIndicator)).getText().toString());
    }

    @Test
    public void aPaidMatchPagesThePrivatePhotosAndTheProfileKeepsItsPicture() throws Exception {
        String me = signUp("Match");
        // One public and two private pictures. The next lines make the like mutual, mark me as
        // paid and reload my account info before the screen opens.
        int fan = fan(signUp("Private", "F", "M"), me, 0, 1, 2);
        SERVICE.addLike(fan);
        PaidMembers.setPaid(me);
        SERVICE.loadMyAccountInfo();
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        View profile = page(activity, 0).getView();

        profile.findViewById(R.id.button_private).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FullScreenActivity gallery = Robolectric.buildActivity(FullScreenActivity.class, started.intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The private-photo button opens a gallery over the two private pictures.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // the second private photo is no picture of the profile's: it keeps its one picture
        shadowOf(activity).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Reopening from the profile picture shows 1 / 1, the one public picture, not the private
        // photo last seen.
        profile.findViewById(R.id.profile_image).performClick();
        gallery = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("1 / 1", ((TextView) gallery.findViewById(R.id.pageIndicator)).getText().toString());
    }

    /**
     * Runs with the landscape qualifier, where the profile page holds a child fragment that pages
     * the pictures.
     */
    @Test
    @Config(qualifiers = "land")
    public void aMemberWithoutPhotosOpensAnEmptyGallery() throws Exception {
        fan(signUp("Unseen", "F", "M"), signUp("Seeker"), 0, 0, 0);
        ProfileActivity activity = open(Type.RunnerType.LIKE_RECEIVED, 0);
        // landscape pages the pictures beside the profile; without any, one empty page
        Fragment picture = page(activity, 0).getChildFragmentManager().getFragments().get(0);
        assertTrue(picture instanceof GalleryFragmentLandscape);
        picture.getView().findViewById(R.id.profile_image).performClick();

        FullScreenActivity gallery = Robolectric.buildActivity(FullScreenActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // With no pictures, the gallery at once shows a dialog saying it is empty, and accepting
        // it finishes the gallery.
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing() && shows(empty.getWindow().getDecorView(), gallery.getString(R.string.gallery_is_empty)));
        ((com.gc.materialdesign.widgets.Dialog) empty).getButtonAccept().performClick();
        assertTrue(gallery.isFinishing());
    }
}
