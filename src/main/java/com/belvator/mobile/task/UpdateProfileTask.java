/*
 * Applies a list of edited fields to the current profile and submits it, passing the service's
 * update response to the optional finish listener.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.ui.editMyProfile.EditItem;

import java.util.ArrayList;

public class UpdateProfileTask extends BaseTask<Void, Void, UpdateResponse> {

	private ArrayList<EditItem> editItems;

	public UpdateProfileTask(ArrayList<EditItem> editItems) {
		this.editItems = editItems;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected UpdateResponse doInBackground(Void... params) {
		MyProfile myProfile = BelvatorService.INSTANCE.getMyProfile();

		// The edits are written into the fetched profile object itself, which is then sent whole
		// to updateProfile.
		EditItem.populateMyProfileWithItems(myProfile, editItems);

		return BelvatorService.INSTANCE.updateProfile(myProfile);
	}

	@Override
	protected void onPostExecute(UpdateResponse result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
