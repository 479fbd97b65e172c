/*
 * Holds an office's id and name; only the name has a setter, so _id comes from deserialization
 * alone.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * The office an attendance was marked at.
 */
public class InnerOffice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _id;
	private String name;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
