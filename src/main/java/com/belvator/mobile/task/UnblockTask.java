package com.belvator.mobile.task;

import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;

/**
 * Unblock the mentioned Item using the Belvator API. If a callback is mentioned,
 * call onFinish on the callback once the unblock completes.
 */
public class UnblockTask extends BaseTask<Void, Void, Void> {

	private AbstractItem item;

	public UnblockTask(AbstractItem item) {
		this.item = item;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		BelvatorService.INSTANCE.unblock(item);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
