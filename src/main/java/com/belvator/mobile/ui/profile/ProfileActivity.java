/*
 * Shows a swipeable pager with one profile fragment per item passed in the intent, and lets the
 * user hotlist, like, block, report, unblock or message the profile on the current page. onCreate
 * reads the intent extras and may pick a list runner from RunnerManager by runner type. The page
 * listener then fetches more items as the user nears the end, records views and shows the about-me
 * sections. Hotlist and like toggles change the fragment's Profile in place, copy the new state
 * into the runner's cached list and broadcast an "updateIcon" intent carrying the user id and the
 * new value. Unblocked and blocked items build up in lists that go back to the caller through
 * setResult with the DELETE code.
 */
package com.belvator.mobile.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.service.Type.RunnerType;
import com.belvator.mobile.task.MarkAsReadTask;
import com.belvator.mobile.task.UnblockTask;
import com.belvator.mobile.task.ViewSwitcherTask;
import com.belvator.mobile.task.ViewSwitcherTask.TaskCallBack;
import com.belvator.mobile.task.runner.AddHotlistRunner;
import com.belvator.mobile.task.runner.AddLikeRunner;
import com.belvator.mobile.task.runner.AddViewRunner;
import com.belvator.mobile.task.runner.ListTaskRunner;
import com.belvator.mobile.task.runner.RemoveHotlistRunner;
import com.belvator.mobile.task.runner.RemoveLikeRunner;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.ListGridFragment;
import com.belvator.mobile.ui.editMyProfile.DialogListener;
import com.belvator.mobile.ui.messages.ConversationAndProfileActivity;

import java.util.ArrayList;

public class ProfileActivity extends AppCompatActivity implements DialogListener{
	private static final String TAG=ProfileActivity.class.getSimpleName();
    /**
     * Intent extra keys that callers use to configure this screen; onCreate reads each one.
     */
    public static final String CURRENT_PROFILE_ITEM = "currentPofileItem";
    public static final String PROFILE_LIST = "profileList";
    public static final String CONVERSATION_BUTTON_TO_FINISH = "conversationButtonToFinish";
    public static final String HIDE_ALL_MENU_ITEMS = "hideAllMenuItems";
    public static final String SHOW_MY_PROFILE = "showMyProfile";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * The adapter gets this same list reference, so items appended by the prefetch callback change
     * the adapter's count once it is notified.
     */
    private ArrayList<AbstractItem> mProfiles;
    /**
     * Starting page index from the intent, defaulting to 0.
     */
    private int currentItem;
    private boolean conversationButtonToFinish;
    private boolean hideAllMenuItems;
    private boolean showMyProfile;
    /**
     * Null when the intent has no runner type; then there is no prefetch, views are always
     * recorded and no cached list is updated.
     */
    private Type.RunnerType runnerType;
    private ListTaskRunner runner;
    /** whether need to record the view action*/
    private boolean needRecordView;

    /**
     * These lists build up across the visit and are sent whole in each result intent, so earlier
     * items are never dropped from the result.
     */
    private ArrayList<AbstractItem> unblockItems=new ArrayList<AbstractItem>();
    private ArrayList<AbstractItem> blockItems=new ArrayList<AbstractItem>();
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
        mProfiles = getIntent().getParcelableArrayListExtra(PROFILE_LIST);
        currentItem=getIntent().getIntExtra(CURRENT_PROFILE_ITEM, 0);
        conversationButtonToFinish=getIntent().getBooleanExtra(CONVERSATION_BUTTON_TO_FINISH, false);
        hideAllMenuItems=getIntent().getBooleanExtra(HIDE_ALL_MENU_ITEMS, false);
        showMyProfile=getIntent().getBooleanExtra(SHOW_MY_PROFILE, false);
        runnerType = (RunnerType) getIntent().getSerializableExtra(ListGridFragment.RUNNER_TYPE_KEY);
        // In my-profile mode the list is replaced by a single placeholder item, so the adapter
        // count is 1 and the pager has one page.
        if (showMyProfile) {
        	mProfiles=new ArrayList<AbstractItem>();
			mProfiles.add(new Item(null));
		}
        // The runner is whatever RunnerManager currently holds for this type; its needRecordView
        // decides whether page selections record views.
        runner=runnerType==null?null : RunnerManager.INSTANCE.getCurrentTaskRunner(runnerType);
        /** needRecordView default is true, if runner is null; the first view is recorded by the
         * direct onPageSelected call below */
        needRecordView=runner==null?true:runner.needRecordView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(null);
		
		// Create the adapter that will return a fragment for each profile.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),mProfiles);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The current item is set before the listener is attached, so the first page does not fire
		// onPageSelected. The direct call below runs that page's prefetch, view record and about-me
		// setup by hand.
		mViewPager.setCurrentItem(currentItem);
		ProfileOnPageListener profileOnPageListener = new ProfileOnPageListener();
		mViewPager.setOnPageChangeListener(profileOnPageListener);
		profileOnPageListener.onPageSelected(currentItem);
		// The VIEW_YOU runner is removed from RunnerManager whenever this screen records views.
		if(needRecordView)RunnerManager.INSTANCE.removeRunner(RunnerType.VIEW_YOU);
		Utils.showHelp(RunnerType.PROFILE, getSupportFragmentManager());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The BLOCKED list gets the unblock menu instead of the profile menu; after either
		// inflate, every item is hidden when the hide flag is set.
		if (runnerType==RunnerType.BLOCKED) {
			getMenuInflater().inflate(R.menu.unblock, menu);
		}else {
			getMenuInflater().inflate(R.menu.profile, menu);
		}
		hideAllMenuItems(menu, hideAllMenuItems);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_report:
			showReportDialog();
			return true;
		case R.id.action_block:
			showBlockDialog();
			return true;
		case R.id.action_unblock:
			unblock(mViewPager.getCurrentItem());
			return true;
		case R.id.action_message:
			// With this flag set, the message action only closes this screen instead of starting a
			// new conversation.
			if (conversationButtonToFinish) {
				finish();
			}else {
				launchConversation();
			}
			return true;
		case R.id.action_hotlist:
			toggleHotlist(mViewPager.getCurrentItem());
			return true;
		case R.id.action_like:
			toggleLike(mViewPager.getCurrentItem());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Nothing happens when the current position has no item.
	 */
	private void showBlockDialog(){
		AbstractItem item = getItem(mViewPager.getCurrentItem());
		if (item!=null) {
			BlockDialog dialog=BlockDialog.newInstance(item);
			dialog.show(getSupportFragmentManager(), "blockDialog");
		}
	}
	/**
	 * ReportDialog reports back through onDialogPositiveClick, which adds the item to blockItems.
	 */
	private void showReportDialog(){
		AbstractItem item = getItem(mViewPager.getCurrentItem());
		if (item!=null) {
			ReportDialog dialog=ReportDialog.newInstance(item);
			dialog.show(getSupportFragmentManager(), "reportDialog");
		}
	}
	/**
	 * The task runs in parallel and the success toast is shown at once, without waiting for the
	 * task's outcome.
	 */
	private void unblock(int currentPosition) {
		AbstractItem profileItem = getItem(currentPosition);
		String nickName = profileItem.getNickname();
		new UnblockTask(profileItem).executeParallel();
		Toast.makeText(this, getString(R.string.unblock_success,nickName), Toast.LENGTH_SHORT).show();
		Intent intent=new Intent();
		// The list grows with each unblock during this visit, so the caller receives every
		// unblocked item. The block path below also uses the DELETE result, and the caller sees only
		// the intent from whichever call ran last.
		unblockItems.add(profileItem);
		intent.putParcelableArrayListExtra("items",unblockItems);
		setResult(Constants.ResultCode.DELETE,intent);
	}
	/**
	 * launch conversation to send message to receiver
	 */
	private void launchConversation(){
		// The item goes to the conversation screen under "keyProfile", and its conversation is
		// then marked read. Any exception is printed and the action is dropped.
		try {
			AbstractItem item=mProfiles.get(mViewPager.getCurrentItem());
			Intent intent=new Intent(this, ConversationAndProfileActivity.class);
			intent.putExtra("keyProfile", item);
			startActivity(intent);
			/**make conversation all read */
			new MarkAsReadTask().execute(item.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * add view
	 * @param currentPosition
	 */
	private void addView(int currentPosition){
		// Runs the add-view runner for the item at this position; out-of-range positions do
		// nothing.
		AbstractItem item = getItem(currentPosition);
		if (item!=null){
			new ViewSwitcherTask<AbstractItem, Void, Void>(new AddViewRunner()).execute(item);
			
		}
	}
	/**
	 * toggle hotlist
	 * @param currentPosition
	 */
	private void toggleHotlist(int currentPosition){
		// Needs the fragment's loaded Profile; if the fragment or its profile is not there yet, it
		// returns without any change or feedback.
		String text;
		AbstractItem currentItem = getItem(currentPosition);
		if (currentItem==null) return;
		ProfileFragment profileFragment = (ProfileFragment) mSectionsPagerAdapter.findFragmentByPosition(currentPosition);
		Profile currentProfile = profileFragment == null ? null : (Profile) profileFragment.getProfile();
		if (currentProfile==null) {
			return;
		}
		// The local flag is flipped right after starting the task, so the icon and toast show the
		// new state before the server call has finished.
		if (currentProfile.isHotListed()) {
			text = getString(R.string.remove_from_favourites,currentItem.getNickname());
			/**execute the task*/
			new ViewSwitcherTask<AbstractItem, Void, Void>(new RemoveHotlistRunner()).execute(currentItem);
			currentProfile.setHotListed(false);
		}else{
			text = getString(R.string.add_to_favourites,currentItem.getNickname());
			/**execute the task*/
			new ViewSwitcherTask<AbstractItem, Void, Void>(new AddHotlistRunner()).execute(currentItem);
			currentProfile.setHotListed(true);
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		invalidateOptionsMenu();
		// Copies the new state into the runner's cached result list, matched by user id, so the
		// list screen agrees with this page.
		if (runnerType!=null) {
			ListTaskRunner taskRunner = RunnerManager.INSTANCE.getCurrentTaskRunner(runnerType);
			ArrayList<ProfileItem> listItems=taskRunner.getResult();
			ProfileItem findByUserId = (ProfileItem) Utils.findByUserId(currentItem.getUserId(),listItems);
			if (findByUserId!=null) {
				findByUserId.setHotListed(currentProfile.isHotListed());
			}
		}
		// The HOT_LIST result tells a hotlist caller that its contents may have changed.
		if (runnerType==RunnerType.HOTLIST) {
			setResult(Constants.ResultCode.HOT_LIST);
		}
		Intent intent = new Intent();
		intent.setAction("updateIcon");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("updateType", Constants.UpdateType.HOTLIST);
		intent.putExtra("updateUserId", currentProfile.getUserId());
		intent.putExtra("updateValue", currentProfile.isHotListed());
		sendBroadcast(intent);
	}
	/**
	 * toggle like
	 * @param currentPosition
	 */
	private void toggleLike(int currentPosition){
		String text;
		AbstractItem currentItem = getItem(currentPosition);
		if (currentItem==null) return;
		ProfileFragment profileFragment = (ProfileFragment) mSectionsPagerAdapter.findFragmentByPosition(currentPosition);
		Profile currentProfile = profileFragment == null ? null : (Profile) profileFragment.getProfile();
		if (currentProfile==null) {
			if (profileFragment!=null) {
				profileFragment.refresh();
			}
			return;
		}
		if (currentProfile.isLikeSent()) {
			text = getString(R.string.dislike,currentItem.getNickname());
			/**execute the task*/
			new ViewSwitcherTask<AbstractItem, Void, Void>(new RemoveLikeRunner()).execute(currentItem);
			currentProfile.setLikeSent(false);
		}else{
			text = getString(R.string.like,currentItem.getNickname());
			/**execute the task*/
			new ViewSwitcherTask<AbstractItem, Void, Void>(new AddLikeRunner()).execute(currentItem);
			currentProfile.setLikeSent(true);
		}
		// A match needs both flags after the toggle: a like received earlier plus the like just
		// sent. Unliking never shows the dialog.
		if (currentProfile.isLikeReceived() && currentProfile.isLikeSent()) {
			/**show its a match dialog*/
			if (profileFragment!=null) {
				profileFragment.showItsAMatch(currentProfile);
			}
		}else {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
		invalidateOptionsMenu();
		if (runnerType!=null) {
			ListTaskRunner taskRunner = RunnerManager.INSTANCE.getCurrentTaskRunner(runnerType);
			ArrayList<ProfileItem> listItems=taskRunner.getResult();
			ProfileItem findByUserId = (ProfileItem) Utils.findByUserId(currentItem.getUserId(),listItems);
			if (findByUserId!=null) {
				// The cached list item stores the sent state as an int, 1 for sent and 0 for not
				// sent, while Profile uses a boolean.
				findByUserId.setLikeSent(currentProfile.isLikeSent()?1:0);
			}
		}
		if (runnerType==RunnerType.HOTLIST) {
			setResult(Constants.ResultCode.HOT_LIST);
		}
		Intent intent = new Intent();
		intent.setAction("updateIcon");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("updateType", Constants.UpdateType.LIKE);
		intent.putExtra("updateUserId", currentProfile.getUserId());
		intent.putExtra("updateValue", currentProfile.isLikeSent());
		sendBroadcast(intent);
		// Refreshing afterwards redraws the fragment with the changed like state.
		if (profileFragment!=null) {
			profileFragment.refresh();
		}
	}
	/**
	 * get AbstractItem on special position
	 * @param i
	 * @return maybe return null if not find
	 */
	private AbstractItem getItem(int i) {
		if (mProfiles!=null&&i<mProfiles.size()) {
			return mProfiles.get(i);
		}
		return null;
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the profiles.
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<AbstractItem> mProfiles;
		
		public SectionsPagerAdapter(FragmentManager fm,ArrayList<AbstractItem> mProfiles) {
			super(fm);
			this.mProfiles=mProfiles;
		}
		
		

		@Override
		public Fragment getItem(int position) {
			// In my-profile mode the position and the list are ignored and the fragment loads the
			// user's own profile.
			if (showMyProfile) {
				return ProfileFragment.newInstanceWithMyProfile();
			}else{
				AbstractItem abstractItem=mProfiles.get(position);
				return ProfileFragment.newInstance(ProfileActivity.this,abstractItem.getUserId(),abstractItem.getCommunity());
			}
		}
		@Override
		public int getCount() {
			if (mProfiles==null) {
				return 0;
			}else{
				return mProfiles.size();
			}
		}
		
		// looks up the fragment by the tag FragmentPagerAdapter gives it
		public Fragment findFragmentByPosition(int position) {
		    return getSupportFragmentManager().findFragmentByTag(
		            "android:switcher:" + mViewPager.getId() + ":" + getItemId(position));
		}

	}

	/**
	 * Works on whatever menu was inflated, so it covers both the unblock and profile menus.
	 */
	private void hideAllMenuItems(Menu menu,boolean hideAllMenuItems){
		if (hideAllMenuItems) {
			int size = menu.size();
			for(int i=0;i<size;i++){
				menu.getItem(i).setVisible(false);
			}
		}
	}
	private class ProfileOnPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			Log.d("PA", "current pos:"+position+" size:"+mProfiles.size());
			// Prefetches when fewer than 5 pages remain. With 20 items, position 16 leaves 4 and
			// starts a fetch, while position 15 leaves 5 and does not. Each selection inside that
			// zone starts its own task.
			if (mProfiles.size()-position<5&&runner!=null) {
				TaskCallBack<ArrayList<ProfileItem>> callBack = new TaskCallBack<ArrayList<ProfileItem>>() {
					
					@Override
					public void onPostExecute(ArrayList<ProfileItem> result) {
						// An empty or null result leaves the list and pager unchanged.
						if (result!=null&&!result.isEmpty()) {
							mProfiles.addAll(result);
							mSectionsPagerAdapter.notifyDataSetChanged();
						}
					}
				};
				new ViewSwitcherTask<Boolean, Void, ArrayList<ProfileItem>>(callBack, runner).execute(true);
			}
			if(needRecordView){
			     /**add view*/
            	 addView(position);
			}
			/**show about me*/
			ProfileFragment profileFragment = (ProfileFragment) mSectionsPagerAdapter.findFragmentByPosition(position);
			if (profileFragment!=null) {
				profileFragment.showAboutMe();
				profileFragment.showPerfectDate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}




	@Override
	public void onDialogPositiveClick(Intent data) {
		AbstractItem abstractItem = data.getParcelableExtra("item");
		blockItems.add(abstractItem);
		Intent intent=new Intent();
		intent.putParcelableArrayListExtra("items", blockItems);
		setResult(Constants.ResultCode.DELETE, intent);
	}




	@Override
	public void onDialogNegativeClick(Intent data) {
		
	}

}
