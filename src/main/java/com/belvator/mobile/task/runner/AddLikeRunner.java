/*
 * Background runner that records a like for the first item passed, through the shared service, and
 * returns null; any further items are ignored.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.task.ViewSwitcherTask;

public class AddLikeRunner implements ViewSwitcherTask.TaskRunner<Void, AbstractItem> {
    
    @Override
    public Void run(AbstractItem... params) {

        BelvatorService.INSTANCE.addLike(params[0]);
        return null;
    }

}
