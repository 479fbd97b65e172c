package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * One caption of a form field's drop-down list.
 */
public class InnerDropdownCaption implements Serializable {

	private static final long serialVersionUID = 1L;
	private String caption;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
