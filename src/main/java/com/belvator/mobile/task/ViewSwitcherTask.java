package com.belvator.mobile.task;

import android.os.AsyncTask;

import com.belvator.mobile.common.ViewSwitcher;

/**
 * An AsyncTask class that call back after task finish
 * and set main display view to content view after
 * progress is shown
 * 
 */
public class ViewSwitcherTask<Parameters, Progress, Result>
extends AsyncTask<Parameters, Progress, Result> {
    private TaskCallBack<Result> mCallback;
    private ViewSwitcher mViewSwitcher;
    private TaskRunner<Result, Parameters> mRunner;

    public ViewSwitcherTask(TaskRunner<Result, Parameters> runner) {
        this(null, null, runner);
    }

    public ViewSwitcherTask(TaskCallBack<Result> callback, TaskRunner<Result,Parameters> runner) {
        this(callback, null, runner);
    }

    /**
     * 
     * @param callback the callback object
     * @param viewSwitcher view switcher
     * @param runner the called runner that needed to run
     */
    public ViewSwitcherTask(TaskCallBack<Result> callback,
                            ViewSwitcher viewSwitcher,
                            TaskRunner<Result, Parameters> runner) {
        mCallback = callback;
        mViewSwitcher = viewSwitcher;
        mRunner = runner;
    }

    @Override
    protected Result doInBackground(Parameters... params) {
        // Runs on the background thread, so runners must not touch views.
        return mRunner.run(params);
    }

    @Override
    protected void onPreExecute() {
        // Progress shows only when a switcher was given.
        if (mViewSwitcher != null) mViewSwitcher.showProgress();
    }

    @Override
    protected void onPostExecute(Result result) {
        // Content is restored before the callback, so the callback sees the content view.
        if (mViewSwitcher != null) mViewSwitcher.showContent();
        if (mCallback != null) mCallback.onPostExecute(result);
    }

    public interface TaskCallBack<Result> {
        public void onPostExecute(Result result);
    }

    public interface TaskRunner<Result, Parameters> {
        public Result run(Parameters... params);
    }
    /**
     * Lets a holder read the last result without running the task again.
     */
    public interface Cacheable<Result> {
    	public Result getResult();
    }
}
