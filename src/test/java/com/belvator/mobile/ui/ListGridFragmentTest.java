/*
 * Drives MainActivity's list screens against the backend. Members are created with woman and
 * signUp, and search filters are saved directly or edited through SearchFilterActivity. The
 * ListGridFragment pages are then read back by nickname. The helpers close the help dialog before
 * tapping tabs, drag fingers across views and call runTasks after each action, so loaded pages are
 * in the adapter before the asserts. Other tests reuse woman, item and names as static helpers.
 */
package com.belvator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SearchFilter;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.runner.LikeSentRunner;
import com.belvator.mobile.ui.profile.ProfileActivity;
import com.belvator.mobile.ui.search.SearchFilterActivity;
import com.belvator.server.PaidMembers;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ListGridFragmentTest extends BackendTestCase {

    /** A new woman looking for men, born on 1 January of the year, her profile saved as edit leaves it. */
    public static MyProfile woman(String nickname, int year, Consumer<MyProfile> edit) {
        // Signing up with "F" and "M" makes her a woman seeking men, and logIn makes her the
        // member whose profile the following calls read and save.
        logIn(signUp(nickname, "F", "M"));
        MyProfile profile = BelvatorService.INSTANCE.getMyProfile();
        profile.setBirthDay(year, 1, 1);
        // The edit runs after the birth date is set, so a caller can change any field before the
        // single update.
        if (edit != null) {
            edit.accept(profile);
        }
        BelvatorService.INSTANCE.updateProfile(profile);
        // The cached profile is cleared so the next read returns what the server stored, including
        // the age it derives from the birth date. The second clear leaves no cached profile behind
        // for the next member to log in.
        BelvatorService.INSTANCE.clearMyProfile();
        profile = BelvatorService.INSTANCE.getMyProfile();
        BelvatorService.INSTANCE.clearMyProfile();
        return profile;
    }

    public static ProfileItem item(int userId) {
        // The ProfileItem has only userId set from the JSON; every other field keeps Gson's
        // default.
        return new Gson().fromJson("{\"userId\":" + userId + "}", ProfileItem.class);
    }

    /** A search filter for members of the given age. */
    private static SearchFilter filter(int age) {
        SearchFilter filter = new SearchFilter();
        // Equal minimum and maximum ages match only members of exactly that age.
        filter.setMinAge(age);
        filter.setMaxAge(age);
        return filter;
    }

    private static AbsListView list(MainActivity activity, int menuId, int position) {
        // Finds the list inside the fragment page for the given menu entry and tab position.
        return (AbsListView) page(activity, menuId, position).getView().findViewById(R.id.absListView);
    }

    /** Closes the help shown, if any, and taps the tab of the entry shown. */
    private void tab(MainActivity activity, int position) {
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG);
        if (help != null) {
            ((DialogFragment) help).dismiss();
        }
        ((TabWidget) activity.findViewById(R.id.tabs)).getChildTabViewAt(position).performClick();
        // runTasks lets the page of the tapped tab load its list before the caller reads it.
        runTasks();
    }

    public static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ProfileItem) list.getAdapter().getItem(i)).getNickname());
        }
        return names;
    }

    /** A finger drag across the view, from (x, y) by (dx, dy). */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // The drag is four moves 10 ms apart, each a further quarter of the way, then an up at 50
        // ms at the full distance. For example, dx = 200 passes x + 50, x + 100, x + 150 and x +
        // 200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    @Config(qualifiers = "w160dp-h300dp")
    public void searchShowsTheSavedFilterResultAndPagesOnAtItsEnd() {
        List<String> women = new ArrayList<String>();
        int age = 0;
        // All four women are born in 1941 and so share one age. age keeps the last one read, which
        // is that shared age.
        for (String nickname : new String[] {"Pia", "Pam", "Pat", "Peg"}) {
            age = woman(nickname, 1941, null).getAge();
            women.add(nickname);
        }
        logIn(signUp("Seeker"));
        // The saved filter makes the search screen list members of exactly that age, so these four
        // women.
        BelvatorApplication.getInstance().saveSearchFilter(filter(age));
        MainActivity activity = openMain();
        AbsListView list = list(activity, Constants.SEARCH_MENU_ITEM_ID, 0);
        // a 160 x 300 screen holds one column of three 100dp cells: three to a page
        assertEquals(3, list.getAdapter().getCount());

        // Drags from 2 pixels above the list's bottom up by its height less 2, which scrolls to
        // the end so the next page loads. For example, a 300-pixel list is dragged from y 298 to y
        // 0.
        drag(list, list.getWidth() / 2f, list.getHeight() - 2, 0, 2 - list.getHeight());
        runTasks();
        List<String> found = names(list);
        assertEquals(4, found.size());
        assertTrue(found.containsAll(women));

        // a member opened from the list starts her profile with the list and her place in it
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, ((List<?>) profile.getSerializableExtra("profileList")).size());
        assertEquals(1, profile.getIntExtra("currentPofileItem", -1));
        assertEquals(Type.RunnerType.SEARCH, profile.getSerializableExtra(ListGridFragment.RUNNER_TYPE_KEY));
    }

    @Test
    public void theFilterScreenNarrowsSearchAndRunsASavedSearch() {
        // Fiona is 32 and White, Gina is 32 with no ethnicity set, and Hilda is 38 and White, so
        // only Fiona matches both 30 to 35 and White.
        woman("Fiona", 1994, p -> p.setEthnicity(Type.Ethnicity.WHITE)); // 32
        woman("Gina", 1994, null);
        woman("Hilda", 1988, p -> p.setEthnicity(Type.Ethnicity.WHITE)); // 38
        // Logs in as the seed member who has saved searches, keeps that login, and stores a 20 to
        // 60 filter before the main screen opens.
        BelvatorService.INSTANCE.login("ben@example.com", "ben12345");
        BelvatorService.INSTANCE.saveLogin("ben@example.com", "ben12345");
        SearchFilter saved = new SearchFilter();
        saved.setMinAge(20);
        saved.setMaxAge(60);
        BelvatorApplication.getInstance().saveSearchFilter(saved);
        MainActivity activity = openMain();

        SearchFilterActivity filter = openFilter(activity);
        assertEquals("Age (20 - 60)", ((TextView) filter.findViewById(R.id.filter_age_text)).getText().toString());
        // the thumbs keep 12 pixels at each end of the bar, which spans the ages 18 to 99
        View ages = ((ViewGroup) filter.findViewById(R.id.filter_age_seek)).getChildAt(0);
        // One year in pixels is the bar width less the 24 pixels the thumbs keep, divided by the
        // 81 steps from 18 to 99.
        float year = (ages.getWidth() - 24) / 81f;
        // The max thumb sits at 12 + (60 - 18) years and moves back 25 years to 35. The next drag
        // moves the min thumb from 12 + (20 - 18) years forward 10 years to 30.
        drag(ages, 12 + 42 * year, 12, -25 * year, 0); // 60 to 35
        drag(ages, 12 + 2 * year, 12, 10 * year, 0); // 20 to 30
        assertEquals("Age (30 - 35)", ((TextView) filter.findViewById(R.id.filter_age_text)).getText().toString());
        // ethnicity, the first of the choices, set to White (its second row) in the profile editor's dialog
        ((ViewGroup) filter.findViewById(R.id.filter_choices)).getChildAt(0).performClick();
        runTasks();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the dialog's list is clicked and then confirmed with the positive button.
        choices.getListView().performItemClick(choices.getListView().getAdapter().getView(1, null, choices.getListView()), 1, 1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        filter.findViewById(R.id.filter_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // MainActivity receives the filter's RESULT_OK through its shadow, together with the
        // intent it used to start the filter.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        runTasks();
        // Hilda is 38, Gina is not White
        assertEquals(Arrays.asList("Fiona"), names(list(activity, Constants.SEARCH_MENU_ITEM_ID, 0)));

        filter = openFilter(activity);
        ViewGroup savedSearches = (ViewGroup) filter.findViewById(R.id.filter_saved_searches);
        assertEquals("Women 25 to 40", ((TextView) savedSearches.getChildAt(0)).getText().toString());
        // Clicking the saved search ends the filter screen, and its own result code is passed on
        // unchanged.
        savedSearches.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, shadowOf(filter).getResultCode(), null);
        runTasks();
        // The saved search's 25 to 40 range replaces the 30 to 35 White filter, so all three women
        // show.
        assertTrue(names(list(activity, Constants.SEARCH_MENU_ITEM_ID, 0)).containsAll(Arrays.asList("Fiona", "Gina", "Hilda")));
    }

    /** Taps Search's Filter action and opens the screen it starts. */
    private SearchFilterActivity openFilter(MainActivity activity) {
        // clickMenuItem returns whether the menu handled the item. The request code is what ties
        // the result back to MainActivity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search_filter));
        // peek leaves the started intent in the queue, so the later
        // getNextStartedActivityForResult call in the test still finds it.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Constants.START_FILTER_REQUEST, started.requestCode);
        SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, started.intent).setup().get();
        runTasks();
        return filter;
    }

    @Test
    public void multiChoiceFilterValuesNarrowTheSearch() {
        // Wanda's 223 cm are within the default filter's 7'4" (88 in = 223.5 cm)
        int age = woman("Wanda", 1943, p -> {
            p.setEthnicity(Type.Ethnicity.WHITE);
            p.setBodyType(Type.BodyType.AVERAGE);
            p.setHeight(223);
        }).getAge();
        woman("Wilma", 1943, p -> p.setEthnicity(Type.Ethnicity.WHITE));
        woman("Erna", 1943, p -> p.setBodyType(Type.BodyType.AVERAGE));
        logIn(signUp("Picky"));
        SearchFilter filter = filter(age);
        // Only index 1 of the 12 ethnicity entries and index 2 of the 6 body type entries are
        // selected.
        boolean[] ethnicity = new boolean[12];
        ethnicity[1] = true; // White, the second row
        boolean[] bodyType = new boolean[6];
        bodyType[2] = true; // Average, the row after Fit (which Muscular shares)
        filter.updateSelection("ethnicity", ethnicity);
        filter.updateSelection("bodyType", bodyType);
        BelvatorApplication.getInstance().saveSearchFilter(filter);

        MainActivity activity = openMain();
        // Wilma has the ethnicity but not the body type, and Erna has the body type but not the
        // ethnicity, so only Wanda matches both selections.
        assertEquals(Arrays.asList("Wanda"), names(list(activity, Constants.SEARCH_MENU_ITEM_ID, 0)));
    }

    @Test
    public void eachListShowsTheMembersTheServerHasForIt() {
        String me = signUp("Lister");
        int myId = userId(me);
        int liked = userId(signUp("Liked", "F", "M"));
        logIn(signUp("Fan", "F", "M"));
        // Fan's id is read from her own profile while she is logged in.
        int fan = BelvatorService.INSTANCE.getMyProfile().getUserId();
        // Fan likes Lister and Viewer views Lister. Then, as Lister, the member likes Liked and
        // Fan, views Liked and hotlists Fan, so Fan is liked both ways and is the one connection.
        BelvatorService.INSTANCE.addLike(myId);
        logIn(signUp("Viewer", "F", "M"));
        BelvatorService.INSTANCE.addView(item(myId));
        logIn(me);
        BelvatorService.INSTANCE.addLike(liked);
        BelvatorService.INSTANCE.addLike(fan);
        BelvatorService.INSTANCE.addView(item(liked));
        BelvatorService.INSTANCE.addHotlist(item(fan));

        MainActivity activity = openMain();
        pick(activity, Constants.CONNECTION_MENU_ITEM_ID);
        String[][] connections = {{"Fan"}, {"Fan"}, {"Fan", "Liked"}}; // likes received, connections, likes sent
        for (int position = 0; position < 3; position++) {
            tab(activity, position);
            List<String> names = names(list(activity, Constants.CONNECTION_MENU_ITEM_ID, position));
            // Sorting makes the comparison independent of the order the server returns.
            names.sort(null);
            assertEquals(Arrays.asList(connections[position]), names);
        }
        pick(activity, Constants.VIEW_MENU_ITEM_ID);
        assertEquals(Arrays.asList("Viewer"), names(list(activity, Constants.VIEW_MENU_ITEM_ID, 0)));
        // The second Views tab lists the members Lister has viewed.
        tab(activity, 1);
        assertEquals(Arrays.asList("Liked"), names(list(activity, Constants.VIEW_MENU_ITEM_ID, 1)));
        pick(activity, Constants.HOTLIST_MENU_ITEM_ID);
        assertEquals(Arrays.asList("Fan"), names(list(activity, Constants.HOTLIST_MENU_ITEM_ID, 0)));
    }

    @Test
    public void aFavouriteSwipedAsideAndDeletedLeavesTheHotlistOnTheServer() {
        String me = signUp("Keeper");
        int kept = userId(signUp("Kept", "F", "M"));
        int dropped = userId(signUp("Dropped", "F", "M"));
        logIn(me);
        BelvatorService.INSTANCE.addHotlist(item(kept));
        BelvatorService.INSTANCE.addHotlist(item(dropped));
        MainActivity activity = openMain();
        pick(activity, Constants.HOTLIST_MENU_ITEM_ID);
        View hotlist = page(activity, Constants.HOTLIST_MENU_ITEM_ID, 0).getView();
        // a member on a free trial is asked to upgrade here, and the bar tells when the trial ends
        View upgrade = hotlist.findViewById(R.id.sticky_bottom_layout);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        runTasks();
        DialogFragment trial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(Constants.HELP_DIALOG);
        // The dialog's end date must be the account's subscription end date, formatted by Utils.
        assertEquals(Utils.UnixTimestampToPrettyDate(BelvatorService.INSTANCE.getMyAccountInfo().getSubscriptionEndDate()),
                ((TextView) trial.getDialog().findViewById(R.id.subscriptionEndDate)).getText().toString());
        trial.dismiss();
        AbsListView list = (AbsListView) hotlist.findViewById(R.id.absListView);
        // The index in the adapter is used as the child index, which holds while the list is
        // scrolled to its top.
        int position = names(list).indexOf("Dropped");
        View row = list.getChildAt(position);

        // Drags right by 70% of the list width across the middle of the row, which slides its
        // front view aside and uncovers the delete button.
        drag(list, 10, row.getTop() + row.getHeight() / 2f, list.getWidth() * 0.7f, 0);
        assertTrue(row.findViewById(R.id.front).getTranslationX() > 0);
        row.findViewById(R.id.right_delete).performClick();
        runTasks();
        assertEquals(Arrays.asList("Kept"), names(list));
        // The hotlist is read straight from the server to show the delete reached it and did not
        // just leave the adapter.
        List<ProfileItem> onServer = BelvatorService.INSTANCE.initPredefinedSearch("hotlist").getList();
        assertEquals(1, onServer.size());
        assertEquals(kept, onServer.get(0).getUserId());

        // a paid member is not asked to upgrade
        PaidMembers.setPaid(me);
        // The cached profile is cleared so that picking the Hotlist again decides the upgrade bar
        // from the paid state.
        BelvatorService.INSTANCE.clearMyProfile();
        pick(activity, Constants.HOTLIST_MENU_ITEM_ID);
        hotlist = page(activity, Constants.HOTLIST_MENU_ITEM_ID, 0).getView();
        assertEquals(View.GONE, hotlist.findViewById(R.id.sticky_bottom_layout).getVisibility());
    }

    @Test
    public void eachTabShowsTheListOfItsRunnerTypeWithItsEmptyText() {
        logIn(signUp("Empty"));
        MainActivity activity = openMain();
        // the lists of a new member are empty
        for (int menuId : new int[] {Constants.CONNECTION_MENU_ITEM_ID, Constants.VIEW_MENU_ITEM_ID,
                Constants.HOTLIST_MENU_ITEM_ID}) {
            pick(activity, menuId);
            // Counts down through the pager's pages. The Hotlist pages are read without a tab tap.
            for (int position = activity.getViewPager().getAdapter().getCount() - 1; position >= 0; position--) {
                if (menuId != Constants.HOTLIST_MENU_ITEM_ID) {
                    tab(activity, position);
                }
                ListGridFragment list = (ListGridFragment) page(activity, menuId, position);
                Type.RunnerType runnerType = (Type.RunnerType) list.getArguments().getSerializable(ListGridFragment.RUNNER_TYPE_KEY);
                // Each page's runner type must be the one looked up by menu id and tab, and it
                // must report that same menu id and tab itself.
                assertEquals(runnerType, Type.RunnerType.getRunnTypeByMenuItemAndTab(menuId, position));
                assertEquals(menuId + ":" + position, runnerType.getMenuItem() + ":" + runnerType.getTab());
                TextView empty = (TextView) list.getView().findViewById(R.id.empty_result_text);
                // The empty text shown must be that runner type's empty-result string. The type's
                // name serves as the failure message.
                assertEquals(runnerType.name(), activity.getString(runnerType.getEmptyResult().getTextId()), empty.getText().toString());
            }
        }
    }

    @Test
    public void aRecycledRowOfAMemberWithoutADateShowsNone() {
        // A bare activity hosts the adapter, so neither a list screen nor any server data is
        // needed.
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListGridFragment.ListGridViewAdapter adapter = new ListGridFragment.ListGridViewAdapter(activity, new LikeSentRunner(),
                Type.RunnerType.LIKE_SENT);
        Gson gson = new Gson();
        adapter.add(gson.fromJson("{\"userId\":1,\"nickname\":\"Liked\",\"likeSent\":1700000000}", ProfileItem.class));
        adapter.add(gson.fromJson("{\"userId\":2,\"nickname\":\"Unliked\"}", ProfileItem.class));
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        TextView date = (TextView) row.findViewById(R.id.profile_date);
        assertTrue(date.getText().length() > 0);
        // Passing the first row back as convertView must reuse it. The date view read earlier must
        // then show the second member's date, which is empty because that member has none.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals("", date.getText().toString());
    }
}
