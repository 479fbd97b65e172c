package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * One row of an issue search summary: a status or tag (master ends with "status" or "tag"), or
 * another grouping, with its issue count and a hex colour without "#".
 */
public class InnerIssueStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private int code;
	private String name;
	private String master;
	private String color;
	private int count;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
