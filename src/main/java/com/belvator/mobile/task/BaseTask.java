/*
 * Abstract AsyncTask holding optional start and finish listeners that subclasses call from their
 * own onPreExecute and onPostExecute overrides.
 */
package com.belvator.mobile.task;

import android.os.AsyncTask;

public abstract class BaseTask<P, R, E> extends AsyncTask<P, R, E> {

	protected OnPostExecuteListener<E> onPostExecuteListener;
	protected OnPreExecuteListener onPreExecuteListener;

	public BaseTask() {}

	public void setOnPreExecuteListener(OnPreExecuteListener onPreExecuteListener) {
		this.onPreExecuteListener = onPreExecuteListener;
	}

	public void setOnPostExecuteListener(OnPostExecuteListener<E> onPostExecuteListener) {
		this.onPostExecuteListener = onPostExecuteListener;
	}

	/**
	 * Uses the shared thread pool, so several tasks can run at once rather than queuing behind one
	 * another as with the serial default of execute.
	 */
	public void executeParallel(P... params){
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public interface OnPreExecuteListener {
		public void onFinish();
	}

	public interface OnPostExecuteListener<E> {
		public void onFinish(E result);
	}
}
