/*
 * Wraps one page of search hits together with the navigation data returned alongside it, and can
 * be sent as a Serializable.
 */
package com.belvator.mobile.service;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
	
	private ArrayList<ProfileItem> list;
	
	private Navigation nav;

	private static final long serialVersionUID = 8408641144626209400L;
	
	
	/**
	 * A missing list yields a new empty list that is not stored, so anything added to the result
	 * is lost.
	 */
	public ArrayList<ProfileItem> getList() {
		if (list == null) {
			return new ArrayList<ProfileItem>();
		}
		
		return list;
	}


	public Navigation getNav() {
		return nav;
	}
	
	
	@Override
	public String toString() {
		return "SearchResult [nav=" + nav + "]";
	}


	/**
	 * Being a non-static inner class, each Navigation holds a reference to its enclosing
	 * SearchResult, which is serialized along with it.
	 */
	public class Navigation implements Serializable {
		private static final long serialVersionUID = -555562755350538385L;
		int next = 0;
		int searchId;
		public int getNext() {
			return next;
		}
		public int getSearchId() {
			return searchId;
		}
		@Override
		public String toString() {
			return "Navigation [next=" + next + ", searchId=" + searchId + "]";
		}
		
	}
}
