package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;

/**
 * Remove the given profile from the favourites using the Belvator API. If a
 * callback is mentioned, call onFinish on the callback once the removal completes.
 */
public class DeleteFavouritesTask extends BaseTask<Void,Void,ProfileItem> {

    private final ProfileItem item;

    public DeleteFavouritesTask(ProfileItem item) {
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        if (onPreExecuteListener != null) {
            onPreExecuteListener.onFinish();
        }
    }

    @Override
    protected ProfileItem doInBackground(Void... params) {
    	BelvatorService.INSTANCE.deleteFavourites(item.getCommunity(), item.getUserId());
    	return null;
    }

    @Override
    protected void onPostExecute(ProfileItem result) {
        if (onPostExecuteListener != null) {
            onPostExecuteListener.onFinish(result);
        }
    }
}
