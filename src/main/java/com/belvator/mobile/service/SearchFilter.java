/*
 * Collects the search criteria, such as age range, height range, distance, looking-for, member
 * toggles, lifestyle codes and per-key multi-choice arrays. It is Serializable, and FILTER_KEY is
 * a shared key string for it. Heights are stored as an inch offset added to MIN_HEIGHT, and static
 * helpers turn them into feet-and-inch text, total inches or centimetres.
 */
package com.belvator.mobile.service;

import com.belvator.mobile.common.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchFilter implements Serializable  {
	
	/**
	 * Public and non-final, so any code can reassign it.
	 */
	public static String FILTER_KEY = "searchFilterKey";
	private static final long serialVersionUID = -3872677390672897396L;
	private static final String TAG = "searchFilter";
	
	/**
	 * Read from the static MIN_AGE and MAX_AGE when each instance is created, so changing those
	 * statics later affects only filters built afterwards.
	 */
	private int minAge = MIN_AGE;
	private int maxAge = MAX_AGE;
	
	public static int MIN_HEIGHT = 48; // Measured in inches
	/**
	 * Heights are offsets from MIN_HEIGHT: 2 means 48 + 2 = 50 inches, and 40 means 88 inches.
	 */
	private int minHeight = 2; // Height of 4'2"
	private int maxHeight = 40; // Height of 7'4"
	

	private int distance = 100;
	public static int MIN_AGE = 18;
	 // Min age used is 18
	public static int MAX_AGE = 99; // Max age used
	
	private Type.LookingFor lookingFor = Type.LookingFor.DATING;
	
	private boolean newMember = false;
	private boolean onlineMember = false; // online users only
	
	private boolean pictureOnly = true;
	
	/**
	 * Maps a key to a boolean array of choices; the arrays are stored by reference, not copied.
	 */
	private Map<String, boolean[]> selections = new HashMap<String, boolean[]>();
	
	private int smoking = 2;
	private int drinking = 2;	
	private int haveChildren = 2;
	private int wantChildren = 2;
	
	/**
	 * Recreates the map if setSelections left it null, then replaces any earlier array under the
	 * same key.
	 */
	public void updateSelection(String key, boolean[] selection) {
		if (selections == null) {
			selections = new HashMap<String, boolean[]>();
		}
		
		selections.put(key, selection);
	}
	
	/**
	 * Returns null both for an unknown key and when the map itself is null.
	 */
	public boolean[] getSelection(String key) {
		if (selections != null) {
			return selections.get(key);
		}
		
		return null;
	}

	
	public Map<String, boolean[]> getSelections() {
		return selections;
	}

	public void setSelections(Map<String, boolean[]> selections) {
		this.selections = selections;
	}

	public int getMinAge() {
		return minAge;
	}
	
	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}
	
	public int getMaxAge() {
		return maxAge;
	}
	
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}
	
	public int getDistance() {
		return this.distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	/**
	 * Ignores the lookingFor field and always resolves the type through the fixed code "d".
	 */
	public Type.CommunityType getCommunityType() {
		return Type.CommunityType.getType("d");
	}
	
	public Type.LookingFor getLookingFor() {
		return lookingFor;
	}

	public void setLookingFor(Type.LookingFor lookingFor) {
		this.lookingFor = lookingFor;
	}
	
	public String getLookingForName() {
		return Utils.getStringFromResId(lookingFor);
	}

	public boolean isNewMember() {
		return newMember;
	}

	public void setNewMember(boolean newMember) {
		this.newMember = newMember;
	}

	public boolean isPictureOnly() {
		return pictureOnly;
	}

	public void setPictureOnly(boolean pictureOnly) {
		this.pictureOnly = pictureOnly;
	}

	public boolean isOnlineMember() {
		return onlineMember;
	}

	public void setOnlineMember(boolean onlineMember) {
		this.onlineMember = onlineMember;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}
	
	public String getMaxHeightString() {
		return convertToInchView(maxHeight);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public String getMinHeightString() {
		return convertToInchView(minHeight);
	}
	
	/**
	 * Adds MIN_HEIGHT to the offset, then splits the total into feet and inches. For an offset of
	 * 40: 48 + 40 = 88, 88 / 12 = 7 and 88 % 12 = 4, giving "7'4''" (the inch mark is two
	 * apostrophes).
	 */
	public static String convertToInchView(int inch) { 
		int totalInch = MIN_HEIGHT + inch;
		int ft = totalInch / 12;
		int totalRemainingInches = totalInch % 12;
		
		return ft + "'" + totalRemainingInches + "''";
	}
	
	public static int getTotalInch(int inch) {
		return MIN_HEIGHT + inch;
	}
	
	/**
	 * Expects total inches, not an offset; pass the result of getTotalInch, for example 88 gives
	 * 7.
	 */
	public static int getFeet(int inch) {
		return inch / 12;
	}
	
	/**
	 * Also takes total inches; 88 gives 4.
	 */
	public static int getInch(int inch) {
		return inch % 12;
	}
	public void setSmoking(int smoking) {
		this.smoking = smoking;
	}
	
	public int getSmoking() {
		return smoking;
	}

	public int getDrinking() {
		return drinking;
	}

	public void setDrinking(int drinking) {
		this.drinking = drinking;
	}
	
	public int getHaveChildren() {
		return haveChildren;
	}

	public void setHaveChildren(int haveChildren) {
		this.haveChildren = haveChildren;
	}

	public int getWantChildren() {
		return wantChildren;
	}

	public void setWantChildren(int wantChildren) {
		this.wantChildren = wantChildren;
	}

	/**
	 * The result is truncated toward zero: 70 * 2.54 = 177.8 gives 177.
	 */
	public static int getCmFromInch(int inch) {
		return (int) (inch * 2.54);
	}

	

}
