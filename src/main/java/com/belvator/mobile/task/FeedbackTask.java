package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;

import org.apache.http.util.TextUtils;

/**
 * Send feedback on behalf of the current user through the Belvator API, if
 * both the user's e-mail and nickname are known.
 */
public class FeedbackTask extends BaseTask<Void, Void, Void> {

	private String reason;
	private String message;

	public FeedbackTask(String reason, String message) {
		this.reason = reason;
		this.message = message;
	}

	@Override
	protected Void doInBackground(Void... info) {

		String email = BelvatorService.INSTANCE.getEmail();
		MyProfile myProfile = BelvatorService.INSTANCE.getMyProfile();
		// Stays null when no profile is loaded, which blocks the send below.
		String nickname = null;

		if (myProfile != null) {
			nickname = myProfile.getNickname();
		}

		// Without both an e-mail and a nickname, the feedback is dropped silently. The listener is
		// still called with null, so it cannot tell the difference.
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(nickname)) {
			BelvatorService.INSTANCE.sendFeedback(nickname, email, reason, message);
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
