/*
 * Predefined list runner for blocked users. It requests the "blocklist" search, reports the
 * BLOCKED empty state, hides the zodiac and gives every profile a timestamp of 0.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class BlockedRunner extends PredefinedRunner {

    @Override
    public String getName() {
        return PredefinedRunner.BLOCKED_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.BLOCKED;
    }

    @Override
    public boolean showZodiac() {
        return false;
    }

    @Override
    public int getTimestamp(ProfileItem profile) {
        return 0;
    }

}
