/*
 * Shows a two-page ViewPager: page 0 is the conversation with the item passed as "keyProfile", and
 * page 1 is that member's profile, built from its user id and community. The item is read once in
 * onCreate and used for the title, both pages and the service registration, so the extra must be
 * present. onResume registers the item with BelvatorService as the conversation user and onPause
 * unregisters it, pairing the two each time the screen becomes visible.
 */
package com.belvator.mobile.ui.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.ui.profile.ProfileFragment;

/**
 * The conversation with the member a profile was showing ("keyProfile", from ProfileActivity's
 * message) and that member's profile, one page each. While shown, the member is the conversation
 * user, whose pushes post no notification.
 */
public class ConversationAndProfileActivity extends AppCompatActivity {

	private AbstractItem mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_and_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mItem = getIntent().getParcelableExtra("keyProfile");
		setTitle(mItem.getNickname());

		ViewPager pager = (ViewPager) findViewById(R.id.conversation_and_profile_pager);
		// FragmentPagerAdapter calls getItem only for a page whose fragment is not already in the
		// FragmentManager, so after recreation the kept fragments are reused.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return ConversationFragment.newInstance(mItem);
				}
				return ProfileFragment.newInstance(mItem.getUserId(), mItem.getCommunity());
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.conversation_page : R.string.profile_page);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BelvatorService.INSTANCE.registerConversationUser(mItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BelvatorService.INSTANCE.unregisterConverstaionUser();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing rather than navigating to a parent returns to whichever screen started
			// this one.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
