/*
 * Runner that times each item by its sent-view value and reports the VIEW_YOU empty state. Unlike
 * ViewedMeRunner it answers false to needRecordView, and it also hides the zodiac.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;

public class ViewedYouRunner extends PredefinedRunner {
    @Override
    public int getTimestamp(ProfileItem profileItem) {
        return profileItem.getViewSent();
    }

    @Override
    public String getName() {
        return VIEW_YOU_RUNNER;
    }

    @Override
    public Type.EmptyResult getEmptyResult() {
        return Type.EmptyResult.VIEW_YOU;
    }

    @Override
    public boolean needRecordView() {
        return false;
    }

    @Override
    public boolean showZodiac() {
        return false;
    }
}
