/*
 * Parcelable, read-only contract for a full user profile. It covers identity, public and private
 * picture arrays with their counts, attributes returned as Type.ResourceIdAble or Type.Zodiac
 * values, display strings for distance and languages, interaction flags such as hotlist and like
 * state, plus ProfileExtra and Teaser objects. It repeats the id, nickname, picture, community and
 * online getters of AbstractItem without extending it.
 */
package com.belvator.mobile.service;

import android.os.Parcelable;

public interface AbstractProfile extends Parcelable {

    int getUserId();

    String getImow();

    Type.Zodiac getZodiac();

    String getHeight();

    int getPicturesSize();

    Type.ResourceIdAble getEducation();

    Type.ResourceIdAble getEthnicity();

    String[] getPictures();

    boolean isHotListed();

    boolean isLikeSent();

    Type.ResourceIdAble getHasChildren();

    Type.ResourceIdAble getWantsChildren();

    String getLocation();

    int getAge();

    Type.ResourceIdAble getDrink();

    CharSequence getDistanceString();

    String getLastOnline();

    CharSequence getLanguageString();

    String getOpeningline();

    String getIdeal();

    String getProfilePicture();

    Type.CommunityType getCommunity();

    int getNumBackStage();

    String getNickname();

    boolean isOnline();

    String[] getPrivatePictures();

    Type.ResourceIdAble getIncome();

    Type.ResourceIdAble getReligion();

    Type.ResourceIdAble getSmoke();

    Type.ResourceIdAble getBodyType();

    ProfileExtra getProfileExtra();

    int getPublicPhotosSize();

    Teaser getTeaser();

}
