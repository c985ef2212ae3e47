/*
 * Predefined list runner for connections, which requests the "connection" search, hides the zodiac
 * and reports the CONNECTION empty state.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class ConnectionRunner extends PredefinedRunner {

    @Override
    public int getTimestamp(ProfileItem profile) {
        // The timestamp is the larger of the two like values, e.g. received 50 and sent 80 give
        // 80; on a tie the sent value is returned.
        if (profile.getLikeReceived() > profile.getLikeSent()) {
            return profile.getLikeReceived();
        }
        return profile.getLikeSent();
    }

    @Override
    public String getName() {
        return PredefinedRunner.CONNECTION_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.CONNECTION;
    }

    @Override
    public boolean showZodiac() {
        return false;
    }

}
