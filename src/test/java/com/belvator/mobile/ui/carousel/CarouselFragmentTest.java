/*
 * Robolectric tests that drive the carousel page of the main screen. Each test creates two women
 * born in a year that no other test here uses, signs up and logs in a viewer, sets the stored
 * carousel age filter to exactly their age and opens the carousel, with openCarousel filling the
 * fields mActivity, mCarousel and mAge. It then taps like, pass, the card, the block menu item or
 * the filter popup and runs the pending tasks. Finally it checks the card now on top with card()
 * and the server's lists with onServer().
 */
package com.belvator.mobile.ui.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractProfile;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragmentTest;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.profile.FullScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CarouselFragmentTest extends BackendTestCase {
    private MainActivity mActivity;
    private Fragment mCarousel;
    /**
     * Age of the two women from openCarousel, used as both ends of the age filter; the filter test
     * starts its slides from it.
     */
    private int mAge;

    /** Two new women of an age of their own, and the carousel opened on them by its filter. */
    private List<String> openCarousel(int year) {
        // Both women share the year, and the min and max age below are this one value, so the
        // carousel is expected to hold just these two.
        mAge = ListGridFragmentTest.woman("Cora", year, null).getAge();
        ListGridFragmentTest.woman("Cleo", year, null);
        // The filter is written to preferences after login and before openMain, so the carousel
        // reads it on its first load.
        logIn(signUp("Swiper"));
        BelvatorPreference preference = new BelvatorPreference(RuntimeEnvironment.getApplication());
        preference.setCarouselMinAge(mAge);
        preference.setCarouselMaxAge(mAge);
        mActivity = openMain();
        pick(mActivity, Constants.CAROUSEL_MENU_ITEM_ID);
        // Every later step reads views through this first fragment of the carousel page.
        mCarousel = page(mActivity, Constants.CAROUSEL_MENU_ITEM_ID, 0);
        String first = card();
        // Which of the two comes first is not fixed, so either is accepted and the pair is
        // returned in shown order; if Cleo is on top, the result is [Cleo, Cora].
        assertTrue(first, first.equals("Cora") || first.equals("Cleo"));
        return Arrays.asList(first, first.equals("Cora") ? "Cleo" : "Cora");
    }

    private String card() {
        // Reads the nickname on the top card; after a like, pass or block this is expected to
        // change to the next member.
        return ((TextView) mCarousel.getView().findViewById(R.id.card_1_nickname)).getText().toString();
    }

    /**
     * Nicknames in a predefined server list such as "smileSent" or "blocklist", read straight from
     * the service so the check does not depend on the screen.
     */
    private static List<String> onServer(String list) {
        List<String> names = new ArrayList<String>();
        for (ProfileItem item : BelvatorService.INSTANCE.initPredefinedSearch(list).getList()) {
            names.add(item.getNickname());
        }
        return names;
    }

    @Test
    public void theCarouselShowsAMembersPhotosAndLikesTheMemberOnItsCard() {
        List<String> cards = openCarousel(1945);
        // A tap on the card body is expected to start FullScreenActivity carrying the shown
        // profile under PROFILE_KEY; the shadow records the intent instead of starting it.
        mCarousel.getView().findViewById(R.id.carousel_card_1).performClick();
        Intent photos = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(cards.get(0), ((AbstractProfile) photos.getParcelableExtra(FullScreenActivity.PROFILE_KEY)).getNickname());

        mCarousel.getView().findViewById(R.id.like).performClick();
        // The like reaches the server and the next card only once the queued tasks run, so both
        // checks come after runTasks.
        runTasks();
        assertEquals(cards.subList(0, 1), onServer("smileSent"));
        assertEquals(cards.get(1), card());
    }

    @Test
    public void aPassWhileTheNextCardLoadsIsIgnoredAndTheLastCardCanBeLiked() {
        List<String> cards = openCarousel(1951);
        mCarousel.getView().findViewById(R.id.like).performClick();
        // The pass is tapped before the like's task has run. The test expects it to be dropped, so
        // after the tasks the second card is shown rather than skipped.
        mCarousel.getView().findViewById(R.id.pass).performClick();
        runTasks();
        assertEquals(cards.get(1), card());

        mCarousel.getView().findViewById(R.id.like).performClick();
        runTasks();
        // Compared as sets because the server's order is not checked; once the last card is liked,
        // end_of_list must be visible.
        assertEquals(new HashSet<>(cards), new HashSet<>(onServer("smileSent")));
        assertEquals(View.VISIBLE, mCarousel.getView().findViewById(R.id.end_of_list).getVisibility());
    }

    @Test
    public void aMemberBlockedFromTheMenuIsBlockedAndPassed() {
        List<String> cards = openCarousel(1947);
        // The block item is on the activity's options menu; clickMenuItem returns whether a
        // handler took the click.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.action_block));
        runTasks();
        // The confirmation lives in the carousel's child fragment manager under "blockDialog"; its
        // positive button blocks the member.
        DialogFragment block = (DialogFragment) mCarousel.getChildFragmentManager().findFragmentByTag("blockDialog");
        ((AlertDialog) block.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(cards.subList(0, 1), onServer("blocklist"));
        assertEquals(cards.get(1), card());
        // A block also moves to the next card but must not count as a like, so smileSent stays
        // empty.
        assertEquals(0, onServer("smileSent").size());
    }

    /** A finger on the age range bar from one age to another, taking the thumb nearer to the first. */
    private static void slide(View bar, int from, int to) {
        // The bar is taken to span ages 18 to 100 (82 steps) over its width less a thumb radius,
        // half the height, at each end. For a 400 by 40 bar, radius is 20 and scale is 360/82 ≈
        // 4.39, so age 60 lands at x ≈ 20 + 42 × 4.39 ≈ 204.4.
        float radius = bar.getHeight() / 2f;
        float scale = (bar.getWidth() - 2 * radius) / 82f;
        long t = SystemClock.uptimeMillis();
        // A DOWN at the first age and an UP at the second, 10 ms apart at mid-height, with no MOVE
        // between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, radius + (from - 18) * scale, radius, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, radius + (to - 18) * scale, radius, 0));
    }

    @Test
    public void theFilterPopupKeepsTheAgeRangeAndShowsItsMembers() {
        // Olga and Opal share an older birth year, so the widened range below must bring them into
        // the carousel.
        int age = ListGridFragmentTest.woman("Olga", 1931, null).getAge();
        ListGridFragmentTest.woman("Opal", 1931, null);
        openCarousel(1949);
        View button = mActivity.findViewById(R.id.carousel_filter_button);
        long t = SystemClock.uptimeMillis();
        // The filter button is reached by a raw ACTION_UP touch, and idling the main looper lets
        // the popup show before it is read.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The seek view's first child is the bar that takes the touches.
        View bar = ((ViewGroup) filter.findViewById(R.id.carousel_age_seek)).getChildAt(0);
        slide(bar, mAge + 1, 100);
        // Both thumbs start at mAge. The test expects the first slide to raise the top end to 100
        // and the second to lower the bottom end to Olga's age, so the label reads "(age - 100)".
        slide(bar, mAge, age);
        assertEquals("(" + age + " - 100)", ((TextView) filter.findViewById(R.id.carousel_age_range_text)).getText().toString());
        filter.findViewById(R.id.button_refresh).performClick();
        runTasks();

        assertTrue(card(), card().equals("Olga") || card().equals("Opal"));
        BelvatorPreference preference = new BelvatorPreference(RuntimeEnvironment.getApplication());
        // The refreshed range must also be stored as the carousel's min and max ages.
        assertEquals(age + "-100", preference.getCarouselMinAge() + "-" + preference.getCarouselMaxAge());
    }
}
