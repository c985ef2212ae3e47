/*
 * Holds one summary entry of a profile list, such as a search hit: nickname, age, online state,
 * like and view counters and picture URLs. It is passed between components through a Parcel, using
 * the same positional field order in writeToParcel and the Parcel constructor. The like counters
 * are also exposed as yes/no flags, and the first picture serves as the profile picture.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ProfileItem implements AbstractItem {
	
	/**
	 * Stored, parceled and printed by toString, but getCommunity does not read it.
	 */
	private Type.CommunityType community;
	private String nickname;
	private int userId;
	private int age;
	private String gender;
	private boolean online;
	private boolean hotListed;
	private String openingline;
	private String location;
	private int likeSent;
	private int likeReceived;
	private int viewSent;
	private int viewReceived;	
	private Type.Zodiac zodiac;
	/**
	 * Index 0 is the entry that getProfilePicture reports; the array may be null or empty.
	 */
	private String[] pictures;
	
	@Override
	public String getProfilePicture() {
		// Callers get null for both a missing array and an empty one, so they need only a single
		// null check.
		if (pictures == null || pictures.length == 0) {
			return null;
		}
		
		// Returning first picture
		return pictures[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A null parcel leaves every field at its Java default.
	 */
	public ProfileItem(Parcel inParcel) {
		if(inParcel == null)
			return;
		
		// The order here must match writeToParcel exactly; it differs from the field declaration
		// order, so both methods have to be edited together.
		userId = inParcel.readInt();
		nickname = inParcel.readString();
		openingline = inParcel.readString();
		gender = inParcel.readString();
		// Booleans travel as one byte each, written as 1 or 0, and any nonzero byte reads back as
		// true.
		online = (inParcel.readByte() != 0);
		hotListed = (inParcel.readByte() != 0);
		community = (Type.CommunityType)inParcel.readSerializable();
		// createStringArray is the counterpart of writeStringArray in writeToParcel.
		pictures = inParcel.createStringArray();
		location = inParcel.readString();
		age = inParcel.readInt();
		zodiac = (Type.Zodiac)inParcel.readSerializable();
		likeSent = inParcel.readInt();
		likeReceived = inParcel.readInt();
		viewSent = inParcel.readInt();
		viewReceived = inParcel.readInt();
	}

	/**
	 * The order sets the wire layout that the Parcel constructor reads back: id, text fields, the
	 * two flag bytes, the serialized community, pictures, then the numeric fields and zodiac.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(nickname);
		dest.writeString(openingline);
		dest.writeString(gender);
		dest.writeByte((byte)(online ? 1 : 0));
		dest.writeByte((byte)(hotListed ? 1 : 0));
		dest.writeSerializable(community);
		dest.writeStringArray(pictures);
		dest.writeString(location);
		dest.writeInt(age);
		dest.writeSerializable(zodiac);
		dest.writeInt(likeSent);
		dest.writeInt(likeReceived);
		dest.writeInt(viewSent);
		dest.writeInt(viewReceived);
	}
	
	public static final Parcelable.Creator<ProfileItem> CREATOR = new Parcelable.Creator<ProfileItem>() {
		public ProfileItem createFromParcel(Parcel in) {
			return new ProfileItem(in); 
		}

		public ProfileItem[] newArray(int size) {
			return new ProfileItem[size];
		}
	};

	public Type.CommunityType getCommunity() {
		// Always reports the dating community, whatever the stored value
		return Type.CommunityType.DATING;
	}

	public void setCommunity(Type.CommunityType community) {
		this.community = community;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isHotListed() {
		return hotListed;
	}

	public void setHotListed(boolean hotListed) {
		this.hotListed = hotListed;
	}

	public String getOpeningline() {
		return openingline;
	}

	public void setOpeningline(String openingline) {
		this.openingline = openingline;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getLikeSent() {
		return likeSent;
	}

	public void setLikeSent(int likeSent) {
		this.likeSent = likeSent;
	}

	public int getLikeReceived() {
		return likeReceived;
	}

	public void setLikeReceived(int likeReceived) {
		this.likeReceived = likeReceived;
	}

	public int getViewSent() {
		return viewSent;
	}

	public void setViewSent(int viewSent) {
		this.viewSent = viewSent;
	}

	public int getViewReceived() {
		return viewReceived;
	}

	public void setViewReceived(int viewReceived) {
		this.viewReceived = viewReceived;
	}

	public Type.Zodiac getZodiac() {
		return zodiac;
	}

	public void setZodiac(Type.Zodiac zodiac) {
		this.zodiac = zodiac;
	}
	
	public String[] getPictures() {
		return pictures;
	}

	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}
	
	/**
	 * Any positive likeReceived count means a like was received; zero or negative means none.
	 */
	public boolean isLikeReceivedFlag() {
		return likeReceived > 0;
	}

	/**
	 * Derived from the count just as isLikeReceivedFlag is, so there is no separate stored flag to
	 * keep in sync.
	 */
	public boolean isLikeSentFlag() {
		return likeSent > 0;
	}

	@Override
	public String toString() {
		return "ProfileItem [community=" + community + ", nickname="
				+ nickname + ", userId=" + userId + ", age=" + age
				+ ", gender=" + gender + ", online=" + online + ", hotListed="
				+ hotListed + ", openingline=" + openingline + ", location="
				+ location + ", likeSent=" + likeSent + ", likeReceived="
				+ likeReceived + ", viewSent=" + viewSent + ", viewReceived="
				+ viewReceived + ", zodiac=" + zodiac + ", pictures="
				+ Arrays.toString(pictures) + "]";
	}
	
	/**
	 * True when at least one picture entry exists; it agrees with getProfilePicture returning
	 * non-null, unless entry 0 itself is null.
	 */
	public boolean hasPictures() {
		return (pictures != null && pictures.length > 0);
	}
}
