/*
 * Runner that times each item by its received-view value, reports the VIEW_ME empty state, hides
 * the zodiac and keeps PredefinedRunner's needRecordView answer.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class ViewedMeRunner extends PredefinedRunner {
    @Override
    public int getTimestamp(ProfileItem profileItem) {
        return profileItem.getViewReceived();
    }

    @Override
    public String getName() {
        return VIEW_ME_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.VIEW_ME;
    }

    @Override
    public boolean showZodiac() {
        return false;
    }
}
