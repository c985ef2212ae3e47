/*
 * Deletes one picture by media id through the shared service on a background thread, calling the
 * optional start listener first and the finish listener with null once the call returns.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;

public class DeletePictureTask extends BaseTask<Void, Void, Void> {

	private int mediaId;

	public DeletePictureTask(int mediaId) {
		this.mediaId = mediaId;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		BelvatorService.INSTANCE.deletePicture(mediaId);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
