/*
 * Shows a swipeable pager with one conversation page per inbox item and treats each page the user
 * lands on as read. newInstance puts the items and the start position into the arguments, and
 * onCreateView builds the adapter and runs the page listener once for the opening page. Each
 * selected page updates the parent fragment and the host activity, marks the item seen, notifies
 * MessageServiceReceiver, and chains a mark-as-read task into an unread-count refresh. The options
 * menu opens the block, report and delete dialogs for the current item. The host activity must
 * implement OnConversationPagerDataPass and OnPassReadItem.
 */
package com.belvator.mobile.ui.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.MyCount;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.DeleteMessagesTask;
import com.belvator.mobile.task.GetMyCountTask;
import com.belvator.mobile.task.MarkAsReadTask;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.profile.BlockDialog;
import com.belvator.mobile.ui.profile.ReportDialog;

import java.util.ArrayList;

public class ConversationPager extends Fragment{
	private static final String TAG = "ConversationPager";

	private static final String POSITION_TO_SHOW = "positionToShow";
	private static final String INBOX_ITEMS = "inboxItems";
	private static final String TAG_DELETE_DIALOG = "tagDeleteDialog";

	public static final String ITEM = "mItem";

	/**
	 * Host activity stored in onAttach and used for broadcasts, back navigation and casts to
	 * ConversationActivity.
	 */
	private Activity fragmentActivity;

	private ViewPager mPager;
	/**
	 * Items read back from the arguments in onCreateView; onPageSelected does nothing while this
	 * is null.
	 */
	ArrayList<AbstractItem> inboxItems;
	/**
	 * Item of the page last selected; the block, report and delete actions act on it, and it stays
	 * null until a page is selected.
	 */
	private AbstractItem mItem;

	OnMessageChangedListener mListener;
	OnConversationPagerDataPass conversationPagerDataPasser;
	OnPassReadItem readItemPasser;
	/**
	 * Gets one user id per page selection, so a page selected twice adds its id twice; the whole
	 * list goes to the activity each time.
	 */
	public ArrayList<Integer> itemsMarkedAsRead = new ArrayList<Integer>();


    /**
     * The activity parameter is not used; only the items and the start position reach the
     * fragment, through its arguments.
     */
    public static ConversationPager newInstance(FragmentActivity activity,
                                                ArrayList<Item> items, int positionToShow) {
		Bundle bundle = new Bundle();
		ConversationPager fragment = new ConversationPager();
		bundle.putParcelableArrayList(INBOX_ITEMS, items);
		bundle.putInt(POSITION_TO_SHOW, positionToShow);
		fragment.setArguments(bundle);
		return fragment;
    }

    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View convPager = inflater.inflate(R.layout.message_pager, container,
				false);
		// a delete dialog recreated with the screen gets the listener it lost
		Fragment deleteDialog = getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DELETE_DIALOG);
		if (deleteDialog instanceof DeleteDialogFragment) {
			((DeleteDialogFragment) deleteDialog).setRefresh(mDeleteRefresh);
		}
		mPager = (ViewPager) convPager.findViewById(R.id.message_pager);
		Bundle args = getArguments();
		if (args != null) {
			inboxItems = args.getParcelableArrayList(INBOX_ITEMS);
			if (inboxItems == null) {
				// No items means no adapter is set and no page is selected, so mItem stays null.
				return convPager;
			}
			int positionToShow = args.getInt(POSITION_TO_SHOW, 0);
			MessagePagerOnPageChangeListener pageChangeListener = new MessagePagerOnPageChangeListener();
			mPager.setAdapter(buildAdapter(inboxItems));
			mPager.setCurrentItem(positionToShow);
			// The listener comes after setCurrentItem, and is called directly, so the opening page
			// is handled once at any position (ViewPager reports no change at position 0).
			mPager.setOnPageChangeListener(pageChangeListener);
			pageChangeListener.onPageSelected(positionToShow);
		}
		return convPager;
	}

	private ConversationPagerAdapter buildAdapter(
			ArrayList<AbstractItem> inboxItems) {
		return new ConversationPagerAdapter(getActivity(),getChildFragmentManager(), inboxItems);
	}

	private class MessagePagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			if (inboxItems != null) {
				if (mListener != null) {
					mListener.onMessageChanged(position);
				}
				try {
					mItem = inboxItems.get(position);

					if (mItem != null) {
						// A non-Item entry throws ClassCastException here, which the catch below
						// prints, and that page is not marked read.
						Item item = (Item) mItem;

						Intent intent = new Intent();
						intent.putExtra("item", mItem);
						intent.putExtra("position", position);
						passData(intent);

						// MessageServiceReceiver starts MessageService for this user id.
						Intent messageServiceReceiverIntent = new Intent(getActivity(), MessageServiceReceiver.class);
						messageServiceReceiverIntent.putExtra("userId",mItem.getUserId());
						fragmentActivity.sendBroadcast(messageServiceReceiverIntent);

						itemsMarkedAsRead.add(mItem.getUserId());
						Log.d(TAG,"itemsMarkedAsRead: "+itemsMarkedAsRead);
						if(!itemsMarkedAsRead.isEmpty()){
							passReadItem(itemsMarkedAsRead);
						}

						// The item is marked seen locally at once, before the server call below
						// has run.
						item.setSeen();

						final GetMyCountTask getMyCountTask = new GetMyCountTask();
						getMyCountTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<MyCount>() {
							@Override
							public void onFinish(MyCount myCount) {
								Intent intent = new Intent();
								intent.setAction("updateCount");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.putExtra("myCount", myCount);
								fragmentActivity.sendBroadcast(intent);

							}
						});
						MarkAsReadTask markAsReadTask = new MarkAsReadTask();
						markAsReadTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {


							@Override
							public void onFinish(Void result) {

								// The count is fetched only after mark-as-read finishes, so the
								// updateCount broadcast carries the count after this read.
								getMyCountTask.executeParallel();
							}
						});

						markAsReadTask.execute(mItem.getUserId());

					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.conversation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case ends with a return of true, including ids not listed here.
		switch (item.getItemId()) {
			case android.R.id.home:
				fragmentActivity.onBackPressed();
				break;
			case R.id.action_block:
				if (mItem != null) {
					BlockDialog blockDialog = BlockDialog.newInstance(mItem);
					blockDialog.show(getChildFragmentManager(), "blockDialog");
				}
				break;
			case R.id.action_report:
				showReportDialog(mItem);
				break;
			case R.id.action_delete:
				if (getActivity() != null) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// The dialog goes on the activity's fragment manager under TAG_DELETE_DIALOG,
					// which is the tag onCreateView looks up to reattach the listener after
					// recreation.
					DeleteDialogFragment dialogFragment = DeleteDialogFragment.newInstance(mItem);
					dialogFragment.setRefresh(mDeleteRefresh);
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.setCancelable(true);
					dialogFragment.show(fm, TAG_DELETE_DIALOG);
				}
				break;
			default:
		}
		return true;
	}

	/** The delete dialog's listener; onRefresh casts the host to ConversationActivity. */
	private final onRefresh mDeleteRefresh = new onRefresh(){
		// The delete passes the current item to the activity as a positive dialog result, then
		// leaves the conversation.
		@Override
		public void onRefresh() {
			// the conversation deleted leaves the inbox, as a member blocked does
			((ConversationActivity) fragmentActivity).onDialogPositiveClick(new Intent().putExtra("item", mItem));
			((ConversationActivity) fragmentActivity).onBackPressed(); // leave the conversation after delete
		}
		@Override
		public void sendBroadcast(Intent intent) {
			fragmentActivity.sendBroadcast(intent);
		}
	};

	private void showReportDialog(AbstractItem item) {
		if (item != null) {
			ReportDialog reportDialog = ReportDialog.newInstance(item);
			reportDialog.show(getChildFragmentManager(), "reportDialog");
		}
	}

	public void updateContent(int position) {
		// Scrolls smoothly; if the position changes, the page listener runs and marks that item
		// read.
		mPager.setCurrentItem(position, true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.fragmentActivity = activity;
		// A missing parent fragment leaves mListener null, which onPageSelected allows for.
		mListener = (OnMessageChangedListener)getParentFragment();
		// A host that does not implement both interfaces throws ClassCastException while
		// attaching.
		conversationPagerDataPasser = (OnConversationPagerDataPass) activity;
		readItemPasser = (OnPassReadItem) activity;
	}

	public interface OnMessageChangedListener {
		public void onMessageChanged(int position);
	}
	public interface onRefresh{
		public void onRefresh();
		public void sendBroadcast(Intent intent);
	}


	/**
	 * Confirms deletion of the item's conversation. refresh must be set before show. It is a plain
	 * field, not kept in the arguments, so the recreated pager sets it again on a recreated dialog.
	 */
	public static class DeleteDialogFragment extends DialogFragment {

		public onRefresh refresh;

		public void setRefresh(onRefresh l){
			refresh = l;


		}
		public static DeleteDialogFragment newInstance(AbstractItem mItem){
			DeleteDialogFragment deleteFragment = new DeleteDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable(ITEM, mItem);
			deleteFragment.setArguments(bundle);
			return deleteFragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();

			if(args !=null) {

				// The item is read from the arguments, so it is still there when the system
				// recreates the dialog.
				final AbstractItem item = (AbstractItem)args.getParcelable(ITEM);
				String dialogTitle = getResources().getString(R.string.dialog_delete_conversation);
				// The title string holds a format slot that receives the item's nickname.
				dialogTitle = String.format(dialogTitle, item.getNickname());
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(dialogTitle)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.putExtra("item", item);
								// The progress dialog shows once the task starts and is dismissed
								// when it finishes.
								final ProgressDialog progressDialog = new ProgressDialog(getActivity());
								progressDialog.setMessage(getString(R.string.deleting_conversation));

								final DeleteMessagesTask task = new DeleteMessagesTask();
								task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {

									@Override
									public void onFinish() {
										progressDialog.show();
									}
								});
								task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Item>() {

									@Override
									public void onFinish(Item result) {
										// A failure dismissing the progress dialog is only
										// printed, and the reload and navigation below still run.
										try {
											progressDialog.dismiss();
										}
										catch (Exception ex) {
											ex.printStackTrace();
										}

										Intent reloadIntent = new Intent();
										reloadIntent.setAction("reloadList");
										reloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
										reloadIntent.putExtra("reloadInbox",true);
										reloadIntent.putExtra("inboxType", Inbox.Type.BOTH);
										// Both inbox lists reload; refresh must be set here, or
										// this call throws.
										refresh.sendBroadcast(reloadIntent);

                                        // Shown from this pager through the activity's manager,
                                        // the dialog has no parent fragment, so the else branch
                                        // runs.
                                        Fragment parent = getParentFragment();
                                        if (parent instanceof MessagesConversation){
                                            ((MessagesConversation)parent).onBackPressed();
                                            Activity activity = getActivity();
                                            if (activity instanceof MainActivity){
                                                ((MainActivity)activity).enableTabWidget();
                                            }
                                        }else {
											// The refresh alone leaves the conversation.
											refresh.onRefresh();
                                        }

									}
								});
								// Deletes the conversation by the other user's id.
								task.executeParallel(item.getUserId());
							}
                        })
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				return builder.create();
			}
			return null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The drawer is unlocked when the pager pauses and locked closed again in onResume, so it
		// cannot open while a conversation is shown.
		if (getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void passData(Intent intent){
		conversationPagerDataPasser.onConversationPagerDataPass(intent);
	}

	public interface OnConversationPagerDataPass {
		public void onConversationPagerDataPass(Intent intent);
	}

	public void passReadItem(ArrayList<Integer> itemRead){
		readItemPasser.onPassReadItem(itemRead);
	}
	public interface OnPassReadItem {
		public void onPassReadItem(ArrayList<Integer> itemRead);
	}
}
