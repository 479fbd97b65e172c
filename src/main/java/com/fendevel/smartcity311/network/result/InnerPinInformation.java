/*
 * Holds an id, an object type and a list of PinInformation, and declares no accessors for any of
 * them.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.PinInformation;

import java.util.ArrayList;

public class InnerPinInformation {

	private String _id;
	private String object_type;
	private ArrayList<PinInformation> object_data;
}
