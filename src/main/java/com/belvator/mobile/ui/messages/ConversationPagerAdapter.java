/*
 * Pager adapter that creates one ConversationFragment for each inbox item, in list order.
 * FragmentStatePagerAdapter drops pages that leave the screen and keeps their saved state. The
 * activity is held weakly, so getItem returns null once the activity has been collected.
 */
package com.belvator.mobile.ui.messages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvator.mobile.service.AbstractItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConversationPagerAdapter extends FragmentStatePagerAdapter {
    private final WeakReference<FragmentActivity> weakActivity;

    private ArrayList<AbstractItem> inboxItems;

    public ConversationPagerAdapter(FragmentActivity activity, FragmentManager fm, ArrayList<AbstractItem> inboxItems) {
        super(fm);
        this.weakActivity = new WeakReference<FragmentActivity>(activity);
        this.inboxItems = inboxItems;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentActivity strongRefActivity = weakActivity.get();
        if (strongRefActivity != null) {
            return ConversationFragment.newInstance(strongRefActivity, inboxItems.get(position));
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return (inboxItems == null) ? 0 : inboxItems.size() ;
    }
}
