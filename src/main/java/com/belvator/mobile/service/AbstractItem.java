/*
 * Parcelable contract for a user entry in lists, giving id, nickname, picture, community and
 * online state.
 */
package com.belvator.mobile.service;

import android.os.Parcelable;

public interface AbstractItem extends Parcelable {

    public int getUserId();

    public String getNickname();

    public String getProfilePicture();

    public Type.CommunityType getCommunity();

    public boolean isOnline();

}
