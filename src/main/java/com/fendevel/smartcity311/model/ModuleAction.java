/*
 * Describes one named, coded entry with visible, editable and required flags. It can nest entries
 * of the same type through fields, forming a tree of any depth, and is a plain bean with no
 * checks.
 */
package com.fendevel.smartcity311.model;

import java.util.List;

public class ModuleAction {
	private String name;
	private String code;
	
	/**
	 * These are primitive flags, so each reads false until set.
	 */
	private boolean is_visible;
	private boolean is_editable;
	private boolean is_required;
	
	/**
	 * This is null until set, so code walking the tree must handle both a null list and an empty
	 * list at each level.
	 */
	private List<ModuleAction> fields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<ModuleAction> getFields() {
		return fields;
	}

	public void setFields(List<ModuleAction> fields) {
		this.fields = fields;
	}

	public boolean is_visible() {
		return is_visible;
	}

	public void setIs_visible(boolean is_visible) {
		this.is_visible = is_visible;
	}

	public boolean is_editable() {
		return is_editable;
	}

	public void setIs_editable(boolean is_editable) {
		this.is_editable = is_editable;
	}

	public boolean is_required() {
		return is_required;
	}

	public void setIs_required(boolean is_required) {
		this.is_required = is_required;
	}
}
