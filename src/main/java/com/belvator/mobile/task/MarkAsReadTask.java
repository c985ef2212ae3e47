/*
 * Marks a message as seen in the background, then calls the optional finish listener.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;

/**
 * Task that marks a particular message as read
 */
public class MarkAsReadTask extends BaseTask<Integer, Void, Void> {

	@Override
	protected Void doInBackground(Integer... messageIds) {
		// Only the first id is used; a call with no id throws.
		int id = messageIds[0];
		BelvatorService.INSTANCE.markMessageSeen(id);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
