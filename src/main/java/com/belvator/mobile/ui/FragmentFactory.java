/*
 * Maps a main-menu item id to the fragments that fill that screen. Most ids give one fragment, the
 * connection id gives three list fragments and the view id gives two. List screens are
 * ListGridFragment instances, each told which runner type to use.
 */
package com.belvator.mobile.ui;

import android.support.v4.app.Fragment;

import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.carousel.CarouselFragment;
import com.belvator.mobile.ui.messages.MessagesConversation;
import com.belvator.mobile.ui.profile.MyProfileFragment;
import com.belvator.mobile.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

public enum FragmentFactory {
    INSTANCE;

    /**
     * An unknown menu item id gives an empty list, and each call creates new fragments.
     */
    public List<Fragment> getFragments(int menuItemId) {
        List<Fragment> fragments = new ArrayList<>();
        switch (menuItemId) {
            case Constants.MYPROFILE_MENU_ITEM_ID:
                fragments.add(new MyProfileFragment());
                break;
            case Constants.SEARCH_MENU_ITEM_ID:
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.SEARCH));
                break;
            case Constants.MESSAGE_MENU_ITEM_ID:
                fragments.add(MessagesConversation.newInstance(Inbox.Type.RECEIVED));
                break;
            case Constants.CAROUSEL_MENU_ITEM_ID:
                fragments.add(new CarouselFragment());
                break;
            // Added in the order received likes, connections, sent likes, and callers get the list
            // in that order.
            case Constants.CONNECTION_MENU_ITEM_ID:
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.LIKE_RECEIVED));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.CONNECTION));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.LIKE_SENT));
                break;
            case Constants.VIEW_MENU_ITEM_ID:
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.VIEW_ME));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.VIEW_YOU));
                break;
            case Constants.HOTLIST_MENU_ITEM_ID:
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.HOTLIST));
                break;
            // Subscribe and help both return a TempTabFragment.
            case Constants.SUBSCRIBE_MENU_ITEM_ID:
                fragments.add(new TempTabFragment());
                break;
            case Constants.SETTING_MENU_ITEM_ID:
                fragments.add(new SettingsFragment());
                break;
            case Constants.HELP_MENU_ITEM_ID:
                fragments.add(new TempTabFragment());
                break;
        }
        return fragments;
    }
}
