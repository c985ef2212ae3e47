/*
 * Holds one member's dating profile as a Parcelable implementation of AbstractProfile: identity,
 * presence and like flags, text answers, enum-typed attributes, public and private picture names,
 * and nested extra and request data. Static helpers turn picture file names into URLs under
 * PIC_URL_BASE and pick a default picture by gender. Several getters substitute a value for
 * missing data, such as an empty distance string, a PREFER_NOT_SAY zodiac or a fresh RequestSent.
 * writeToParcel and the Parcel constructor must keep one shared field order.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvator.mobile.common.Utils;

import java.util.Arrays;

public class Profile implements AbstractProfile {
	private static final String TAG = "Profile";
	
	private String nickname;

	private int userId;

	private String height;

	private int age;

	private String gender;

	private boolean online;

	private boolean hotListed;

	private boolean likeSent;
	
	private boolean likeReceived;

	private String openingline;

	private String imow;

	private String location;

	/**
	 * The first entry serves as the profile picture, and the rest are counted as public photos.
	 */
	private String[] pictures;

	private Type.BodyType bodyType;

	private Type.Ethnicity ethnicity;

	private Type.Smoking smoke;

	private Type.Drinking drink;

	private Type.Religion religion;

	private Type.HasChildren hasChildren;

	private Type.WantsChildren childPlan;

	private Type.Income income;

	private String unit;

	private Type.Education education;

	private String[] language;

	/**
	 * This raw int is handed to Utils.stringToPrettyDate for display.
	 */
	private int lastChanged;
	
	private String distance;

	private Type.CommunityType community;

	private Type.Zodiac zodiac;
	private String[] interesta;
	private String[] interestb;
	private String[] interestc;
	
	private int numBackstage;
	
	private String[] privatePictures;
	private ProfileExtra profileExtra;
	
	private RequestSent requestSent;
	private String lastOnInfo;
	
	private String ideal;
	
	public static String getLargeThumbPictureUrl(String filename) {
		if (filename==null) return "";
		// Inserts l before every .jpeg, so abc.jpeg becomes abcl.jpeg and the result is
		// PIC_URL_BASE plus thumb/abcl.jpeg. A name without .jpeg is used unchanged.
		String thumbFilename = filename.replaceAll("\\.jpeg", "l\\."+"jpeg");
		return PIC_URL_BASE + "thumb/" + thumbFilename;
	}
	
	public static String getMainPictureUrl(String filename) {
		// There is no thumbnail rewrite here: the file name is appended to PIC_URL_BASE as given.
		return PIC_URL_BASE +  filename;
	}
	
	@Override
	public String getProfilePicture() {
		// Returns null when there are no pictures, whether the array is null or empty.
		return (pictures!=null && pictures.length!=0)?pictures[0]:null;
	}
	
	@Override
	public int getPicturesSize() {
		return pictures==null?0:pictures.length;
	}
	
	@Override
	public int getPublicPhotosSize() {
		// Excludes the first picture: 3 pictures give 2 and one picture gives 0, and a null or
		// empty array also gives 0.
		return pictures==null?0:(pictures.length>0?pictures.length-1:0);
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	@Override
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

	@Override
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public boolean isHotListed() {
		return hotListed;
	}

	public void setHotListed(boolean hotListed) {
		this.hotListed = hotListed;
	}

	@Override
	public boolean isLikeSent() {
		return likeSent;
	}

	public void setLikeSent(boolean likeSent) {
		this.likeSent = likeSent;
	}

	public boolean isLikeReceived() {
		return likeReceived;
	}

	public void setLikeReceived(boolean likeReceived) {
		this.likeReceived = likeReceived;
	}

	@Override
	public String getOpeningline() {
		return openingline;
	}

	public void setOpeningline(String openingline) {
		this.openingline = openingline;
	}

	@Override
	public String getImow() {
		return imow;
	}

	public void setImow(String imow) {
		this.imow = imow;
	}

	@Override
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public Type.BodyType getBodyType() {
		return bodyType;
	}

	@Override
	public Type.Ethnicity getEthnicity() {
		return ethnicity;
	}

	@Override
	public Type.Smoking getSmoke() {
		return smoke;
	}

	@Override
	public Type.Drinking getDrink() {
		return drink;
	}

	@Override
	public Type.Religion getReligion() {
		return religion;
	}

	@Override
	public Type.HasChildren getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Type.HasChildren hasChildren) {
		this.hasChildren = hasChildren;
	}

	public Type.WantsChildren getChildPlan() {
		return childPlan;
	}

	@Override
	public Type.Income getIncome() {
		return income;
	}

	public void setIncome(Type.Income income) {
		this.income = income;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public Type.Education getEducation() {
		return education;
	}

	public void setEducation(Type.Education education) {
		this.education = education;
	}

	public String[] getLanguage() {
		return language;
	}
	@Override
	public String getLanguageString() {
		// The formatting of the language codes is left to Utils.getLanguageString.
		return Utils.getLanguageString(language);
	}

	public void setLanguage(String[] language) {
		this.language = language;
	}

	@Override
	public String[] getPictures() {
		return pictures;
	}
	
	public void setPictures(String[] pictures) {
		this.pictures = pictures;
	}

	public int getLastChanged() {
		return lastChanged;
	}
	public String getLastChangedString() {
		// The local name shadows the int field, so this.lastChanged is needed to read the stored
		// value. A null result becomes an empty string.
		String lastChanged = Utils.stringToPrettyDate(this.lastChanged);
		return lastChanged != null? lastChanged :"";
	}
	
	public void setLastChanged(int lastChanged) {
		this.lastChanged = lastChanged;
	}

	public String getDistance() {
		return distance;
	}

	@Override
	public String getDistanceString() {
		// Example: 12 gives "12 miles", while a null or empty distance gives an empty string.
		return !TextUtils.isEmpty(distance)?distance+" miles":"";
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public Type.CommunityType getCommunity() {
		// Always reports DATING, whatever the stored community field holds, though that field is
		// still parcelled.
		return Type.CommunityType.DATING;
	}
	
	@Override
	public Type.Zodiac getZodiac() {
		// A missing zodiac is reported as PREFER_NOT_SAY.
		return zodiac==null?Type.Zodiac.PREFER_NOT_SAY:zodiac;
	}

	public String[] getInteresta() {
		return interesta;
	}

	public void setInteresta(String[] interesta) {
		this.interesta = interesta;
	}

	public String[] getInterestb() {
		return interestb;
	}

	public void setInterestb(String[] interestb) {
		this.interestb = interestb;
	}

	public String[] getInterestc() {
		return interestc;
	}

	public void setInterestc(String[] interestc) {
		this.interestc = interestc;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/** Part of Parcelable implementation. */
    @Override
	public void writeToParcel(Parcel dest, int flags) {
    	// This field order is the wire format. The Parcel constructor must read the same types in
    	// the same sequence, or every later field shifts.
    	dest.writeInt(userId);
    	dest.writeString(nickname);
    	dest.writeString(openingline);
    	dest.writeInt(age);
    	dest.writeString(imow);
    	dest.writeString(height);
    	dest.writeString(location);
	    dest.writeString(gender);
	    dest.writeStringArray(pictures);
	    // Booleans travel as single bytes, 1 for true and 0 for false, because the reader compares
	    // each byte to 0.
	    dest.writeByte((byte) (hotListed ? 1 : 0));
		dest.writeByte((byte) (likeSent ? 1 : 0));
		dest.writeByte((byte) (online ? 1 : 0));
		dest.writeByte((byte) (likeReceived ? 1 : 0));
	    // Enum values go through Serializable, which accepts null, so unset attributes stay null
	    // after a round trip.
	    dest.writeSerializable(bodyType);
	    dest.writeSerializable(ethnicity);
	    dest.writeSerializable(smoke);
	    dest.writeSerializable(drink);
	    dest.writeSerializable(religion);
	    dest.writeSerializable(hasChildren);
	    dest.writeSerializable(childPlan);
	    dest.writeSerializable(income);
	    dest.writeString(unit);
	    dest.writeSerializable(education);
	    dest.writeStringArray(language);
	    dest.writeInt(lastChanged);
	    dest.writeString(distance);
	    dest.writeSerializable(community);
	    dest.writeSerializable(zodiac);
	    dest.writeStringArray(interesta);
	    dest.writeStringArray(interestb);
	    dest.writeStringArray(interestc);
	    dest.writeInt(numBackstage);
	    dest.writeStringArray(privatePictures);
	    // Nested objects are written with the same flags. readParcelable on the reading side needs
	    // their class loaders.
	    dest.writeParcelable(profileExtra, flags);
	    dest.writeParcelable(requestSent, flags);
	}

    /** Part of Parcelable implementation. */
    public static final Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {

		public Profile createFromParcel(Parcel in) {
		    return new Profile(in);
		}

		public Profile[] newArray(int size) {
		    return new Profile[size];
		 }
    };
    
	public static String getDefaultPicture(String gender) {
		// Calling equals on the constants tolerates a null gender. F or Female picks the female
		// picture, and anything else, including null, picks the male one.
		return GENDER_FEMALE_SHORT.equals(gender) || GENDER_FEMALE.equals(gender) ? DEFAULT_FEMALE_PIC
				: DEFAULT_MALE_PIC;
	}
    
	/**
	 * Must consume fields in writeToParcel's order. CREATOR calls this for each parcelled Profile.
	 */
	public Profile(Parcel in) {
		userId = in.readInt();
    	nickname = in.readString();
    	openingline = in.readString();
    	age = in.readInt();
    	imow = in.readString();
    	height = in.readString();
    	location = in.readString();
	    gender = in.readString();
	    // createStringArray restores a null array as null and an empty one as empty.
	    pictures = in.createStringArray();
	    // Any nonzero byte reads as true.
	    hotListed = in.readByte() != 0;
		likeSent = in.readByte() != 0;
		online = in.readByte() != 0;
		likeReceived = in.readByte() != 0;
	    bodyType = (Type.BodyType) in.readSerializable();
	    ethnicity = (Type.Ethnicity) in.readSerializable();
	    smoke = (Type.Smoking) in.readSerializable();
	    drink = (Type.Drinking) in.readSerializable();
	    religion = (Type.Religion) in.readSerializable();
	    hasChildren = (Type.HasChildren) in.readSerializable();
	    childPlan = (Type.WantsChildren) in.readSerializable();
	    income = (Type.Income) in.readSerializable();
	    unit = in.readString();
	    education = (Type.Education) in.readSerializable();
	    language = in.createStringArray();
	    lastChanged = in.readInt();
	    distance = in.readString();
	    community = (Type.CommunityType) in.readSerializable();
	    zodiac = (Type.Zodiac) in.readSerializable();
	    interesta = in.createStringArray();
	    interestb = in.createStringArray();
	    interestc = in.createStringArray();
	    numBackstage = in.readInt();
	    privatePictures = in.createStringArray();

	    // The class loaders of the nested types are passed so that unparcelling can find their
	    // CREATOR fields.
	    profileExtra = in.readParcelable(ProfileExtra.class.getClassLoader());
	    requestSent = in.readParcelable(RequestSent.class.getClassLoader());
	}
    
    @Override
	public String toString() {
		return "Profile [nickname=" + nickname + ", userId=" + userId
				+ ", height=" + height + ", age=" + age + ", gender=" + gender
				+ ", online=" + online + ", hotListed=" + hotListed
				+ ", likeSent=" + likeSent + ", likeReceived=" + likeReceived
				+ ", openingline=" + openingline + ", imow=" + imow
				+ ", location=" + location + ", bodyType=" + bodyType
				+ ", ethnicity=" + ethnicity + ", smoke=" + smoke + ", drink="
				+ drink + ", religion=" + religion + ", hasChildren="
				+ hasChildren + ", childPlan=" + childPlan + ", income="
				+ income + ", unit=" + unit + ", education=" + education
				+ ", language=" + Arrays.toString(language) + ", pictures="
				+ Arrays.toString(pictures) + ", lastChanged=" + lastChanged
				+ ", distance=" + distance + ", community=" + community
				+ ", zodiac=" + zodiac + ", interesta="
				+ Arrays.toString(interesta) + ", interestb="
				+ Arrays.toString(interestb) + ", interestc="
				+ Arrays.toString(interestc) + ", ideal=" + ideal
				+ ", profileExtra=" + profileExtra + ", numBackstage="
				+ numBackstage + ", privatePictures="
				+ Arrays.toString(privatePictures) + ", requestSent="
				+ requestSent +", lastOnline=" + lastOnInfo + "]";
	}
	
	public Type.WantsChildren getWantsChildren() {
		return childPlan;
	}
	
	public String getIdeal() {
		return ideal;
	}
	
	@Override
	public ProfileExtra getProfileExtra() {
		return profileExtra;
	}	
	
	public int getNumBackStage(){
		return numBackstage;
	}
	
	@Override
	public String[] getPrivatePictures(){
		return privatePictures;
	}
	
	public Teaser getTeaser() {
		// Fetches the account info from the BelvatorService singleton on each call and builds a
		// new Teaser that pairs it with this profile.
		MyAccountInfo myAccountInfo = BelvatorService.INSTANCE.getMyAccountInfo();
		return new Teaser(myAccountInfo, this);
	}
	
	public RequestSent getRequestSent() {
		// Never returns null: a missing request yields a new RequestSent built from null.
		return requestSent!=null?requestSent:new RequestSent(null);
	}
	
	public boolean isFemale() {
		// Uses the same gender rule as getDefaultPicture, with a null gender counting as not
		// female.
		return GENDER_FEMALE_SHORT.equals(gender) || GENDER_FEMALE.equals(gender);
	}
	public String getHimHer() {
		return isFemale()? "her" : "him";
	}
	public Object getHisHer() {
		// Declared as Object but always returns one of the two strings her or his.
		return isFemale()? "her" : "his";
	}
	
	public String getLastOnline(){
		return lastOnInfo;
	}

	public static String DEFAULT_MALE_PIC = "male_pic.jpeg";
	public static String DEFAULT_FEMALE_PIC = "female_pic.jpeg";
	
	public static String GENDER_FEMALE = "Female";
	public static String GENDER_FEMALE_SHORT = "F";
	
	/**
	 * Set at class initialization from BelvatorService.BASE_URL. The URL helpers above append file
	 * names or thumb/ paths to it.
	 */
	public static String PIC_URL_BASE = BelvatorService.BASE_URL + "/pictures/";
}
