/*
 * Fetches all pictures from the shared service in the background and delivers them to the optional
 * finish listener, calling the start listener first.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.PhotoList;

import java.util.ArrayList;

/**
 * Load all pictures
 */
public class LoadAllPicturesTask extends BaseTask<Void, Void, ArrayList<Photo>> {
	
	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}
	
	@Override
	protected ArrayList<Photo> doInBackground(Void... params) {
		PhotoList pictures = BelvatorService.INSTANCE.loadAllPictures();

		// A null picture list becomes an empty list, so the listener is not handed null in that
		// case.
		if (pictures != null) {
			return pictures.getList();
		}
		return new ArrayList<Photo>();
	}
	
	@Override
	protected void onPostExecute(ArrayList<Photo> result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
