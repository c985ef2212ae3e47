package com.belvator.mobile.service;

/**
 * Reply to a picture upload: where the server keeps the file and its size, all as text, sent back
 * by savePictureInfo.
 */
public class PictureResult {
	private String directory;
	private String picName;
	private String width;
	private String height;

	public String getDirectory() {
		return directory;
	}

	public String getPicName() {
		return picName;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}
}
