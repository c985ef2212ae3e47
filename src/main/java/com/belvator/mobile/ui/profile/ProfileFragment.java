/*
 * Shows one member's profile and lets the viewer ask for more of it. onCreateView binds the views
 * and loads the profile on a ViewSwitcherTask (or takes it from saved state), then
 * refresh(inflater, view) fills every section: the basics rows, the picture (one image in
 * portrait, a vertical pager in landscape), the about-me and ideal-date texts with their reminder
 * prompts, online status and the tile grids. mProfile and mCurrentPhotoIndex are shared by the
 * drawing code, the gallery launches and the saved state. Teaser and reminder buttons send a
 * CannedMessageTask, then reload the profile through teaserRunner and redraw the affected panel
 * from the new status.
 */
package com.belvator.mobile.ui.profile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.belvator.mobile.R;
import com.belvator.mobile.common.CirclePageIndicator;
import com.belvator.mobile.common.FlowLayout;
import com.belvator.mobile.common.NetworkImageView;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.VerticalViewPager;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.fontedViews.TextViews;
import com.belvator.mobile.service.AbstractProfile;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.service.RequestSent;
import com.belvator.mobile.service.Teaser;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.CannedMessageTask;
import com.belvator.mobile.task.ViewSwitcherTask;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.billing.SelectOfferActivity;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ProfileFragment extends Fragment implements
		GalleryFragmentLandscape.OnProfilePhotoClickListener {

	/**
	 * Argument key for a boolean flag; when it is true, onCreateView loads the signed-in user's
	 * own profile instead of the one named by USER_ID.
	 */
	private static final String LOAD_MYPROFILE = "loadMyProfile";
	private static final String TAG = "ProfileFragment";

	/**
	 * Request code for every gallery launch; onActivityResult acts only on results that carry it.
	 */
	public static final int REQUEST_CODE = 1;
	
	/**
	 * Bundle keys for the constructor arguments; PROFILE_KEY and PICTURE_INDEX_KEY below are keys
	 * for the saved state and for the gallery's result.
	 */
	public static String USER_ID = "userId";
	public static String COMMUNITY_TYPE = "communityType";

	public static String PROFILE_KEY = "profilekey";
	public static String PICTURE_INDEX_KEY = "pictureIndexKey";

	/**
	 * Last loaded profile. Every background load replaces it, onSaveInstanceState stores it, and
	 * all drawing code reads it; nothing is drawn while it is null.
	 */
	private AbstractProfile mProfile;
	/**
	 * Index of the picture shown. The portrait image, the landscape pager and the gallery launches
	 * all use it, and it is restored from saved state and from the gallery's result.
	 */
	private int mCurrentPhotoIndex;
	/**
	 * Root view and inflater from onCreateView, kept so that the public refresh() can redraw after
	 * a reload; both are null until onCreateView has run.
	 */
	private View view;
	/**
	 * Shared Volley image loader that setProfilePicture passes to the network image view.
	 */
	private ImageLoader mImageLoader = VolleySingleton.getInstance()
			.getImageLoader();
	/**
	 * Orientation read at each redraw; it selects the portrait or landscape picture code and is
	 * reused later in onActivityResult.
	 */
	private int mOrientation;

	private NetworkImageView mProfilePicture;
	private VerticalViewPager mVerticalViewPager;
	private CirclePageIndicator mPagerIndicator;

	private ButtonFlat mPublicButton;
	private ButtonFlat mPrivateButton;
	private LinearLayout mPrivateTeaser;
	private ButtonFloatSmall mPrivateTeaserClose;
	private TextView mTeaserHeader1;
	private TextView mTeaserHeader2;
	private ButtonRectangle mTeaserAction;
	private ButtonFloatSmall mTeaserLike;
	private LinearLayout mTeaserProgress;
	private LinearLayout mProfileImageProgress;
	/**
	 * At most one of these two flags is true after openPublicTeaser or openPrivateTeaser;
	 * closeTeaser clears both. The toggle methods read them so that a second tap does not reopen a
	 * panel that is already open.
	 */
	private boolean isPrivateTeaserOpened;
	private boolean isPublicTeaserOpened;
	private LinearLayout profileImageContainer;
	private BelvatorPreference belvatorPreference;
	private LinearLayout imowReminder;
	private TextView imowReminder1;
	private TextView imowReminder2;
	private LinearLayout perfectDateReminder;
	private TextView perfectDateReminder1;
	private TextView perfectDateReminder2;
	private ButtonRectangle imowReminderSend;
	private LinearLayout imowReminderProgress;
	private ButtonRectangle perfectDateReminderSend;
	private LinearLayout perfectDateReminderProgress;

	private RelativeLayout profileAboutMe;
	private RelativeLayout profilePerfectDate;
	private RelativeLayout profileInterestsSection;
	private RelativeLayout profileFindMeAtSection;
	private RelativeLayout profileCommonSection;

	private TextView imowView;
	private TextView profilePictureTotal;
	private TextView profilePictureTotalNumBackStage;
	private TextView perfectDate;
	private FlowLayout profileInterestsFlow;
	private FlowLayout profileFindMeAtFlow;
	private FlowLayout profileCommonFlow;
	private LayoutInflater inflater;
	private Animation fadeIn;
	private Animation fadeOut;
	private Button imowMore;
	private Button perfectMore;
	/**
	 * Member id from the arguments, or -1 when it is absent, as in the own-profile case; refresh()
	 * and the reload runners use it.
	 */
	private int userId;
	private Type.CommunityType communityType;

	public ProfileFragment() {
	}

	/**
	 * Builds the fragment through Fragment.instantiate with the member id and community type as
	 * arguments; the overload below does the same with a direct constructor call.
	 */
	public static Fragment newInstance(FragmentActivity activity, int userId,
			Type.CommunityType communityType) {
		Bundle args = new Bundle();
		args.putInt(USER_ID, userId);
		args.putSerializable(COMMUNITY_TYPE, communityType);
		return Fragment.instantiate(activity, ProfileFragment.class.getName(), args);
	}

	public static ProfileFragment newInstance(int userId, Type.CommunityType communityType) {
		ProfileFragment fragment = new ProfileFragment();

		Bundle args = new Bundle();
		args.putInt(USER_ID, userId);
		args.putSerializable(COMMUNITY_TYPE, communityType);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Sets only the own-profile flag, so userId becomes -1 and communityType null in onCreateView;
	 * the public refresh() then returns without loading anything.
	 */
	public static Fragment newInstanceWithMyProfile() {
		Bundle args = new Bundle();
		args.putBoolean(LOAD_MYPROFILE, true);
		Fragment fragment = new ProfileFragment();
		fragment.setArguments(args);
		return fragment;

	}

	public AbstractProfile getProfile() {
		return mProfile;
	}

	/**
	 * Returns 0 when the pager indicator was never bound, which is the case in portrait, where
	 * only the landscape branch of refresh assigns it.
	 */
	public int getCurrentPhotoPosition() {
		return mPagerIndicator != null ? mPagerIndicator.getCurrentPage() : 0;
	}

	/**
	 * Reloads the profile and redraws. It does nothing until onCreateView has set the inflater and
	 * the view, and nothing for an own-profile fragment, whose userId is -1.
	 */
	public void refresh() {
		if (inflater != null && view != null && userId > -1 && communityType != null) {
			Log.d(TAG, "refresh()");
			ViewSwitcherTask.TaskRunner<AbstractProfile, Integer> runner =  new ViewSwitcherTask.TaskRunner<AbstractProfile, Integer>(){
				@Override
				public AbstractProfile run(Integer... params) {
					return BelvatorService.INSTANCE.getProfile(userId, communityType);
				}
			};						
			ViewSwitcherTask.TaskCallBack<AbstractProfile> callback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>(){
				@Override
				public void onPostExecute(AbstractProfile result) {
					// Redraw first, then reopen the private panel if it was open, so that the
					// panel shows the status from the new profile rather than the old one.
					mProfile = result;
					refresh(inflater, view);
					if(isPrivateTeaserOpened){
						openPrivateTeaser(mProfile);						
					}
					// Invalidating the menu makes onPrepareOptionsMenu run again, so the hot-list
					// and like icons follow the new profile.
					if (getActivity() != null) getActivity().invalidateOptionsMenu();
				}
			};
			
			new ViewSwitcherTask<>(callback, runner).execute(userId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_profile, container, false);

		// Both teaser panels start closed on each new view.
		isPrivateTeaserOpened = false;
		isPublicTeaserOpened = false;
		
		belvatorPreference = new BelvatorPreference(getActivity());

		final View v = view;

		profilePictureTotal = (TextView) v
				.findViewById(R.id.profile_picture_total);
		profilePictureTotalNumBackStage = (TextView) v
				.findViewById(R.id.profile_picture_total_backstage);

		fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		profileAboutMe = (RelativeLayout) v
				.findViewById(R.id.profile_about_me_section);
		imowMore = (Button) v.findViewById(R.id.imow_more_or_less);

		// ideal date
		perfectDate = (TextView) v.findViewById(R.id.perfect_date);
		perfectMore = (Button) v.findViewById(R.id.perfect_more_or_less);
		profilePerfectDate = (RelativeLayout) v
				.findViewById(R.id.profile_perfect_date_section);
		profileInterestsSection = (RelativeLayout) v
				.findViewById(R.id.profile_interests_section);
		profileInterestsFlow = (FlowLayout) v
				.findViewById(R.id.profile_interests_flowlayout);
		profileFindMeAtSection = (RelativeLayout) v
				.findViewById(R.id.profile_find_me_at_section);
		profileFindMeAtFlow = (FlowLayout) v
				.findViewById(R.id.profile_find_me_at_flowlayout);
		profileCommonSection = (RelativeLayout) v
				.findViewById(R.id.profile_common_section);
		profileCommonFlow = (FlowLayout) v
				.findViewById(R.id.profile_common_flowlayout);

		mPublicButton = (ButtonFlat) v.findViewById(R.id.button_public);
		mPrivateButton = (ButtonFlat) v.findViewById(R.id.button_private);
		mPrivateTeaser = (LinearLayout) v.findViewById(R.id.private_teaser);
		mPrivateTeaserClose = (ButtonFloatSmall) v.findViewById(R.id.private_teaser_close);
		mTeaserHeader1 = (TextView) v.findViewById(R.id.teaser_header_1);
		mTeaserHeader2 = (TextView) v.findViewById(R.id.teaser_header_2);
		mTeaserAction = (ButtonRectangle) v.findViewById(R.id.teaser_action);
		mTeaserLike = (ButtonFloatSmall) v.findViewById(R.id.teaser_like);
		mTeaserProgress = (LinearLayout) v.findViewById(R.id.teaser_progress_bar);
		mProfileImageProgress = (LinearLayout) v.findViewById(R.id.profile_image_progress_bar);
		
		imowReminder = (LinearLayout) v.findViewById(R.id.imow_reminder);
		imowReminder1 = (TextView) v.findViewById(R.id.imow_reminder_1);
		imowReminder2 = (TextView) v.findViewById(R.id.imow_reminder_2);
		perfectDateReminder = (LinearLayout) v.findViewById(R.id.perfect_date_reminder);
		perfectDateReminder1 = (TextView) v.findViewById(R.id.perfect_date_reminder_1);
		perfectDateReminder2 = (TextView) v.findViewById(R.id.perfect_date_reminder_2);
		imowReminderSend = (ButtonRectangle) v.findViewById(R.id.imow_reminder_send);
		imowReminderProgress = (LinearLayout) v.findViewById(R.id.imow_progress_bar);
		perfectDateReminderSend = (ButtonRectangle) v.findViewById(R.id.perfect_date_reminder_send);
		perfectDateReminderProgress = (LinearLayout) v.findViewById(R.id.perfect_date_progress_bar);
		profileImageContainer = (LinearLayout) v.findViewById(R.id.profile_image_container);

		if (mPublicButton != null)
			mPublicButton.setOnClickListener(mPublicButtonClick);

		if (mPrivateButton != null)
			mPrivateButton.setOnClickListener(mPrivateButtonClick);

		if (mPrivateTeaserClose != null)
			mPrivateTeaserClose.setOnClickListener(mTeaserCloseButtonClick);

		// After a configuration change the saved profile and photo index are restored; a restored
		// profile makes the load further down unnecessary.
		if (savedInstanceState != null) {
			mProfile = savedInstanceState.getParcelable(PROFILE_KEY);
			mCurrentPhotoIndex = savedInstanceState
					.getInt(PICTURE_INDEX_KEY);
		} else {
			mCurrentPhotoIndex = 0;
		}

		// Without a USER_ID argument the id is -1, which the public refresh() treats as nothing to
		// load.
		userId = getArguments().getInt(USER_ID, -1);
		communityType = (Type.CommunityType) getArguments().getSerializable(COMMUNITY_TYPE);

		ViewSwitcherTask.TaskRunner<AbstractProfile, Integer> runner;
		boolean loadMyProfile = getArguments().getBoolean(LOAD_MYPROFILE, false);
		// The own-profile runner ignores the id it is passed: it asks the service for the
		// signed-in user's id and always loads that profile in the DATING community.
		if (loadMyProfile) {
			runner = new ViewSwitcherTask.TaskRunner<AbstractProfile, Integer>() {

				@Override
				public AbstractProfile run(Integer... params) {
					int myUserId = BelvatorService.INSTANCE.getMyProfile()
							.getUserId();
					return BelvatorService.INSTANCE.getProfile(myUserId,
							Type.CommunityType.DATING);
				}
			};
		} else {
			runner = new ViewSwitcherTask.TaskRunner<AbstractProfile, Integer>() {

				@Override
				public AbstractProfile run(Integer... params) {
					return BelvatorService.INSTANCE.getProfile(userId, communityType);
				}
			};
		}

		// After the load, the result is drawn into the same root view and the spinner shown before
		// the load is hidden again.
		ViewSwitcherTask.TaskCallBack<AbstractProfile> callback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>() {
			@Override
			public void onPostExecute(AbstractProfile result) {
				mProfile = result;
				refresh(inflater, v);
				if (getActivity() != null) getActivity().invalidateOptionsMenu();
				if(mProfileImageProgress != null) mProfileImageProgress.setVisibility(View.GONE);
			}
		};
		
		// The network load and its spinner run only when no profile came from saved state;
		// otherwise the saved profile is drawn at once.
		if(mProfile == null){
			if(mProfileImageProgress != null) mProfileImageProgress.setVisibility(View.VISIBLE);
			new ViewSwitcherTask<>(callback, runner).execute(userId);			
		}else{
			refresh(inflater, v);
		}		

		// Lets onPrepareOptionsMenu set the hot-list and like icons from the profile.
		setHasOptionsMenu(true);

		return v;
	}

	/**
	 * Fills every section of the view from mProfile. It can run more than once on the same view,
	 * after reloads and restores, so each list-like section clears its old children before adding
	 * new ones.
	 */
	private void refresh(LayoutInflater inflater, View v) {
		
		if (mProfile == null) return;
		// A load can finish after the fragment has been detached; getResources would throw at that
		// point, so the redraw stops here.
		if (!isAdded()) return;

		final Resources res = getResources();

		// Orientation is taken from the application's configuration, not from the activity's.
		mOrientation = BelvatorApplication.getAppContext().getResources()
				.getConfiguration().orientation;

		// A failure while setting the photo counters is printed and the rest of the redraw still
		// runs.
		try {
			if (mProfile != null) {
				if (profilePictureTotal != null
						&& mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					profilePictureTotal.setText(Integer.toString(mProfile
							.getPublicPhotosSize()));
					profilePictureTotalNumBackStage.setText(Integer
							.toString(mProfile.getNumBackStage()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each basics row is added only when its value is present; isNullOrPreferNotToSay also
		// drops enum answers that carry the opt-out value. The order of these checks is the order
		// of the rows.
		ArrayList<Basic> basics = new ArrayList<>();
		if (mProfile.getProfileExtra() != null) {

			if (!TextUtils.isEmpty(mProfile.getProfileExtra().getSeeking())) {
				basics.add(new Basic(R.string.relationship_type, mProfile
						.getProfileExtra().getSeeking()));
			}

			if (!Utils.isNullOrPreferNotToSay(mProfile.getProfileExtra()
					.getStatus())) {
				basics.add(new Basic(R.string.status, Utils
						.getStringFromResId(mProfile.getProfileExtra()
								.getStatus())));
			}
			if (!Utils.isNullOrPreferNotToSay(mProfile.getProfileExtra()
					.getPersonality())) {
				basics.add(new Basic(R.string.personalities, Utils
						.getStringFromResId(mProfile.getProfileExtra()
								.getPersonality())));
			}
		}
		// Zodiac is the only row built with an image, using the sign's value as the image
		// resource; every other row keeps the default -1, which means text only.
		if (!Utils.isNullOrPreferNotToSay(mProfile.getZodiac())) {
			basics.add(new Basic(R.string.zodiac_sign, Utils
					.getStringFromResId(mProfile.getZodiac()),
					mProfile.getZodiac().getValue()));
		}
		if (!TextUtils.isEmpty(mProfile.getHeight())) {
			basics.add(new Basic(R.string.height, mProfile.getHeight()));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getBodyType())) {
			basics.add(new Basic(R.string.body_type, Utils
					.getStringFromResId(mProfile.getBodyType())));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getEthnicity())) {
			basics.add(new Basic(R.string.ethnic_background, Utils
					.getStringFromResId(mProfile.getEthnicity())));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getReligion())) {
			basics.add(new Basic(R.string.religion, Utils
					.getStringFromResId(mProfile.getReligion())));
		}

		if (!TextUtils.isEmpty(mProfile.getLanguageString())) {
			basics.add(new Basic(R.string.languages, mProfile
					.getLanguageString().toString()));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getSmoke())) {
			basics.add(new Basic(R.string.smoking, Utils
					.getStringFromResId(mProfile.getSmoke())));
		}
		if (!Utils.isNullOrPreferNotToSay(mProfile.getDrink())) {
			basics.add(new Basic(R.string.drinking, Utils
					.getStringFromResId(mProfile.getDrink())));
		}
		if (!Utils.isNullOrPreferNotToSay(mProfile.getHasChildren())) {
			basics.add(new Basic(R.string.has_children, Utils
					.getStringFromResId(mProfile.getHasChildren())));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getWantsChildren())) {
			basics.add(new Basic(R.string.wants_children, Utils
					.getStringFromResId(mProfile.getWantsChildren())));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getEducation())) {
			basics.add(new Basic(R.string.education, Utils
					.getStringFromResId(mProfile.getEducation())));
		}

		if (!Utils.isNullOrPreferNotToSay(mProfile.getIncome())) {
			basics.add(new Basic(R.string.annual_income, Utils
					.getStringFromResId(mProfile.getIncome())));
		}

		ViewGroup basicsGroup = (ViewGroup) v
				.findViewById(R.id.the_basics_section);
		// A redraw replaces the rows and tiles of the last one.
		basicsGroup.removeAllViews();
		ViewGroup more = null;
		// The first six rows, indices 0 to 5, go straight into the section. After index 5 an
		// expandable group is added, and later rows go into it. Example: with 8 rows, indices 0 to
		// 5 are visible, 6 and 7 sit in the hidden group, and a more toggle follows the group.
		for (int i = 0; i < basics.size(); i++) {
			Basic basic = basics.get(i);

			View basicsItem;
			// A negative image id selects the text-only row layout; any other value selects the
			// layout with an image.
			if (basic.getImageResId() < 0) {
				basicsItem = inflater.inflate(R.layout.profile_section_basic,
						basicsGroup, false);
				TextView label = (TextView) basicsItem
						.findViewById(R.id.profile_basic_title);
				TextView value = (TextView) basicsItem
						.findViewById(R.id.profile_basic_value);

				label.setText(basic.getField());
				value.setText(basic.getValue());

			} else {
				basicsItem = inflater.inflate(
						R.layout.profile_section_basic_image, basicsGroup,
						false);
				TextView label = (TextView) basicsItem
						.findViewById(R.id.profile_basic_title);
				TextView value = (TextView) basicsItem
						.findViewById(R.id.profile_basic_value);
				ImageView image = (ImageView) basicsItem
						.findViewById(R.id.profile_basic_image);

				label.setText(basic.getField());
				value.setText(basic.getValue());
				image.setImageResource(basic.getImageResId());
			}

			// hide separator in the last item
			if (i == basics.size() - 1) {
				basicsItem.findViewById(R.id.profile_basic_separator)
						.setVisibility(View.GONE);
			}

			if (i > 5) {
				if (more != null) {
					more.addView(basicsItem);
				}
			} else {
				basicsGroup.addView(basicsItem);
			}

			if (i == 5) {
				more = (ViewGroup) inflater.inflate(
						R.layout.profile_section_expandable, basicsGroup, false);
				basicsGroup.addView(more);
			}
		}
		// The toggle is added only when there are more than five rows. The group starts hidden on
		// every redraw, and makeExpandable wires the toggle to show or hide it.
		if (basics.size() > 5) {
			TextView more_tv = (TextView) inflater.inflate(
					R.layout.profile_section_more, basicsGroup, false);
			basicsGroup.addView(more_tv);
			if (more != null && more_tv != null) {
				makeExpandable(more, more_tv);
			}
			more.setVisibility(View.GONE);
		}

		// Portrait Orientation
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mProfilePicture = (NetworkImageView) v
					.findViewById(R.id.profile_image);
			if (mProfilePicture != null) {
				mProfilePicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap opens the gallery only if the profile has at least one picture.
						if (mProfile.getPicturesSize() > 0) {
							startFullscreenGalleryActivity();
						}
					}
				});
			}
			setProfilePicture();
		}
		// Landscape Orientation
		else {
			mVerticalViewPager = (VerticalViewPager) v
					.findViewById(R.id.profile_viewpager_profile_picture);
			if (mVerticalViewPager != null) {
				mPagerIndicator = (CirclePageIndicator) v
						.findViewById(R.id.indicator);
				final LinearLayout pageIndicator = (LinearLayout) v
						.findViewById(R.id.pageIndicator);
				final TextView pageNumber = (TextView) pageIndicator
						.findViewById(R.id.profile_picture_total);

				mVerticalViewPager
						.setAdapter(new GalleryFragmentLandscape.AdapterVerticalProfilePicture(
								getChildFragmentManager(), mProfile));
				// The pager starts at the restored or returned index.
				mVerticalViewPager.setCurrentItem(mCurrentPhotoIndex);
				// The count is read once per redraw and reused by the page listener below.
				final int count = mVerticalViewPager.getAdapter().getCount();
				// show a page counter instead of the dots for many photos
				if (mVerticalViewPager.getAdapter().getCount() > 10) {
					mPagerIndicator.setVisibility(View.GONE);
					pageIndicator.setVisibility(View.VISIBLE);
					pageNumber
							.setText(Integer.toString(mCurrentPhotoIndex + 1)
									+ " / " + Integer.toString(count));
				}
				// The indicator is bound to the pager only when there are pictures.
				if (mProfile.getPicturesSize() > 0)
					mPagerIndicator.setVerticalViewPager(mVerticalViewPager);
				mPagerIndicator
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								// The selected page becomes the shared index, so that it survives
								// a saved state and is used by onProfilePhotoClicked.
								mCurrentPhotoIndex = position;
								pageNumber.setText(Integer.toString(position+1)
										+ " / " + Integer.toString(count));

							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}
						});
			}
		}

		TextView nickname = (TextView) v.findViewById(R.id.profile_nickname);
		nickname.setText(mProfile.getNickname());

		// age
		TextView locationText = (TextView) v
				.findViewById(R.id.profile_age_location);
		// The age and location are joined with a comma. Example: age 29 with location L gives "29,
		// L".
		String location = String.format("%s, %s",
				String.valueOf(mProfile.getAge()), mProfile.getLocation());
		if (locationText != null) {
			locationText.setText(location);
		}
		TextView opening = (TextView) v.findViewById(R.id.profile_openingline);
		if (opening != null) {
			// The opening line may contain HTML, which is rendered; an empty value is replaced by
			// Utils.showNAIfEmpty.
			opening.setText(Html.fromHtml(Utils.showNAIfEmpty(
					mProfile.getOpeningline()).toString()));
		}
		imowView = (TextView) v.findViewById(R.id.profile_imow);

		if (imowView != null && profileAboutMe != null) {
			String imowString = null;

			// hide progress bar
			imowReminderProgress.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(mProfile.getImow())) {
				imowString = mProfile.getImow();
				// The about-me text is stripped of HTML markup and then shown as plain text.
				Spanned imow = Html.fromHtml(imowString);
				imowString = imow.toString();
				imowView.setText(imowString);

				// display imow and hide imow reminder
				imowView.setVisibility(View.VISIBLE);
				imowReminder.setVisibility(View.GONE);
			} else {
				// no imow hide imow and show imow reminder
				imowView.setVisibility(View.GONE);
				imowReminder.setVisibility(View.VISIBLE);

				// This cast requires the loaded profile to be a Profile. When the about-me request
				// has already been sent, the prompt shows teaser_c_3 and the send button is
				// hidden; otherwise the button sends the request.
				if (((Profile) mProfile).getRequestSent().aboutMe) {
					// setup reminder text views and hide button
					imowReminder1
							.setText(getString(R.string.imow_reminder_1, mProfile.getNickname()));
					imowReminder2.setText(getString(R.string.teaser_c_3));
					imowReminderSend.setVisibility(View.GONE);
				} else {
					// setup reminder views
					imowReminder1
					.setText(getString(R.string.imow_reminder_1, mProfile.getNickname()));
					String himHer = ((Profile) mProfile).getHimHer();
					imowReminder2
							.setText(getString(R.string.imow_reminder_2, himHer));
					imowReminderSend.setVisibility(View.VISIBLE);					
					imowReminderSend.setOnClickListener(imowReminderSendClick);
				}
			}
		}

		// ideal
		if (perfectDate != null && profilePerfectDate != null) {
			String perfectDateString = null;
			
			// hide progress bar
			perfectDateReminderProgress.setVisibility(View.GONE);
			
			// Same pattern as the about-me block: the text when present, otherwise a reminder
			// whose send button appears only if no ideal-date request has been sent yet.
			if (!TextUtils.isEmpty(mProfile.getIdeal())) {
				perfectDateString = mProfile.getIdeal();
				Spanned perfectSpan = Html.fromHtml(perfectDateString);
				perfectDateString = perfectSpan.toString();
				perfectDate.setText(perfectDateString);
				
				// display perfect date and hide perfect date reminder
				perfectDate.setVisibility(View.VISIBLE);
				perfectDateReminder.setVisibility(View.GONE);
			} else {
				// no perfect date, hide perfect date and show perfect date
				// reminder
				
				perfectDateReminder.setVisibility(View.VISIBLE);
				perfectDate.setVisibility(View.GONE);

				// setup perfect date reminder
				if (((Profile) mProfile).getRequestSent().idealDate) {
					// setup reminder text views and hide button
					perfectDateReminder1
					.setText(getString(R.string.perfect_date_reminder_1,
							mProfile.getNickname()));
					perfectDateReminder2.setText(getString(R.string.teaser_c_3));
					perfectDateReminderSend.setVisibility(View.GONE);
				} else {
					// setup reminder views					
					perfectDateReminder1
							.setText(getString(R.string.perfect_date_reminder_1, mProfile.getNickname()));
					String himHer = ((Profile) mProfile).getHimHer();
					perfectDateReminder2
							.setText(getString(R.string.perfect_date_reminder_2, himHer));
					perfectDateReminderSend.setVisibility(View.VISIBLE);
					perfectDateReminderSend.setOnClickListener(perfectDateReminderSendClick);
				}
			}
		}

		ImageView online = (ImageView) v.findViewById(R.id.profile_online);
		TextView lastOnline = (TextView) v.findViewById(R.id.last_online);
		// An online member shows the online icon; any other member shows a text line with the
		// last-online value.
		if (mProfile.isOnline()) {
			online.setVisibility(View.VISIBLE);
			lastOnline.setVisibility(View.GONE);
		} else {
			online.setVisibility(View.GONE);
			lastOnline.setVisibility(View.VISIBLE);
			lastOnline.setText("Last Online: " + mProfile.getLastOnline());

		}

		if (getActivity() != null && isAdded()) {
			final int imowMaxLines = res.getInteger(R.integer.imow_max_lines);
			final int perfectMaxLines = res
					.getInteger(R.integer.perfect_max_lines);
			// Each listener removes itself on its first call, so it checks the line count once,
			// after the next layout pass. The more button appears only when the text fills at
			// least the configured number of lines.
			imowView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							imowView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							if (imowView.getLineCount() >= imowMaxLines) {
								imowMore.setVisibility(View.VISIBLE);
							} else {
								imowMore.setVisibility(View.GONE);
							}
						}
					});

			perfectDate.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							perfectDate.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							if (perfectDate.getLineCount() >= perfectMaxLines) {
								perfectMore.setVisibility(View.VISIBLE);
							} else {
								perfectMore.setVisibility(View.GONE);
							}
						}
					});

			imowMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A line count equal to the cap is taken to mean collapsed. The new state is
					// written to BelvatorPreference so that showAboutMe restores it on the next
					// redraw.
					if (imowView.getLineCount() == imowMaxLines) {
						imowView.setMaxLines(Integer.MAX_VALUE);
						imowMore.setText(R.string.less);
						imowMore.setTextColor(res
								.getColor(R.color.gray_dark_1));
						belvatorPreference.setAboutMeExpanded(true);
					} else {
						imowView.setMaxLines(imowMaxLines);
						imowMore.setText(R.string.more);
						imowMore.setTextColor(res.getColor(R.color.red));
						belvatorPreference.setAboutMeExpanded(false);
					}
				}
			});
			// Same toggle as the about-me button; the state is stored so that showPerfectDate
			// restores it on later redraws.
			perfectMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (perfectDate.getLineCount() == perfectMaxLines) {
						perfectDate.setMaxLines(Integer.MAX_VALUE);
						perfectMore.setText(R.string.less);
						perfectMore.setTextColor(res
								.getColor(R.color.gray_dark_1));
						belvatorPreference.setPerfectDateExpanded(true);
					} else {
						perfectDate.setMaxLines(perfectMaxLines);
						perfectMore.setText(R.string.more);
						perfectMore.setTextColor(res.getColor(R.color.red));
						belvatorPreference.setPerfectDateExpanded(false);
					}
				}
			});
		}

		if (mProfile != null && profileInterestsSection != null) {
			// The tile list is cleared first so that a redraw does not repeat tiles. A section
			// with no entries is hidden as a whole.
			ArrayList<Type.Interest> interestsEnum = mProfile.getProfileExtra()
					.getInterestsEnums();
			profileInterestsFlow.removeAllViews();
			if (interestsEnum.isEmpty()) {
				profileInterestsSection.setVisibility(View.GONE);
			} else {
				profileInterestsSection.setVisibility(View.VISIBLE);

				for (Type.Interest interest : interestsEnum) {
					TextViews.RobotoLight tvInterest = new TextViews.RobotoLight(getActivity());
					tvInterest.setLayoutParams(new FlowLayout.LayoutParams(
							getResources().getDimensionPixelOffset(
									R.dimen.interest_grid_item_width),
							ViewGroup.LayoutParams.MATCH_PARENT));
					tvInterest.setGravity(Gravity.CENTER);
					tvInterest
							.setTextColor(res.getColor(R.color.gray_dark_1));
					tvInterest.setText(interest.getResId());
					Drawable drawable = getResources().getDrawable(
							interest.getDrawableId());
					// Icons are bounded to 80 by 80 pixels and drawn above the label.
					drawable.setBounds(0, 0, 80, 80);
					tvInterest.setCompoundDrawables(null, drawable, null, null);
					// Each tile is inserted at position 0, so tiles appear in reverse list order.
					// Example: a list A, B, C shows as C, B, A.
					profileInterestsFlow.addView(tvInterest, 0);
				}
			}
		}

		if (mProfile != null && profileFindMeAtSection != null) {
			ArrayList<Type.FindMeAt> findMeAtEnum = mProfile.getProfileExtra()
					.getFindMeAtEnums();
			profileFindMeAtFlow.removeAllViews();
			if (findMeAtEnum.isEmpty()) {
				profileFindMeAtSection.setVisibility(View.GONE);
			} else {
				profileFindMeAtSection.setVisibility(View.VISIBLE);
				for (Type.FindMeAt findMeAt : findMeAtEnum) {
					TextViews.RobotoLight tvFindMeAt = new TextViews.RobotoLight(getActivity());
					tvFindMeAt.setLayoutParams(new FlowLayout.LayoutParams(
							getResources().getDimensionPixelOffset(
									R.dimen.interest_grid_item_width),
							ViewGroup.LayoutParams.MATCH_PARENT));
					tvFindMeAt.setGravity(Gravity.CENTER);
					tvFindMeAt.setTextColor(res.getColor(R.color.gray_dark_1));
					tvFindMeAt.setText(findMeAt.getResId());
					Drawable drawable = getResources().getDrawable(
							findMeAt.getDrawableId());
					drawable.setBounds(0, 0, 80, 80);
					tvFindMeAt
							.setCompoundDrawables(null, drawable, null, null);
					profileFindMeAtFlow.addView(tvFindMeAt, 0);
				}
			}
		}

		if (mProfile != null && profileCommonSection != null) {
			ArrayList<Type.Interest> commonEnum = mProfile.getProfileExtra()
					.getCommonEnums();
			profileCommonFlow.removeAllViews();
			if (commonEnum.isEmpty()) {
				profileCommonSection.setVisibility(View.GONE);
			} else {
				profileCommonSection.setVisibility(View.VISIBLE);
				for (Type.Interest common : commonEnum) {
					TextViews.RobotoLight tvCommon = new TextViews.RobotoLight(getActivity());
					tvCommon.setLayoutParams(new FlowLayout.LayoutParams(
							getResources().getDimensionPixelOffset(
									R.dimen.interest_grid_item_width),
							ViewGroup.LayoutParams.MATCH_PARENT));
					tvCommon.setGravity(Gravity.CENTER);
					tvCommon.setTextColor(res.getColor(R.color.gray_dark_1));
					tvCommon.setText(common.getResId());
					// Common tiles use the interest's common drawable rather than its regular one.
					Drawable drawable = getResources().getDrawable(
							common.getCommonDrawableId());
					drawable.setBounds(0, 0, 80, 80);
					tvCommon.setCompoundDrawables(null, drawable, null, null);
					profileCommonFlow.addView(tvCommon, 0);
				}
			}
		}

		// These run last so that the stored expanded or collapsed state overrides the line limits
		// set above, before the layout listeners measure the texts.
		showAboutMe();
		showPerfectDate();
	}

	/**
	 * One basics row: a label string resource, the value text, and an image resource, where -1
	 * means the row has no image.
	 */
	private class Basic {

		private final int fieldStringResId;
		private final String value;
		private final int imageResId;

		public Basic(int fieldStringResId, String value, int imageResId) {
			this.fieldStringResId = fieldStringResId;
			this.value = value;
			this.imageResId = imageResId;
		}

		public Basic(int fieldStringResId, String value) {
			this(fieldStringResId, value, -1);
		}

		public int getField() {
			return fieldStringResId;
		}

		public String getValue() {
			return value;
		}

		public int getImageResId() {
			return imageResId;
		}
	}

	/**
	 * fadeIn and fadeOut are fragment-wide Animation objects, so each call replaces their
	 * listeners and binds them to the newest group and toggle. The group becomes visible when
	 * fade-in starts and is hidden when fade-out ends, and the toggle text flips between more and
	 * less with it.
	 */
	private void makeExpandable(final ViewGroup fastFactExpandable,
			final TextView fastFactMore) {
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				fastFactExpandable.setVisibility(View.VISIBLE);
				fastFactMore.setText(R.string.less);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fastFactExpandable.setVisibility(View.GONE);
				fastFactMore.setText(R.string.more);
			}
		});

		fastFactMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group's visibility, not a flag, decides the direction. While fade-out runs
				// the group is still visible, so a tap during that time starts another fade-out.
				if (fastFactExpandable.getVisibility() == View.GONE) {
					fastFactExpandable.startAnimation(fadeIn);
					belvatorPreference.setFastFactExpanded(true);
				} else {
					fastFactExpandable.startAnimation(fadeOut);
					belvatorPreference.setFastFactExpanded(false);
				}

			}
		});
	}

	/**
	 * Runs after each invalidateOptionsMenu call made by the load callbacks. The icons show the
	 * active drawable when the profile is hot-listed or when a like has been sent.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Update menu icons if profile changed
		if (mProfile != null) {
			MenuItem hotlist = menu.findItem(R.id.action_hotlist);
			MenuItem like = menu.findItem(R.id.action_like);

			if (hotlist != null)
				hotlist.setIcon(mProfile.isHotListed() ? R.drawable.ic_hot_list_active
						: R.drawable.ic_hot_list);

			if (like != null)
				like.setIcon(mProfile.isLikeSent() ? R.drawable.ic_like_active
						: R.drawable.ic_like);

			Utils.showWord(getActivity(), hotlist);
			Utils.showWord(getActivity(), like);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The profile is stored as a Parcelable; onCreateView reads it back and then skips the
		// network load.
		outState.putParcelable(PROFILE_KEY, mProfile);
		outState.putInt(PICTURE_INDEX_KEY, mCurrentPhotoIndex);
	}

	/**
	 * Portrait only. It loads the picture at mCurrentPhotoIndex, or passes a null URL when there
	 * are no pictures, in which case the default image resource is shown.
	 */
	private void setProfilePicture() {

		if (mOrientation == Configuration.ORIENTATION_PORTRAIT
				&& mProfilePicture != null) {
			String pictureUrl = null;

			if (mProfile.getPicturesSize() > 0) {
				pictureUrl = Profile.getMainPictureUrl(mProfile.getPictures()[mCurrentPhotoIndex]);
			}

			mProfilePicture.setDefaultImageResId(R.drawable.profile_lrg);
			mProfilePicture.setLoadingImageResId(R.drawable.ic_profile_grey);
			mProfilePicture.setImageUrl(pictureUrl, mImageLoader);

		} else {
			Log.w(TAG, "Could not set photo.  Wrong method called?");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from a gallery launch is handled. The offer screen, started with its
		// own request code, only reaches the superclass handler.
		if (resultCode == Activity.RESULT_OK) {

			// Result of returning from gallery
			if (requestCode == REQUEST_CODE) {
				// The gallery returns the last viewed index, or 0 when it sends none. That index
				// is then shown in the current orientation's picture view.
				mCurrentPhotoIndex = data.getIntExtra(PICTURE_INDEX_KEY, 0);

				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setProfilePicture();
				} else {
					// mVerticalViewPager is assigned only by the landscape branch of refresh,
					// which set mOrientation to landscape.
					mVerticalViewPager.setCurrentItem(mCurrentPhotoIndex);
				}

			}
		}
	}

	/**
	 * Called by the landscape picture pages. It takes the index from the pager indicator, which
	 * exists only in landscape, and opens the full gallery there.
	 */
	@Override
	public void onProfilePhotoClicked() {
		mCurrentPhotoIndex = mPagerIndicator.getCurrentPage();
		startFullscreenGalleryActivity();
	}
	


	/**
	 * The three gallery launches differ in the SHOW_PRIVATE or SHOW_PUBLIC extra and the start
	 * index. All return through REQUEST_CODE.
	 */
	public void startFullscreenPrivateActivity() {
		Intent intent = new Intent(getActivity(), FullScreenActivity.class);
		intent.putExtra(FullScreenActivity.PROFILE_KEY, mProfile);
		// The private gallery holds only the private photos: it starts at its first.
		intent.putExtra(FullScreenActivity.INITIAL_POSITION_KEY, 0);
		intent.putExtra(FullScreenActivity.SHOW_PRIVATE, true);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void startFullscreenPublicActivity() {
		Intent intent = new Intent(getActivity(), FullScreenActivity.class);
		intent.putExtra(FullScreenActivity.PROFILE_KEY, mProfile);
		// The public gallery starts at the second picture: the index within it is one less.
		intent.putExtra(FullScreenActivity.INITIAL_POSITION_KEY,
				Math.max(mCurrentPhotoIndex - 1, 0));
		intent.putExtra(FullScreenActivity.SHOW_PUBLIC, true);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Opens the gallery over all pictures at the shared index, with no public or private filter
	 * extra.
	 */
	private void startFullscreenGalleryActivity() {
		Intent intent = new Intent(getActivity(), FullScreenActivity.class);
		intent.putExtra(FullScreenActivity.PROFILE_KEY, mProfile);
		intent.putExtra(FullScreenActivity.INITIAL_POSITION_KEY,
				mCurrentPhotoIndex);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * With public photos present the public gallery opens; otherwise the public teaser panel opens
	 * so that the viewer can ask for them.
	 */
	View.OnClickListener mPublicButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mProfile != null && mProfile.getPublicPhotosSize() > 0) {
				startFullscreenPublicActivity();
			} else {
				togglePublicTeaser();
			}
		}
	};

	/**
	 * With private pictures present the private gallery opens; otherwise the private teaser panel
	 * opens, and its content depends on the teaser status.
	 */
	View.OnClickListener mPrivateButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mProfile != null && mProfile.getPrivatePictures().length > 0) {
				startFullscreenPrivateActivity();
			} else {
				togglePrivateTeaser(mProfile);
			}
		}
	};

	View.OnClickListener mTeaserCloseButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeTeaser();
		}
	};

	/**
	 * Applies the stored about-me expansion: with no line cap and a less label in gray when
	 * expanded, or with the configured cap and a more label in red when collapsed. Not attached,
	 * it does nothing.
	 */
	public void showAboutMe() {
		if (!isAdded()) {
			return;
		}
		
		if (imowView != null) {
			int imowMaxLines = getResources().getInteger(
					R.integer.imow_max_lines);
			imowView.setMaxLines(belvatorPreference.getAboutMeExpanded() ? Integer.MAX_VALUE
					: imowMaxLines);
		}
		if (imowMore != null) {
			final int lessColor = getResources().getColor(
					R.color.gray_dark_1);
			final int moreColor = getResources().getColor(R.color.red);
			imowMore.setText(belvatorPreference.getAboutMeExpanded() ? R.string.less
					: R.string.more);
			imowMore
					.setTextColor(belvatorPreference.getAboutMeExpanded() ? lessColor
							: moreColor);
		}
	}

	/**
	 * Same as showAboutMe, for the ideal-date text and its toggle.
	 */
	public void showPerfectDate() {
		if (!isAdded()) {
			return;
		}
		
		if (perfectDate != null) {
			int idealMaxLines = getResources().getInteger(
					R.integer.perfect_max_lines);
			perfectDate
					.setMaxLines(belvatorPreference.getPerfectDateExpanded() ? Integer.MAX_VALUE
							: idealMaxLines);
		}
		if (perfectMore != null) {
			final int lessColor = getResources().getColor(
					R.color.gray_dark_1);
			final int moreColor = getResources().getColor(R.color.red);
			perfectMore
					.setText(belvatorPreference.getPerfectDateExpanded() ? R.string.less
							: R.string.more);
			perfectMore
					.setTextColor(belvatorPreference
							.getPerfectDateExpanded() ? lessColor
							: moreColor);
		}
	}

	/**
	 * Grows the view from zero to full size on both axes over 500 ms.
	 */
	private void swoosh(View v) {
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(v, "scaleX", 0.0f, 1.0f),
				ObjectAnimator.ofFloat(v, "scaleY", 0.0f, 1.0f));
		animatorSet.setDuration(500).start();

	}

	/**
	 * Only opens. A tap on an already open panel changes nothing, and the close button is the way
	 * out.
	 */
	private void togglePublicTeaser() {

		if (!isPublicTeaserOpened) {
			openPublicTeaser();
		}
	}

	private void togglePrivateTeaser(AbstractProfile profile) {

		if (!isPrivateTeaserOpened) {
			openPrivateTeaser(profile);
		}
	}

	/**
	 * Hides every part of the teaser panel, shows the picture container again, and marks both
	 * panels as closed.
	 */
	private void closeTeaser() {

		if (mTeaserProgress != null)
			mTeaserProgress.setVisibility(View.GONE);

		if (mPrivateTeaserClose != null)
			mPrivateTeaserClose.setVisibility(View.GONE);

		if (mPrivateTeaser != null)
			mPrivateTeaser.setVisibility(View.GONE);

		if (mTeaserLike != null)
			mTeaserLike.setVisibility(View.GONE);

		if (profileImageContainer != null) {
			profileImageContainer.setVisibility(View.VISIBLE);
		}
		isPublicTeaserOpened = false;
		isPrivateTeaserOpened = false;
	}

	/**
	 * Sends the public-photo request. The pre-listener swaps the action button for a spinner;
	 * after the send, the profile is reloaded and teaserPublicCallback reopens the public panel
	 * with the new status.
	 */
	private View.OnClickListener mTeaserPublicClick = new View.OnClickListener() {

        BaseTask.OnPreExecuteListener preListener = new BaseTask.OnPreExecuteListener() {
            
            @Override
            public void onFinish() {
                mTeaserAction.setVisibility(View.GONE);
                mTeaserProgress.setVisibility(View.VISIBLE);
            }
        };

		private BaseTask.OnPostExecuteListener<Void> postListener = new BaseTask.OnPostExecuteListener<Void>() {

            @Override
            public void onFinish(Void result) {
                new ViewSwitcherTask<>(teaserPublicCallback, teaserRunner).execute(userId);                        
            }
        };
        @Override
		public void onClick(View v) {
            CannedMessageTask task = new CannedMessageTask(mProfile.getUserId() ,RequestSent.Type.PUBLIC_PHOTO);
            task.setOnPreExecuteListener(preListener);
            task.setOnPostExecuteListener(postListener);
            task.execute();
		}
	};
	

	/**
	 * Returns early without a profile or a teaser. The panel takes the place of the picture
	 * container.
	 */
	private void openPublicTeaser() {

		if (mProfile == null)
			return;

		if (mProfile.getTeaser() == null)
			return;

		Teaser teaser = mProfile.getTeaser();
		Log.d(TAG,
				"open public teaser getStatus: "
						+ teaser.getStatus(Teaser.PublicStatus.class));

		mPrivateTeaserClose.setVisibility(View.VISIBLE);
		swoosh(mPrivateTeaserClose);

		mTeaserAction.setVisibility(View.VISIBLE);
		swoosh(mTeaserAction);

		mPrivateTeaser.setVisibility(View.VISIBLE);

		profileImageContainer.setVisibility(View.GONE);

		mTeaserLike.setVisibility(View.GONE);

		mTeaserHeader1.setText(getString(
                R.string.teaser_public_1, mProfile.getNickname()));

		// Once the request has been sent, the second header comes from the teaser and the action
		// button is hidden. Otherwise the button sends the request and the second header uses the
		// member's pronoun from the Profile cast.
		if (teaser.getStatus(Teaser.PublicStatus.class) == Teaser.PublicStatus.PUBLIC_PHOTO_SENT) {
		    mTeaserHeader2.setText(teaser.getHeader(getResources(), 2, Teaser.PublicStatus.class));
			mTeaserAction.setVisibility(View.GONE);

		} else {

			mTeaserHeader2
					.setText(getString(
							R.string.teaser_public_2, ((Profile) mProfile).getHimHer()));

			mTeaserAction.setText(getString(R.string.teaser_public_send));
			mTeaserAction.setOnClickListener(mTeaserPublicClick);
			swoosh(mTeaserAction);
		}

		// The public flag is set and the private one cleared, so that only one panel counts as
		// open.
		isPublicTeaserOpened = true;
		isPrivateTeaserOpened = false;
	}
	
	
	/**
	 * Sends a like from the private panel, then reloads the profile and lets teaserPrivateCallback
	 * choose the next panel state.
	 */
	private View.OnClickListener mTeaserLikeClick = new View.OnClickListener() {

        BaseTask.OnPreExecuteListener preListener = new BaseTask.OnPreExecuteListener() {
            
            @Override
            public void onFinish() {
                mTeaserLike.setVisibility(View.GONE);
                mTeaserProgress.setVisibility(View.VISIBLE);
            }
        };

        private BaseTask.OnPostExecuteListener<Void> postListener = new BaseTask.OnPostExecuteListener<Void>() {

        @Override
        public void onFinish(Void result) {
            new ViewSwitcherTask<>(teaserPrivateCallback, teaserRunner).execute(userId);                        
        }
    };
        @Override
		public void onClick(View v) {
            CannedMessageTask task = new CannedMessageTask(mProfile.getUserId() ,RequestSent.Type.LIKE_SENT);
            task.setOnPreExecuteListener(preListener);
            task.setOnPostExecuteListener(postListener);
            task.execute();
		}
	};	

    /**
     * Opens the offer selection screen. Its result code is not REQUEST_CODE, so onActivityResult
     * ignores the result.
     */
    private View.OnClickListener mTeaserGoNowClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent selectOfferIntent = new Intent(getActivity(), SelectOfferActivity.class);
            startActivityForResult(selectOfferIntent, 222);
        }
    };

    /**
     * Sends the private-photo request from the teaser's action button and then reloads, the same
     * way as the like button.
     */
    private View.OnClickListener mTeaserActionClick = new View.OnClickListener() {
            
        BaseTask.OnPreExecuteListener preListener = new BaseTask.OnPreExecuteListener() {
            
            @Override
            public void onFinish() {
                mTeaserAction.setVisibility(View.GONE);
                mTeaserProgress.setVisibility(View.VISIBLE);
            }
        };

        private BaseTask.OnPostExecuteListener<Void> postListener = new BaseTask.OnPostExecuteListener<Void>() {
        
            @Override
            public void onFinish(Void result) {
                new ViewSwitcherTask<>(teaserPrivateCallback, teaserRunner).execute(userId);                        
            }
        };
        
        @Override
        public void onClick(View v) {
            CannedMessageTask task = new CannedMessageTask(mProfile.getUserId() ,RequestSent.Type.PRIVATE_PHOTO);
            task.setOnPreExecuteListener(preListener);
            task.setOnPostExecuteListener(postListener);
            task.execute();
        }
    };	
	
    /**
     * Reloads the profile for this fragment's userId and communityType and ignores its parameters.
     * The teaser buttons and the reminder buttons all reload through it.
     */
    ViewSwitcherTask.TaskRunner<AbstractProfile, Integer> teaserRunner = new ViewSwitcherTask.TaskRunner<AbstractProfile, Integer>(){

		@Override
		public AbstractProfile run(Integer... params) {
			return BelvatorService.INSTANCE.getProfile(userId, communityType);
		}        
    };
    
    /**
     * After a private request, a PAID_Y_Y_Y status shows the match dialog; any other status
     * reopens the private panel with the new headers and action. The spinner is hidden in both
     * cases.
     */
    ViewSwitcherTask.TaskCallBack<AbstractProfile> teaserPrivateCallback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>(){

		@Override
		public void onPostExecute(AbstractProfile result) {
			mProfile = result;
            if(((Teaser.PrivateStatus) result.getTeaser().getStatus(Teaser.PrivateStatus.class) == Teaser.PrivateStatus.PAID_Y_Y_Y)){
                showItsAMatch(result);
            }else{
                openPrivateTeaser(result);
            }
            if(getActivity() != null ) getActivity().invalidateOptionsMenu();
            mTeaserProgress.setVisibility(View.GONE);
		}        
    };

    /**
     * Reopens the public panel from the reloaded profile, so that a sent request now shows the
     * sent header without an action button.
     */
    ViewSwitcherTask.TaskCallBack<AbstractProfile> teaserPublicCallback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>(){

		@Override
		public void onPostExecute(AbstractProfile result) {
			mProfile = result;
            openPublicTeaser();
            if(getActivity() != null ) getActivity().invalidateOptionsMenu();
            mTeaserProgress.setVisibility(View.GONE);
		}        
    };
    
    /**
     * Sends the about-me request. The pre-listener swaps the button for a spinner, and after the
     * send the profile is reloaded; the callback then calls refresh(), which loads again and
     * redraws. On that redraw the spinner is hidden and, once the request has been marked as sent,
     * the button is no longer shown.
     */
    private View.OnClickListener imowReminderSendClick = new View.OnClickListener() {
        
    	ViewSwitcherTask.TaskCallBack<AbstractProfile> callback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>(){
			@Override
			public void onPostExecute(AbstractProfile result) {
				mProfile = result;
                refresh();
                if(getActivity() != null ) getActivity().invalidateOptionsMenu();
			}        
        };
    
        BaseTask.OnPreExecuteListener preListener = new BaseTask.OnPreExecuteListener() {
            
            @Override
            public void onFinish() {
                imowReminderSend.setVisibility(View.GONE);
                imowReminderProgress.setVisibility(View.VISIBLE);
            }
        };

	    private BaseTask.OnPostExecuteListener<Void> postListener = new BaseTask.OnPostExecuteListener<Void>() {

            @Override
            public void onFinish(Void result) {
                new ViewSwitcherTask<>(callback, teaserRunner).execute(userId);                        
            }
        };
        @Override
		public void onClick(View v) {
            CannedMessageTask task = new CannedMessageTask(mProfile.getUserId(),RequestSent.Type.ABOUT_ME);
            task.setOnPreExecuteListener(preListener);
            task.setOnPostExecuteListener(postListener);
            task.execute();
		}
	};	
	/**
	 * Same flow as the about-me reminder, with the ideal-date request type and that section's
	 * button and spinner.
	 */
	private View.OnClickListener perfectDateReminderSendClick = new View.OnClickListener() {

	    ViewSwitcherTask.TaskCallBack<AbstractProfile> callback = new ViewSwitcherTask.TaskCallBack<AbstractProfile>(){
            @Override
            public void onPostExecute(AbstractProfile result) {
                mProfile = result;
                refresh();
                if(getActivity() != null ) getActivity().invalidateOptionsMenu();
            }        
        };
	    BaseTask.OnPreExecuteListener preListener = new BaseTask.OnPreExecuteListener() {

            @Override
            public void onFinish() {
                perfectDateReminderSend.setVisibility(View.GONE);
                perfectDateReminderProgress.setVisibility(View.VISIBLE);
            }
        };
        private BaseTask.OnPostExecuteListener<Void> postListener = new BaseTask.OnPostExecuteListener<Void>() {

            @Override
            public void onFinish(Void result) {
                new ViewSwitcherTask<>(callback, teaserRunner).execute(userId);
            }
        };
        @Override
        public void onClick(View v) {
            CannedMessageTask task = new CannedMessageTask(mProfile.getUserId(),RequestSent.Type.IDEAL_DATE);
            task.setOnPreExecuteListener(preListener);
            task.setOnPostExecuteListener(postListener);
            task.execute();
        }
    };

	/**
	 * A PAID_Y_Y_Y status skips the panel: it closes any open panel and opens the private gallery
	 * directly. For other statuses the panel replaces the picture container, and the action text
	 * chosen by the teaser decides which button is shown.
	 */
	private void openPrivateTeaser(AbstractProfile profile) {

		if (profile == null)
			return;

		Teaser teaser = profile.getTeaser();
		Teaser.PrivateStatus status = (Teaser.PrivateStatus) teaser.getStatus(Teaser.PrivateStatus.class);
		Log.d(TAG, "open private teaser: " + status);
		
		if(status == Teaser.PrivateStatus.PAID_Y_Y_Y){
			closeTeaser();
			startFullscreenPrivateActivity();
			return;
		}

		mPrivateTeaserClose.setVisibility(View.VISIBLE);
		swoosh(mPrivateTeaserClose);
		
		mPrivateTeaser.setVisibility(View.VISIBLE);

	    mTeaserAction.setVisibility(View.VISIBLE);

		profileImageContainer.setVisibility(View.GONE);
		
		// A null status leaves the headers and buttons as they were, but the panel is still shown
		// and marked as open.
		if (status != null) {
            mTeaserHeader1.setText(teaser.getHeader(getResources(), 1, Teaser.PrivateStatus.class));

			mTeaserHeader2.setText(teaser.getHeader(getResources(), 2, Teaser.PrivateStatus.class));

			// The teaser's action string id selects the control: a like button, a send button, or
			// a go-now button that opens the offer screen. An id of -1 hides both buttons; any
			// other id hides only the action button.
			if (teaser.getActionText() == R.string.teaser_like) {
				mTeaserAction.setVisibility(View.GONE);
				mTeaserLike.setVisibility(View.VISIBLE);
				mTeaserLike.setOnClickListener(mTeaserLikeClick);
				swoosh(mTeaserLike);
			} else if (teaser.getActionText() == R.string.teaser_send) {
				mTeaserAction.setOnClickListener(mTeaserActionClick);	
				mTeaserAction.setText(getString(teaser.getActionText()));
				mTeaserAction.setVisibility(View.VISIBLE);
				mTeaserLike.setVisibility(View.GONE);
				swoosh(mTeaserAction);				
			} else if (teaser.getActionText() == R.string.teaser_go_now) {
                mTeaserAction.setOnClickListener(mTeaserGoNowClick);
                mTeaserAction.setText(getString(teaser.getActionText()));
                mTeaserAction.setVisibility(View.VISIBLE);
                mTeaserLike.setVisibility(View.GONE);
                swoosh(mTeaserAction);
            } else if (teaser.getActionText() == -1) {
				mTeaserAction.setVisibility(View.GONE);
				mTeaserLike.setVisibility(View.GONE);
			} else {
				mTeaserAction.setVisibility(View.GONE);
			}
		}

		isPrivateTeaserOpened = true;
		isPublicTeaserOpened = false;
	}

    /**
     * Closes the panel and shows a dialog with the member's nickname and possessive pronoun, which
     * needs a Profile. Accept dismisses the dialog and calls openPrivateTeaser; for the PAID_Y_Y_Y
     * status that led here, this opens the private gallery.
     */
    public void showItsAMatch(final AbstractProfile profile) {
        closeTeaser();
        Profile p = (Profile) profile;
        final Dialog dialog = new Dialog(getActivity(), getString(R.string.its_a_match_title),
                getString(R.string.its_a_match_message, p.getNickname(), p.getHisHer()));
        dialog.addCancelButton(getString(R.string.close));
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTeaser();
            }
        });
        dialog.show();
        dialog.getButtonAccept().setText(getString(R.string.see_private));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPrivateTeaser(profile);
            }
        });
    }

}
