/*
 * Holds a list of Profile objects, readable but not settable here.
 */
package com.belvator.mobile.service;

import java.util.List;

public class Search  {
	
	List<Profile> list;

	public List<Profile> getList() {
		return list;
	}
}
