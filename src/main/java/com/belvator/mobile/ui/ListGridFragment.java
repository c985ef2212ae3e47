/*
 * Shows the profile items of one list task runner as a grid or a list, loading them a page at a
 * time, with pull-to-refresh and endless scrolling. The runner type travels in the fragment
 * arguments, and the runner itself is looked up again from RunnerManager on each use. onCreateView
 * sizes a page from the screen and builds the adapter, then either reuses the runner's cached
 * result or starts initLoad. Scrolling near the end calls nextLoad to append a page. refresh drops
 * the runner, clears the adapter and reloads. In list mode, a row's swipe buttons delete a
 * favourite in the background and then dismiss the row.
 */
package com.belvator.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.belvator.mobile.R;
import com.belvator.mobile.common.NetworkImageView;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.service.ProfileItem;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.DeleteFavouritesTask;
import com.belvator.mobile.task.ViewSwitcherTask;
import com.belvator.mobile.task.runner.ListTaskRunner;
import com.belvator.mobile.task.runner.RunnerManager;
import com.belvator.mobile.ui.help.FreeTrialDialog;
import com.belvator.mobile.ui.profile.ProfileActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ListGridFragment extends Fragment implements OnRefreshListener {

	/**
	 * Key for the runner type, used both in the fragment arguments and in the extras passed to
	 * ProfileActivity.
	 */
	public static String RUNNER_TYPE_KEY = "runnerTypeKey";

	private static String TAG = "ListGridFragment";
	
	/**
	 * The load in flight. initLoad cancels a running one before replacing it; nextLoad overwrites
	 * it without cancelling.
	 */
	private  ViewSwitcherTask<Boolean, Void, ArrayList<ProfileItem>> mTask;

	private ProgressBar bottomProgressBar;

	private PullToRefreshLayout mPullToRefreshLayout;

	private View emptyResult;

	private ImageView emptyResultIcon;

	private TextView emptyResultText;

	private TextView emptyResultFineText;

	private ListGridOnScrollListener listGridOnScrollListener;

	/**
	 * Positions of swiped rows, where -1 means none. onOpened uses them to close the row that was
	 * open before, and onStartClose updates lastClosedItem.
	 */
	int openItem = -1;

	int lastOpenedItem = -1;

	int lastClosedItem = -1;

	private Type.RunnerType runnerType;

	private ListGridViewAdapter mAdapter;

  private ViewSwitcher viewSwitcher;

	/**
	 * Creates a new instance for the given runner type.
	 */
	public static Fragment newInstance(Type.RunnerType runnerType) {
		Bundle args = new Bundle();
		args.putSerializable(RUNNER_TYPE_KEY, runnerType);
		Fragment f = new ListGridFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Reads the type from the arguments on every call, so after refresh removes a runner, the next
	 * call returns whatever RunnerManager now holds for that type.
	 */
	private ListTaskRunner getRunner() {
		Type.RunnerType runnerType = (Type.RunnerType) getArguments().getSerializable(RUNNER_TYPE_KEY);
		return RunnerManager.INSTANCE.getCurrentTaskRunner(runnerType);
	}

	/**
	 * Grid mode is only possible under MainActivity; any other host always gets a list.
	 */
	private boolean isGridView() {
		Type.RunnerType runnerType = (Type.RunnerType) getArguments().getSerializable(RUNNER_TYPE_KEY);
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			return mainActivity.isGridView(runnerType);

		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	/**
	 * HOTLIST gets the swipeable list layout and every other type the plain one. This choice
	 * applies only when grid mode is off.
	 */
	public int getFragmentList(Type.RunnerType runnerType) {
		return Type.RunnerType.HOTLIST == runnerType ? R.layout.fragment_list_swipeable : R.layout.fragment_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The page size is the number of grid cells that fit on screen. For example, with a width
		// of 720, a height of 1280, imageSize 200 and a perRow gap of 24 px, xItems = 720/224 = 3
		// and yItems = 1280/200 = 6, so 18 per page. Integer division drops partial cells.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated
		int imageSize = getResources().getDimensionPixelOffset(
				R.dimen.grid_view_item_height);
		int perRow = Utils.dpToPx(12);
		int xItems = width / (imageSize + perRow);
		int yItems = height / imageSize;

		// Set on the shared service before initLoad below runs, so the first request already uses
		// this page size.
		BelvatorService.INSTANCE.setResultPerPage(xItems * yItems);
		runnerType = (Type.RunnerType) getArguments().getSerializable(RUNNER_TYPE_KEY);
		Log.d(TAG, "onCreateView runnerType: " + runnerType);


		View rootView = inflater.inflate(
				isGridView() ? R.layout.fragment_grid : getFragmentList(runnerType), container,
				false);

		// The same id is a grid or a swipe list depending on the layout inflated above, so it is
		// handled as an AbsListView.
		final AbsListView gridView = (AbsListView) rootView.findViewById(R.id.absListView);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_status);
		emptyResult = rootView.findViewById(R.id.empty_result);
		emptyResultIcon = (ImageView) rootView.findViewById(R.id.empty_result_icon);
		emptyResultText = (TextView) rootView.findViewById(R.id.empty_result_text);
		emptyResultFineText = (TextView) rootView.findViewById(R.id.empty_result_text_fine);
		bottomProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		viewSwitcher = new ViewSwitcher(gridView, progressBar);

		listGridOnScrollListener = new ListGridOnScrollListener();
		gridView.setOnScrollListener(listGridOnScrollListener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchProfileActivity(position);
			}
		});
		// Built before any load is started, so the load callbacks always have an adapter to fill.
		// A runner that already holds results, for example when the view is recreated, is shown
		// without a new request.
		mAdapter = new ListGridViewAdapter(getActivity(), getRunner(), runnerType);
		mAdapter.setGridView(isGridView());
		ListTaskRunner runner = getRunner();
		if (runner.getResult() == null || runner.getResult().isEmpty()) {
			// start a new load
			initLoad(viewSwitcher);
		} else {
			mAdapter.addItems(runner.getResult());
		}

		// For swipe lists, a fresh scroll listener replaces the one set above and the field now
		// points to it, so refresh resets the listener actually in use.
		if (gridView instanceof SwipeListView) {
			final SwipeListView swipeListView = (SwipeListView) gridView;
			listGridOnScrollListener = new ListGridOnScrollListener();
			swipeListView.setOnScrollListener(listGridOnScrollListener);
			swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onClickFrontView(int position) {
					launchProfileActivity(position);
				}

				@Override
				public void onOpened(int position, boolean toRight) {
					// Trace: with row 2 open, opening row 5 sets lastOpenedItem to 5. Row 2 is
					// neither closing (lastClosedItem is -1) nor just opened, so it is closed, and
					// openItem becomes 5. At most one row stays open.
					if (position != lastOpenedItem) {
						lastOpenedItem = position;
					}
					if (openItem > -1 && openItem != lastClosedItem && openItem != lastOpenedItem) {
						swipeListView.closeAnimate(openItem);
					}
					openItem = position;
				}

				@Override
				public void onStartClose(int position, boolean right) {
					if (position != lastClosedItem) {
						lastClosedItem = position;
					}
				}

				@Override
				public void onDismiss(int[] reverseSortedPositions) {
					// Positions arrive sorted from highest to lowest, so each removal leaves the
					// lower positions still valid; for [4, 1], 4 is removed before 1. Emptying the
					// list starts a fresh first-page load.
					for (int position : reverseSortedPositions) {
						mAdapter.remove(position);
					}
					mAdapter.notifyDataSetChanged();
					if (mAdapter.getCount() == 0) {
						initLoad(viewSwitcher);
					}
				}
			});
		}
		gridView.setAdapter(mAdapter);

		// Some layouts have no pull layout, so the null checks here and in initLoad guard against
		// it.
		mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_layout);

		if (mPullToRefreshLayout != null) {
			ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(0.25f).build())
				.theseChildrenArePullable(new int[] { R.id.absListView }).listener(this)
				.setup(mPullToRefreshLayout);
		}

		// The bottom bar is shown only for free-trial or expired-trial members on HOTLIST, and
		// only if the layout contains it. Otherwise it is hidden.
		MyProfile myProfile = BelvatorService.INSTANCE.getMyProfile();
		LinearLayout sticky = (LinearLayout) rootView.findViewById(R.id.sticky_bottom_layout);
		Log.d(TAG, "sticky: " + sticky);
		if (myProfile != null
				&& (myProfile.getMemberLevel() == Type.MemberLevel.FREE_TRIAL || myProfile.getMemberLevel() == Type.MemberLevel.FREE_TRIAL_EXPIRED)
				&& runnerType == Type.RunnerType.HOTLIST) {
			if (sticky != null) {
				sticky.setVisibility(View.VISIBLE);
				// The bar tells when the free trial ends.
				sticky.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FreeTrialDialog.newInstance(getActivity().getIntent()).show(getFragmentManager(), Constants.HELP_DIALOG);
					}
				});
			}
		} else {
			if (sticky != null) {
				sticky.setVisibility(View.GONE);
			}
		}

		return rootView;
	}

	/**
	 * Sends the runner's whole result list with the tapped position as an index into it. Adapter
	 * positions must therefore follow the runner's order. The request goes through the activity,
	 * so the activity receives the result.
	 */
	private void launchProfileActivity(int position) {
		Intent i = new Intent(getActivity(), ProfileActivity.class);
		i.putExtra("profileList", getRunner().getResult());
		i.putExtra("currentPofileItem", position);
		Type.RunnerType runnerType = (Type.RunnerType) getArguments().getSerializable(RUNNER_TYPE_KEY);
		i.putExtra(RUNNER_TYPE_KEY, runnerType);
		getActivity().startActivityForResult(i, Constants.PROFILL_VIEW_REQUEST);
	}

	/**
	 * Fetches the next page (true) with only the bottom spinner showing, without swapping the list
	 * out. In the callback, null is handled with a full refresh. An empty result adds nothing, and
	 * since the item count then stays the same, the scroll listener stops paging.
	 */
	private void nextLoad() {
		ViewSwitcherTask.TaskCallBack<ArrayList<ProfileItem>> taskCallBack = new ViewSwitcherTask.TaskCallBack<ArrayList<ProfileItem>>() {
			@Override
			public void onPostExecute(ArrayList<ProfileItem> result) {
				bottomProgressBar.setVisibility(View.GONE);
				if (result == null) {
					refresh();
					return;
				}
				if (result.isEmpty()) {
					return;
				}
				mAdapter.addItems(result);
				Log.d(TAG, "total items in view: " + mAdapter.getCount());
			}
		};
		
		bottomProgressBar.setVisibility(View.VISIBLE);
		mTask = new ViewSwitcherTask<Boolean, Void, ArrayList<ProfileItem>>(taskCallBack, getRunner());
		mTask.execute(true);
	}

	/**
	 * Fetches the first page (false) through the switcher, which swaps the list and the centre
	 * progress bar. Every outcome ends the pull-to-refresh animation, and a null or empty result
	 * shows the runner-specific empty view.
	 */
	private void initLoad(final ViewSwitcher switcher) {
		ViewSwitcherTask.TaskCallBack<ArrayList<ProfileItem>> taskCallBack = new ViewSwitcherTask.TaskCallBack<ArrayList<ProfileItem>>() {


			@Override
			public void onPostExecute(ArrayList<ProfileItem> result) {
				// The task can finish after the fragment is detached, when getResources and the
				// views are no longer usable.
				if (!isAdded()) { // fragment no longer attached
					return;
				}
				if (mPullToRefreshLayout != null) {
					mPullToRefreshLayout.setRefreshComplete();
				}

				if (result == null || result.isEmpty()) {
					showEmptyView();
					return;
				}

				emptyResult.setVisibility(View.GONE);
				mAdapter.addItems(result);
			}

		};

		if (mTask != null && !mTask.isCancelled()) {
      // cancel the running task so only one load is in flight
			mTask.cancel(true);
		}
		mTask = new ViewSwitcherTask<Boolean, Void, ArrayList<ProfileItem>>(taskCallBack, switcher, getRunner());
		mTask.execute(false);
	}

	/**
	 * Text, fine text and icon all come from the runner's empty-result descriptor, so each list
	 * type shows its own empty message.
	 */
	private void showEmptyView() {
		ListTaskRunner runner = getRunner();
		emptyResult.setVisibility(View.VISIBLE);
		emptyResultText.setText(getResources().getString(runner.getEmptyResult().getTextId()));
		emptyResultFineText.setText(getResources().getString(runner.getEmptyResult().getFineTextId()));
		emptyResultIcon.setImageResource(runner.getEmptyResult().getIconId());
	}

	@Override
	public void onRefreshStarted(View view) {
		refresh();

	}

	/**
	 * Order matters here. The runner is removed first so getRunner yields a new one. The scroll
	 * bookkeeping is reset so paging counts from zero, and the adapter is emptied before the first
	 * page is loaded again.
	 */
	private void refresh() {
		Type.RunnerType runnerType = (Type.RunnerType) getArguments().getSerializable(RUNNER_TYPE_KEY);
		RunnerManager.INSTANCE.removeRunner(runnerType);
		listGridOnScrollListener.resetPreviousTotal();
		mAdapter.clear();
		// The previous runner was removed; bind the adapter to the current one.
		mAdapter.setRunner(getRunner());
		initLoad(viewSwitcher);
	}

	/**
	 * Lets the host redraw rows after item state changed elsewhere. It does nothing before
	 * onCreateView has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Matches by user id instead of object identity, because the adapter and the runner can hold
	 * different instances for the same user. The empty view is chosen from the runner's list, not
	 * the adapter's.
	 */
	public void remove(ProfileItem profile) {
		ArrayList<ProfileItem> items = mAdapter.getItems();
		ListTaskRunner runner = RunnerManager.INSTANCE.getCurrentTaskRunner(runnerType);
		AbstractItem item = Utils.findByUserId(profile.getUserId(), runner.getResult());
		AbstractItem adapterItem = Utils.findByUserId(profile.getUserId(), items);
		mAdapter.remove((ProfileItem) adapterItem);
		mAdapter.notifyDataSetChanged();
    // adapter items and runner results are separate lists
		runner.getResult().remove(item);
		if (runner.getResult().isEmpty()) {
			showEmptyView();
		}
	}
	
	/**
	 * Endless-scroll detector. loading starts true and clears on the first callback whose total
	 * exceeds previousTotal, which is recorded. Once the user has touch-scrolled and the last
	 * visible row reaches total - 1, the next page is requested. For example, with total 18, first
	 * 12 and visible 6, 17 <= 18 triggers a load; loading clears again only when the total grows
	 * past 18.
	 */
	private class ListGridOnScrollListener implements AbsListView.OnScrollListener {
		private boolean loading = true;
		private int previousTotal = 0;
		private boolean userScrolled;

		/**
		 * Called by refresh so the first page's count registers as growth, and so the user must
		 * scroll by touch again before paging resumes.
		 */
		public void resetPreviousTotal() {
			previousTotal = 0;
			this.userScrolled = false;
		}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a touch scroll counts. Layout passes and programmatic scrolls fire onScroll
			// too, and without this flag they would page on their own.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				this.userScrolled = true;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}
			if (userScrolled && !loading && (totalItemCount - 1) <= (firstVisibleItem + visibleItemCount)) {
				Log.i(TAG, "calling nextLoad()");
				nextLoad();
				loading = true;
			}
			// Any scroll closes an open swipe row.
			if (view instanceof SwipeListView) {
				((SwipeListView) view).closeOpenedItems();
			}
		}

	}

  /**
   * Keeps its own copy of the items, separate from the runner's result. Activity and runner are
   * held weakly, so the adapter does not keep them reachable; users of these references check for
   * null.
   */
  public static class ListGridViewAdapter extends ArrayAdapter<ProfileItem> {


    /**
     * Cached child views of a list row, stored as the row's tag so recycled rows skip
     * findViewById. Swipe buttons are null in layouts that lack them.
     */
    static class ViewHolderList {
      NetworkImageView profileImage;
      LinearLayout front;
      TextView nickname;
      TextView detail;
      TextView openingline;
      TextView date;
      ImageView zodiac;
      TextView zodiacText;
      View online;
      View hotlisted;
      View like;
      Button leftCancel;
      Button leftDelete;
      Button rightCancel;
      Button rightDelete;
    }

    static class ViewHolderGrid {
      NetworkImageView imageView;
      ImageView profileOnline;
    }

    /**
     * Handles the delete button behind a swiped row. Both buttons are disabled while the task
     * runs. On finish the item is removed from the runner's result, and the SwipeListView is asked
     * to dismiss the row. That dismissal reaches onDismiss in the fragment, which removes the row
     * from the adapter.
     */
    private class DeleteListener implements View.OnClickListener {

      private View cancel, delete;
      private View parent;
      private int position;
      private ProfileItem profile;
      private View convertView;

      public DeleteListener(View cancel, View delete, View convertView, View parent, int position, ProfileItem profile) {
        this.cancel = cancel;
        this.delete = delete;
        this.parent = parent;
        this.position = position;
        this.profile = profile;
        this.convertView = convertView;
      }

      @Override
      public void onClick(View v) {
        // a runner already released has no list left to delete from
        if (weakRunner.get() == null) {
          return;
        }
        cancel.setEnabled(false);
        delete.setEnabled(false);
        // The profile to delete is read from the runner's result at the stored position, not from
        // the adapter.
        final ArrayList<ProfileItem> result = weakRunner.get().getResult();
        ProfileItem profile = result.get(position);
        BaseTask.OnPostExecuteListener<ProfileItem> onPostExecuteListener = new BaseTask.OnPostExecuteListener<ProfileItem>() {
          @Override
          public void onFinish(ProfileItem task) {
            cancel.setEnabled(true);
            delete.setEnabled(true);
            result.remove(position);
            if (parent instanceof SwipeListView) {
              ((SwipeListView) parent).dismiss(position);
            }
          }
        };
        DeleteFavouritesTask task = new DeleteFavouritesTask(profile);
        task.setOnPostExecuteListener(onPostExecuteListener);
        task.executeParallel();
      }
    }

    WeakReference<Activity> weakActivity;
		WeakReference<ListTaskRunner> weakRunner;
		boolean isGrid;
		Type.RunnerType mRunnerType;
    private ImageLoader mImageLoader;

    /**
     *
     * @param context Startup context
     * @param runner Runner that has task results
     * @param runnerType Type of runner
     */
		public ListGridViewAdapter(Activity context, ListTaskRunner runner, Type.RunnerType runnerType) {
			// Resource id 0 is passed because getView inflates its own layouts.
			super(context, 0);
			weakActivity = new WeakReference<Activity>(context);
			weakRunner = new WeakReference<ListTaskRunner>(runner);
			mRunnerType = runnerType;
      mImageLoader = VolleySingleton.getInstance().getImageLoader();
		}

		/**
		 * ArrayAdapter.remove(Object) drops the first equal item and notifies the view.
		 */
		public void remove(int position) {
			remove(getItem(position));
		}

		public void setGridView(boolean isGrid) {
			this.isGrid = isGrid;
		}

		/**
		 * Appends to the end; ArrayAdapter notifies the view by default.
		 */
		public void addItems(ArrayList<ProfileItem> items) {
			addAll(items);
		}

		/**
		 * isGrid is set once in onCreateView, and all rows of one adapter use the same mode.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isGrid) {
				return getGridView(position, convertView, parent);
			}
			return getListView(position, convertView, parent);



		}

		/**
		 * Inflates the small image cell only when there is no view to recycle. The image URL is
		 * set on every bind, so a recycled cell loads its new picture, with placeholders while
		 * loading or when none arrives.
		 */
		private View getGridView(int position, View convertView, ViewGroup parent) {
			ViewHolderGrid holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_image_item, null);
				holder = new ViewHolderGrid();
				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.profile_grid_image);
				holder.profileOnline = (ImageView) convertView.findViewById(R.id.profile_online);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGrid) convertView.getTag();
			}

			ProfileItem profile = getItem(position);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


      holder.imageView.setDefaultImageResId(R.drawable.profile_sml);
      holder.imageView.setLoadingImageResId(R.drawable.ic_profile_grey);
      holder.imageView.setImageUrl(Profile.getLargeThumbPictureUrl(profile.getProfilePicture()), mImageLoader);

			// The online badge is removed from layout rather than hidden when the user is offline.
			int visiblity = profile.isOnline() ? View.VISIBLE : View.GONE;
			holder.profileOnline.setVisibility(visiblity);
			return convertView;

		}

		private View getListView(final int position, View convertView, ViewGroup parent) {
			ViewHolderList holder;
			// Read once per bind and captured by the click listener below. The listener and the
			// date and zodiac code skip their work once the runner is released.
			final ListTaskRunner runner = weakRunner.get();
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item, null);
				holder = new ViewHolderList();
				holder.profileImage = (NetworkImageView) convertView.findViewById(R.id.profile_image);
				holder.front = (LinearLayout) convertView.findViewById(R.id.front);
				holder.nickname = (TextView) convertView.findViewById(R.id.profile_nickname);
				holder.detail = (TextView) convertView.findViewById(R.id.profile_detail);
				holder.openingline = (TextView) convertView.findViewById(R.id.profile_openingline);
				holder.date = (TextView) convertView.findViewById(R.id.profile_date);
				holder.zodiac = (ImageView) convertView.findViewById(R.id.profile_zodiac);
				holder.zodiacText = (TextView) convertView.findViewById(R.id.profile_zodiac_text);
				holder.online = convertView.findViewById(R.id.profile_online);
				holder.hotlisted = convertView.findViewById(R.id.profile_hotlist);
				holder.like = convertView.findViewById(R.id.profile_like);
				holder.leftCancel = (Button) convertView.findViewById(R.id.left_cancel);
				holder.leftDelete = (Button) convertView.findViewById(R.id.left_delete);
				holder.rightCancel = (Button) convertView.findViewById(R.id.right_cancel);
				holder.rightDelete = (Button) convertView.findViewById(R.id.right_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderList) convertView.getTag();
			}

			holder.profileImage.setAdjustViewBounds(true);
			holder.profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);



			ProfileItem profile = getItem(position);

			int visiblity = profile.isOnline() ? View.VISIBLE : View.GONE;
			holder.online.setVisibility(visiblity);
			// Hotlist and like markers use INVISIBLE so they keep their space and the row layout
			// does not shift; the online marker uses GONE.
			visiblity = profile.isHotListed() ? View.VISIBLE : View.INVISIBLE;
			holder.hotlisted.setVisibility(visiblity);
			visiblity = profile.isLikeSentFlag() ? View.VISIBLE : View.INVISIBLE;
			holder.like.setVisibility(visiblity);

      holder.profileImage.setDefaultImageResId(R.drawable.profile_sml);
      holder.profileImage.setLoadingImageResId(R.drawable.ic_profile_grey);
      String largeThumbPictureUrl = Profile.getLargeThumbPictureUrl(profile.getProfilePicture());
      Log.e("TAG", largeThumbPictureUrl);
      holder.profileImage.setImageURI(null);

      holder.profileImage.setImageUrl(largeThumbPictureUrl, mImageLoader);
      holder.profileImage.postInvalidate();
			holder.nickname.setText(profile.getNickname());

			holder.detail.setText(profile.getAge() + ", " + profile.getLocation());
			// An empty opening line is replaced before it is parsed as HTML, so markup in it is
			// rendered.
			CharSequence openingLine = Utils.showNAIfEmpty(profile.getOpeningline());
			holder.openingline.setText(Html.fromHtml(openingLine.toString()));

			// Opens ProfileActivity with CLEAR_TOP, passing the runner's full list and this row's
			// position. The position captured is the one from this bind.
			holder.front.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Activity context = weakActivity.get();
					if (runner == null || context == null) {
						return;
					}
					Intent i = new Intent(context, ProfileActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("profileList", runner.getResult());
					i.putExtra("currentPofileItem", position);
					i.putExtra(RUNNER_TYPE_KEY, mRunnerType);
					context.startActivityForResult(i, Constants.PROFILL_VIEW_REQUEST);

				}
			});
			if (runner != null) {
				// A timestamp of zero or below means none is known, so the date is blanked instead
				// of keeping a recycled row's text.
				int timestamp = runner.getTimestamp(profile);
				if (timestamp > 0) {
					holder.date.setText(Utils.UnixTimestampToPrettyDate(timestamp));
				} else {
					holder.date.setText("");
				}

				// Shown only when the runner opts in and the profile has a sign. The sign's value
				// is used as a drawable id and its name as the label.
				if (runner.showZodiac() && profile.getZodiac() != null) {
					holder.zodiac.setVisibility(View.VISIBLE);
					holder.zodiac.setImageResource(profile.getZodiac().getValue());
					holder.zodiacText.setVisibility(View.VISIBLE);
					holder.zodiacText.setText(profile.getZodiac().name());
				} else {
					holder.zodiac.setVisibility(View.GONE);
					holder.zodiacText.setVisibility(View.GONE);
				}
			}

			// right swipe

			if (holder.rightCancel != null) {
				// Listeners are rebuilt on every bind so they carry this row's current position
				// and profile.
				holder.rightCancel.setOnClickListener(new CancelListener(parent, position));
			}

			if (holder.rightDelete != null) {
				holder.rightDelete.setOnClickListener(new DeleteListener(holder.rightCancel, holder.rightDelete, convertView, parent, position, profile));
			}

			// Add shadow only if SwipeListView is used
			if (parent instanceof SwipeListView) {
				// Rows in swipe lists get a shadow background with 6dp padding on each side.
				int pad = (int) Utils.pxFromDp(6, getContext());
				holder.front.setBackgroundResource(R.drawable.background_with_shadow);
				holder.front.setPadding(pad, pad, pad, pad);
			}




			return convertView;
		}

		/**
		 * Closes the swiped item.
		 */
		private class CancelListener implements View.OnClickListener {
			private View parent;
			private int position;

			/**
			 * Keeps the list and the position so a tap can animate that row closed. Nothing
			 * happens outside a SwipeListView.
			 */
			public CancelListener(View parent, int position) {
				this.parent = parent;
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				if (parent instanceof SwipeListView) {
					((SwipeListView) parent).closeAnimate(position);
				}
			}
		}

		/**
		 * Called by refresh after the old runner was removed, so delete clicks and row binds read
		 * the new runner's list.
		 */
		public void setRunner(ListTaskRunner runner) {
			weakRunner = new WeakReference<ListTaskRunner>(runner);

		}

		/**
		 * Returns a new list; changing it does not change the adapter.
		 */
		public ArrayList<ProfileItem> getItems() {
			ArrayList<ProfileItem> items = new ArrayList<ProfileItem>();
			for (int i = 0; i < getCount(); i++) {
				items.add(getItem(i));
			}
			return items;
		}

	}
}
