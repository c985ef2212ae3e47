/*
 * Holds a login session string with its account info; the session starts as the "-1" marker, and
 * isValid stays false until setSession stores any other value.
 */
package com.belvator.mobile.service;

public class Token {
	private static String INVALID_TOKEN = "-1";
	private String session = INVALID_TOKEN;
	private MyAccountInfo myAccountInfo;

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public boolean isValid() {
		return !INVALID_TOKEN.equals(session);
	}

	public MyAccountInfo getMyAccountInfo() {
		return myAccountInfo;
	}

	public void setMyAccountInfo(MyAccountInfo myAccountInfo) {
		this.myAccountInfo = myAccountInfo;
	}

}
