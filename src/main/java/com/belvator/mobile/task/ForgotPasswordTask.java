package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;

import org.apache.http.util.TextUtils;

/**
 * Ask the Belvator API to send the password to the current user's e-mail,
 * if that e-mail is known.
 */
public class ForgotPasswordTask extends BaseTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {

		String email = BelvatorService.INSTANCE.getEmail();

		// A null or empty e-mail skips the request without notice. The listener receives null in
		// both cases.
		if (!TextUtils.isEmpty(email)) {
			BelvatorService.INSTANCE.sendPassword(email);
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
