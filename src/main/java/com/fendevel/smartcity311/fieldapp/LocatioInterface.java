/*
 * Declares two no-argument callbacks, one for accepting a location and one for refusing it.
 */
package com.fendevel.smartcity311.fieldapp;

public interface LocatioInterface {
 void acceptsTheLocation();
 void refusesTheLocation();

}
