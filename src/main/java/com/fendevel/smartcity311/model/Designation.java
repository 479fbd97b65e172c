/*
 * Holds one designation: a server string id, a display name, a filter flag and a count, with name
 * and toString falling back to "Unknown" when no name is set.
 */
package com.fendevel.smartcity311.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Object used to represent a Designation.
 *
 */
public class Designation implements Serializable {

	private int total;
	@DatabaseField
	private String _id;
	@DatabaseField
	private boolean isFilter;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String name;
	private String designation;

	/**
	 * Returns the server string _id, the same as getServerId, not the generated int id.
	 */
	public String getId() {
		return _id;
	}

	public String getName() {
		if (name != null && !TextUtils.isEmpty(name)) {
			return name;
		}
		return "Unknown";
	}

	public int getTotal() {
		return total;
	}

	public boolean isFilter() {
		return isFilter;
	}

	public void setFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerId() {
		return _id;
	}

	public void setServerId(String s) {
		_id = s;
	}

	@Override
    public String toString() {
        return getName();
    }

	public void setTotal(int total) {
		this.total = total;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

}
