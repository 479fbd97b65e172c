/*
 * Carries one yojana entry: its server id, name, photo URL, a list of report form definitions and
 * a list of phases. Every member is a plain accessor, and the lists are stored and handed back as
 * the same references.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class InnerYojana implements Serializable {
	
	private static final long serialVersionUID = 1L;	
	private String _id;
	private String name;
	private String photo_url;
	/**
	 * Java serialization writes both lists, so InnerReportFormDef and InnerPhase elements must
	 * also be Serializable for it to succeed.
	 */
	private List<InnerReportFormDef> report_form_defination; 
	public List<InnerReportFormDef> getReportFormDefination() {
		return report_form_defination;
	}

	public void setReportFormDefination(List<InnerReportFormDef> report_form_defination) {
		this.report_form_defination = report_form_defination;
	}

	private List<InnerPhase> phases;
	public List<InnerPhase> getPhases() {
		return phases;
	}

	public void setPhases(List<InnerPhase> phases) {
		this.phases = phases;
	}

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photo_url;
	}

	public void setPhotoUrl(String photo_url) {
		this.photo_url = photo_url;
	}
}
