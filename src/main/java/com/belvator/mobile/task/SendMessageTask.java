package com.belvator.mobile.task;

import android.text.TextUtils;
import android.util.Log;

import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.ConversationItem;
import com.belvator.mobile.service.BelvatorService;

/**
 * Send message to a profile item or reply conversation item.
 */
public class SendMessageTask extends BaseTask<Void, Void, Void> {

	private AbstractItem targetProfile; // Destination profile item

	private ConversationItem originalMessage; // Conversation item if we were originall told about the profile in the conversation item

	private AbstractItem profileItem; // Profile item if we were only told about the profile directly

	private String messageText; // Message to send

	/**
	 * Shared by the public constructors. Each of them also sets one source for the community used
	 * when sending.
	 */
	private SendMessageTask(AbstractItem targetProfile, String messageText) {
		this.targetProfile = targetProfile;
		this.messageText = messageText;
	}

	public SendMessageTask(AbstractItem targetProfile, ConversationItem originalMessage, String messageText) {
		this(targetProfile, messageText);
		this.originalMessage = originalMessage;
	}

	public SendMessageTask(AbstractItem targetProfile, AbstractItem profileItem, String messageText) {
		this(targetProfile, messageText);
		this.profileItem = profileItem;
	}

	@Override
	protected Void doInBackground(Void... empty) {
		// Empty text or a null target ends the task without sending. The listener is still called
		// with null.
		if (TextUtils.isEmpty(messageText)) {
			return null;
		}

		if (targetProfile == null) {
			return null;
		}

		// The conversation's community takes precedence over profileItem. If neither is set, nothing
		// is sent and the listener cannot tell.
		if (originalMessage != null) {
			Log.d("SendMessageTask", "origial message is IM");
			BelvatorService.INSTANCE.sendIm(targetProfile.getUserId(), originalMessage.getCommunity(), messageText);
		} else {
			if (profileItem != null) {
				BelvatorService.INSTANCE.sendIm(targetProfile.getUserId(), profileItem.getCommunity(), messageText);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
