/*
 * Predefined list runner for received likes, requesting the "smileReceived" search. Each profile's
 * timestamp is its like-received value, the empty state is LIKE_RECEIVED and the zodiac is hidden.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class LikeReceivedRunner extends PredefinedRunner {

    @Override
    public String getName() {
        return PredefinedRunner.LIKE_RECEIVED_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.LIKE_RECEIVED;
    }

    @Override
    public int getTimestamp(ProfileItem profile) {
        return profile.getLikeReceived();
    }

    @Override
    public boolean showZodiac() {
        return false;
    }

}
