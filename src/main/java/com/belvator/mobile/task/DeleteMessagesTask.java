package com.belvator.mobile.task;

import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.BelvatorService;

/**
 * Remove the message with the given id using the Belvator API. If a callback is
 * mentioned, call onFinish on the callback once the removal completes.
 */
public class DeleteMessagesTask extends BaseTask<Integer, Void, Item> {

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Item doInBackground(Integer... itemIds) {
		int itemId = itemIds[0];
		BelvatorService.INSTANCE.removeMessage(itemId);
		return null;
	}

	@Override
	protected void onPostExecute(Item result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
