/*
 * Fetches the conversation for one user id in the background and hands the list, as the service
 * returns it, to the optional finish listener; no start listener is called.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.ConversationItem;
import com.belvator.mobile.service.BelvatorService;

import java.util.ArrayList;

public class ConversationTask extends BaseTask<Void, Void, ArrayList<ConversationItem>> {

	private int userId;
	
	public ConversationTask(int userId) {
		this.userId = userId;
	}
	
	@Override
	protected ArrayList<ConversationItem> doInBackground(Void... params) {
		return BelvatorService.INSTANCE.getConversation(userId);
	}
		
	@Override
	protected void onPostExecute(ArrayList<ConversationItem> result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
