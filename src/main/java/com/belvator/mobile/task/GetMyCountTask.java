package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyCount;

/**
 * Fetch the current user's count from the Belvator API. If a callback is
 * mentioned, call onFinish on the callback once the fetch completes.
 */
public class GetMyCountTask extends BaseTask<Void, Void, MyCount> {


	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected MyCount doInBackground(Void... params) {
		// The count goes to the listener unchecked. Unlike the list tasks, no empty fallback is
		// used.
		return BelvatorService.INSTANCE.getMyCount();
	}

	@Override
	protected void onPostExecute(MyCount result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
