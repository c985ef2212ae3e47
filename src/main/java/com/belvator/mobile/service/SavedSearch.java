package com.belvator.mobile.service;

/**
 * One of the member's saved searches; the name runs it through conductSavedSearch.
 */
public class SavedSearch {
	private String name;

	public String getName() {
		return name;
	}
}
