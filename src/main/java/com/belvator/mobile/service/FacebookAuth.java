package com.belvator.mobile.service;

import java.io.Serializable;

/**
 * Reply to facebookAuth. A connected account carries the member's email and password; one that is
 * not connected carries only the Facebook data that prefills signup.
 */
public class FacebookAuth implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean connected;
	private String email;
	private String password;
	private String fbemail;
	private String fbgender; // "male" or "female"
	private String fbbirthday; // MM/dd/yyyy
	private String accessToken;

	public boolean isConnected() {
		return connected;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getFbemail() {
		return fbemail;
	}

	public String getFbgender() {
		return fbgender;
	}

	public String getFbbirthday() {
		return fbbirthday;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
