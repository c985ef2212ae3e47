/*
 * Process-wide cache that holds one list runner per runner type, so a list's loaded pages and
 * cursor are kept between requests. A runner is created the first time its type is requested.
 * setNewTaskRunner queues a replacement, which the next getCurrentTaskRunner call installs under
 * whichever type that call asks for.
 */
package com.belvator.mobile.task.runner;

import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.BelvatorApplication;

import java.util.EnumMap;

public enum RunnerManager {

    INSTANCE;

    private EnumMap<Type.RunnerType, ListTaskRunner> runners = new EnumMap<Type.RunnerType, ListTaskRunner>(
            Type.RunnerType.class);
    private ListTaskRunner newTaskRunner = null;

    /**
     * A SEARCH runner is built from the application's search filter as it stands at creation time.
     * A type with no case here yields null.
     */
    private ListTaskRunner getTaskRunner(Type.RunnerType type) {
        switch (type) {
        case BLOCKED:
            return new BlockedRunner();
        case CONNECTION:
            return new ConnectionRunner();
        case LIKE_RECEIVED:
            return new LikeReceivedRunner();
        case LIKE_SENT:
            return new LikeSentRunner();
        case HOTLIST:
            return new HotlistRunner();
        case VIEW_ME:
            return new ViewedMeRunner();
        case VIEW_YOU:
            return new ViewedYouRunner();
        case SEARCH:
            return new SearchTaskRunner(BelvatorApplication.getInstance().getSearchFilter());
        }
        return null;
    }

    public ListTaskRunner getCurrentTaskRunner(Type.RunnerType runnerType) {
        ListTaskRunner runner = runners.get(runnerType);
        // The queued runner is used once: it replaces any cached runner for this type and is then
        // cleared, so later calls return the cached runner.
        if(newTaskRunner != null) {
            runners.put(runnerType, newTaskRunner);
            runner = newTaskRunner;
            newTaskRunner = null;
        }
        if (runner == null) {
            runner = getTaskRunner(runnerType);
            runners.put(runnerType, runner);
        }
        
        return runner;
    }
    
    public void removeRunner(Type.RunnerType runnerType) {
        runners.remove(runnerType);
    }

    public void setNewTaskRunner(ListTaskRunner r) {
        newTaskRunner = r;
    }
    
    public void removeAllRunners() {
        runners.clear();
    }
}
