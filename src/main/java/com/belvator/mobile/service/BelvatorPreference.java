/*
 * Wraps one private SharedPreferences file behind typed getters and setters, each setter
 * committing through a single editor kept for the object's life. Plain values go in under the keys
 * below, the search filter as Base64 of Java serialization, the signup account as Gson JSON and
 * the community type by enum name. Getters return a default or null when a key is missing; clear
 * empties every key in the file at once.
 */
package com.belvator.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the login, the search filter, the signup account and the screen settings in one
 * preferences file. Each set commits synchronously before returning.
 */
public class BelvatorPreference {

    /**
     * The key strings are what is on disk; renaming one makes the value stored under the old name
     * unreachable.
     */
    private static final String APP_SHARED_PREFS = "BelvatorPreference"; // Name of the file
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_CAROUSEL_MIN_AGE = "carouselMinAge";
    private static final String KEY_CAROUSEL_MAX_AGE = "carouselMaxAge";
    private static final String KEY_CAROUSEL_DISTANCE = "carouselDistance";
    private static final String KEY_ABOUT_ME_EXPANDED = "aboutMeExpanded";
    private static final String KEY_PERFECT_DATE_EXPANDED = "perfectDateExpanded";
    private static final String KEY_FAST_FACT_EXPANDED = "fastFactExpanded";
    private static final String KEY_EDITING_COMMUNITY = "editingCommunityType";

    /**
     * The signup account's picture is a File, which is not kept: only its text and numbers are.
     */
    private static final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz == File.class;
        }
    }).create();

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public BelvatorPreference(Context context) {
        this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = sharedPrefs.edit();
    }

    public String getLogin() {
        return sharedPrefs.getString(KEY_LOGIN, null);
    }

    public String getPassword() {
        return sharedPrefs.getString(KEY_PASSWORD, null);
    }

    /**
     * Login and password are written in one commit, so both are updated together.
     */
    public void saveLogin(String login, String password) {
        prefsEditor.putString(KEY_LOGIN, login).putString(KEY_PASSWORD, password).commit();
    }

    public void clearPassword() {
        // The login stays stored.
        prefsEditor.remove(KEY_PASSWORD).commit();
    }

    public void clear() {
        // Removes every key, including the filter, signup account and carousel and screen
        // settings.
        prefsEditor.clear().commit();
    }

    /**
     * Never returns null: with no stored filter, or one that cannot be read, a new default filter.
     */
    public SearchFilter getSearchFilter() {
        String stored = sharedPrefs.getString(SearchFilter.FILTER_KEY, null);
        if (stored != null) {
            try {
                // A bad Base64 string, a failed read or a stored object that no longer
                // deserializes all land in the catch and give the default filter.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                return (SearchFilter) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SearchFilter();
    }

    public void saveSearchFilter(SearchFilter filter) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(filter);
            out.close();
            // Preferences hold strings, hence the Base64 text; if serialization fails nothing is
            // written and the previous filter stays.
            prefsEditor.putString(SearchFilter.FILTER_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSearchFilter() {
        prefsEditor.remove(SearchFilter.FILTER_KEY).commit();
    }

    /**
     * Null when no account was saved.
     */
    public SignupAccount getSignupAccount() {
        // Fields of type File come back null, since they were left out when saving.
        return mGson.fromJson(sharedPrefs.getString(SignupAccount.KEY, null), SignupAccount.class);
    }

    public void saveSignupAccount(SignupAccount account) {
        prefsEditor.putString(SignupAccount.KEY, mGson.toJson(account)).commit();
    }

    public int getCarouselMinAge() {
        // Unset, the carousel ages default to the search filter's own bounds.
        return sharedPrefs.getInt(KEY_CAROUSEL_MIN_AGE, SearchFilter.MIN_AGE);
    }

    public void setCarouselMinAge(int minAge) {
        prefsEditor.putInt(KEY_CAROUSEL_MIN_AGE, minAge).commit();
    }

    public int getCarouselMaxAge() {
        return sharedPrefs.getInt(KEY_CAROUSEL_MAX_AGE, SearchFilter.MAX_AGE);
    }

    public void setCarouselMaxAge(int maxAge) {
        prefsEditor.putInt(KEY_CAROUSEL_MAX_AGE, maxAge).commit();
    }

    public int getCarouselDistance() {
        // Unset, the distance is 100.
        return sharedPrefs.getInt(KEY_CAROUSEL_DISTANCE, 100);
    }

    public void setCarouselDistance(int distance) {
        prefsEditor.putInt(KEY_CAROUSEL_DISTANCE, distance).commit();
    }

    public boolean getAboutMeExpanded() {
        return sharedPrefs.getBoolean(KEY_ABOUT_ME_EXPANDED, false);
    }

    public void setAboutMeExpanded(boolean expanded) {
        prefsEditor.putBoolean(KEY_ABOUT_ME_EXPANDED, expanded).commit();
    }

    public boolean getPerfectDateExpanded() {
        return sharedPrefs.getBoolean(KEY_PERFECT_DATE_EXPANDED, false);
    }

    public void setPerfectDateExpanded(boolean expanded) {
        prefsEditor.putBoolean(KEY_PERFECT_DATE_EXPANDED, expanded).commit();
    }

    public void setFastFactExpanded(boolean expanded) {
        prefsEditor.putBoolean(KEY_FAST_FACT_EXPANDED, expanded).commit();
    }

    /**
     * Null until a community was saved from the profile editor.
     */
    public Type.CommunityType getEditingCommunityType() {
        String name = sharedPrefs.getString(KEY_EDITING_COMMUNITY, null);
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return name != null ? Type.CommunityType.valueOf(name) : null;
    }

    public void setEditingCommunityType(Type.CommunityType type) {
        // The type must not be null: name() would throw before anything is written.
        prefsEditor.putString(KEY_EDITING_COMMUNITY, type.name()).commit();
    }
}
