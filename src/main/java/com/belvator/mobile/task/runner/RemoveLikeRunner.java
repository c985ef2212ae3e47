/*
 * Background runner that deletes the like on the first item's user in that item's community,
 * through the shared service, and returns null.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.task.ViewSwitcherTask;

public class RemoveLikeRunner implements ViewSwitcherTask.TaskRunner<Void, AbstractItem> {
    
    @Override
    public Void run(AbstractItem... params) {

        BelvatorService.INSTANCE.deleteLike(params[0].getCommunity(), params[0].getUserId());
        return null;
    }

}
