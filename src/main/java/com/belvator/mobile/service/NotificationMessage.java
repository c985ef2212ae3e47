/*
 * Carries one chat notification: message and user counts, sender, sender id, content, picture and
 * community. The numeric setters take strings and parse them through getIntegerFromString, so bad
 * input becomes 0 rather than an exception. The Parcel constructor and writeToParcel must read and
 * write the seven fields in the same order. CREATOR rebuilds instances through that constructor.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationMessage implements Parcelable {
	
	int messageCount;
	int userCount;
	String sender;
	int senderId;
	String content;
	String picture;
	String community;
	
	public NotificationMessage() {
	}
	
	public NotificationMessage(Parcel in) {
		// A null parcel leaves every field at its default, with counts at 0 and strings null.
		if (in == null)
			return;
		
		messageCount = in.readInt();
		userCount = in.readInt();
		sender = in.readString();
		senderId = in.readInt();
		content = in.readString();
		picture = in.readString();
		community = in.readString();
	}
	
	/** Part of Parcelable implementation. */
	@Override
	public int describeContents() {
		return 0;
	};
	
	/** Part of Parcelable implementation. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must mirror the Parcel constructor field for field, so any change needs both
		// sides.
		dest.writeInt(messageCount);
		dest.writeInt(userCount);
		dest.writeString(sender);
		dest.writeInt(senderId);
		dest.writeString(content);
		dest.writeString(picture);
		dest.writeString(community);
	}
	
	/** Part of Parcelable implementation. */
	public static final Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {
		
		public NotificationMessage createFromParcel(Parcel in) {
			return new NotificationMessage(in);
		}
		
		public NotificationMessage[] newArray(int size) {
			return new NotificationMessage[size];
		}
	};
	
	public String getTitle() {
		// Example: sender user1 and content hi give user1: "hi". A null field prints as null.
		return sender + ": \"" + content + "\"";
	}
	
	public String getPreview() {
		// Example: counts 3 and 2 give "3 new messages from 2 users". No singular wording is ever
		// chosen.
		return messageCount + " new messages from " + userCount + " users";
	}
	
	public void setMessageCount(String count) {
		messageCount = getIntegerFromString(count);
	}
	
	public int getUserCount() {
		return userCount;
	}
	
	public void setUserCount(String count) {
		userCount = getIntegerFromString(count);
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getSender() {
		return sender;
	}
	
	public int getSenderId() {
		return senderId;
	}
	
	public void setSenderId(String id) {
		senderId = getIntegerFromString(id);
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPicture() {
		return picture;
	}
	
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	public String getCommunity() {
		return community;
	}
	
	public void setCommunity(String community) {
		this.community = community;
	}
	
	private int getIntegerFromString(String val) {
		try {
			// parseInt throws NumberFormatException for null, empty, non-numeric or
			// out-of-int-range text, so all of those become 0, while "12" gives 12.
			return Integer.parseInt(val);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
	
	@Override
	public String toString() {
		return "NotificationMessage [messageCount=" + messageCount + ", userCount=" + userCount + ", sender=" + sender + ", senderId=" + senderId + ", content=" + content + ", picture=" + picture + ", community="
			+ community + "]";
	}
	
}
