package com.belvator.mobile.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.editMyProfile.DialogListener;

import java.util.ArrayList;

/**
 * Pages through the conversations of the inbox items it is started with ("itemArray", from
 * "itemPosition"): by MessagesConversation for a result, or by a push notification
 * ("launchedFromNotifications"). The partner shown is the title and, while shown, the conversation
 * user, whose pushes post no notification. MainActivity gets back the user ids (Constants.ITEMS) of
 * the conversations deleted or blocked (301) or read (302), or 303 once a message was sent.
 */
public class ConversationActivity extends AppCompatActivity implements ConversationPager.OnConversationPagerDataPass,
		ConversationPager.OnPassReadItem, DialogListener {
	private static final String TAG = ConversationActivity.class.getSimpleName();

	private AbstractItem mItem;
	private boolean mLaunchedFromNotifications;
	private boolean mMessageSent;
	private ArrayList<Integer> mItemsRead = new ArrayList<Integer>();
	private ArrayList<Integer> mItemsRemoved = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		mLaunchedFromNotifications = intent.getBooleanExtra("launchedFromNotifications", false);
		// After recreation the FragmentManager has kept the pager.
		if (savedInstanceState == null) {
			ArrayList<Item> items = intent.getParcelableArrayListExtra("itemArray");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.conversation_container, ConversationPager.newInstance(this, items, intent.getIntExtra("itemPosition", 0)))
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mItem != null) {
			BelvatorService.INSTANCE.registerConversationUser(mItem);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pushes from the partner are notified again once the conversation is not shown.
		BelvatorService.INSTANCE.unregisterConverstaionUser();
	}

	/**
	 * From a notification the inbox comes next, whatever was shown before.
	 */
	@Override
	public void onBackPressed() {
		if (mLaunchedFromNotifications) {
			startActivity(NavUtils.getParentActivityIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The page shown: its partner ("item") is the title and the conversation user.
	 */
	@Override
	public void onConversationPagerDataPass(Intent intent) {
		mItem = intent.getParcelableExtra("item");
		setTitle(mItem.getNickname());
		BelvatorService.INSTANCE.registerConversationUser(mItem);
	}

	@Override
	public void onPassReadItem(ArrayList<Integer> itemRead) {
		mItemsRead = itemRead;
		updateResult();
	}

	/**
	 * A member blocked or reported (BlockDialog, ReportDialog from its worker thread) or a
	 * conversation deleted (ConversationPager): its "item" leaves the inbox.
	 */
	@Override
	public void onDialogPositiveClick(Intent data) {
		AbstractItem item = data.getParcelableExtra("item");
		mItemsRemoved.add(item.getUserId());
		updateResult();
	}

	@Override
	public void onDialogNegativeClick(Intent data) {

	}

	public void onMessageSent() {
		mMessageSent = true;
		updateResult();
	}

	/**
	 * A message sent makes MainActivity reload its lists, which shows the rest as well; else the
	 * conversations removed leave them, or those read are marked read.
	 */
	private void updateResult() {
		Log.d(TAG, "sent: " + mMessageSent + " removed: " + mItemsRemoved + " read: " + mItemsRead);
		if (mMessageSent) {
			setResult(Constants.ResultCode.RELOAD_SENT);
		} else if (!mItemsRemoved.isEmpty()) {
			setResult(Constants.ResultCode.DELETE_ITEM, new Intent().putIntegerArrayListExtra(Constants.ITEMS, mItemsRemoved));
		} else {
			setResult(Constants.ResultCode.MARK_ITEM_AS_READ, new Intent().putIntegerArrayListExtra(Constants.ITEMS, mItemsRead));
		}
	}
}
