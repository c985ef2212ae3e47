/*
 * Predefined list runner for the hotlist. It requests the "hotlist" search, reports the HOTLIST
 * empty state, shows the zodiac and gives every profile a timestamp of 0.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class HotlistRunner extends PredefinedRunner {

    @Override
    public String getName() {
        return PredefinedRunner.HOT_LIST_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.HOTLIST;
    }

    @Override
    public int getTimestamp(ProfileItem profile) {
        return 0;
    }

    @Override
    public boolean showZodiac() {
        return true;
    }

}
