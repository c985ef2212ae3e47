/*
 * Renders each message Item as a swipeable inbox row: the profile picture comes through the shared
 * Volley ImageLoader, alongside nickname, subject, date and hotlist, like and online flags, and
 * unread rows get a distinct style. Row controls report outward instead of changing the list
 * directly. Checkbox changes broadcast "actionSelectCheckBox", and tapping the picture opens
 * ProfileActivity with a copy of all items and the row position. The swipe-revealed cancel button
 * closes the row, while delete runs DeleteMessagesTask, dismisses the row and broadcasts
 * "reloadList" for the opposite inbox type. checkBoxVisibility and highlightWhenUnread are read on
 * every getView call, so setter changes apply to rows bound afterwards.
 */
package com.belvator.mobile.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.belvator.mobile.R;
import com.belvator.mobile.common.ButtonHighlighterOnTouchListener;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.fontedViews.Typefaces;
import com.belvator.mobile.service.Inbox;
import com.belvator.mobile.service.Item;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.DeleteMessagesTask;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.profile.ProfileActivity;

import java.util.ArrayList;

public class MessagesAdapter extends ArrayAdapter<Item> {

    protected static final String TAG = "InboxAdapter" ;
    private Fragment fragment ;
    /**
     * Holds a View visibility constant applied to every row's checkbox as-is; starting at GONE
     * keeps checkboxes hidden until setCheckBoxVisibility changes it.
     */
    private int checkBoxVisibility = View.GONE ;
    private Inbox.Type inboxType ;
    private Context context ;
    /**
     * When true, unseen items get the medium-weight font on a white background; when false, every
     * row uses the seen styling.
     */
    private boolean highlightWhenUnread = true ;

    private ImageLoader mImageLoader;

    public MessagesAdapter(Fragment fragment, Inbox.Type inboxType, Context context) {
        // Resource id 0 is passed because getView inflates R.layout.inbox_item itself rather than
        // relying on ArrayAdapter's default view creation.
        super(fragment.getActivity(), 0) ;
        this.fragment = fragment ;
        this.inboxType = inboxType ;
        this.context = context ;

        // One loader serves every row, so picture requests share its cache.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBoxVisibility = visibility ;
    }

    /**
     * Resolves the position to its Item and then calls ArrayAdapter.remove(Item), which removes
     * the first element equal to it.
     */
    public void remove(int position) {
        this.remove(getItem(position)) ;
    }

    /**
     * Scans a fresh copy from getItems and returns the first item with a matching user id, or null
     * when none matches or the adapter is empty.
     */
    public Item getByUserId(int userId) {
        for (Item item : getItems()) {
            if (item.getUserId() == userId) {
                return item ;
            }
        }

        return null ;
    }

    /**
     * Unlike getByUserId, this marks every item with the user id, not just the first; it does not
     * redraw rows by itself.
     */
    public void markByUserId(int userId) {
        for (Item item : getItems()) {
            if (item.getUserId() == userId) {
                item.setSeen();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // Reuses the recycled row when one is given, so every field below must be reset and not
        // only set in one branch.
        if (convertView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.inbox_item, null);
        } else {
            itemView = convertView;
        }

        final Item item = getItem(position);

        NetworkImageView pictureImageView = (NetworkImageView)itemView.findViewById(R.id.profile_image);
        TextView nicknameTextView = (TextView) itemView.findViewById(R.id.profile_nickname);
        TextView subjectTextView = (TextView) itemView.findViewById(R.id.profile_detail);
        TextView dateTextView = (TextView) itemView.findViewById(R.id.inbox_date);
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.inbox_select);
        View hotlistView = itemView.findViewById(R.id.profile_hotlist) ;
        View likeView = itemView.findViewById(R.id.profile_like) ;
        final Button cancel = (Button) itemView.findViewById(R.id.right_cancel);
        final Button delete = (Button) itemView.findViewById(R.id.right_delete);
        final LinearLayout front = (LinearLayout)itemView.findViewById(R.id.front)  ;
        ImageView onlineBadge = (ImageView)itemView.findViewById(R.id.profile_online) ;


        // set up user picture
        pictureImageView.setImageUrl(Profile.getMainPictureUrl(item.getProfilePicture()), mImageLoader);
        pictureImageView.setDefaultImageResId(R.drawable.ic_profile_grey) ;
        pictureImageView.setOnTouchListener(new ButtonHighlighterOnTouchListener(pictureImageView)) ;

        nicknameTextView.setText(item.getNickname());
        subjectTextView.setText(item.getSubject());

        // show hotlist and like flag
        hotlistView.setVisibility(item.isHotListed() ? View.VISIBLE : View.INVISIBLE) ;
        likeView.setVisibility(item.isLikeSentFlag() ? View.VISIBLE : View.INVISIBLE) ;

        // Both branches set typeface and background because a recycled row would otherwise keep
        // the previous item's unread or seen styling.
        if (highlightWhenUnread && !item.isSeen()) {
            nicknameTextView.setTypeface(Typefaces.get(getContext(), "Roboto-Medium")) ;
            subjectTextView.setTypeface(Typefaces.get(getContext(), "Roboto-Regular")) ;

            front.setBackgroundResource(R.color.white) ;
        } else {
            nicknameTextView.setTypeface(Typefaces.get(getContext(), "Roboto-Light"));
            subjectTextView.setTypeface(Typefaces.get(getContext(), "Roboto-Light")) ;

            front.setBackgroundResource(R.color.gray_tint) ;
        }

        dateTextView.setText(Utils.stringToPrettyDate(item.getDate())) ;

        // checkbox visibility; a hidden checkbox is reset to unchecked
        checkBox.setVisibility(checkBoxVisibility);
        if (checkBoxVisibility == View.GONE) {
            // The listener is removed before unchecking so resetting a recycled checkbox does not
            // fire the previous binding's listener and broadcast a spurious deselection.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
        }
        // The broadcast carries only the checked state, not the position or item, so a receiver
        // can only track how many rows are selected.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent("actionSelectCheckBox");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("isChecked", isChecked);
                fragment.getActivity().sendBroadcast(intent);
            }
        });

        // view profile listener
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
                // Builds a new list on each tap, so the activity receives the items as they are at
                // that moment.
                ArrayList<Item> inboxItems = getItems();

                if (inboxItems != null) {
                    Log.d(TAG, "size:" + inboxItems.size());
                    intent.putExtra("profileList", inboxItems);
                    // The row position doubles as the index into the list above, since getItems
                    // copies items in adapter order.
                    intent.putExtra("currentPofileItem", position);
                    // Started through the fragment's activity, so the MESSAGES result goes to that
                    // activity.
                    fragment.getActivity().startActivityForResult(intent, Constants.RequestCode.MESSAGES);
                } else {
                    Log.d(TAG, "inboxItems are null!!!!!");
                }

            }
        });

        // Fresh listeners are built on every bind because position and item change when a row view
        // is recycled.
        cancel.setOnClickListener(new CancelListener(parent, position));
        delete.setOnClickListener(new DeleteListener(cancel, delete, parent, position, item));
        onlineBadge.setVisibility(item.isOnline() ? View.VISIBLE : View.GONE) ;

        return itemView;
    }

    public ArrayList<Item> getItems() {
        ArrayList<Item> inboxItems = new ArrayList<Item>() ;

        for (int i = 0 ; i < getCount() ; i++) {
            inboxItems.add(getItem(i)) ;
        }

        return inboxItems ;
    }

    public void setHighlightWhenUnread(boolean highlightWhenUnread) {
        this.highlightWhenUnread = highlightWhenUnread;
    }

    /**
     * Closes the swiped-open row; if the parent is not a SwipeListView the click does nothing.
     */
    private class CancelListener implements View.OnClickListener {

        private View parent;
        private int position;

        public CancelListener(View parent, int pos) {
            this.parent = parent;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            if (parent instanceof SwipeListView) {
                ((SwipeListView) parent).closeAnimate(position);
            }
        }
    }

    /**
     * Deletes messages for the row's item in a background task and then removes the row and asks
     * for an inbox reload.
     */
    private class DeleteListener implements View.OnClickListener {

        private View cancel;
        private View delete;
        private View parent;
        private int position;
        private Item profile;

        public DeleteListener(View cancel, View delete, View parent, int pos, Item profile) {
            this.cancel = cancel;
            this.delete = delete;
            this.parent = parent;
            this.position = pos;
            this.profile = profile;
        }

        @Override
        public void onClick(View v) {
            DeleteMessagesTask deleteMessagesTask = new DeleteMessagesTask();
            deleteMessagesTask.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
                @Override
                public void onFinish() {
                    // Disabling both buttons before the task runs stops a second delete or a
                    // cancel on the same row while the first is pending.
                    cancel.setEnabled(false);
                    delete.setEnabled(false);
                }
            });
            deleteMessagesTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Item>() {
                @Override
                public void onFinish(Item result) {
                    ((SwipeListView) parent).dismiss(position);
                    // Buttons are re-enabled because the row view may be recycled for another item
                    // after dismissal.
                    cancel.setEnabled(true);
                    delete.setEnabled(true);

                    // Maps the current inbox to the other one: RECEIVED sends SENT and SENT sends
                    // RECEIVED; any other type leaves the extra null.
                    Inbox.Type returnType = null ;
                    if(inboxType == Inbox.Type.RECEIVED){
                        returnType = Inbox.Type.SENT ;
                    }  else if (inboxType == Inbox.Type.SENT) {
                        returnType = Inbox.Type.RECEIVED ;
                    }
                    Intent intent = new Intent();
                    intent.setAction("reloadList");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("reloadInbox", true);

                    intent.putExtra("inboxType", returnType) ;
                    getContext().sendBroadcast(intent);
                }
            });
            // Only the user id of the bound item is passed to the task.
            deleteMessagesTask.executeParallel(profile.getUserId());
        }
    }

}
