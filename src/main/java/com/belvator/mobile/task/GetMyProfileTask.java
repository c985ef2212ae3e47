package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;

/**
 * Fetch the current user's profile from the Belvator API. If a callback is
 * mentioned, call onFinish on the callback once the fetch completes.
 */
public class GetMyProfileTask extends BaseTask<Void, Void, MyProfile> {


	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected MyProfile doInBackground(Void... params) {
		// The profile goes to the listener unchecked, null included. Nothing is cached here.
		return BelvatorService.INSTANCE.getMyProfile();
	}

	@Override
	protected void onPostExecute(MyProfile result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
