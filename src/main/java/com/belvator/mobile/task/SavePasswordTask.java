/*
 * Sends the old and new password to the shared service in the background, then calls the optional
 * finish listener with null.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;

public class SavePasswordTask extends BaseTask<Void, Void, Void> {

	private String newPassword;

	private String oldPassword;

	/**
	 * The argument order is old then new, the same order savePassword takes.
	 */
	public SavePasswordTask(String oldPassword, String newPassword) {
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	}

	@Override
	protected Void doInBackground(Void... passwordInfo) {
		BelvatorService.INSTANCE.savePassword(oldPassword, newPassword);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
