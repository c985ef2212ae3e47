/*
 * Carries a member's extended profile answers between Android components as a Parcelable, and
 * turns its packed int fields into lists and display text. The five "looking for" fields are int
 * flags. Interests, find-me-at and common interests are bitmaps that are decoded against the masks
 * of the Type enums. writeToParcel and the Parcel constructor must stay in the same field order,
 * because the parcel is read back purely by position.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvator.mobile.common.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileExtra implements Parcelable {
	
	private static final String TAG = ProfileExtra.class.getSimpleName();
	Type.Gender targetGender;
	int casualDates, relationship, longTerm, friends, hookups; // 1-"yes" or 0-"no"  (Casual Dates, Relationship, Long Term, Friendship, Hookups)
	Type.Personality personality;
	Type.Status status;
	int interests; 	// bitmap of Interest positions
	int findme; // bitmap of FindMeAt positions
	/**
	 * commonInterests and background have no setter in this class; here they are filled only from
	 * a parcel.
	 */
	int commonInterests; // bitmap
	int background;	// bitmap
	String firstname;
	String lastname;
	
		
	// get and setter
	
	public void setTargetGender(Type.Gender targetGender) {
		this.targetGender = targetGender;
	}
	public void setCasualDates(int casualDates) {
		this.casualDates = casualDates;
	}
	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}
	public void setLongTerm(int longTerm) {
		this.longTerm = longTerm;
	}
	public void setFriends(int friends) {
		this.friends = friends;
	}
	public void setHookups(int hookups) {
		this.hookups = hookups;
	}
	public void setPersonality(Type.Personality personality) {
		this.personality = personality;
	}
	public void setStatus(Type.Status status) {
		this.status = status;
	}
	public void setInterests(int interests) {
		this.interests = interests;
	}
	public void setFindme(int findme) {
		this.findme = findme;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	
	public Type.Gender getTargetGender() {
		return targetGender;
	}
	public int getCasualDates() {
		return casualDates;
	}
	public int getRelationship() {
		return relationship;
	}
	public int getLongTerm() {
		return longTerm;
	}
	public int getFriends() {
		return friends;
	}
	public int getHookups() {
		return hookups;
	}
	public Type.Personality getPersonality() {
		return personality;
	}
	public Type.Status getStatus() {
		return status;
	}
	public int getInterests() {
		return interests;
	}
	public int getFindme() {
		return findme;
	}
	public int getBackground() {
		return background;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}
	
	@Override
	public String toString() {
		return "ProfileExtra [targetGender=" + targetGender + ", casualDates="
				+ casualDates + ", relationship=" + relationship
				+ ", longTerm=" + longTerm + ", friends=" + friends
				+ ", hookups=" + hookups + ", personality=" + personality
				+ ", status=" + status + ", interests=" + interests
				+ ", findme=" + findme + ", commonInterests=" + commonInterests
				+ ", background=" + background + ", firstname=" + firstname
				+ ", lastname=" + lastname + "]";
	}
	
	/**
	 * Returns the indices of the set flags, with 0 standing for casualDates through 4 for hookups,
	 * so the order of the add calls below fixes what each index means.
	 */
	public ArrayList<Integer> getLookingFor() {
		ArrayList<Integer> selections = new ArrayList<Integer>();
		ArrayList<Integer> value = new ArrayList<Integer>();
		value.add(casualDates);
		value.add(relationship);
		value.add(longTerm);
		value.add(friends);
		value.add(hookups);
		
		// Any positive value counts as selected. With casualDates=1 and longTerm=1 the result is
		// [0, 2], and with every flag at 0 it is an empty list.
		for(int i = 0; i < value.size(); i++) {
			if(value.get(i) > 0)
				selections.add(i);
		}
		return selections;
	}
		
	/**
	 * Returns the ordinal index of each Type.Interest whose mask is fully contained in interests,
	 * in enum order; any negative bitmap gives an empty list.
	 */
	public ArrayList<Integer> getInterestsPosition() {
		ArrayList<Integer> selections = new ArrayList<Integer>();
		
		if(interests > -1) {
			for(int i = 0; i < Type.Interest.values().length; i++) {
				Type.Interest item = Type.Interest.values()[i];
				// Every bit of the item's mask must be set. For example, with interests 5 (binary
				// 101), a mask of 4 gives 5 & 4 = 4 and the item is selected, while a mask of 2
				// gives 0 and it is not.
				if((interests & (item.getPosition())) == item.getPosition()) {
					selections.add(i);
				} 
			}
		} 
		return selections;
	}
	
	/**
	 * Decodes the same bitmap as getInterestsPosition but returns the enum constants themselves,
	 * in reverse enum order.
	 */
	public ArrayList<Type.Interest> getInterestsEnums() {
		ArrayList<Type.Interest> selections = new ArrayList<Type.Interest>();
		
		if(interests > -1) {
			for(int i = 0; i < Type.Interest.values().length; i++) {
				Type.Interest item = Type.Interest.values()[i];
				if((interests & (item.getPosition())) == item.getPosition()) {
					selections.add(item);
				}
			}
		}
		// Reversing puts the last-declared matching constant first, so callers see a different
		// order here than from getInterestsPosition.
		Collections.reverse(selections);
		return selections;
	}
	
	/**
	 * Same mask test as getInterestsPosition, applied to findme against Type.FindMeAt; a negative
	 * findme yields an empty list.
	 */
	public ArrayList<Integer> getFindMeAtPosition() {
		ArrayList<Integer> selections = new ArrayList<Integer>();
		
		if(findme > -1) {
			for(int i = 0; i < Type.FindMeAt.values().length; i++) {
				Type.FindMeAt item = Type.FindMeAt.values()[i];
				if((findme & (item.getPosition())) == item.getPosition()) {
					selections.add(i);
				}
			}
		}
		return selections;
	}
	
	public ArrayList<Type.FindMeAt> getFindMeAtEnums() {
		ArrayList<Type.FindMeAt> selections = new ArrayList<Type.FindMeAt>();
		
		if(findme > -1) {
			for(int i = 0; i < Type.FindMeAt.values().length; i++) {
				Type.FindMeAt item = Type.FindMeAt.values()[i];
				if((findme & (item.getPosition())) == item.getPosition()) {
					selections.add(item);
				}
			}
		}
		Collections.reverse(selections);
		return selections;
	}

	/**
	 * Decodes commonInterests with the Type.Interest masks and returns the matching constants in
	 * reverse enum order.
	 */
	public ArrayList<Type.Interest> getCommonEnums() {
		ArrayList<Type.Interest> selections = new ArrayList<Type.Interest>();
		
		if (commonInterests > -1) {
			for (int i = 0; i < Type.Interest.values().length; i++) {
				Type.Interest item = Type.Interest.values()[i];				
				if ((commonInterests & (item.getPosition())) == item.getPosition()) {
					selections.add(item);
				}
			}
		}
		
		Collections.reverse(selections);
		return selections;
	}


	/**
	 * Builds a comma-separated, localized list of the selected community types. A flag counts only
	 * when it equals exactly 1, whereas getLookingFor accepts any positive value.
	 */
	public String getSeeking() {		
		ArrayList<String> selections = new ArrayList<String>();
		
		if (this.casualDates == 1) {
			selections.add(Utils.getStringFromResId(Type.CommunityType.DATING));
		}
		
		if (this.relationship == 1) {
			selections.add(Utils.getStringFromResId(Type.CommunityType.RELATIONSHIP));
		}
		
		if (this.longTerm == 1) {
			selections.add(Utils.getStringFromResId(Type.CommunityType.LONG_TERM));
		}
		
		if (this.friends == 1) {
			selections.add(Utils.getStringFromResId(Type.CommunityType.FRIENDS));
		}
		
		if (this.hookups == 1) {
			selections.add(Utils.getStringFromResId(Type.CommunityType.HOOKUPS));
		}
		// With no flag equal to 1, the join of the empty list is an empty string, not null.
		return TextUtils.join(", ", selections);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A null parcel leaves every field at its Java default: 0, or null for the enums and strings.
	 */
	public ProfileExtra(Parcel inParcel) {
		if(inParcel == null)
			return;
		
		// The reads mirror writeToParcel one for one; reordering either side would shift every
		// later value into the wrong field.
		targetGender = (Type.Gender)inParcel.readSerializable();
		casualDates = inParcel.readInt();
		relationship = inParcel.readInt();
		longTerm = inParcel.readInt();
		friends = inParcel.readInt();
		hookups = inParcel.readInt();
		personality = (Type.Personality)inParcel.readSerializable();
		status = (Type.Status)inParcel.readSerializable();
		interests = inParcel.readInt();
		findme = inParcel.readInt();
		commonInterests = inParcel.readInt();
		background = inParcel.readInt();
		firstname = inParcel.readString();
		lastname = inParcel.readString();
	}

	/**
	 * The enums go through writeSerializable, so they are read back with readSerializable and a
	 * cast; a null field round-trips as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(targetGender);
		dest.writeInt(casualDates);
		dest.writeInt(relationship);
		dest.writeInt(longTerm);
		dest.writeInt(friends);
		dest.writeInt(hookups);
		dest.writeSerializable(personality);
		dest.writeSerializable(status);
		dest.writeInt(interests);
		dest.writeInt(findme);
		dest.writeInt(commonInterests);
		dest.writeInt(background);
		dest.writeString(firstname);
		dest.writeString(lastname);
		
	}
	
	/**
	 * Lets the Android framework rebuild instances and arrays when unparceling, delegating each
	 * instance to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProfileExtra> CREATOR = new Parcelable.Creator<ProfileExtra>() {
		public ProfileExtra createFromParcel(Parcel in) {
			return new ProfileExtra(in); 
		}

		public ProfileExtra[] newArray(int size) {
			return new ProfileExtra[size];
		}
	};
	
}
