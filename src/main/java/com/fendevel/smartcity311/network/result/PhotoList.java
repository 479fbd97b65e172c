/*
 * Wraps one InnerImage under the image_url key, so each entry holds an image object, not a bare
 * URL.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * One photo of a spot report's photolist.
 */
public class PhotoList implements Serializable {

	private static final long serialVersionUID = 1L;
	private InnerImage image_url;

	public InnerImage getImage_url() {
		return image_url;
	}

	public void setImage_url(InnerImage image_url) {
		this.image_url = image_url;
	}
}
