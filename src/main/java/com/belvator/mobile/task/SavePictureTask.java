/*
 * Uploads an image file, then records the uploaded picture in the dating community as private, as
 * profile or as other, according to the photo type given at construction.
 */
package com.belvator.mobile.task;

import android.util.Log;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.PictureResult;
import com.belvator.mobile.service.Type;

import java.io.File;

/**
 * Save a picture from the given file.
 */
public class SavePictureTask extends BaseTask<File, Void, Void> {

	private Photo.Type type;

	public SavePictureTask(Photo.Type type) {
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected Void doInBackground(File... params) {
		// Only the first file is used; a call with no file throws.
		File file = params[0];

		Log.d("FILES", String.valueOf(file.length()));

		PictureResult result = BelvatorService.INSTANCE.upload(file);

		if (result != null) {
			// Backstage pictures are saved as private; any other type, including null, goes to
			// savePictureInfo with the profile flag set only for PROFILE.
			if (type == Photo.Type.BACKSTAGE) {
				BelvatorService.INSTANCE.savePictureInfoPrivate(result, Type.CommunityType.DATING);
			} else {
				BelvatorService.INSTANCE.savePictureInfo(result, Type.CommunityType.DATING, type == Photo.Type.PROFILE);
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
