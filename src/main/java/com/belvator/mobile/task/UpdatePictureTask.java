/*
 * Sends the given photo list to the shared service for update on a background thread, calling the
 * optional start listener before and the finish listener, with null, after.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Photo;

import java.util.ArrayList;

public class UpdatePictureTask extends BaseTask<Void, Void, Void> {

	private ArrayList<Photo> photos;

	public UpdatePictureTask(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		BelvatorService.INSTANCE.updatePicture(photos);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}
}
