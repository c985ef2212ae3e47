/*
 * Renders each conversation item as either an inbound bubble, drawn from the other user's item set
 * through setInboundProfile, or an outbound bubble, drawn from my profile set through
 * setMyProfile. Rows reuse inflated views through a ViewHolder kept in the view tag, so each
 * branch resets the visibility, background and click listener that an earlier item may have left.
 * Action messages are format templates shown on a red tint, and some action ids open my profile or
 * the profile editor when tapped. Tapping an inbound picture opens the other user's profile. The
 * count and clear work on the list passed to the constructor, which is the same list the fragment
 * keeps.
 */
package com.belvator.mobile.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvator.mobile.R;
import com.belvator.mobile.common.ButtonHighlighterOnTouchListener;
import com.belvator.mobile.common.VolleySingleton;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.service.ConversationItem;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Profile;
import com.belvator.mobile.ui.editMyProfile.EditMyProfileActivity;
import com.belvator.mobile.ui.profile.MyProfileActivity;
import com.belvator.mobile.ui.profile.ProfileActivity;

import java.util.ArrayList;

public class ConversationListAdapter extends ArrayAdapter<ConversationItem> {

    private Context context;
    private ArrayList<ConversationItem> conversationItems;
    private AbstractItem inboundProfile;
    private ImageLoader mImageLoader;
    MyProfile myProfile;

    /**
     * The context must be an Activity because it is cast to start the screen for a result. Both
     * photo listeners open the same screen with request code 2.
     */
    private View.OnClickListener editPublicPhotos = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyProfileActivity.class);
            ((Activity) context).startActivityForResult(intent, 2);
        }
    };

    private View.OnClickListener editPrivatePhotos = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, MyProfileActivity.class);
            ((Activity) context).startActivityForResult(intent, 2);
        }
    };

    private View.OnClickListener editMyProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, EditMyProfileActivity.class);
            ((Activity) context).startActivity(intent);
        }
    };

    static class ViewHolder
    {
        LinearLayout inMessageContainer;
        RelativeLayout inBubble;
        TextView inMessage;
        NetworkImageView inProfilePicture;
        TextView inTimestamp;
        LinearLayout outMessageContainer;
        RelativeLayout outBubble;
        TextView outMessage;
        NetworkImageView outProfilePicture;
        TextView outTimestamp;
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout. The list is kept so
     * getCount and clear work on the same object the parent class holds.
     */
    public ConversationListAdapter(Context context, ArrayList<ConversationItem> conversationItems) {
        super(context, 0, conversationItems);
        this.conversationItems = conversationItems;
        this.context = context;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    public void setMyProfile(MyProfile myProfile)
    {
        this.myProfile = myProfile;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        if (view == null)
        {
            // Inflating only when no recycled view is given; the holder then saves the lookups for
            // later reuse.
            view = LayoutInflater.from(getContext()).inflate(R.layout.conversation_list_item, null);

            holder = new ViewHolder();

            holder.inBubble = (RelativeLayout) view.findViewById(R.id.inbound);
            holder.inMessage = (TextView) view.findViewById(R.id.inbound_message);
            holder.inProfilePicture = (NetworkImageView) view.findViewById(R.id.inbound_profile_picture);
            holder.inTimestamp = (TextView) view.findViewById(R.id.inbound_timestamp);

            holder.outBubble = (RelativeLayout) view.findViewById(R.id.outbound);
            holder.outMessage = (TextView) view.findViewById(R.id.outbound_message);
            holder.outProfilePicture = (NetworkImageView) view.findViewById(R.id.outbound_profile_picture);
            holder.outTimestamp = (TextView) view.findViewById(R.id.outbound_timestamp);

            holder.inMessageContainer = (LinearLayout) view.findViewById(R.id.inbound_message_container);
            holder.outMessageContainer = (LinearLayout) view.findViewById(R.id.outbound_message_container);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        ConversationItem message = getItem(position);

        // Any box type other than RECEIVED is drawn as an outbound message.
        if (message.getBoxType() == ConversationItem.BoxType.RECEIVED)
        {
            // Hiding the other bubble is needed because a recycled row may have shown it for an
            // earlier item.
            holder.outBubble.setVisibility(View.GONE);

            // inboundProfile must be set before any received row is drawn, since its picture and
            // nickname are read here without a null check.
            holder.inProfilePicture.setOnClickListener(new ProfilePictureClickListener(inboundProfile));
            holder.inProfilePicture.setOnTouchListener(new ButtonHighlighterOnTouchListener(holder.inProfilePicture));
            holder.inProfilePicture.setImageUrl(Profile.getLargeThumbPictureUrl(inboundProfile.getProfilePicture()), mImageLoader);
            holder.inProfilePicture.setDefaultImageResId(R.drawable.ic_profile_grey);
            holder.inBubble.setVisibility(View.VISIBLE);
            holder.inTimestamp.setText(message.getDateCreated());

            String content = message.getContent();

            // action messages are templates filled in with the nickname
            if (message.getActionId() > 0) {
                // The content is used as a format string with the nickname as its only argument.
                // Plain messages are not formatted, so a percent sign in them is shown as typed.
                content = String.format(content, inboundProfile.getNickname());
                holder.inMessageContainer.setBackgroundResource(R.color.red_tint);
            } else {
                // Resetting to white keeps a recycled row from keeping an earlier action message's
                // red tint.
                holder.inMessageContainer.setBackgroundResource(R.color.white);
            }

            holder.inMessage.setText(content);
        }
        else
        {
            holder.inBubble.setVisibility(View.GONE);

            // My profile may still be null before the fragment's profile task finishes. In that
            // case the URL is left as the recycled view had it and only the default image is set.
            if(myProfile != null) {
                holder.outProfilePicture.setImageUrl(Profile.getLargeThumbPictureUrl(myProfile.getPicture()), mImageLoader);
            }

            holder.outProfilePicture.setDefaultImageResId(R.drawable.ic_profile_grey);
            holder.outBubble.setVisibility(View.VISIBLE);
            holder.outTimestamp.setText(message.getDateCreated());

            String content = message.getContent();

            // action messages are templates filled in with the nickname
            if (message.getActionId() > 0) {
                // With no profile yet, the template is filled with an empty string.
                content = String.format(content, myProfile != null ? myProfile.getNickname() : "");
                holder.outMessageContainer.setBackgroundResource(R.color.red_tint);
            } else {
                holder.outMessageContainer.setBackgroundResource(R.color.white);
            }

            holder.outMessage.setText(content);
        }

        // action messages open the matching profile screen when tapped
        switch(message.getActionId())
        {
            // Id 1 opens the private photos handler, 8 the public photos handler, and 4 or 9 the
            // profile editor. These apply whichever side the message is on.
            case 1:
                view.setOnClickListener(editPrivatePhotos);
                break;
            case 8:
                view.setOnClickListener(editPublicPhotos);
                break;
            case 4:
            case 9:
                view.setOnClickListener(editMyProfile);
                break;
            case 0:
            default:
                // Clearing the listener stops a recycled row from keeping an action listener from
                // an earlier item.
                view.setOnClickListener(null);
        }

        return view;
    }

    public ArrayList<ConversationItem> getItems()
    {
        return conversationItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return conversationItems != null ? conversationItems.size() : 0;
    }

    @Override
    public void clear()
    {
        // Only empties the list; the caller calls notifyDataSetChanged afterwards, as the fragment
        // does.
        if(conversationItems != null)
        {
            conversationItems.clear();
        }
    }

    public void setInboundProfile(AbstractItem inboundProfileItem)
    {
        this.inboundProfile = inboundProfileItem;
    }

    private class ProfilePictureClickListener implements View.OnClickListener
    {
        private static final String TAG = "ProfilePictureClickListener";

        private AbstractItem profile;

        public ProfilePictureClickListener(AbstractItem profile) {
            this.profile = profile;
        }

        @Override
        public void onClick(View v)
        {
            // A null profile makes the tap do nothing.
            if(profile == null)
            {
                return;
            }

            ArrayList<AbstractItem> profileList = new ArrayList<>();
            profileList.add(profile);

            final Intent intent = new Intent(context, ProfileActivity.class);

            // The profile screen gets a one-item list with index 0, so it shows only this user;
            // the flag is passed under the key as it stands.
            intent.putExtra("profileList", profileList);
            intent.putExtra("currentPofileItem", 0);
            intent.putExtra("conversationButtonToFinish", true);

            context.startActivity(intent);

        }
    }
}
