/*
 * Parcelable user entry for lists and conversations, built either from a Parcel or from the
 * five-argument constructor used for notifications. Parceling keeps id, user id, status, names,
 * online flag, subject, date, community, picture, location, age and zodiac in one fixed order.
 * Opening line, hotlist and like counters are not parceled and come back as defaults. Status codes
 * "O" and "N" mark an unseen entry; any other value, null included, counts as seen.
 */
package com.belvator.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Item implements AbstractItem {

    private static final String NOTIFYED = "O";

    public static final String NEW = "N";

    private static final String TAG = "Item";

    /**
     * Android uses this creator to rebuild Items, and arrays of them, from a Parcel, for example
     * when a list of Items travels in an Intent.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    private int id;

    private int userId;

    private String status;

    private String nickname;

    private String gender;

    private boolean online;

    private String subject;

    private int date;

    private Type.CommunityType community;

    private String profilePicture;

    private String location;

    private int age;
    
    private Type.Zodiac zodiac;

    private String openingline;

    private boolean hotListed;

    private int likeSent;

    private int likeReceived;

    /**
     * A null parcel leaves every field at its default. Otherwise the reads must follow
     * writeToParcel's order and types exactly, or later fields pick up the wrong bytes.
     */
    public Item(Parcel in) {
        if (in == null) {
            return;
        }
        this.id = in.readInt();
        this.userId = in.readInt();
        this.status = in.readString();
        this.nickname = in.readString();
        this.gender = in.readString();
        // The boolean travels as one byte, and any nonzero value reads as true.
        this.online = (in.readByte() != 0);
        this.subject = in.readString();
        this.date = in.readInt();
       	this.community = (Type.CommunityType) in.readSerializable();
        this.profilePicture = in.readString();
        this.location = in.readString();
        this.age = in.readInt();
        this.zodiac = (Type.Zodiac) in.readSerializable();
    }

    /**
     * id, date, age, gender and the like counters keep their defaults. A null profilePicture makes
     * getProfilePicture fall back to the gender-based default, and here gender is null.
     */
    public Item(int userId, String nickname, Type.CommunityType community, String profilePicture, String status) {
        this.userId = userId;
        this.nickname = nickname;
        this.community = community;
        this.profilePicture = profilePicture;
        this.status = status;
    }

    /**
     * Write order here defines the read order in Item(Parcel). Adding a field means adding it in
     * the same place in both.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(userId);
        out.writeString(status);
        out.writeString(nickname);
        out.writeString(gender);
        out.writeByte((byte) (online ? 1 : 0));
        out.writeString(subject);
        out.writeInt(date);
        out.writeSerializable(community);
        out.writeString(profilePicture);
        out.writeString(location);
        out.writeInt(age);
        out.writeSerializable(zodiac);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    public Type.Zodiac getZodiac() {
        return zodiac;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * For example "N" or "O" gives false, while null, "" or any other string gives true.
     */
    public boolean isSeen() {
        return !NOTIFYED.equals(status) && !NEW.equals(status);
    }

    public void setSeen() {
        // Any value other than "O" or "N" makes isSeen() true.
        status = "something not O or N";
    }

    public int getAge() {
        return age;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSubject() {
        return subject;
    }

    public int getDate() {
        return date;
    }

    /**
     * A missing picture falls back to Profile's default for the stored gender.
     */
    public String getProfilePicture() {
        if (profilePicture != null) {
            return profilePicture;
        } else {
            return Profile.getDefaultPicture(gender);
        }
    }

    public boolean isOnline() {
        return online;
    }

    public String getLocation() {
        return location;
    }

    public String getOpeningline() {
        return openingline;
    }

    public boolean isHotListed() {
        return hotListed;
    }

    public void setHotlisted(boolean hotListed) {
        this.hotListed = hotListed;
    }

    /**
     * Treats the count as a flag: any positive value is true, and zero or a negative value is
     * false.
     */
    public boolean isLikeSentFlag() {
        return likeSent > 0;
    }

    public boolean isLikeReceivedFlag() {
        return likeReceived > 0;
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

    /**
     * A null community is logged as an error and reported as DATING. The field itself is left
     * null, so toString still shows null.
     */
    public Type.CommunityType getCommunity() {
        Type.CommunityType community = this.community;
        if (community == null) {
            Log.e(TAG, "community should not be null, default to DATING");
            community = Type.CommunityType.DATING;
        }

        return community;
    }

    @Override
    public String toString() {
        return "Item [id=" + id + ", userId=" + userId + ", status="
                + status + ", nickname=" + nickname + ", gender=" + gender
                + ", online=" + online + ", subject=" + subject + ", date="
                + date + ", community=" + community + ", picture="
                + profilePicture + ", location=" + location + ", age=" + age
                + ", openingline=" + openingline + ", hotListed=" + hotListed
                + ", likeSent=" + likeSent + ", likeReceived=" + likeReceived
                + "]";
    }

}
