/*
 * Contract for runners that load a profile list from a Boolean paging flag and keep it for
 * getResult, along with each list's name, empty state, timestamp rule and display flags.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.ViewSwitcherTask;

import java.util.ArrayList;

public interface ListTaskRunner extends ViewSwitcherTask.TaskRunner<ArrayList<ProfileItem>, Boolean>,
                                        ViewSwitcherTask.Cacheable<ArrayList<ProfileItem>>{
    public Type.EmptyResult getEmptyResult();
    public String getName();
    public int getTimestamp(ProfileItem profile);
    public boolean needRecordView();
    public boolean showZodiac();
}
