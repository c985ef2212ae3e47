/*
 * Shows the message thread with one user, whose item comes in the fragment arguments, and lets the
 * user send a reply to that user. On view creation it first fetches my profile and hands it to the
 * list adapter, and only then loads the thread, so outbound rows can show my picture. Sending a
 * reply and a matching new-message broadcast both reload the thread through loadConversation. The
 * unsent draft is stored in preferences under the other user's id on every edit and put back on
 * resume. The broadcast receiver and the keep-alive both run only between resume and pause.
 */
package com.belvator.mobile.ui.messages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.ConversationItem;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.ConversationTask;
import com.belvator.mobile.task.GetMyProfileTask;
import com.belvator.mobile.task.SendMessageTask;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.billing.SelectOfferActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ConversationFragment extends Fragment {

    protected static final boolean DEBUG = false;
    private static final String WITH_PROFILE = "withProfile";
    private EditText messageField;
    private ImageButton send;
    private ProgressBar sendProgress;
    private ProgressBar loadProgress;
    private ViewSwitcher viewSwitcher;
    ConversationListAdapter adapter;
    private TextView profileNickname;
    private ArrayList<ConversationItem> conversationItems = new ArrayList<>();
    private static final ArrayList<ConversationItem> TEST_CONVERSATION_ITEMS = new ArrayList<>();
    private PreferencesHelper prefsHelper;
    private String mUserIdAsKey;
    private AbstractItem item;
    private ConversationFragment.MessageReceiver messageReceiver;
    private IntentFilter messageFilter;
    private static final String ITEM = "item";
    private static final String TAG = "MessageFragment";

    static
    {
        for(int i=0; i<10; i++)
        {
            ConversationItem item = new ConversationItem();

            TEST_CONVERSATION_ITEMS.add(item);
        }
    }

    /**
     * Stores the item under ITEM, where onCreateView reads it. A fragment made without it fails
     * there, because the user id is read from the item.
     */
    public static Fragment newInstance(FragmentActivity activity, AbstractItem item)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ITEM, item);
        return Fragment.instantiate(activity, ConversationFragment.class.getName(), bundle);
    }

    /**
     * Same arguments as the other factory, but builds the fragment with its constructor instead of
     * Fragment.instantiate.
     */
    public static ConversationFragment newInstance(AbstractItem item)
    {
        ConversationFragment fragment = new ConversationFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ITEM, item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only when hosted by MainActivity is its drawer toggle icon turned off; other hosts are
        // left as they are.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);

        prefsHelper = new PreferencesHelper(getActivity());

        View view = inflater.inflate(R.layout.message, container, false);

        messageField = (EditText) view.findViewById(R.id.message_edit_text_field);
        send = (ImageButton) view.findViewById(R.id.send);
        sendProgress = (ProgressBar) view.findViewById(R.id.send_progress);
        loadProgress = (ProgressBar) view.findViewById(R.id.loading_status);

        // From here on every change to the field is saved as this user's draft, including the
        // restore in onResume and the clear after a send.
        messageField.addTextChangedListener(new EditTextListener());

        // The grandparent fragment, when there is one, is cast to MessagesConversation, so this
        // fragment expects to sit two levels below one. Both the root view and the text field get
        // its back handling.
        if(getParentFragment() != null)
        {
            MessagesConversation messagesConversation = (MessagesConversation) getParentFragment().getParentFragment();
            if(messagesConversation != null)
            {
                messagesConversation.catchBackEvent(view);
                messagesConversation.catchBackEvent(messageField);
            }
        }

        item = getArguments().getParcelable(ITEM);
        // The user id as a string is the preferences key for the draft, so each conversation keeps
        // its own draft.
        mUserIdAsKey = Integer.toString(item.getUserId());
        final int userId = item.getUserId();

        ListView listView = (ListView) view.findViewById(R.id.conversation_list);
        viewSwitcher = new ViewSwitcher(listView, loadProgress);

        // The list field lives as long as the fragment, not the view, so a recreated view can
        // still hold rows from before. Passing them through a HashSet drops duplicates by
        // ConversationItem equality but also loses their order until the next load replaces them.
        final Set<ConversationItem> deDup = new HashSet<>();
        deDup.addAll(conversationItems);
        conversationItems.clear();
        conversationItems.addAll(deDup);
        // The adapter keeps this same list object, so its clear empties conversationItems and its
        // count comes from it. The send handler reads the last received message from this list.
        adapter = new ConversationListAdapter(getActivity(), conversationItems);
        adapter.setInboundProfile(item);

        listView.setAdapter(adapter);

        // Declared final so the profile callback below can start it. The thread is loaded only
        // after my profile arrives.
        final ConversationTask conversationTask = new ConversationTask(userId);
        conversationTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<ArrayList<ConversationItem>>() {
            @Override
            public void onFinish(ArrayList<ConversationItem> items) {
                if(items != null) {
                    // Items are reversed before adding, so the rows appear in the opposite order
                    // from the task result. They replace any rows of an earlier view of this
                    // fragment. A null result adds nothing but still replaces the progress view
                    // with the list.
                    Collections.reverse(items);
                    adapter.clear();
                    adapter.addAll(items);
                }
                adapter.notifyDataSetChanged();
                viewSwitcher.showContent();
            }
        });

        GetMyProfileTask getMyProfileTask = new GetMyProfileTask();
        getMyProfileTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<MyProfile>() {
            @Override
            public void onFinish(MyProfile response) {
                // A null profile is passed on as is, and the adapter then shows the default
                // picture for outbound rows. The thread load starts either way.
                adapter.setMyProfile(response);
                conversationTask.executeParallel();
            }
        });

        // The progress view stays up until the conversation task finishes.
        viewSwitcher.showProgress();
        getMyProfileTask.executeParallel();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the subscription check, at click time, so the reply refers to the
                // newest received message loaded at that moment.
                final ConversationItem lastReceivedConversationItem = ConversationItem
                        .getLastReceivedConversationItem(conversationItems);

                //Check subscription status
                final MyAccountInfo myAccountInfo = BelvatorService.INSTANCE.getMyAccountInfo();
                final boolean isSubscriptionAccount = myAccountInfo.isSubscriptionAccount();
                final boolean isActiveSubscription = myAccountInfo.isActiveSubscription();
                // Only a subscription account without an active subscription is blocked. For
                // example, a non-subscription account gives true whatever the active flag says,
                // and a subscription account with an inactive subscription gives false.
                final boolean canMessage = !isSubscriptionAccount || isActiveSubscription;

                if(!canMessage)
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Please subscribe to send a message")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent(getActivity(), SelectOfferActivity.class);
                                            // Starts the offer screen with request code 222; no
                                            // result handling for that code is defined in this
                                            // class.
                                            startActivityForResult(intent, 222);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    }).create().show();
                }
                // Returning after the dialog is shown keeps a blocked user from sending even
                // though the dialog stays on screen.
                if(!canMessage)
                {
                    return;
                }

                String message = messageField.getText().toString();
                // An empty field does nothing; whitespace-only text is not empty and is still
                // sent.
                if (!TextUtils.isEmpty(message)) {
                    // The button is disabled and swapped for a spinner so a second tap cannot send
                    // twice while the task runs.
                    send.setEnabled(false);
                    sendProgress.setVisibility(ProgressBar.VISIBLE);
                    send.setVisibility(ImageButton.GONE);

                    SendMessageTask task;
                    // The reply goes against the last received message when there is one;
                    // otherwise the conversation's own item is passed in its place.
                    if (lastReceivedConversationItem != null) {
                        task = new SendMessageTask(item, lastReceivedConversationItem, message);
                    } else {
                        task = new SendMessageTask(item, item, message);
                    }

                    task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
                        @Override
                        public void onFinish(Void aVoid) {
                            send.setEnabled(true);
                            // Clearing the field also clears the saved draft through the text
                            // watcher.
                            messageField.setText("");
                            // true makes the reload swap the spinner back for the send button once
                            // new rows arrive.
                            loadConversation(item.getUserId(), true);
                            // The inbox the conversation was opened from shows the message sent
                            if (getActivity() instanceof ConversationActivity) {
                                ((ConversationActivity) getActivity()).onMessageSent();
                            }
                        }
                    });

                    task.executeParallel();
                }
            }
        });

        // Do not pass touches to lower z-order
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch on the root view.
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // Only built here; the receiver is registered in onResume and unregistered in onPause.
        messageReceiver = new ConversationFragment.MessageReceiver();
        messageFilter = new IntentFilter(ConversationFragment.MessageReceiver.ACTION_RESP);
        // Broadcasts must carry the default category as well as the action to match this filter.
        messageFilter.addCategory(Intent.CATEGORY_DEFAULT);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ITEM, item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key comes from onCreateView, so the view must exist before resume. The stored text
        // goes back into the field, with an empty string when there is no draft.
        messageField.setText(prefsHelper.getStringForKey(mUserIdAsKey, ""));

        // register the Receiver
        getActivity().registerReceiver(messageReceiver, messageFilter);

        // Fetches my profile again to decide on the keep-alive. A null response, or one that comes
        // after the screen has paused, starts nothing.
        GetMyProfileTask task = new GetMyProfileTask();
        task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<MyProfile>() {
            @Override
            public void onFinish(MyProfile response) {
                // if push notifications turned off, use keep-alive
                if (response != null && isResumed()) {
                    if (!response.getMobilePush().getBool()) {
                        // Started only when the mobile push flag is false; onPause stops it
                        // whether or not it was started.
                        MessageServiceReceiver.start(getActivity());
                    }
                }
            }
        });
        task.executeParallel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so new-message broadcasts reach this fragment
        // only while it is resumed.
        getActivity().unregisterReceiver(messageReceiver);
        MessageServiceReceiver.stop(getActivity());
    }

    /**
     * Replaces all rows with the reversed task result. A null result leaves the rows and the send
     * button state as they were.
     */
    private void loadConversation(int userId, final boolean closeProgressBar) {
        ConversationTask task = new ConversationTask(userId);
        task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<ArrayList<ConversationItem>>() {
            @Override
            public void onFinish(ArrayList<ConversationItem> items) {
                if (items == null) {
                    return;
                }

                // Same reversal as the first load, so reloaded rows come in the same order.
                Collections.reverse(items);

                adapter.clear();
                adapter.addAll(items);

                adapter.notifyDataSetChanged();

                // Broadcast reloads pass the flag from the intent, which is false when the extra
                // is missing.
                if(closeProgressBar)
                {
                    sendProgress.setVisibility(ProgressBar.GONE);
                    send.setVisibility(ImageButton.VISIBLE);
                }
            }
        });

        task.executeParallel();
    }

    private class EditTextListener implements TextWatcher
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes the whole current text, not the change, so the draft always matches the
            // field.
            prefsHelper.setStringForKey(mUserIdAsKey, s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // Reloads the conversation when a new-message broadcast for this user arrives
    public class MessageReceiver extends BroadcastReceiver
    {
        public static final String ACTION_RESP = "com.belvator.mobile.MessageReceiver.MESSAGE_RECEIVED";

        public static final String USER_ID = "userId";
        public static final String CLOSE_PROGRESS_BAR = "closeProgressBar";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null) {

                // A missing user id extra becomes -1, which reloads only if the open
                // conversation's user id is also -1.
                int userId = intent.getIntExtra(USER_ID, -1);
                boolean closeProgressBar = intent.getBooleanExtra(CLOSE_PROGRESS_BAR, false);

                // Broadcasts for any other user are ignored, so only the open thread is reloaded.
                if(userId == item.getUserId()) {
                    Log.w(TAG, "[conversation] receiving conversation for " + item.getNickname() + " (" + item.getUserId() + ")");
                    loadConversation(userId, closeProgressBar);
                }
            }
        }
    }
}
