/*
 * Collects the values entered while creating a personal account as plain mutable fields with
 * getters and setters. Most getters return the field as stored, while a few translate it. Email
 * and password come back as an empty string when unset. Community and gender are turned into small
 * index numbers for selection controls.
 */
package com.belvator.mobile.service;

import java.io.File;

/**
 * Bean for information used for creating a new personal account.
 */
public class SignupAccount {

    /**
     * Not final, so any code can reassign it, and every instance shares the one value.
     */
    public static String KEY = "com.belvator.mobile.SignupAccount";
    String email;
    String password;
    /**
     * -1 marks a date part that has not been set yet; year, month and day all start there, while
     * the int counters below start at 0.
     */
    int year = -1;
    int month = -1;
    int day = -1;
    String nickname;
    String openingLine;
    String postalCode;
    String community;
    String gender;
    File picture;
    String session;
    String targetGender;
    int hookups;
    int friends;
    int longTerm;
    int casualDates;
    int relationship;

    public int getCasualDates() {
        return casualDates;
    }

    public void setCasualDates(int casualDates) {
        this.casualDates = casualDates;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getLongTerm() {
        return longTerm;
    }

    public void setLongTerm(int longTerm) {
        this.longTerm = longTerm;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getHookups() {
        return hookups;
    }

    public void setHookups(int hookups) {
        this.hookups = hookups;
    }
    public String getEmail() {
        // Turns an unset email into an empty string so callers can use string methods without a
        // null check; password does the same, but the other string getters return null as stored.
        return email != null ? email: "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password != null ? password: "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpeningLine() {
        return openingLine;
    }

    public void setOpeningLine(String openingLine) {
        this.openingLine = openingLine;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Maps the stored community name to 0, 1 or 2 for Dating, Relationship and Intimate. The
     * comparisons are case-sensitive, and any other value, including null, gives 3; for example
     * "intimate" yields 3, not 2.
     */
    public int getCommunitySelection() {
        int communitySelection;
        if ("Dating".equals(community)) {
            communitySelection = 0;
        } else if ("Relationship".equals(community)) {
            communitySelection = 1;
        } else if ("Intimate".equals(community)) {
            communitySelection = 2;
        } else {
            communitySelection = 3;
        }
        return communitySelection;
    }

    public Type.CommunityType getCommunityType() {
        return Type.CommunityType.DATING;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /**
     * Calling equals on the literal lets a null gender fall through without an exception: "F"
     * gives 0, "M" gives 1, and null or any other string gives 2.
     */
    public int getGenderSelection() {
        int gender;
        if ("F".equals(this.gender)) {
            gender = 0;
        } else if ("M".equals(this.gender)) {
            gender = 1;
        } else {
            gender = 2;
        }
        return gender;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setTargetGender(String targetGender) {
        this.targetGender = targetGender;
    }

    public String getTargetGender() {
        return targetGender;
    }

    public File getPicture() {
        return picture;
    }

    public void setPicture(File picture) {
        this.picture = picture;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
