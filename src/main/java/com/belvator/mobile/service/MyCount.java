package com.belvator.mobile.service;

import java.io.Serializable;

/**
 * Unseen messages, likes and views, as mycounts and resetCounts return them. Serializable so it
 * travels as an intent extra.
 */
public class MyCount implements Serializable {
	private static final long serialVersionUID = 1L;

	private int messageCount;
	private int likeCount;
	private int viewCount;

	public int getMessageCount() {
		return messageCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getViewCount() {
		return viewCount;
	}
}
