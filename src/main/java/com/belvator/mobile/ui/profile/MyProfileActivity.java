/*
 * Hosts MyProfileFragment under a fixed tag, with a custom title view in the action bar and an Up
 * arrow that behaves like Back. onCreate reuses a fragment the manager already holds under that
 * tag. onActivityResult passes every result to that fragment, found by the same tag.
 */
package com.belvator.mobile.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvator.mobile.R;

public class MyProfileActivity extends AppCompatActivity implements MyProfileFragment.OnProfilePictureChange {

	private static final String FRAGMENT_TAG = "MyProfile";
	private static final String TAG = "MyProfileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null root because the action bar, not a parent view, receives it through
		// setCustomView.
		View customView = inflater.inflate(R.layout.titleview, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(R.string.title_activity_my_profile);
		getSupportActionBar().setCustomView(customView);
		
		FragmentManager fm = getSupportFragmentManager();
		MyProfileFragment fragment = (MyProfileFragment) fm.findFragmentByTag(FRAGMENT_TAG);

		// After recreation the manager has already restored the fragment under FRAGMENT_TAG, so
		// the lookup reuses it rather than stacking a second copy; a new one is made only on first
		// launch.
		if (fragment == null) {
			fragment = new MyProfileFragment();
		}

		fm.beginTransaction().replace(R.id.my_profile_content, fragment, FRAGMENT_TAG).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes back to the previous screen instead of navigating to a parent activity.
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
		// Results keep the request code as received; if no fragment is attached under the tag, the
		// result is dropped.
		MyProfileFragment fragment = (MyProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void profilePictureChange(boolean profilePictureIdChanged) {
	}

}
