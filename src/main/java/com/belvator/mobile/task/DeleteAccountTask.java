/*
 * Asks the shared service to delete the account with the chosen reason id on a background thread,
 * calling the optional start listener before and the finish listener, with null, after.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;

public class DeleteAccountTask extends BaseTask<Void, Void, Void> {

	private int reasonId;

	public DeleteAccountTask(int reasonId) {
		this.reasonId = reasonId;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		BelvatorService.INSTANCE.deleteAccount(reasonId);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
