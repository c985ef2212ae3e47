/*
 * Shows a stack of three profile cards that the user likes or passes, either with buttons or by
 * swiping the top card. The profile list is fetched with CarouselTask, and each top profile's full
 * Profile is fetched in the background with ViewSwitcherTask. getProfiles clears state and loads a
 * list into profiles, and loadCarousel fills card1 and card2 from currentPosition. Each like or
 * pass runs nextProfile and then showProfile, which fetches the next profile, advances
 * currentPosition in its callback and animates the back cards forward. Swipes reach the same
 * onClick path through InRegionListener, whose handler presses or clicks the pass and like
 * buttons. An empty list or running past the last profile sets endOfListReached, which shows the
 * end-of-list view and drops block and report from the menu.
 */
package com.belvator.mobile.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.belvator.mobile.R;
import com.belvator.mobile.common.NetworkImageView;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.CarouselTask;
import com.belvator.mobile.task.ViewSwitcherTask;
import com.belvator.mobile.task.runner.AddLikeRunner;
import com.belvator.mobile.ui.profile.BlockDialog;
import com.belvator.mobile.ui.profile.FullScreenActivity;
import com.belvator.mobile.ui.profile.ReportDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarouselFragment extends Fragment implements View.OnClickListener {
	private static final String CURRENT_POSITION = "currentPosition";
	private static final String PROFILES = "profiles";
	private static final String PROFILE = "profile";
	protected static final String TAG = "CarouselFragment";
	/**
	 * Half an inch of horizontal drag; onCreateView turns it into pixels as mGestureThreshhold.
	 */
	private static final float DRAG_THRESHOLD_INCHES = 0.5f;
	/**
	 * Set when the list is empty or no profile follows the current one, and cleared by
	 * getProfiles. While it is set, nextProfile shows the end view and the menu loses block and
	 * report.
	 */
	protected boolean endOfListReached;
	private View content;
	private View progress;
	private LinearLayout card1;
	private LinearLayout card2;
	private LinearLayout card3;
	private ImageButton pass;
	private ImageButton like;
	private TextView profilePictureTotal;
	private ImageLoader mImageLoader;
	/**
	 * The whole fetched list, with currentPosition indexing the profile on card1. loadCarousel
	 * appends to it, so getProfiles clears it first; it is saved in onSaveInstanceState.
	 */
	private ArrayList<ProfileItem> profiles = new ArrayList<ProfileItem>();
	/**
	 * Advanced only in showProfile's callback after the next profile is fetched. undo decrements
	 * it, and getProfiles or a failed undo resets it to 0.
	 */
	private volatile int currentPosition = 0;
	/**
	 * Static and rebuilt from BelvatorPreference on every onCreateView, then replaced by the
	 * filter provider's pairs. Refresh and the session broadcast reuse whatever it holds.
	 */
	private static List<NameValuePair> DEFAULT_QUERIES;
	private Button refresh;
	private LinearLayout endOfList;
	ImageView picture;
	protected static final float DRAG_THRESHOLD = 60;
	private SessionReceiver sessionReceiver;
	private IntentFilter sessionFilter;
	private float mGestureThreshhold;
	/**
	 * card1's layout left and top, captured by setupCardAnimation. ACTION_DOWN subtracts them from
	 * the raw touch point to get the finger's offset inside the card.
	 */
	protected int left;
	protected int top;
	/**
	 * In nextProfile, profile0 is the card leaving, profile1 the one moving onto card1 and
	 * profile2 the one loaded behind it. loadCarousel instead puts the current profile in profile1
	 * and the next in profile2.
	 */
	private ProfileItem profile0;
	private ProfileItem profile1;
	private ProfileItem profile2;
	InRegionListener mListener;
	private View rootView;
	private int screenWidth;
	/**
	 * Filled by setupCardAnimation with card1's x in the window and its vertical centre. flyCenter
	 * aims the card back at these values.
	 */
	private int[] coordinates;

	public static final int MIN_AGE = 18;
	public static final int MIN_DIST = 0;
	public static final int MAX_DIST = 250;
	public static final int MAX_AGE = 100;
	public static final int DEFAULT_MIN_AGE = 18;
	public static final int DEFAULT_MAX_AGE = 40;
	public static final int DEFAULT_MIN_DIST = 0;
	public static final int DEFAULT_MAX_DIST = 150;

	/**
	 * Builds the fragment through Fragment.instantiate, with the profile stored in its argument
	 * bundle under PROFILE.
	 */
	public static Fragment newInstance(FragmentActivity context, Profile profile) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PROFILE, profile);
		return Fragment.instantiate(context, CarouselFragment.class.getName(),
				bundle);
	}

	public CarouselFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Needed so that onCreateOptionsMenu is called to inflate R.menu.carousel.
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.carousel_fragment, container,
				false);
		content = rootView.findViewById(R.id.content);
		progress = rootView.findViewById(R.id.loading_status);
		card1 = (LinearLayout) rootView.findViewById(R.id.carousel_card_1);
		card2 = (LinearLayout) rootView.findViewById(R.id.carousel_card_2);
		card3 = (LinearLayout) rootView.findViewById(R.id.carousel_card_3);
		picture = (ImageView) card1.findViewById(R.id.carousel_card_image_1);
		endOfList = (LinearLayout) rootView.findViewById(R.id.end_of_list);

		sessionReceiver = new SessionReceiver();
		sessionFilter = new IntentFilter("sessionIsAlive");
		pass = (ImageButton) rootView.findViewById(R.id.pass);
		like = (ImageButton) rootView.findViewById(R.id.like);
		profilePictureTotal = (TextView) rootView.findViewById(R.id.profile_picture_total);
		refresh = (Button) rootView.findViewById(R.id.refresh);
		mImageLoader = VolleySingleton.getInstance().getImageLoader();
		// With DEFAULT listed, a "sessionIsAlive" broadcast carrying that category still matches.
		// The receiver itself is registered only in onResume.
		sessionFilter.addCategory("android.intent.category.DEFAULT");
		pass.setOnClickListener(this);
		like.setOnClickListener(this);
		refresh.setOnClickListener(this);
		// Runs again after each load, because card1's position is only known once layout has
		// happened.
		setupCardAnimation(rootView);

		// For example, a screen with 320 dpi horizontally gives 0.5 × 320 = 160 px before a drag
		// counts as a like or pass.
		mGestureThreshhold = getResources().getDisplayMetrics().xdpi
				* DRAG_THRESHOLD_INCHES;
		// Turns drag regions into pressed states on the buttons. A release past a threshold
		// becomes performClick, so a swipe reaches onClick exactly like a tap.
		setInRegionListener(new InRegionListener() {

			@Override
			public void regionDislike() {
				pass.setPressed(true);
				like.setPressed(false);
			}

			@Override
			public void regionLike() {
				pass.setPressed(false);
				like.setPressed(true);
			}

			@Override
			public void regionLikeUp() {
				like.performClick();
			}

			@Override
			public void regionDislikeUp() {
				pass.performClick();
			}

			@Override
			public void regionRevert() {
				pass.setPressed(false);
				like.setPressed(false);

			}
		});

		BelvatorPreference belvatorPreference = new BelvatorPreference(
				getActivity());
		// Three pairs, minAge, maxAge and dist, each holding the preference value as a decimal
		// string. This overwrites any filter chosen in an earlier view.
		DEFAULT_QUERIES = new ArrayList<NameValuePair>();
		DEFAULT_QUERIES.add(new BasicNameValuePair("minAge", Integer
				.toString(belvatorPreference.getCarouselMinAge())));
		DEFAULT_QUERIES.add(new BasicNameValuePair("maxAge", Integer
				.toString(belvatorPreference.getCarouselMaxAge())));
		DEFAULT_QUERIES.add(new BasicNameValuePair("dist", Integer
				.toString(belvatorPreference.getCarouselDistance())));

		// After a restart the saved list is shown without a new fetch. A missing or empty list
		// falls back to fetching again.
		if (savedInstanceState != null) {
			Log.d(TAG, "savedInstanceState != null");
			currentPosition = savedInstanceState.getInt(CURRENT_POSITION);
			ArrayList<ProfileItem> profileItems = savedInstanceState.getParcelableArrayList(PROFILES);
			if(profileItems != null && !profileItems.isEmpty()){
				loadCarousel(profileItems, false);
			}else{
				getProfiles(DEFAULT_QUERIES);
			}
		} else {
			Log.d(TAG, "savedInstanceState == null");
			getProfiles(DEFAULT_QUERIES);
		}
		return rootView;
	}

	@Override
	public void onClick(View clicked) {
		// A swipe clicks its button even while it is disabled; while the next card is fetched the
		// card leaving must not be passed or liked twice.
		if (!clicked.isEnabled()) {
			return;
		}
		// Both branches start card1's 300 ms fly-out at once while nextProfile fetches in the
		// background. Refresh reloads from index 0 with reset true, so card1 is snapped back into
		// place after loading.
		if (clicked.getId() == R.id.like) {
			flyRight(card1);
			nextProfile(clicked);

		} else if (clicked.getId() == R.id.pass) {
			flyLeft(card1);
			nextProfile(clicked);

		} else if (clicked.getId() == R.id.refresh) {
			getProfiles(DEFAULT_QUERIES, true);
		}
	}

	/**
	 * profile1 is null, and profile0 too if its index is missing. On the last card nothing
	 * switches, but a like still goes to it.
	 */
	public void nextProfile(final View clicked) {
		// Cleared first so that, when currentPosition is past the list end, profile0 stays null
		// and showProfile neither switches nor sends a like.
		profile0 = null;
		try {
			profile0 = profiles.get(currentPosition);
			profile1 = profiles.get(currentPosition + 1);
		} catch (IndexOutOfBoundsException e1) {
			profile1 = null;
		}
		// With three profiles and currentPosition 1, profile0 is index 1, profile1 is index 2 and
		// profile2 is null, so the callback will set endOfListReached.
		try {
			profile2 = profiles.get(currentPosition + 2);
		} catch (IndexOutOfBoundsException e) {
			profile2 = null;
		}

		showProfile(profile0, profile1, profile2,clicked.getId()  == R.id.like);
		// showProfile's callback has not run yet at this point, so the flag comes from the
		// previous switch. With three profiles, the end view therefore appears on the third click,
		// when the last card itself is acted on.
		if (endOfListReached) {
			showEmpty();
		}
	}

	/**
	 * Fetches profile1's full Profile off the main thread. The callback loads profile1 onto card1,
	 * advances currentPosition, sends the like for profile0 and re-enables the buttons; the card
	 * shuffle runs 500 ms later.
	 */
	public void showProfile(final ProfileItem profile0,final ProfileItem profile1,final ProfileItem profile2, final boolean sendLike) {

		// Posting to the main looper with a 500 ms delay lets the 300 ms fly-out finish before
		// card1 is snapped back.
		final Handler handler = new Handler(Looper.getMainLooper());
		// card2 and card3 bounce forward and fade in, and card1 returns to its place already
		// showing the new profile. card2 is refilled only when profile2 exists; otherwise it keeps
		// its old content.
		final Runnable runnable = new Runnable() {
			public void run() {
				moveForward(card2);
				moveForward(card3);
				appear(card2);
				appear(card3);
				reset(card1);
				if (profile2 != null) {
					loadCard2(profile2);
				}
			}
		};

		// The runner reads the captured profile1 and ignores the user id passed to execute.
		ViewSwitcherTask.TaskRunner<Profile, Integer> taskRunner = new ViewSwitcherTask.TaskRunner<Profile, Integer>() {

			@Override
			public Profile run(Integer... args) {
				return BelvatorService.INSTANCE.getProfile(
						profile1.getUserId(), profile1.getCommunity());
			}

		};
		ViewSwitcherTask.TaskCallBack<Profile> callBack = new ViewSwitcherTask.TaskCallBack<Profile>() {

			@Override
			public void onPostExecute(final Profile profile) {
				if (profile1 != null) {
					loadCard1(profile1);
				}
				if (profile2 == null) {
					endOfListReached = true;
				}
				// Incremented here rather than on click. While the fetch runs, currentPosition
				// still points at the card on screen, which the menu's block and report use.
				currentPosition++;

				handler.postDelayed(runnable, 500);

				if (profile != null) {
					profilePictureTotal.setText(Integer.toString(profile.getPicturesSize()));
					card1.setOnClickListener(new ProfileOnClickListener(profile));
				}
				// The like goes out as its own ViewSwitcherTask for profile0. The match toast
				// depends only on the flag already held in profile0, not on that task's result.
				if (sendLike) {
					@SuppressWarnings("unchecked")
					ViewSwitcherTask<AbstractItem, Void, Void> likeTask = new ViewSwitcherTask<AbstractItem, Void, Void>(
							new AddLikeRunner());
					likeTask.execute(profile0);
					if(profile0.isLikeReceivedFlag()){
						Toast.makeText(getActivity(),getString(R.string.its_a_match,profile0.getNickname()) , Toast.LENGTH_LONG).show();
					}
					Log.d(TAG, "like");
				} else {
					Log.d(TAG, "pass");
				}
				pass.setEnabled(true);
				like.setEnabled(true);
			}

		};
		if (profile1 != null) {// Don't switch if there's no more profiles left
			// While the fetch runs both buttons are off, as currentPosition still indexes
			// profile0. Both are re-enabled in the callback.
			pass.setEnabled(false);
			like.setEnabled(false);
			new ViewSwitcherTask<Integer, Void, Profile>(callBack, taskRunner)
					.execute(profile1.getUserId());
		} else if (sendLike && profile0 != null) {
			// the last card: nothing switches, but it is liked
			new ViewSwitcherTask<AbstractItem, Void, Void>(new AddLikeRunner()).execute(profile0);
		}
	}

	/**
	 * Returns early when detached, since the menu needs the activity. Otherwise it hides the
	 * cards, shows the end view and rebuilds the menu so block and report are dropped.
	 */
	private void showEmpty() {
		if(getActivity() == null){
			return;
		}
		endOfList.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
		getActivity().invalidateOptionsMenu();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.carousel, menu);
		MenuItem filter = menu.findItem(R.id.action_filter);
		FilterActionProvider filterAction = (FilterActionProvider) MenuItemCompat
				.getActionProvider(filter);
		// When the filter item has no provider, no filter listener is attached.
		if (filterAction != null) {
			filterAction
					.setOnFilterChangedListener(new FilterActionProvider.OnFilterChangedListener() {

						@Override
						public void onRefreshButtonClicked(
								List<NameValuePair> pairs) {
							// Storing the pairs makes later refreshes and session reloads keep the
							// chosen filter.
							getProfiles(pairs);
							DEFAULT_QUERIES = pairs;
						}
					});
		}
		// The menu is rebuilt on each invalidateOptionsMenu, which showEmpty and getProfiles
		// trigger, so the removal is repeated for as long as the flag holds.
		if (endOfListReached) {
			menu.removeItem(R.id.action_block);
			menu.removeItem(R.id.action_report);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The profile at currentPosition. During a running switch this is still the card that is
		// leaving.
		ProfileItem currentProfile = null;
		if (profiles != null && !profiles.isEmpty()) {
			currentProfile = profiles.get(currentPosition);
		}
		Log.d(TAG, "onOptionsItemSelected currentProfile: " + currentProfile);
		switch (item.getItemId()) {
		case R.id.action_block:
			if (currentProfile != null) {
				DialogFragment newFragment = BlockDialog
						.newInstance(currentProfile);
				newFragment.show(getChildFragmentManager(), "blockDialog");
			}
			return true;
		case R.id.action_report:
			if (currentProfile != null) {
				showReportDialog(currentProfile);
			}
			return true;
		case R.id.action_undo:
			undo();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showReportDialog(AbstractItem profile) {
		if (profile != null) {
			DialogFragment newFragment = ReportDialog.newInstance(profile);
			newFragment.show(getChildFragmentManager(), "reportDialog");
		}
	}
	
	/**
	 * Steps currentPosition back one, fetches that profile's full Profile, and in the callback
	 * flies card1 back to centre with it and puts the following profile on card2. At position 0
	 * the get(-1) throws; either exception type is caught and currentPosition is reset to 0.
	 */
	public void undo(){		
		try{
			currentPosition--;
			profile0 = profiles.get(currentPosition);
			profile1 = profiles.get(currentPosition + 1);
			ViewSwitcherTask.TaskRunner<Profile, Integer> taskRunner = new ViewSwitcherTask.TaskRunner<Profile, Integer>() {

				@Override
				public Profile run(Integer... args) {
					return BelvatorService.INSTANCE.getProfile(
							CarouselFragment.this.profile0.getUserId(), 
							CarouselFragment.this.profile0.getCommunity());
				}

			};
			ViewSwitcherTask.TaskCallBack<Profile> callBack = new ViewSwitcherTask.TaskCallBack<Profile>() {

				@Override
				public void onPostExecute(final Profile profile) {					
					profilePictureTotal.setText(Integer.toString(profile.getPicturesSize()));
					card1.setOnClickListener(new ProfileOnClickListener(profile));
					flyCenter(card1);
					loadCard1(profile0);
					loadCard2(profile1);
				}

			};
			new ViewSwitcherTask<Integer, Void, Profile>(callBack, taskRunner).execute(profile0.getUserId());
			
		}catch(ArrayIndexOutOfBoundsException e){
			Log.w(TAG, e);
			currentPosition = 0;
		}catch(IndexOutOfBoundsException e){
			Log.w(TAG, e);
			currentPosition = 0;
		}
	}

	/**
	 * Same as passing reset false, so card1 is not snapped back after loading.
	 */
	public void getProfiles(List<NameValuePair> queries) {
		getProfiles(queries, false);
	}

	/**
	 * Clears the list, end flag and position before starting CarouselTask. Its pre-execute
	 * listener shows only the spinner, and its post listener hands the result to loadCarousel,
	 * shows the content and re-measures card1.
	 */
	public void getProfiles(List<NameValuePair> queries, final boolean reset) {		
		profiles.clear();
		endOfListReached = false;
		currentPosition = 0;
		CarouselTask task = new CarouselTask();
		task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {

			@Override
			public void onFinish() {
				endOfList.setVisibility(View.GONE);
				content.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}
		});
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<List<ProfileItem>>() {

			@Override
			public void onFinish(List<ProfileItem> tProfiles) {
				loadCarousel(tProfiles, reset);
				content.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				setupCardAnimation(rootView);
				if(!tProfiles.isEmpty()){
					// Keeps profile0 pointing at the first card before any switch has happened.
					profile0 = tProfiles.get(0);
				}
				if(getActivity() != null){
					getActivity().invalidateOptionsMenu();
				}
			}
		});
		task.executeParallel(queries);
	}

	/**
	 * Appends the list and puts the profile at currentPosition and the next one on card1 and
	 * card2. It then fetches card1's full Profile and, in the callback, attaches the tap and swipe
	 * listeners. A one-profile list fails the second get and goes straight to the end view, so at
	 * least two profiles are needed to show cards.
	 */
	private void loadCarousel(List<ProfileItem> tProfiles, final boolean reset) {
		Log.d(TAG, "loadCarousel( tProfiles );");
		if (tProfiles == null) {
			Log.d(TAG, "tProfiles == null");
			return;
		}
		profiles.addAll(tProfiles);
		if (profiles.isEmpty()) {
			endOfListReached = true;
			showEmpty();
			Log.d(TAG, "profiles.isEmpty()");
			return;
		}
		try {
			profile1 = profiles.get(currentPosition);
			profile2 = profiles.get(currentPosition + 1);
		} catch (IndexOutOfBoundsException e) {
			Log.d(TAG, "IndexOutOfBoundsException e");
			endOfListReached = true;
			showEmpty();
			return;
		}

		loadCard1(profile1);
		loadCard2(profile2);
		
		ViewSwitcherTask.TaskRunner<Profile, Integer> taskRunner = new ViewSwitcherTask.TaskRunner<Profile, Integer>() {

			@Override
			public Profile run(Integer... args) {
				return BelvatorService.INSTANCE.getProfile(
						CarouselFragment.this.profile1.getUserId(), 
						CarouselFragment.this.profile1.getCommunity());
			}

		};
		ViewSwitcherTask.TaskCallBack<Profile> callBack = new ViewSwitcherTask.TaskCallBack<Profile>() {

			@Override
			public void onPostExecute(final Profile profile) {
				if(reset){
					reset(card1);
				}
				setupCardAnimation(rootView);
				// The touch listener is attached only here, after the fetch, so card1 cannot be
				// dragged until its Profile has arrived.
				card1.setOnClickListener(new ProfileOnClickListener(profile));
				card1.setOnTouchListener(new CarouselTouchListener());

				profilePictureTotal.setText(Integer.toString(profile.getPicturesSize()));
			}

		};
		new ViewSwitcherTask<Integer, Void, Profile>(callBack, taskRunner).execute(profile1.getUserId());
		
	}


	private void loadCard1(final ProfileItem profile) {
		NetworkImageView profilePictureView = (NetworkImageView) card1
				.findViewById(R.id.carousel_card_image_1);
		TextView nickname = (TextView) card1.findViewById(R.id.card_1_nickname);
		TextView ageLocation = (TextView) card1
				.findViewById(R.id.card_1_age_location);

		// For example, age 25 and location "Lyon" give "25, Lyon".
		String locationString = TextUtils.join(", ", new String[] {
				Integer.toString(profile.getAge()), profile.getLocation() });

		// Only card1 gets a displayer, which passes each loaded bitmap through
		// Utils.scaleCenterCrop with 220 and 230. A null bitmap stays null.
		profilePictureView.setBitmapDisplayer(new NetworkImageView.BitmapDisplayer() {

			@Override
			public Bitmap display(Bitmap bitmap) {
				if (bitmap != null) {
					return Utils.scaleCenterCrop(bitmap, 220, 230);
				}
				return null;
			}

		});
		profilePictureView.setImageUrl(
				Profile.getMainPictureUrl(profile.getProfilePicture()),
				mImageLoader);

		nickname.setText(profile.getNickname());
		ageLocation.setText(locationString);
		// Unlike loadCard2, this also makes the card visible.
		card1.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the back card's picture and text, with no crop and no change in visibility.
	 */
	private void loadCard2(final ProfileItem profile) {
		NetworkImageView profilePictureView = (NetworkImageView) card2
				.findViewById(R.id.carousel_card_image_2);
		TextView nickname = (TextView) card2.findViewById(R.id.card_2_nickname);
		TextView ageLocation = (TextView) card2
				.findViewById(R.id.card_2_age_location);
		String locationString = TextUtils.join(", ",
				new String[] { Integer.toString(profile.getAge()),	profile.getLocation() });

		profilePictureView.setImageUrl(
				Profile.getMainPictureUrl(profile.getProfilePicture()),
				mImageLoader);
		nickname.setText(profile.getNickname());
		ageLocation.setText(locationString);
	}

	/**
	 * On any non-null matching intent, reloads the list from index 0 with the current
	 * DEFAULT_QUERIES.
	 */
	public class SessionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Log.d(TAG, "SessionReceiver onReceive");
				getProfiles( DEFAULT_QUERIES);
			}

		}

	}

	/**
	 * Moves card1 with the finger and reports to mListener when the drag crosses
	 * ±mGestureThreshhold horizontally. On release past a threshold it flies the card off and
	 * fires the matching Up callback; otherwise it flies the card back to centre.
	 */
	private class CarouselTouchListener implements View.OnTouchListener {
		/**
		 * Set once a like or dislike region has been reported in this gesture, so each region
		 * fires only once until the finger returns between the thresholds.
		 */
		private boolean interfaceCalled;
		private boolean isDragging;
		private float xDelta;
		private float yDelta;
		private float xInit;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {

			case MotionEvent.ACTION_DOWN:				
				isDragging = false;
				interfaceCalled = false;
				// The finger's offset from card1's layout corner, which lets followTouch keep the
				// same point under the finger. For example, raw x 300 with left 40 gives xDelta
				// 260.
				xDelta = event.getRawX() - left;
				yDelta = event.getRawY() - top;
				xInit = event.getRawX();

				break;
			case MotionEvent.ACTION_MOVE:
				
				followTouch(card1, event.getRawX(), event.getRawY(), xDelta,	yDelta);
				// With a 160 px threshold, a finger moved from x 500 to 320 sits at -180, so
				// regionDislike fires once; moving back to 400 (-100) reverts it.
				if (event.getRawX() - xInit < -mGestureThreshhold && !interfaceCalled) {
					mListener.regionDislike(); // region1
					interfaceCalled = true;
				} else if (event.getRawX() - xInit > mGestureThreshhold && !interfaceCalled) {
					mListener.regionLike(); // region2
					interfaceCalled = true;
				} else if (event.getRawX() - xInit < mGestureThreshhold && event.getRawX() - xInit > -mGestureThreshhold && interfaceCalled) {
					interfaceCalled = false;
					mListener.regionRevert(); // region3
				}
				// Any horizontal movement at all marks a drag, while purely vertical moves do not.
				if((event.getRawX() - xInit) == 0.0f){
					isDragging = false;
				}else{
					isDragging = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				// regionDislikeUp performs pass's click, which runs onClick and so also calls
				// flyLeft and nextProfile.
				if (event.getRawX() - xInit < -mGestureThreshhold) {// Left swipe
					flyLeft(card1);
					mListener.regionDislikeUp();
				} else if (event.getRawX() - xInit > mGestureThreshhold) {// Right swipe
					flyRight(card1);
					mListener.regionLikeUp();
				} else {
					flyCenter(card1);
					mListener.regionRevert();
				}
				// Returning true after a drag consumes the up event, so card1's click listener
				// does not open the full-screen profile. A plain tap returns false and the click
				// goes through.
				if (isDragging) {
					followTouch(card1, event.getRawX(), event.getRawY(), xDelta, yDelta);
					isDragging = false;
					return true;
				}
				break;
			
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			default:
				break;
			}
			return false;
		}

		/**
		 * True when either axis moved less than DRAG_THRESHOLD (60 px). For example, dx 100 and dy
		 * 10 give true.
		 */
		private boolean dragIsWithinThreshold(float x, float initialX, float y,
				float initialY) {
			boolean result = false;
			float dx = Math.abs(x - initialX);
			float dy = Math.abs(y - initialY);
			if ((dx < DRAG_THRESHOLD) || (dy < DRAG_THRESHOLD)) {
				result = true;
			}
			return result;
		}

	}

	/**
	 * Opens FullScreenActivity with the Profile fetched for card1. The guard reads the fragment's
	 * profile1 field, not this listener's own profile.
	 */
	private class ProfileOnClickListener implements View.OnClickListener {

		private Profile profile;

		public ProfileOnClickListener(final Profile profile) {
			this.profile = profile;
		}

		@Override
		public void onClick(View v) {
			if (profile1 != null) {
				Log.d(TAG, "onclick onclick");
				Intent intent = new Intent(getActivity(),
						FullScreenActivity.class);
				intent.putExtra(FullScreenActivity.PROFILE_KEY, profile);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver reloads the list only while
		// the fragment is resumed.
		getActivity().unregisterReceiver(sessionReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(sessionReceiver, sessionFilter);

	}

	/**
	 * Waits 500 ms on the decor view so that layout has run. It then stores card1's window x, its
	 * layout left and top, its centre y, and the right edge of the given view as screenWidth.
	 */
	private void setupCardAnimation(final View content) {
		
		if(getActivity() == null){
			return;
		}
		
		
		// Set this after the layout is loaded.
		View decor = getActivity().getWindow().getDecorView();
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				coordinates = new int[2];
				card1.getLocationInWindow(coordinates);
				left = card1.getLeft();
				top = card1.getTop();
				// get the y coordinates of the card's center.
				coordinates[1] = top + (card1.getMeasuredHeight() / 2);
				screenWidth = content.getRight();
			}
		}, 500);
	}

	/**
	 * Fades the view from transparent to opaque over 500 ms.
	 */
	private void appear(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		animator.setDuration(500).start();
	}

	private void moveForward(View view) {
		// card2 becomes card1, card3 becomes card 2
		view.setPivotX(view.getWidth() / 2f);
		view.setPivotY(view.getHeight());
		ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX",
				1f, 1.02f, 1f);

		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY",
				0f, 3.5f, 0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorScaleX, animatorY);
		set.setDuration(300).start();
	}

	private void flyLeft(View view) {
		// Sends the card to x = -screenWidth, keeps y at its layout top (-1) and rotates it to
		// -90° over 300 ms. The listener holds pass pressed during the flight.
		animateMovement(view, -screenWidth, -1, -90, 300, false,
				new FlyLeftListener());
	}

	/**
	 * Keeps pass pressed while the card flies, and releases both buttons on end or cancel.
	 */
	private class FlyLeftListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator arg0) {
			mListener.regionDislike();
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mListener.regionRevert();

		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mListener.regionRevert();

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			mListener.regionDislike();
		}

	}

	private void flyRight(View view) {
		// Targets x = 2 × screenWidth with +90° over 300 ms, keeping y at the layout top.
		animateMovement(view, screenWidth * 2 , -1, 90, 300, false, new FlyRightListener());
	}

	private class FlyRightListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator arg0) {
			mListener.regionLike();
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mListener.regionRevert();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mListener.regionRevert();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			mListener.regionLike();
		}

	}

	/**
	 * Places the card at the finger minus the grab offset with no duration, tilting it as x
	 * changes. With screenWidth 720, x 0 gives -(25 - 0)/8 = -3.125°, x 50 gives 0°, and x 360
	 * gives 19.375°.
	 */
	private void followTouch(View view,float valueX, float valueY, float deltaX, float deltaY) {
		valueX = valueX - deltaX;
		valueY = valueY - deltaY;
		int duration = 0;
		float rotation = -((25 - ((valueX * 360) / screenWidth)) / 8);
		animateMovement(view, valueX, valueY, rotation, duration, false);
	}
	
	private void flyCenter(View view) {
		// Needs setupCardAnimation's delayed runnable to have filled coordinates. The y target
		// puts the card's centre on coordinates[1]: a top of 100 and height 400 give a centre of
		// 300, so y = 300 - 200 = 100.
		Log.d(TAG, "flyCenter coordinates[0]: " + coordinates[0] + " coordinates[1]: " +coordinates[1]);
		animateMovement(view, coordinates[0], coordinates[1] - view.getMeasuredHeight()/2, 0,250, true);
	}
	
	/**
	 * Clears rotation and translation and scales from 0.9 to 1 in 1 ms. Because x and y are the
	 * layout position plus translation, zeroing the translations returns card1 to its layout
	 * place.
	 */
	private void reset(View view){		
		Log.d(TAG, "reset");
		ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
		ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", 0);
		ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", 0);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(rotation,transX,transY,scaleX,scaleY);
		set.setDuration(1).start();
	}

	private void animateMovement(View view, float valueX, float valueY, float rotation, int duration, boolean entryMotion) {
		animateMovement(view, valueX, valueY, rotation, duration, entryMotion, null);
		
	}
	
	/**
	 * Animates x, y and rotation together for the given duration, with an overshoot when
	 * entryMotion is true. The listener, if any, receives the set's start and end. A duration of
	 * 0, as followTouch passes, gives no visible motion.
	 */
	private void animateMovement(View view, float valueX, float valueY, float rotation, int duration, boolean entryMotion, Animator.AnimatorListener listener) {
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "x", valueX);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "y", view.getTop());
		ObjectAnimator animationRotate = ObjectAnimator.ofFloat(view, "rotation", 0f);

        // -1 keeps the default y / rotation target
        if (valueY != -1) {
            animatorY = ObjectAnimator.ofFloat(view, "y", valueY);
        }

        if (rotation != -1) {
            animationRotate = ObjectAnimator.ofFloat(view, "rotation", rotation);
        }
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorX, animatorY, animationRotate);
		if(entryMotion) {
            set.setInterpolator(new OvershootInterpolator());
        }
		if(listener != null){
			set.addListener(listener);
		}
		set.setDuration(duration).start();	
    	
	}
	/**
	 * Called by CarouselTouchListener and the fly listeners. The implementation set in
	 * onCreateView maps these calls to button pressed states and clicks.
	 */
	public interface InRegionListener {
		/**
		 * card dragged past the left threshold
		 */
		public void regionDislike();

		/**
		 * card dragged past the right threshold
		 */
		public void regionLike();

		/**
		 * finger up past the left threshold
		 */
		public void regionDislikeUp();

		/**
		 * finger up past the right threshold
		 */
		public void regionLikeUp();

		/**
		 * card back between thresholds
		 */
		public void regionRevert();
	}

	/**
	 * mListener is called without a null check, so it must be set before any touch or fly
	 * animation. onCreateView sets it before the first load.
	 */
	public void setInRegionListener(InRegionListener listener) {
		mListener = listener;
	}
	
	/**
	 * Saves the position and list so onCreateView can restore the cards without refetching; the
	 * profile0–2 fields and endOfListReached are not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_POSITION, currentPosition);	
		outState.putParcelableArrayList(PROFILES, profiles);
	}

}
