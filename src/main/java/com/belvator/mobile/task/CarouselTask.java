/*
 * Runs a dating-community search for the carousel by copying the caller's parameters into a fresh
 * list and appending fixed filters. The resulting profile list goes to the optional finish
 * listener, or an empty list when the search returns null.
 */
package com.belvator.mobile.task;

import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.SearchResult;
import com.belvator.mobile.service.Type;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarouselTask extends BaseTask<List<NameValuePair>, Void, List<ProfileItem>> {

	private static final String TAG = "CarouselTask";

	@Override
	protected List<ProfileItem> doInBackground(List<NameValuePair>... params) {
		
		List<NameValuePair> searchData = new ArrayList<NameValuePair>();

		// Only the first parameter list is used; with none given, the search runs on the fixed
		// filters alone.
		if (params!=null && params.length>0)
			searchData.addAll(params[0]);

		// The fixed pairs are appended after the caller's pairs, so a caller pair with the same
		// name ends up duplicated rather than replaced.
		searchData.add(new BasicNameValuePair("c", "d"));
		searchData.add(new BasicNameValuePair("picture", "YES"));
		searchData.add(new BasicNameValuePair("seekingWomen", "any"));
		searchData.add(new BasicNameValuePair("seekingMen", "any"));
		searchData.add(new BasicNameValuePair("seekingCouple", "any"));
		searchData.add(new BasicNameValuePair("excludeLike", "true"));

		SearchResult result = BelvatorService.INSTANCE.initSearch(searchData, Type.CommunityType.DATING);

		if (result != null) {
			return result.getList();
		}
		return new ArrayList<ProfileItem>();
	}


	@Override
	protected void onPreExecute() {
		if (onPreExecuteListener != null) {
			onPreExecuteListener.onFinish();
		}
	}

	@Override
	protected void onPostExecute(List<ProfileItem> result) {
		if (onPostExecuteListener != null) {
			onPostExecuteListener.onFinish(result);
		}
	}

}
