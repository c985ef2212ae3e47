/*
 * Shows one photo full size in a PhotoView, loading it by URL through the app's shared Volley
 * image loader. newInstance stores the URL under PICTURE_KEY and onCreateView reads it back, so
 * the pager adapter can rebuild the fragment from its arguments alone.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.belvator.mobile.R;
import com.belvator.mobile.common.VolleySingleton;

import uk.co.senab.photoview.PhotoView;

public class ManagePhotoFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = ManagePhotoFragment.class.getSimpleName();

	public static final String PICTURE_KEY = "pictureKey";

	private String pictureUrl;

	public static Fragment newInstance(String pictureUrl) {
		Fragment fragment = new ManagePhotoFragment();
		Bundle args = new Bundle();
		args.putString(PICTURE_KEY, pictureUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments are the only source of the URL; the fragment keeps no other state.
		pictureUrl = getArguments().getString(PICTURE_KEY);

		View view = inflater.inflate(R.layout.fragment_manage_photo,
				container, false);

		PhotoView photo = (PhotoView) view.findViewById(R.id.profile_image);
		ImageLoader imageLoader = VolleySingleton.getInstance()
				.getImageLoader();
		photo.setImageUrl(pictureUrl, imageLoader);
		return view;
	}
}
