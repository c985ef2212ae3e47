package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The signed-in member's own profile, as viewmyprofile returns it and as saveProfile sends it back
 * (Gson, field names are the JSON keys). Nickname, opening line and about me are kept per
 * community in the commitments; the getters without a community read the one on display.
 */
public class MyProfile implements Parcelable {
	private static final Gson mGson = new Gson();

	private int userId;
	private String gender;
	private Type.CommunityType community;
	private Type.MemberLevel memberLevel;
	private Type.Polar mobilePush;
	private Type.Polar newsletter;
	private Type.Units unit; // the member's unit preference, that height is shown in
	private int birthYear;
	private int birthMonth; // 1 to 12
	private int birthDay;
	private int age;
	private String zipcode;
	private String location;
	private int countryId;
	private String height;
	private int heightCm;
	private Type.BodyType bodyType;
	private Type.Ethnicity ethnicity;
	private Type.Smoking smoke;
	private Type.Drinking drink;
	private Type.Religion religion;
	private Type.HasChildren hasChildren;
	private Type.WantsChildren childPlan;
	private Type.Education education;
	private Type.Income income;
	private ArrayList<Type.Language> languages;
	private String ideal;
	private String picture;
	private ArrayList<Commitment> commitments;
	private ProfileExtra profileExtra;

	/**
	 * The community being edited; client state only, not sent.
	 */
	private transient Type.CommunityType currentDisplay;

	public int getUserId() {
		return userId;
	}

	public boolean isMale() {
		return !Profile.GENDER_FEMALE_SHORT.equals(gender) && !Profile.GENDER_FEMALE.equals(gender);
	}

	/**
	 * The primary community; DATING when the server names none.
	 */
	public Type.CommunityType getCommunity() {
		return community == null ? Type.CommunityType.DATING : community;
	}

	public Type.MemberLevel getMemberLevel() {
		return memberLevel;
	}

	public Type.Polar getMobilePush() {
		return mobilePush;
	}

	public Type.Polar getNewsletter() {
		return newsletter;
	}

	public Type.Units getUnit() {
		return unit;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int year, int month, int day) {
		this.birthYear = year;
		this.birthMonth = month;
		this.birthDay = day;
	}

	public int getAge() {
		return age;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * e.g. "Toronto, ON M5V2T6"; either part may be missing.
	 */
	public String getLocationWithPostalCode() {
		return ((location != null ? location : "") + " " + (zipcode != null ? zipcode : "")).trim();
	}

	public int getCountryId() {
		return countryId;
	}

	public String getHeight() {
		return height;
	}

	public int getHeightCm() {
		return heightCm;
	}

	public void setHeight(int heightCm) {
		this.heightCm = heightCm;
	}

	public Type.BodyType getBodyType() {
		return bodyType;
	}

	public void setBodyType(Type.BodyType bodyType) {
		this.bodyType = bodyType;
	}

	public Type.Ethnicity getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(Type.Ethnicity ethnicity) {
		this.ethnicity = ethnicity;
	}

	public Type.Smoking getSmoke() {
		return smoke;
	}

	public void setSmoke(Type.Smoking smoke) {
		this.smoke = smoke;
	}

	public Type.Drinking getDrink() {
		return drink;
	}

	public void setDrink(Type.Drinking drink) {
		this.drink = drink;
	}

	public Type.Religion getReligion() {
		return religion;
	}

	public void setReligion(Type.Religion religion) {
		this.religion = religion;
	}

	public Type.HasChildren getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Type.HasChildren hasChildren) {
		this.hasChildren = hasChildren;
	}

	public Type.WantsChildren getWantsChildren() {
		return childPlan;
	}

	public void setWantChildren(Type.WantsChildren childPlan) {
		this.childPlan = childPlan;
	}

	public Type.Education getEducation() {
		return education;
	}

	public void setEducation(Type.Education education) {
		this.education = education;
	}

	public Type.Income getIncome() {
		return income;
	}

	public void setIncome(Type.Income income) {
		this.income = income;
	}

	/**
	 * Picker rows of the languages; languages outside the picker are left out.
	 */
	public ArrayList<Integer> getLanguagePosition() {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		if (languages != null) {
			for (Type.Language language : languages) {
				if (language != null && language.getPosition() > -1)
					positions.add(language.getPosition());
			}
		}
		return positions;
	}

	public void setLanguages(ArrayList<Type.Language> languages) {
		this.languages = languages;
	}

	public String getIdeal() {
		return ideal;
	}

	public void setIdeal(String ideal) {
		this.ideal = ideal;
	}

	/**
	 * Filename of the profile photo, or null.
	 */
	public String getPicture() {
		return picture;
	}

	public ProfileExtra getProfileExtra() {
		return profileExtra;
	}

	public void setCurrentDisplay(Type.CommunityType currentDisplay) {
		this.currentDisplay = currentDisplay;
	}

	/**
	 * The commitment of the community on display, or of the primary community when none is set.
	 */
	public Commitment getCommitment() {
		return getCommitment(currentDisplay != null ? currentDisplay : getCommunity());
	}

	/**
	 * Never null: a community the server sent nothing for gets an empty commitment, kept and sent.
	 */
	public Commitment getCommitment(Type.CommunityType type) {
		if (commitments == null) {
			commitments = new ArrayList<Commitment>();
		}
		for (Commitment commitment : commitments) {
			if (commitment.community == type)
				return commitment;
		}
		Commitment commitment = new Commitment();
		commitment.community = type;
		commitments.add(commitment);
		return commitment;
	}

	public String getNickname() {
		return getCommitment().getNickname();
	}

	public String getOpeningline() {
		return getCommitment().getOpeningline();
	}

	public String getImow() {
		return getCommitment().getImow();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The profile travels as its JSON, followed by the community on display.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mGson.toJson(this));
		dest.writeSerializable(currentDisplay);
	}

	public static final Creator<MyProfile> CREATOR = new Parcelable.Creator<MyProfile>() {

		public MyProfile createFromParcel(Parcel in) {
			MyProfile myProfile = mGson.fromJson(in.readString(), MyProfile.class);
			myProfile.currentDisplay = (Type.CommunityType) in.readSerializable();
			return myProfile;
		}

		public MyProfile[] newArray(int size) {
			return new MyProfile[size];
		}
	};

	/**
	 * Nickname, opening line and about me of one community.
	 */
	public static class Commitment {
		private Type.CommunityType community;
		private String nickname;
		private String openingline;
		private String imow;

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getOpeningline() {
			return openingline;
		}

		public void setOpeningLine(String openingline) {
			this.openingline = openingline;
		}

		public String getImow() {
			return imow;
		}

		public void setImow(String imow) {
			this.imow = imow;
		}
	}
}
