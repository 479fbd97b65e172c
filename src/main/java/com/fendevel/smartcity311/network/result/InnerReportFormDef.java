/*
 * Defines one field of a report form: id, caption, field type, sort order, flags for delete, edit,
 * gallery use and hiding, and the dropdown options. draftValue sits beside this definition and
 * changes only through setDraftValue, so callers can keep an in-progress value on the same object
 * that describes the field. serialVersionUID is fixed at 1L, so serialized copies stay readable
 * while the fields remain compatible.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.ArrayList;

public class InnerReportFormDef implements Serializable{

	private static final long serialVersionUID = 1L;
	private String _id;
	private String caption;
	private String field_type;
	private boolean is_allow_delete;
	private boolean is_allow_edit;
	private boolean is_allow_from_gallery;
	private boolean is_hidden;
	/**
	 * Stored as given; nothing in this class sorts by it.
	 */
	private int sort_order;
	/**
	 * Declared as the concrete ArrayList type, so setDropdownOptions accepts an ArrayList but not
	 * other List implementations.
	 */
	private ArrayList<InnerDropdownCaption> dropdown_options;
	
	private String draftValue;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getFieldType() {
		return field_type;
	}
	public void setFieldType(String field_type) {
		this.field_type = field_type;
	}
	/**
	 * These three getters start with a capital I, unlike isHidden, so callers must use the exact
	 * names.
	 */
	public boolean IsAllowDelete() {
		return is_allow_delete;
	}
	public void setIsAllowDelete(boolean is_allow_delete) {
		this.is_allow_delete = is_allow_delete;
	}
	public boolean IsAllowEdit() {
		return is_allow_edit;
	}
	public void setIsAllowEdit(boolean is_allow_edit) {
		this.is_allow_edit = is_allow_edit;
	}
	public boolean IsAllowFromGallery() {
		return is_allow_from_gallery;
	}
	public void setIsAllowFromGallery(boolean is_allow_from_gallery) {
		this.is_allow_from_gallery = is_allow_from_gallery;
	}
	public int getSortOrder() {
		return sort_order;
	}
	public void setSortOrder(int sort_order) {
		this.sort_order = sort_order;
	}
	public ArrayList<InnerDropdownCaption> getDropdownOptions() {
		return dropdown_options;
	}
	public void setDropdownOptions(ArrayList<InnerDropdownCaption> dropdown_options) {
		this.dropdown_options = dropdown_options;
	}
	public String getDraftValue() {
		return draftValue;
	}
	public void setDraftValue(String draftValue) {
		this.draftValue = draftValue;
	}
	public boolean isHidden() {
		return is_hidden;
	}
	public void setIsHidden(boolean is_hidden) {
		this.is_hidden = is_hidden;
	}
	
}
