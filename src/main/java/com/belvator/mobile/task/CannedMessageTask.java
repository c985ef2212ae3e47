/*
 * Background task that sends either a like or a canned message to one target user through the
 * shared service, reporting start and finish to the optional listeners.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.RequestSent;

public class CannedMessageTask extends BaseTask<Void, Void, Void> {

	private int targetId;
	private RequestSent.Type requestSentType;

	public CannedMessageTask(int targetId, RequestSent.Type requestSentType) {
		this.targetId = targetId;
		this.requestSentType = requestSentType;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// A like goes through its own call; every other request type, including a null type, is
		// passed to sendCannedMessage unchanged.
		if (requestSentType == RequestSent.Type.LIKE_SENT) {
			BelvatorService.INSTANCE.addLike(targetId);
		}
		else {
			BelvatorService.INSTANCE.sendCannedMessage(targetId, requestSentType);
		}
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
