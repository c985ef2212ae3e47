/*
 * Shows one inbox type as a swipeable list that loads more as you scroll, with pull to refresh.
 * initLoad runs an InboxTask for the first page and replaces the adapter's rows. nextLoad appends
 * the next page, using the navigation that the previous result returned. Both share mNavigation
 * and the single inboxTask slot, so only one request runs at a time. Rows and navigation are saved
 * across configuration changes, and an "updateIcon" broadcast updates an item's hotlist or like
 * flag by user id. The parent fragment must implement OnMessageSelectedListener and the activity
 * OnInboxDataPass.
 */
package com.belvator.mobile.ui.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.SearchResult;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.InboxTask;
import com.belvator.mobile.ui.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessagesFragment extends Fragment implements OnRefreshListener {

    protected static final String TAG = "MessagesFragment";
    public static final boolean DEBUG = true;

    public static final String ITEMS_READ = "itemsRead";
    private static final String HIGHLIGHT_POSITION = "keyHightlightPosition";
    private static final String NAVIGATION = "navigation";
    private static final String INBOX_ITEMS = "inboxItems";
    private static final String INBOX_TYPE = "inboxType";

    public Object refresh;

    /**
     * Created once and kept for the fragment's life, so the rows survive when the view is
     * recreated.
     */
    private MessagesAdapter adapter;

    /* The onloadmore listener */
    private ListOnScrollListener listOnScrollListener;

    /**
     * Paging cursor from the latest result; null means nextLoad will not request anything.
     */
    protected SearchResult.Navigation mNavigation;
    private Inbox.Type inboxType;
    private LinearLayout llList;
    private ProgressBar progressBar;
    private ViewSwitcher viewSwitcher;
    private View rootView;
    private TextView emptyResultText;
    private TextView emptyResultFineText;
    private ImageView emptyResultIcon;
    private View emptyResult;
    private ProgressBar bottomProgressBar;
    /**
     * Holds the last started task, whether from initLoad or nextLoad; its RUNNING status blocks a
     * new load.
     */
    private InboxTask inboxTask;

    /**
     * Both values go into the arguments Bundle, so they survive fragment recreation; onCreateView
     * reads the type back from there.
     */
    public static MessagesFragment newInstance(int highlight, Inbox.Type type) {
        MessagesFragment fragment = new MessagesFragment();

        Bundle args = new Bundle();
        args.putInt(HIGHLIGHT_POSITION, highlight);
        args.putSerializable(INBOX_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        String[] types = getResources().getStringArray(R.array.message_list);
        aSpinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.titleview);

        aSpinnerAdapter.addAll(types);
        rootView = inflater.inflate(R.layout.fragment_list_swipeable, container, false);
        Bundle args = this.getArguments();
        listView = (SwipeListView) rootView.findViewById(R.id.absListView);
        llList = (LinearLayout) rootView.findViewById(R.id.llList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_status);
        // Switches between the list and the centre progress bar while the first page loads.
        viewSwitcher = new ViewSwitcher(listView, progressBar);
        bottomProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

        emptyResult = rootView.findViewById(R.id.empty_result);
        emptyResultIcon = (ImageView) rootView.findViewById(R.id.empty_result_icon);
        emptyResultText = (TextView) rootView.findViewById(R.id.empty_result_text);
        emptyResultFineText = (TextView) rootView.findViewById(R.id.empty_result_text_fine);

        // With no arguments inboxType stays null, and the highlight test below then treats the
        // list as not SENT.
        if(args!=null) {
            this.inboxType = (Inbox.Type) args.getSerializable(INBOX_TYPE);
        }

        listView.setPadding(0, 0, 0, 0);

        listView.setDivider(getResources().getDrawable(R.color.gray));
        listView.setDividerHeight(1);

        // onCreateView can run again on the same instance, and reusing the adapter keeps rows that
        // were already loaded.
        if(adapter == null) {
            adapter = new MessagesAdapter(this, inboxType, getActivity());
        }

        // sent messages are not highlighted
        adapter.setHighlightWhenUnread(inboxType != Inbox.Type.SENT);
        // The saved rows pass through a HashSet, which drops duplicates by Item equality; its
        // iteration order is not the saved order.
        if (savedInstanceState != null) {

            if (DEBUG) {
                Log.d(TAG, "orientation is changed");
            }

            // Restoring the cursor lets scrolling continue from the page reached before the
            // rotation.
            mNavigation = (SearchResult.Navigation) savedInstanceState.getSerializable(NAVIGATION);

            ArrayList<Item> items = savedInstanceState.getParcelableArrayList(INBOX_ITEMS);

            // No saved rows (for example, the fragment was not visible when state was saved) means
            // a fresh first load with the spinner.
            if(items != null && items.size() != 0) {
                Set<Item> messageItems = new HashSet<Item>();
                messageItems.addAll(items);
                adapter.addAll(messageItems);

                showEmptyVerbiage(adapter.isEmpty());

            } else {
                initLoad(true);
            }
        } else if (adapter.getItems().size() == 0) {
            // Without a saved state, a network load only happens when the reused adapter holds no
            // rows.
            initLoad(true);
        }

        listView.setAdapter(adapter);

        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                // A position past the adapter's current rows throws here; the click is then
                // ignored after the stack trace.
                try {
                    Item itemClicked = adapter.getItem(position);

                    itemClicked.setSeen();

                    adapter.notifyDataSetChanged();

                    // The listener gets a copy of the adapter's list in the rows' order, so the
                    // position picks the row clicked.
                    mListener.onMessageSelected(adapter.getItems(), position);

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpened(int position, boolean toRight) {

                // Keeps only one row swiped open: if row 2 is open and row 5 opens, openItem is 2
                // and row 5 was not the last to start closing, so row 2 is animated shut and
                // openItem becomes 5.
                if(position != lastOpenedItem) {
                    lastOpenedItem = position;
                }

                if(openItem > -1 && lastOpenedItem != lastClosedItem) {
                    if(openItem != lastOpenedItem) {
                        listView.closeAnimate(openItem);
                    }
                }

                openItem = position;
            }

            @Override
            public void onStartClose(int position, boolean right) {
                lastClosedItem  = position;
            }


            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // The positions arrive highest first, so each removal leaves the lower indexes
                // valid; removing 1 before 4 would shift old row 4 to 3.
                for (int position : reverseSortedPositions) {
                    adapter.remove(position);
                }

                adapter.notifyDataSetChanged();
                listView.closeOpenedItems();

                // Once the last row is swiped away, the empty panel replaces the list.
                if(adapter.getCount() == 0) {
                    showEmptyVerbiage(true);
                }
            }
        });

        listOnScrollListener = new ListOnScrollListener();

        listView.setOnScrollListener(listOnScrollListener);

        // Only the list view starts a pull, and this fragment's onRefreshStarted handles it.
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_layout);

        // pull to refresh on the list
        ActionBarPullToRefresh.from(getActivity()).options(Options.create().scrollDistance(.25f).build()).theseChildrenArePullable(R.id.absListView)
                .listener(this).setup(mPullToRefreshLayout);

        return rootView;
    }
    /**
     * The empty panel and the list are exclusive: one is VISIBLE and the others GONE.
     */
    protected void showEmptyVerbiage(boolean isVisible) {
        Log.d("ViewVisb", String.valueOf(isVisible));
        if(isVisible) {
            emptyResult.setVisibility(View.VISIBLE);
            emptyResultText.setText(getResources().getString(R.string.messages_empty));
            emptyResultFineText.setText(getResources().getString(R.string.messages_fine_empty));
            emptyResultIcon.setImageResource(R.drawable.ic_tips_messages);
            llList.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            emptyResult.setVisibility(View.GONE);
            llList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

        }

    }

    public ArrayList<Item> getInboxList() {
        return adapter.getItems();
    }

    public ListView getListView() {
        return listView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When the fragment is not visible nothing is stored, so on restore the items are null and
        // onCreateView falls back to initLoad.
        if (isVisible()) {
            outState.putParcelableArrayList(INBOX_ITEMS, adapter.getItems());
            outState.putSerializable(INBOX_TYPE, inboxType);
            outState.putSerializable(NAVIGATION, mNavigation);
        }
    }



    /**
     * Endless-scroll trigger: "loading" stays true until the item count grows past previousTotal,
     * which marks that the requested page has arrived.
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {
        private boolean loading = true;
        private int previousTotal = 0;
        private boolean userScrolled;


        public void resetPreviousTotal() {
            previousTotal = 0;
            userScrolled = false;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                userScrolled = true;
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // The flag starts true, so the first scroll that sees any rows only records the count
            // and does not request a page.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // load the next page once the end of the list is visible
            if (userScrolled && !loading && ((totalItemCount - 1) <= (firstVisibleItem + visibleItemCount))) {

                // With 20 rows, firstVisibleItem 12 and 8 visible, 19 <= 20 holds. userScrolled
                // keeps the first layout from triggering before the user touch-scrolls.
                nextLoad(mNavigation);

                if (DEBUG) {
                    Log.d(TAG, "load more..");
                }

                // Set even when nextLoad returns early, so no further request fires until the row
                // count rises above previousTotal.
                loading = true;
            }

            // Any scroll snaps swiped-open rows shut.
            if(view instanceof SwipeListView) {
                ((SwipeListView)view).closeOpenedItems();
            }
        }
    }

    /**
     * Swipe bookkeeping for onOpened; -1 means no row.
     */
    int openItem = -1;
    int lastOpenedItem = -1;
    int lastClosedItem = -1;

    private IconReceiver iconReceiver;
    private IntentFilter iconFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with the activity here and unregistered in onDestroy; this pairing keeps the
        // receiver from outliving the fragment.
        iconReceiver = new IconReceiver();
        iconFilter = new IntentFilter("updateIcon");



        iconFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(iconReceiver, iconFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(iconReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The casts throw ClassCastException when the parent fragment or activity does not
        // implement the interface; with no parent fragment, mListener is null.
        mListener = (OnMessageSelectedListener) getParentFragment();
        inboxDataPasser = (OnInboxDataPass) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initLoad(final boolean showProgress) {

        // Called before onCreateView has built the views, it does nothing.
        if(rootView == null) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "inboxType: " + inboxType + " showProgress: " + showProgress);
        }

        // Cleared even when the running-task check below returns, which stops nextLoad until this
        // or the running task delivers a new cursor.
        mNavigation = null;

        // A refresh during any running task, including a next-page load, is dropped, not queued.
        if (inboxTask != null && inboxTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "another initLoad is running, so cancel this one");
            }
            return;
        }

        inboxTask = new InboxTask(inboxType, mNavigation);

        inboxTask.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {

            @Override
            public void onFinish() {
                if (showProgress && viewSwitcher != null) {
                    viewSwitcher.showProgress();
                }
            }
        });

        inboxTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Inbox>() {

            @Override
            public void onFinish(Inbox result) {

                // A null result or a detached fragment leaves the rows as they were, but the
                // spinner and the refresh indicator are still cleared below.
                if (result != null && isAdded()) {

                    mNavigation = result.getNavigation();

                    if (DEBUG) {
                        Log.d(TAG, "initial load mNavigation: " + mNavigation);
                    }


                    // the rows of an earlier load go, whether or not this one has any
                    adapter.clear();
                    if(result.getList().isEmpty()) {
                        showEmptyVerbiage(true);
                    } else {
                        Set<Item> temp = new HashSet<Item>();
                        temp.addAll(result.getList());
                        adapter.addAll(temp);

                        adapter.notifyDataSetChanged();
                        showEmptyVerbiage(false);
                    }
                }
                viewSwitcher.showContent();
                mPullToRefreshLayout.setRefreshComplete();
            }
        });
        inboxTask.executeParallel();
    }

    private void nextLoad(SearchResult.Navigation navigation) {

        // Skips while any task runs, or when there is no cursor, as before the first page arrives
        // or after initLoad cleared it.
        if (inboxTask != null && inboxTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        if(navigation == null) {
            return;
        }

        bottomProgressBar.setVisibility(View.VISIBLE);

        inboxTask = new InboxTask(inboxType, navigation);
        inboxTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Inbox>() {

            @Override
            public void onFinish(Inbox result) {
                // New rows are appended, and the cursor advances to whatever the result returns; a
                // null cursor ends paging.
                if (result != null) {

					Set<Item> temp = new HashSet<Item>();
                    temp.addAll(result.getList());

                    adapter.addAll(temp);

                    mNavigation = result.getNavigation();
                }

                // These run even for a null result, so the bottom spinner and the pull indicator
                // never stay showing.
                adapter.notifyDataSetChanged();

                mPullToRefreshLayout.setRefreshComplete();
                bottomProgressBar.setVisibility(View.GONE);

                if(adapter.getCount() == 0) {
                    showEmptyVerbiage(true);
                } else {
                    showEmptyVerbiage(false);
                }

            }
        });
        inboxTask.execute();
    }

    /**
     * Confirmation dialog whose text is the dialog_delete_multiple format filled with the message
     * count.
     */
    public static class DeleteDialogFragment extends DialogFragment {

        private static final String TOTAL_MESSAGES = "totalMessages";

        public static DeleteDialogFragment newInstance(int totalMessages) {
            DeleteDialogFragment fragment = new DeleteDialogFragment();
            Bundle args = new Bundle();
            args.putInt(TOTAL_MESSAGES, totalMessages);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments();

            // Stays 0 when no arguments were set, so the message formats with 0.
            int total = 0;

            if (args != null) {
                total = args.getInt(TOTAL_MESSAGES);
            }

            String message = getResources().getString(R.string.dialog_delete_multiple);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(message, total)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    OnMessageSelectedListener mListener;

    /**
     * onClickFrontView passes the adapter's item list with the clicked position.
     */
    public interface OnMessageSelectedListener {
        public void onMessageSelected(ArrayList<Item> messages, int position);
    }

    private SpinnerAdapter aSpinnerAdapter;

    private SwipeListView listView;

    private PullToRefreshLayout mPullToRefreshLayout;

    OnInboxDataPass inboxDataPasser;

    public interface OnInboxDataPass {
        public void onDataPass(int position);
    }
    public void passData(int position) {
        inboxDataPasser.onDataPass(position);
    }

    @Override
    public void onRefreshStarted(View view) {

        if (DEBUG) {
            Log.d(TAG, "onRefreshStarted(View view)");
        }

        // Resetting previousTotal to 0 means the first rows of the reload clear the loading flag
        // again.
        if(listOnScrollListener != null) {
            listOnScrollListener.resetPreviousTotal();
        }

        showEmptyVerbiage(false);

        initLoad(true);
    }

    public class IconReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast needs both an update type and a user id; if either is missing it is
            // ignored.
            if (intent != null) {
                Constants.UpdateType updateType = (Constants.UpdateType) intent.getSerializableExtra("updateType");
                int updateUserId = intent.getIntExtra("updateUserId", -1);
                boolean updateValue = intent.getBooleanExtra("updateValue", false);

                if(updateType == null || updateUserId == -1) {
                    return;
                }

                // The list adapter has not been created
                if(adapter == null) {
                    return;
                }

                // Only the item that getByUserId returns for this user is updated.
                Item item = adapter.getByUserId(updateUserId);

                if(item == null) {
                    return;
                }

                // Update the hotlist icon
                if(updateType == Constants.UpdateType.HOTLIST) {
                    item.setHotlisted(updateValue);
                }


                // Update the like icon
                else if(updateType == Constants.UpdateType.LIKE) {
                    // The like flag is stored as 1 or 0; any other update type only refreshes the
                    // list.
                    item.setLikeSent(updateValue ? 1 : 0);
                }

                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * These three helpers do nothing until onCreateView has created the adapter, and they refresh
     * the list once after their changes.
     */
    public void remove(Item item) {
        if(adapter == null) {
            return;
        }

        adapter.remove(item);
        adapter.notifyDataSetChanged();
    }

    public void removeByUserId(ArrayList<Integer> userIds) {
        if(adapter == null) {
            return;
        }

        // User ids with no matching item are skipped.
        for(Integer userId : userIds) {
            Item item = adapter.getByUserId(userId);

            if(item != null) {
                adapter.remove(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void markByUserId(ArrayList<Integer> userIds) {
        if(adapter == null) {
            return;
        }

        for(Integer userId : userIds) {
            adapter.markByUserId(userId);
        }

        adapter.notifyDataSetChanged();
    }
}
