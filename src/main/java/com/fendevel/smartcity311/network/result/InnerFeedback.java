/*
 * Holds one feedback entry: its text, contact email and phone, creation time and the user who sent
 * it; it has getters only, so deserialization fills it.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * One feedback entry; created_at is in seconds.
 */
public class InnerFeedback implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _id;
	private String content;
	private String email;
	private String phone;
	/**
	 * Multiply by 1000 to get Java milliseconds, e.g. 60 becomes 60000.
	 */
	private long created_at;
	private InnerUser user;

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public long getCreated_at() {
		return created_at;
	}

	public InnerUser getUser() {
		return user;
	}
}
