/*
 * Builds my profile page. onCreateView wires the clickable views to onClick and starts two tasks:
 * one reloads my profile after clearing the service's copy, the other counts my public and private
 * photos. The photo picker, photo manager and profile editor are started on the host activity with
 * request codes, so the host must forward their results to this fragment's onActivityResult. That
 * method reloads whatever may have changed, or copies a picked file to the cache and uploads it
 * with SavePictureTask. After each upload the host is told through OnProfilePictureChange whether
 * the profile picture itself was replaced.
 */
package com.belvator.mobile.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.NetworkImageView;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.GetMyProfileTask;
import com.belvator.mobile.task.LoadAllPicturesTask;
import com.belvator.mobile.task.SavePictureTask;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.editMyProfile.EditMyProfileActivity;
import com.belvator.mobile.ui.editMyProfile.ManagePhotosActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * My own profile: picture, nickname, age and location, the counts of my public and private photos,
 * and the ways to manage them, add one from a picked file, edit the profile and see it as others
 * do. Activities are started through the host activity, which passes their results back here.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "MyProfileFragment";
	/**
	 * The picker's request code is PICK_PHOTO + the ordinal of the Photo.Type the picked file is
	 * saved as.
	 */
	private static final int PICK_PHOTO = 10;
	/**
	 * Must stay outside PICK_PHOTO's range (10 up to 10 plus the number of Photo.Type constants,
	 * minus one). onActivityResult tests EDIT_PROFILE first, so a clash would make a picked photo
	 * reload the profile instead of being saved.
	 */
	private static final int EDIT_PROFILE = 20;

	/**
	 * Implemented by the host activity, which onAttach casts to this type; it is called after each
	 * upload.
	 */
	public interface OnProfilePictureChange {
		void profilePictureChange(boolean changed);
	}

	private OnProfilePictureChange mOnProfilePictureChange;
	private NetworkImageView mPicture;
	private TextView mNickname;
	private TextView mAge;
	private TextView mLocation;
	private Button mPublicPhotos;
	private Button mPrivatePhotos;
	private ProgressBar mProgressBar;

	public MyProfileFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnProfilePictureChange fails here with a
		// ClassCastException, at attach time rather than at the first upload.
		mOnProfilePictureChange = (OnProfilePictureChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
		mPicture = (NetworkImageView) view.findViewById(R.id.my_profile_picture);
		mNickname = (TextView) view.findViewById(R.id.my_profile_nickname);
		mAge = (TextView) view.findViewById(R.id.my_profile_age);
		mLocation = (TextView) view.findViewById(R.id.my_profile_location);
		mPublicPhotos = (Button) view.findViewById(R.id.public_photos);
		mPrivatePhotos = (Button) view.findViewById(R.id.private_photos);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// Shown until loadProfile's result sets the picture's URL.
		mPicture.setDefaultImageResId(R.drawable.profile_lrg);

		// Each id here has a case in onClick; an id added without a case would do nothing when
		// tapped.
		int[] clickables = {R.id.my_profile_picture, R.id.public_photos, R.id.private_photos, R.id.add_photo,
				R.id.add_private_photo, R.id.edit_profile, R.id.preview_profile};
		for (int id : clickables) {
			view.findViewById(id).setOnClickListener(this);
		}

		loadProfile();
		loadPhotos();
		return view;
	}

	private void loadProfile() {
		// Read again from the server, so a change made on another screen shows.
		BelvatorService.INSTANCE.clearMyProfile();
		GetMyProfileTask task = new GetMyProfileTask();
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<MyProfile>() {
			@Override
			public void onFinish(MyProfile myProfile) {
				// A null result leaves the views as they were. A null view means the fragment's
				// views are gone, and the fields would point at views no longer shown.
				if (myProfile == null || getView() == null) {
					return;
				}
				mPicture.setImageUrl(Profile.getLargeThumbPictureUrl(myProfile.getPicture()),
						VolleySingleton.getInstance().getImageLoader());
				mNickname.setText(myProfile.getNickname());
				mAge.setText(getString(R.string.my_profile_age, myProfile.getAge()));
				mLocation.setText(myProfile.getLocationWithPostalCode());
			}
		});
		task.executeParallel();
	}

	private void loadPhotos() {
		LoadAllPicturesTask task = new LoadAllPicturesTask();
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<ArrayList<Photo>>() {
			@Override
			public void onFinish(ArrayList<Photo> photos) {
				if (getView() == null) {
					return;
				}
				// Both counts come from the one list the task returns, split by Photo.getPublic
				// and Photo.getPrivate.
				mPublicPhotos.setText(getString(R.string.my_profile_public_photos, Photo.getPublic(photos).size()));
				mPrivatePhotos.setText(getString(R.string.my_profile_private_photos, Photo.getPrivate(photos).size()));
			}
		});
		task.executeParallel();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_profile_picture:
			pickPhoto(Photo.Type.PROFILE);
			break;
		case R.id.add_photo:
			pickPhoto(Photo.Type.GALLERY);
			break;
		case R.id.add_private_photo:
			pickPhoto(Photo.Type.BACKSTAGE);
			break;
		case R.id.public_photos:
		// Both buttons open the same manager; the extra is true only for private_photos.
		case R.id.private_photos:
			intent = new Intent(getActivity(), ManagePhotosActivity.class);
			intent.putExtra(Constants.Extra.SHOW_PRIVATE_PHOTOS, v.getId() == R.id.private_photos);
			// Started on the activity, so the result arrives there and must be passed on to this
			// fragment's onActivityResult.
			getActivity().startActivityForResult(intent, Constants.RequestCode.MANAGE_PHOTOS);
			break;
		case R.id.edit_profile:
			getActivity().startActivityForResult(new Intent(getActivity(), EditMyProfileActivity.class), EDIT_PROFILE);
			break;
		case R.id.preview_profile:
			// My profile as others see it, without the actions on a member
			intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra(ProfileActivity.SHOW_MY_PROFILE, true);
			intent.putExtra(ProfileActivity.HIDE_ALL_MENU_ITEMS, true);
			startActivity(intent);
			break;
		}
	}

	private void pickPhoto(Photo.Type type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The request code carries the type: a type with ordinal 2 gives 12, and onActivityResult
		// turns 12 - 10 back into values()[2].
		getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.my_profile_pick_photo)),
				PICK_PHOTO + type.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RELOAD_PHOTO_STATUS triggers a reload; other results from the manager change
		// nothing here.
		if (requestCode == Constants.RequestCode.MANAGE_PHOTOS && resultCode == Constants.ResultCode.RELOAD_PHOTO_STATUS) {
			// A photo was deleted, maybe the profile photo
			loadProfile();
			loadPhotos();
		} else if (requestCode == EDIT_PROFILE) {
			// Reloads on any result code, including a cancelled edit.
			loadProfile();
		} else if (requestCode >= PICK_PHOTO && requestCode < PICK_PHOTO + Photo.Type.values().length
				&& resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// A cancelled pick, or a result without a data URI, matches no branch and is ignored.
			savePicture(Photo.Type.values()[requestCode - PICK_PHOTO], data.getData());
		}
	}

	/**
	 * Copies the picked file into the cache and uploads it as a photo of the given type.
	 */
	private void savePicture(final Photo.Type type, Uri uri) {
		// Uses one fixed name, so each upload overwrites the previous copy; the task gets this
		// file, not the picked URI.
		File file = new File(getActivity().getCacheDir(), "upload.jpeg");
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copying stops when read returns -1 at the end of the stream; a read that returns 0
			// also ends it.
			for (int read; (read = in.read(buffer)) > 0;) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// A file that can't be opened or copied is logged, and nothing is uploaded.
			Log.e(TAG, "savePicture: can't read " + uri, e);
			return;
		}

		SavePictureTask task = new SavePictureTask(type);
		task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				mProgressBar.setVisibility(View.GONE);
				// Called even after the fragment's view is gone, so the host still learns of the
				// upload; the flag is true only for a PROFILE upload.
				mOnProfilePictureChange.profilePictureChange(type == Photo.Type.PROFILE);
				// The reloads need the views, so they are skipped once the view has been
				// destroyed.
				if (getView() != null) {
					loadProfile();
					loadPhotos();
				}
			}
		});
		task.executeParallel(file);
	}
}
