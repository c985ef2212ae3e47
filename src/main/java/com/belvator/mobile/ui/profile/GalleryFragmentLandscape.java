/*
 * Shows one profile picture in a NetworkImageView loaded through Volley's shared ImageLoader, and
 * reports clicks to the parent fragment through OnProfilePhotoClickListener. The nested
 * AdapterVerticalProfilePicture turns a profile into pages: one per picture, or a single page with
 * the profile picture when the profile has none. Each page carries only its picture string as an
 * argument, so a page that is destroyed and recreated by the state pager adapter rebuilds entirely
 * from that string.
 */
package com.belvator.mobile.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.belvator.mobile.R;
import com.belvator.mobile.common.NetworkImageView;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.AbstractProfile;
import com.belvator.mobile.service.Profile;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragmentLandscape extends Fragment {

	private static final String KEY_IMAGE_URL = "keyImageUrl";
	private OnProfilePhotoClickListener mListener;

	public static GalleryFragmentLandscape newInstance(String imageUrl) {
		final GalleryFragmentLandscape fragment = new GalleryFragmentLandscape();
		Bundle args = new Bundle();
		args.putString(KEY_IMAGE_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnProfilePhotoClickListener {
		public void onProfilePhotoClicked();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is the parent fragment, not the activity, so this fragment must be nested
		// in a fragment that implements the interface, or the cast throws ClassCastException.
		mListener = (OnProfilePhotoClickListener) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.profile_section_image, container,
				false);

		NetworkImageView imageView = (NetworkImageView) v
				.findViewById(R.id.profile_image);
		ImageLoader mImageLoader = VolleySingleton.getInstance()
				.getImageLoader();
		String url = getArguments().getString(KEY_IMAGE_URL);

		// The stored string is converted by Profile.getMainPictureUrl before loading.
		String profileImageUrl = Profile.getMainPictureUrl(url);
		imageView.setImageUrl(profileImageUrl, mImageLoader);
		imageView.setDefaultImageResId(R.drawable.profile_lrg);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onProfilePhotoClicked();
			}
		});
		return v;
	}

	public static class AdapterVerticalProfilePicture extends
			FragmentStatePagerAdapter {

		private final List<String> mProfilePictureUrls = new ArrayList<String>();

		public AdapterVerticalProfilePicture(FragmentManager fm,
				AbstractProfile profile) {
			super(fm);
			// This keeps the page count at least one: a profile with no pictures gives one page
			// showing its profile picture, and one with three pictures gives three pages.
			if (profile.getPicturesSize() == 0) {
				mProfilePictureUrls.add(profile.getProfilePicture());
			} else {
				for (String url : profile.getPictures()) {
					mProfilePictureUrls.add(url);
				}
			}

		}

		@Override
		public Fragment getItem(int position) {
			return GalleryFragmentLandscape.newInstance(mProfilePictureUrls
					.get(position));
		}

		@Override
		public int getCount() {
			return mProfilePictureUrls.size();
		}

	}
}
