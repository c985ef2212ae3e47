/*
 * Hosts the Received and Sent message lists under a list-style action bar drop-down, swapping the
 * matching MessagesFragment into its container whenever the drop-down selection changes. When a
 * message is picked, it either starts ConversationActivity with the item list and position or, in
 * the two-pane layout, moves an embedded ConversationPager to that position. The current list,
 * page index and drop-down position are kept in the saved-instance Bundle, and the user id of the
 * viewed item is also written to preferences in onStop. That id is used to find the page again
 * when there is no saved state. A "reloadList" broadcast, registered in onCreate and unregistered
 * in onDestroy, makes the held list fragments reload.
 */
package com.belvator.mobile.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvator.mobile.R;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MessagesConversation extends Fragment implements
		MessagesFragment.OnMessageSelectedListener,
		ConversationPager.OnMessageChangedListener {

	/**
	 * View ids given to the two FrameLayouts built by viewContainer, which are the fragment
	 * targets in the two-pane layout.
	 */
	private static final int LEFT_PANE_ID = 500;
	private static final int RIGHT_PANE_ID = 501;
	/**
	 * Relative widths for the two panes: with zero base widths, 1 and 2 give the list one third of
	 * the row and the pager two thirds.
	 */
	private static final float LEFT_PANE_WEIGHT = 1f;
	private static final float RIGHT_PANE_WEIGHT = 2f;
	/**
	 * Identifier used to cache and restore instance states
	 */
	private static final String CURRENT_NAVIGATION_POSITION = "currentNavigationPosition";
	// inbox_type constant values
	public static final String INBOX_TYPE = "inboxType"; // used for actual
															// Bundle value
															// below
	public static final String TAG_INBOX_RECEIVED = "Received";
	/**
	 * These tag strings are also compared with the entries of R.array.message_list in the
	 * navigation callback, and each list fragment is added under its entry. getFragments can only
	 * find a fragment again when that entry equals one of these tags.
	 */
	public static final String TAG_INBOX_SENT = "Sent";
	private static final String TAG_PAGER = "tagPagerFragment";
	private MessagesFragment mReceivedFragment;
	private MessagesFragment mSentFragment;

	/**
	 * To cache and restore current page position on the pager
	 */
	private static final String KEY_INBOX_POSITION = "keyInboxPosition";
	private static final String KEY_INBOX_POSITION_USERID = "keyInboxLastUserId";
	private static final String KEY_INBOX_ITEMS = "keyInboxItems";
	/**
	 * parent view element
	 */
	private LinearLayout mRootView;
	/**
	 * Variable used for returning reference to custom Fragments
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Identifier holding tag value
	 */
	private String inboxTag;
	/**
	 * Values indicating position of reference items in Spinner
	 */
	protected int mCurrentNavigationPosition;
	/**
	 * Holds type of fragment for Received and Sent
	 */
	private Inbox.Type inboxType;
	/**
	 * Holds current position of the pager
	 */
	private int mInboxPosition;
	/**
	 * Stores the user id of the last viewed inbox item
	 */
	private PreferencesHelper mPrefsHelper;
	/**
	 * Holds data to be transferred in-between activities
	 */
	public ArrayList<Item> mInboxItems;

	/**
	 * Chooses the path in onMessageSelected and onCreateView: when false, a selection starts
	 * ConversationActivity; when true, the embedded pager is updated in place.
	 */
	private boolean mMultiLayout;
	/**
	 * holds custom pagerFragment reference
	 */
	private ConversationPager mPagerFragment;
	/**
	 * Variable used for getting reference to current action bar
	 */
	public ActionBar mActionBar;
	/**
	 * Holds reference to Spinner items
	 */
	private ArrayAdapter<CharSequence> mSpinnerAdapter;

	/**
	 * The receiver and filter are created in onCreate so onDestroy can unregister the same
	 * receiver instance.
	 */
	private InboxReceiver inboxReceiver;
	private IntentFilter inboxFilter;
	private SpinnerAdapter spinnerAdapter;

	/**
	 * LogCat tag identifier
	 */
	private final static String TAG = MessagesConversation.class
			.getSimpleName();
	/**
	 * Simply provides way to switch spinner implementation
	 */
	private ActionBar.OnNavigationListener mNavigationCallback;

	/**
	 * The inbox type goes into the arguments Bundle, so it survives re-creation and is read back
	 * in onCreateView.
	 */
	public static Fragment newInstance(Inbox.Type inboxType) {
		MessagesConversation mc = new MessagesConversation();
		Bundle args = new Bundle();
		args.putSerializable(INBOX_TYPE, inboxType);
		mc.setArguments(args);

		return mc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inboxReceiver = new InboxReceiver();
		inboxFilter = new IntentFilter("reloadList");
		inboxFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered against the activity, so onDestroy must unregister it; each registration
		// needs a matching unregister.
		getActivity().registerReceiver(inboxReceiver, inboxFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(inboxReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		LinearLayout root = null;
		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null) {
			// When no arguments were set, inboxType stays null, and the else branch below would
			// file it under the Sent tag.
			inboxType = (Inbox.Type) args.getSerializable(INBOX_TYPE);

			if (inboxType == Inbox.Type.RECEIVED) {
				inboxTag = TAG_INBOX_RECEIVED;
			} else {
				inboxTag = TAG_INBOX_SENT;
			}
		}
		mFragmentManager = getChildFragmentManager();

		// Child fragments left by an earlier instance are found here by tag, before the branches
		// below decide whether to build new ones.
		getFragments();
		mPrefsHelper = new PreferencesHelper(getActivity());

		mRootView = root = (LinearLayout) inflater.inflate(
				R.layout.fragment_message_container, container, false);

		// The root view is made focusable so it receives the back key, which closes an open pager.
		catchBackEvent(root);

		// Nothing was restored, so fresh list fragments are created. They are only added when the
		// navigation callback replaces the container.
		if (mReceivedFragment == null && mSentFragment == null
				&& mPagerFragment == null) {

			mReceivedFragment = MessagesFragment.newInstance(0, inboxType); // Received
			mSentFragment = MessagesFragment.newInstance(0, Inbox.Type.SENT); // Sent

		} else if (mPagerFragment != null) {
			if (savedInstanceState != null) {
				// Saved state takes priority over the preference, since it holds both the exact
				// page index and the item list.
				mInboxPosition = savedInstanceState.getInt(KEY_INBOX_POSITION);
				mInboxItems = savedInstanceState
						.getParcelableArrayList(KEY_INBOX_ITEMS);
			} else {
				// Without saved state, the page is rebuilt from the user id stored in onStop. -1
				// is the default when no id has been stored.
				int uid = mPrefsHelper.getIntForKey(KEY_INBOX_POSITION_USERID,
						-1);

				// Each loop keeps the last index whose user id matches. For example, ids [7, 3, 7]
				// with uid 7 give position 2. With no match, mInboxPosition keeps its previous
				// value.
				int j = 0;
				if (mReceivedFragment != null) {
					for (Item item : mInboxItems) {
						if (item.getUserId() == uid) {
							mInboxPosition = j;
						}
						j++;
					}
				}

				j = 0;
				if (mSentFragment != null) {
					for (Item item : mInboxItems) {
						if (item.getUserId() == uid) {
							mInboxPosition = j;
						}
						j++;
					}
				}
			}

			if (!mMultiLayout) {

				//use getChildFragmentManager if replacing is also done with the same
				MessagesFragment singlepaneInbox = (MessagesFragment) getChildFragmentManager()
						.findFragmentByTag(inboxTag);
				// A list fragment left under this tag is removed synchronously, so it is gone
				// before the pager replaces the container.
				if (singlepaneInbox != null) {
					Log.i(TAG, "singlepane inboxFragment exists? " + singlepaneInbox);
					FragmentTransaction inboxRemove = mFragmentManager
							.beginTransaction();
					inboxRemove.remove(singlepaneInbox);
					inboxRemove.commit();
					mFragmentManager.executePendingTransactions();
				}

				// The pager opens at the index worked out above, using the same list.
				ConversationPager conversationPager = ConversationPager
						.newInstance(getActivity(), mInboxItems, mInboxPosition);

				// placing inboxpager on single layout
				mFragmentManager.beginTransaction()
						.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
						.replace(R.id.fragment_message_container, conversationPager, TAG_PAGER)
						.commit();
			} else {

				// else part is used just to remove saved fragment states
				//use getChildFragmentManager if replacing is also done with the same
				MessagesFragment inboxRecentPage = (MessagesFragment) getChildFragmentManager()
						.findFragmentByTag(inboxTag);
				if (inboxRecentPage != null) {
					Log.i(TAG, "multipane inboxFragment exists? " + inboxRecentPage);
					FragmentTransaction inboxRemove = mFragmentManager
							.beginTransaction();
					inboxRemove.remove(inboxRecentPage);
					inboxRemove.commit();
					mFragmentManager.executePendingTransactions();
				}
			}
		}

		// The drop-down position is restored here and reapplied by showDropDown when the fragment
		// resumes.
		if (savedInstanceState != null) {
			mCurrentNavigationPosition = savedInstanceState
					.getInt(CURRENT_NAVIGATION_POSITION);
		}

		mActionBar = ((MainActivity) getActivity()).getSupportActionBar();

		mSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.message_list,
				android.R.layout.simple_spinner_dropdown_item);

		String[] strings = getResources().getStringArray(R.array.message_list);
		// This adapter, built from the same string array, is the one handed to the action bar.
		// mSpinnerAdapter is built but not passed there.
		spinnerAdapter = new SpinnerAdapter(getActivity(),R.layout.titleview);
		spinnerAdapter.addAll(strings);
		
		Log.d("Strings", ""+strings);
		
		// will implement Spinner like feature
		mNavigationCallback = new ActionBar.OnNavigationListener() {

			// These strings come from the same resource as the drop-down, so itemPosition indexes
			// this array directly.
			String[] strings = getResources().getStringArray(
					R.array.message_list);

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				mCurrentNavigationPosition = itemPosition;

				MessagesFragment fragment;
				// Only an exact match with "Received" selects the received list; any other entry
				// selects Sent.
				if (strings[itemPosition].equals(TAG_INBOX_RECEIVED)) {
					inboxType = Inbox.Type.RECEIVED;
					if (mReceivedFragment == null) {
						mReceivedFragment = MessagesFragment.newInstance(0,
								inboxType);
						fragment = mReceivedFragment;
					} else {
						fragment = mReceivedFragment;
					}
				} else {
					inboxType = Inbox.Type.SENT;
					if (mSentFragment == null) {
						mSentFragment = MessagesFragment.newInstance(0,
								inboxType);
						fragment = mSentFragment;
					} else {
						fragment = mSentFragment;
					}
				}

				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				// The fragment is added under its drop-down label as its tag, so getFragments can
				// find it after re-creation.
				fragmentTransaction.replace(R.id.fragment_message_container,
						fragment,
						strings[itemPosition]);

				Log.d(TAG, "state loss check");
				// Allowing state loss lets the swap commit even if the callback fires after state
				// was saved. executePendingTransactions then attaches the fragment before the
				// drawer closes.
				fragmentTransaction.commitAllowingStateLoss();
				mFragmentManager.executePendingTransactions();

				((MainActivity) getActivity()).mDrawerLayout.closeDrawers();

				return true;
			}
		};

		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means no items from other fragments or earlier passes remain in this
		// fragment's menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Switches the action bar between list navigation, which shows the Received/Sent drop-down,
	 * and standard mode, which drops the callbacks.
	 */
	private void showDropDown(boolean visible) {
		if (visible) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			mActionBar.setListNavigationCallbacks(spinnerAdapter,
					mNavigationCallback);

			// Reselecting the saved position calls mNavigationCallback, which puts the matching
			// list back in the container.
			mActionBar.setSelectedNavigationItem(mCurrentNavigationPosition);

		} else {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.setListNavigationCallbacks(null, null);
		}
	}

	/**
	 * Sets root view into multiple layout setup, adding both left and right
	 * panes to parent container
	 * 
	 * @param inboxRecentPage
	 * @param conversationPager
	 */
	private void switchToMultiLayout(MessagesFragment inboxRecentPage,
			ConversationPager conversationPager) {
		// A new pager is built from the current list and position; the conversationPager argument
		// is only removed from the transaction, not reused.
		ConversationPager mConversationPager = ConversationPager.newInstance(
				getActivity(), mInboxItems, mInboxPosition);
		// The left and right panes are added to the root LinearLayout in order, so the list sits
		// left of the pager.
		mRootView.addView(viewContainer(LEFT_PANE_ID, LEFT_PANE_WEIGHT));
		mRootView.addView(viewContainer(RIGHT_PANE_ID, RIGHT_PANE_WEIGHT));

		FragmentTransaction transaction = mFragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

		//use getChildFragmentManager if adding is also done with the same
		MessagesFragment singlepaneInbox = (MessagesFragment) getChildFragmentManager()
				.findFragmentByTag(inboxTag);
		// Removal is committed and run at once, so the new list added below does not clash with an
		// older fragment under the same tag.
		if (singlepaneInbox != null) {
			FragmentTransaction inboxRemove = mFragmentManager.beginTransaction();
			inboxRemove.remove(inboxRecentPage);
			inboxRemove.commit();
			mFragmentManager.executePendingTransactions();
		}

		MessagesFragment newRecentPage = MessagesFragment.newInstance(
				mInboxPosition, inboxType);

		removeFragmentIfValid(transaction, conversationPager);

		// add fragments from inbox and conversationPager
		transaction.add(LEFT_PANE_ID, newRecentPage, inboxTag).add(
				RIGHT_PANE_ID, mConversationPager,TAG_PAGER).commit();
	}

	/**
	 * Method used to check if given object is NULL. If not, removes it from
	 * transaction
	 * 
	 * @param transaction
	 *            reference transaction object
	 * @param object
	 *            fragmentPager object
	 */
	private void removeFragmentIfValid(FragmentTransaction transaction,
			Fragment object) {
		// A null pager is allowed, which covers the case where no pager exists yet.
		if (object != null)
			transaction.remove(object);
	}

	/**
	 * Loads reference object of the interface
	 */
	@Override
	public void onMessageSelected(ArrayList<Item> inboxItems, int position) {
		// The drop-down is hidden while a conversation is open and shown again by doBackPressed or
		// onResume.
		showDropDown(false);
		mInboxItems = inboxItems;
		mInboxPosition = position;

		if (!mMultiLayout) {
			Intent intent = new Intent(getActivity(),
					ConversationActivity.class);

			// The extras are the whole item list and the chosen index, so the activity can page
			// through the same list.
			intent.putExtra("itemArray", inboxItems);
			intent.putExtra("itemPosition", position);
			// Started through the activity, so the result goes to the activity, not to this
			// fragment.
			getActivity().startActivityForResult(intent, Constants.RequestCode.CONVERSATION);
		} else {
			if (mPagerFragment != null) {
				// In the two-pane layout, the pager on the right moves to the selected message
				// without a new screen.
				mPagerFragment.updateContent(position);
			}
		}
	}

	@Override
	public void onMessageChanged(int position) {
		// Tracks the page the user swiped to, so onStop and onSaveInstanceState store the page on
		// screen rather than the one first selected.
		mInboxPosition = position;
	}

	public void setInboxItems(List<Item> inboxItems) {
		// Callers must pass an ArrayList, since the cast throws ClassCastException for any other
		// List type.
		this.mInboxItems = (ArrayList<Item>) inboxItems;
	}

	/**
	 * Returns list of inbox items
	 * 
	 * @return list of items array
	 */
	public ArrayList<Item> getInboxItems() {
		return mInboxItems;
	}

	/**
	 * This will make a specific look to the FrameLayout
	 * 
	 * @param id
	 *            id of the FrameLayout
	 * @param weight
	 *            weight of the FrameLayout
	 * @return FrameLayout with given parameter
	 */
	private FrameLayout viewContainer(int id, float weight) {
		// The width of 0 with a weight makes the LinearLayout share the row by weight alone.
		FrameLayout container = new FrameLayout(getActivity());
		container.setId(id);
		LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT);
		lpContainer.weight = weight;
		container.setLayoutParams(lpContainer);

		return container;
	}

	/**
	 * Listens for the back key on the root view and closes open
	 * conversations
	 */
	public void catchBackEvent(View rootView) {
		Log.i(TAG, "catchBackEvent");
		// The view must be focusable in touch mode and hold focus, or setOnKeyListener never
		// receives the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed only while a pager exists; otherwise returning false
				// lets the activity handle it.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mPagerFragment != null) {

					// Closing goes through the pager's tagged fragments, so both message tabs
					// leave their conversations, and the activity's tab widget is then turned back
					// on.
					removeAllContainers(
							((MainActivity) getActivity()).getViewPager(),
							getActivity().getSupportFragmentManager(),
							new RemoveAllContainerListener() {

								@Override
								public void onFinish() {
									((MainActivity) getActivity())
											.enableTabWidget();
								}
							});

					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Leaves the conversation pager and returns to the inbox list
	 */
	private void doBackPressed() {
		Log.i(TAG, "doBackPressed");
		// Without an open pager, back does nothing here.
		if (mPagerFragment != null) {
			MessagesFragment tmpInboxPage = MessagesFragment.newInstance(0,
					inboxType);
			FragmentTransaction detachTransaction = mFragmentManager
					.beginTransaction();

			if (mMultiLayout) {
				// In the two-pane layout the pane containers are removed and a fresh list goes
				// into the single container under the inbox tag.
				mRootView.removeAllViews(); // remove rootView container in
											// multilayout

				detachTransaction.remove(mPagerFragment).add(
						R.id.fragment_message_container, tmpInboxPage,
						inboxTag); // add a new messagefragment in the single
									// layout
			}

			detachTransaction.commit();
			// Clearing the reference makes the back-key listener return false until another pager
			// is found or set.
			mPagerFragment = null;

			showDropDown(true);

			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the root view's window token, which is valid while
			// the view is attached.
			imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
		}
	}

	private void getFragments() {
		// get fragment references
		mReceivedFragment = (MessagesFragment) mFragmentManager
				.findFragmentByTag(TAG_INBOX_RECEIVED);

		mSentFragment = (MessagesFragment) mFragmentManager
				.findFragmentByTag(TAG_INBOX_SENT);

		mPagerFragment = (ConversationPager) mFragmentManager
		        .findFragmentByTag(TAG_PAGER);
	}

	@Override
	public void onStop() {
		// The user id of the item on screen is saved, not its index, so onCreateView can find it
		// again if the list order changes.
		if (mInboxItems != null) {
			try {
				mPrefsHelper.setIntForKey(KEY_INBOX_POSITION_USERID,
						mInboxItems.get(mInboxPosition).getUserId());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three values are the ones onCreateView reads back when it is given a saved Bundle.
		outState.putParcelableArrayList(KEY_INBOX_ITEMS, mInboxItems);
		outState.putInt(KEY_INBOX_POSITION, mInboxPosition);
		outState.putInt(CURRENT_NAVIGATION_POSITION, mCurrentNavigationPosition);
		super.onSaveInstanceState(outState);
	}

	public void onBackPressed() {
		doBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restoring the drop-down on resume also reselects the saved list through the navigation
		// callback.
		showDropDown(true);
		// the inboxes are refreshed while shown
		InboxServiceReceiver.start(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopped in onPause to match the start in onResume, so refreshes run only while the
		// fragment is in the foreground.
		InboxServiceReceiver.stop(getActivity());
	}

	public static void removeAllContainers(ViewPager pager,
			FragmentManager supportFragmentManager,
			RemoveAllContainerListener removeAllListener) {
		// The tags use the "android:switcher:<pagerId>:<index>" form that FragmentPagerAdapter
		// gives its fragments. With a pager id of 10 and MAX_MENU_ITEM of 3, the indices are 6 and
		// 7.
		String tagRecent = "android:switcher:" + pager.getId() + ":"
				+ MainActivity.MAX_MENU_ITEM * 2;
		String tagUtility = "android:switcher:" + pager.getId() + ":"
				+ (MainActivity.MAX_MENU_ITEM * 2 + 1);

		MessagesConversation fragmentRecent = (MessagesConversation) supportFragmentManager
				.findFragmentByTag(tagRecent);
		MessagesConversation fragmentUtility = (MessagesConversation) supportFragmentManager
				.findFragmentByTag(tagUtility);

		// Either tab page may not be created yet, so each is checked before its back handling
		// runs.
		if (fragmentRecent != null) {
			fragmentRecent.onBackPressed();
		}

		if (fragmentUtility != null) {
			fragmentUtility.onBackPressed();
		}
		
		// The listener runs whether or not either fragment was found.
		if (removeAllListener != null) {
			removeAllListener.onFinish();
		}
	}

	public interface RemoveAllContainerListener {
		public void onFinish();
	}

	/**
	 * Receiver object class reponsible for hearing the "reloadList"
	 * broadcast
	 */
	public class InboxReceiver extends BroadcastReceiver {

		/*
		 * LogCat tag indicator
		 */
		private static final String TAG = "MC:InboxReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// reloadInbox defaults to false, so a broadcast without it reloads nothing;
				// showProgressBar defaults to true.
				boolean reload = intent.getBooleanExtra("reloadInbox", false);
				boolean showProgress = intent.getBooleanExtra("showProgressBar", true);
				Inbox.Type inboxType = (Inbox.Type) intent
						.getSerializableExtra(INBOX_TYPE);
				if (reload) {
					if (inboxType == Inbox.Type.RECEIVED) {
						if (mReceivedFragment != null) {
							mReceivedFragment.initLoad(showProgress);
						}
					} else if (inboxType == Inbox.Type.SENT) {
						if (mSentFragment != null) {
							mSentFragment.initLoad(showProgress);
						}
					} else if (inboxType == Inbox.Type.BOTH){
						Log.d(TAG, "inboxType: "+inboxType);
						if (mReceivedFragment != null) {
							mReceivedFragment.initLoad(showProgress);
						}
						if (mSentFragment != null) {
							mSentFragment.initLoad(showProgress);
						}
					}
				}
			}

		}
	}
}
