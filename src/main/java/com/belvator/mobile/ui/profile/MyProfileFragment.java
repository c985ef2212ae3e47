package com.belvator.mobile.ui.profile;

import android.support.v4.app.Fragment;

// SKELETON (to be written for real under issue 11).
public class MyProfileFragment extends Fragment {
	public interface OnProfilePictureChange {
		void profilePictureChange(boolean changed);
	}
}
