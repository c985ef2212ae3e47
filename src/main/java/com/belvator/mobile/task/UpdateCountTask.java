package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyCount;
import com.belvator.mobile.service.Type;

/**
 * Reset the given count of the current user through the Belvator API. If a
 * callback is mentioned, call onFinish on the callback once the reset completes.
 */
public class UpdateCountTask extends BaseTask<Void, Void, MyCount> {

	private Type.Count count;
	
	public UpdateCountTask(Type.Count count) {
		this.count = count;
	}
	
	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected MyCount doInBackground(Void... params) {
		// The listener receives whatever resetCount returns, unchecked, null included.
		return BelvatorService.INSTANCE.resetCount(count);
	}

	@Override
	protected void onPostExecute(MyCount result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
