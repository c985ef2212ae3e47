/*
 * Models one uploaded photo with its media id, file name, per-community Type values and moderation
 * Rating. Static filters split a photo list into pending, private, public and profile groups. The
 * filters classify by the dating Type only, through getters that treat a missing Type as GALLERY.
 * Instances travel as Parcelables, with their enums written as Serializable.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvator.mobile.ui.BelvatorApplication;

import java.util.ArrayList;

public class Photo implements Parcelable {
	int mediaId;
	String filename;
	// field names match the keys of the server JSON: dating, relationship and intimate type
	Type d;
	Type r;
	Type i;
	Rating rating;
	
	public void setD(Type d) {
		this.d = d;
	}
	public void setR(Type r) {
		this.r = r;
	}
	public void setI(Type i) {
		this.i = i;
	}
	
	public int getMediaId() {
		return mediaId;
	}
	
	public String getUrl() {
		return Profile.getMainPictureUrl(filename);
	}
	public Type getDatingType() {
		// A null type is reported as GALLERY, and the two getters below do the same.
		return d==null?Type.GALLERY:d;
	}
	public Type getRelationshipType() {
		return r==null?Type.GALLERY:r;
	}
	public Type getIntimateType() {
		return i==null?Type.GALLERY:i;
	}
	
	public boolean isApproved() {
		// Only rating A returns true. G, L, Q, M and R share the approved label in getRatingString
		// but return false here.
		switch (rating) {
		case A:
			return true;
		default:
			return false;
		}
	}
	public String getRatingString() {
		// Resolves the rating's string resource through the application instance. With no rating
		// the label is empty.
		return rating!=null?BelvatorApplication.getInstance().getString(rating.getStringId()):"";
	}
	public Rating getRating() {
		return rating;
	}
	
	@Override
	public String toString() {
		return "Photo [mediaId=" + mediaId + ", filename=" + filename + ", d=" + d + ", r=" + r + ", i=" + i + ", rating=" + rating + "]";
	}
	public static ArrayList<Photo> getPending(ArrayList<Photo> photos){
		ArrayList<Photo> result = new ArrayList<Photo>();
		for (Photo photo: photos) {
			// This compares the field directly, so a photo with no rating is never pending.
			if (photo.rating==Rating.P) {
				result.add(photo);
			}
		}
		return result;
	}
	public static ArrayList<Photo> getPrivate(ArrayList<Photo> photos){
		ArrayList<Photo> result = new ArrayList<Photo>();
		for (Photo photo: photos) {
			// Only the dating type is used, so relationship and intimate types play no part in
			// these filters.
			if (photo.getDatingType()==Type.BACKSTAGE) {
				result.add(photo);
			}
		}
		return result;
	}
	public static ArrayList<Photo> getPublic(ArrayList<Photo> photos){
		ArrayList<Photo> result = new ArrayList<Photo>();
		for (Photo photo: photos) {
			// A photo with no dating type counts as public, because its getter returns GALLERY.
			if (photo.getDatingType()==Type.GALLERY
					|| photo.getDatingType()==Type.PROFILE) {
				result.add(photo);
			}
		}
		return result;
	}
	public static Photo getProfile(ArrayList<Photo> photos){
		// Returns the first PROFILE photo in list order, or null when there is none.
		for (Photo photo: photos) {
			if (photo.getDatingType()==Type.PROFILE) {
				return photo;
			}
		}
		return null;
	}
	
	public Photo(Parcel in){
		// Reads in exactly the order writeToParcel writes. Enum fields come back null if they were
		// null when written.
		mediaId = in.readInt();
		filename = in.readString();
		d = (Type) in.readSerializable();
		r = (Type) in.readSerializable();
		i = (Type) in.readSerializable();
		rating = (Rating) in.readSerializable();
	}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mediaId);
		dest.writeString(filename);
		dest.writeSerializable(d);
		dest.writeSerializable(r);
		dest.writeSerializable(i);
		dest.writeSerializable(rating);
	}
	/** Part of Parcelable implementation. */
	public static final Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
	
	public enum Type{
		/**
		 * SerializedName maps lowercase JSON values to the constants. value repeats that name,
		 * while value_alternate gives public for GALLERY and private for BACKSTAGE.
		 */
		@SerializedName("profile")
		PROFILE("profile","profile"),
		@SerializedName("gallery")
		GALLERY("gallery","public"),
		@SerializedName("backstage")
		BACKSTAGE("backstage","private");
		
		private String value;
		private String value_alternate;
		
		private Type(String value, String value_alternate){
			this.value = value;
			this.value_alternate = value_alternate;
		}
		public String getValue(){
			return value;
		}
		public String getValueAlternate(){
			return value_alternate;
		}
	}
	public enum Rating{
		/**
		 * Each rating holds a string resource id: P pending, N and E rejected, and all the others
		 * approved.
		 */
		P(com.belvator.mobile.R.string.pending),
		A(com.belvator.mobile.R.string.approved),
		G(com.belvator.mobile.R.string.approved),
		L(com.belvator.mobile.R.string.approved),
		Q(com.belvator.mobile.R.string.approved),
		M(com.belvator.mobile.R.string.approved),
		R(com.belvator.mobile.R.string.approved),
		N(com.belvator.mobile.R.string.rejected),
		E(com.belvator.mobile.R.string.rejected);
		
		private int stringId;
		
		private Rating(int stringId){
			this.stringId = stringId;
		}
		
		public int getStringId(){
			return stringId;
		}
	}
}
