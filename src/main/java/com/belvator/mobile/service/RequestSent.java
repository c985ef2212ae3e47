/*
 * Records nine yes/no flags, covering photos, text sections, interests, find-me-at, hotlist and
 * likes. They are carried through a Parcel as one byte per flag, in a fixed order shared by
 * writeToParcel and the Parcel constructor. The nested enum pairs each flag with a string key
 * identical to the field's name.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestSent implements Parcelable {
	boolean privatePhoto, publicPhoto;
	public boolean aboutMe, idealDate;
	boolean interests, findMeAt, hotListed, likeSent,
	likeReceived;
	
	/**
	 * The only constructor takes a Parcel; passing null yields an instance with every flag false.
	 */
	public RequestSent(Parcel input) {
		if (input == null)
			return;
		
		// Reads exactly nine bytes in the order writeToParcel writes them; any nonzero byte
		// becomes true.
		privatePhoto = input.readByte() != 0;
		publicPhoto = input.readByte() != 0;
		aboutMe = input.readByte() != 0;
		idealDate = input.readByte() != 0;
		interests = input.readByte() != 0;
		findMeAt = input.readByte() != 0;
		hotListed = input.readByte() != 0;
		likeSent = input.readByte() != 0;
		likeReceived = input.readByte() != 0;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag becomes one byte, 1 or 0; adding a flag means adding it at the same position
		// in the constructor.
		dest.writeByte((byte)(privatePhoto ? 1 : 0));
		dest.writeByte((byte)(publicPhoto ? 1 : 0));
		dest.writeByte((byte)(aboutMe ? 1 : 0));
		dest.writeByte((byte)(idealDate ? 1 : 0));
		dest.writeByte((byte)(interests ? 1 : 0));
		dest.writeByte((byte)(findMeAt ? 1 : 0));
		dest.writeByte((byte)(hotListed ? 1 : 0));
		dest.writeByte((byte)(likeSent ? 1 : 0));
		dest.writeByte((byte)(likeReceived ? 1 : 0));
	}

	public static final Parcelable.Creator<RequestSent> CREATOR = new Parcelable.Creator<RequestSent>() {
		public RequestSent createFromParcel(Parcel in) {
			return new RequestSent(in); 
		}

		public RequestSent[] newArray(int size) {
			return new RequestSent[size];
		}
	};

	@Override
	public String toString() {
		return "RequestSent [privatePhoto=" + privatePhoto + ", publicPhoto="
				+ publicPhoto + ", aboutMe=" + aboutMe + ", idealDate="
				+ idealDate + ", interests=" + interests + ", findMeAt="
				+ findMeAt + ", hotListed=" + hotListed + ", likeSent="
				+ likeSent + ", likeReceived=" + likeReceived + "]";
	}

	/**
	 * Inside RequestSent, the simple name Type refers to this nested enum, not to the service
	 * package's Type. Each value string matches the field of the same name.
	 */
	public static enum Type {
		PRIVATE_PHOTO("privatePhoto"),
		PUBLIC_PHOTO("publicPhoto"),
		ABOUT_ME("aboutMe"),
		IDEAL_DATE("idealDate"),
		INTERESTS("interests"),
		FIND_ME_AT("findMeAt"),
		HOTLISTED("hotListed"),
		LIKE_SENT("likeSent"),
		LIKE_RECEIVED("likeReceived");
		
		private final String value;
		
		Type(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
