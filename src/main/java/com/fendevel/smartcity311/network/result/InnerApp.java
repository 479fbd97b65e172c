/*
 * Holds one city app's id, name and city name, with getters and setters; being Serializable, it
 * can be written out and read back whole.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * One city app of CityResult.apps. toString gives the city name, which an ArrayAdapter shows.
 */
public class InnerApp implements Serializable {

	private static final long serialVersionUID = 1L;
	private String app_id;
	private String app_name;
	private String city_name;

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}

	public String getAppName() {
		return app_name;
	}

	public void setAppName(String app_name) {
		this.app_name = app_name;
	}

	public String getCityName() {
		return city_name;
	}

	public void setCityName(String city_name) {
		this.city_name = city_name;
	}

	/**
	 * Returns the raw city_name, so a null city name yields null here.
	 */
	@Override
	public String toString() {
		return city_name;
	}
}
