/*
 * Holds one list of Photo objects, and getList returns that same list rather than a copy.
 */
package com.belvator.mobile.service;

import java.util.ArrayList;

public class PhotoList {
	private ArrayList<Photo> list;
	
	public ArrayList<Photo> getList() {
		return list;
	}
	
	@Override
	public String toString() {
		return "PhotoList [list=" + list + "]";
	}
}
