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

/**
 * Enum singleton that maps a menu item id to the fragments shown for it.
 */
public enum FragmentFactory {
    INSTANCE;

    /**
     * The cases match the Constants *_MENU_ITEM_ID values. An unknown id gives an empty list, and
     * each call creates new fragments.
     */
    public List<Fragment> getFragments(int menuItemId) {
        List<Fragment> fragments = new ArrayList<>();
        switch (menuItemId) {
            case 0:// View My Profile
                fragments.add(new MyProfileFragment());
                break;
            case 1:// Search
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.SEARCH));
                break;
            case 2:// Messages
                fragments.add(MessagesConversation.newInstance(Inbox.Type.RECEIVED));
                break;
            case 3:// Carousel
                fragments.add(new CarouselFragment());
                break;
            // Fragments are returned in the order they are added: likes received, connections,
            // likes sent.
            case 4:// Connections
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.LIKE_RECEIVED));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.CONNECTION));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.LIKE_SENT));
                break;
            case 5:// Views
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.VIEW_ME));
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.VIEW_YOU));
                break;
            case 6:// Hotlist
                fragments.add(ListGridFragment.newInstance(Type.RunnerType.HOTLIST));
                break;
            // Subscribe and Help both use TempTabFragment.
            case 7:// Subscribe
                fragments.add(new TempTabFragment());
                break;
            case 8:// Settings
                fragments.add(new SettingsFragment());
                break;
            case 9:// Help
                fragments.add(new TempTabFragment());
                break;
        }
        return fragments;
    }
}
