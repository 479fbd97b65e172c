package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * The video of an issue: its thumbnail image and the original file.
 */
public class InnerVideo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String thumb;
	private String original;

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
