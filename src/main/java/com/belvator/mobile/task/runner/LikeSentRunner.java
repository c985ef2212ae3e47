/*
 * Predefined list runner for sent likes, requesting the "smileSent" search. Each profile's
 * timestamp is its like-sent value, the empty state is LIKE_SENT and the zodiac is hidden.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class LikeSentRunner extends PredefinedRunner {

    @Override
    public String getName() {
        return PredefinedRunner.LIKE_SENT_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.LIKE_SENT;
    }

    @Override
    public int getTimestamp(ProfileItem profile) {
        return profile.getLikeSent();
    }

    @Override
    public boolean showZodiac() {
        return false;
    }

}
