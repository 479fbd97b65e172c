/*
 * Sends forward (address to coordinates) and reverse (coordinates to address) geocoding requests
 * to the Google Maps web service and turns the JSON reply into the nested classes below. Each
 * lookup builds a new Transport and sends a GET with its query parameters. The response stream is
 * passed to JSONParser.unmarshall, which targets GeocoderResults. Those classes mirror the reply's
 * nesting: results hold one GeocoderResult per match, each with a geometry wrapping a location and
 * a list of address components. GeocoderResults also offers shortcuts to the first match's
 * coordinates and formatted address.
 */
package com.fendevel.smartcity311.network.result;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.Transport;
import com.fendevel.smartcity311.utils.JSONParser;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Geocoder service om Google Maps. Decode lat/lng naar straat adres.
 */

public class Geocoder {
	
	/**
	 * Geocoding endpoint of the Google Maps web service; both lookups send their query parameters
	 * to this same URL. Its base is the google_api_url setting.
	 */
	private static String getServiceUrl() {
		return UMApp.getApp().getString(R.string.google_api_url) + "geocode/json";
	}
	
	/**
	 * Query parameter names sent to the geocoding endpoint; both lookups share sensor, key and
	 * language, and differ only in latlng versus address.
	 */
	private static final String SENSOR_PARAM = "sensor";
	private static final String LANGUAGE_PARAM = "language";
	private static final String ADDRESS_PARAM = "address";
	private static final String LATLNG_PARAM = "latlng";
	private static final String KEY_PARAM = "key";
	
	/**
	 * The sensor flag is sent as the literal string "true" on every request.
	 */
	private static final String SENSOR_VALUE = "true";

	/**
	 * Language code read once in the constructor and reused for every request, so a later change
	 * of the default locale does not reach an existing instance.
	 */
	private String language;
	
	public Geocoder(){
		// Locale.getLanguage gives the ISO language code, for example "nl" for a Dutch default
		// locale, so the reply comes back in that language.
		language = Locale.getDefault().getLanguage();						
	}
	
	/**
	 * Reverse lookup: the coordinates go out as one "lat,lng" value, for example 52.37 and 4.89
	 * become "52.37,4.89". Double.toString always uses a dot as the decimal separator, whatever
	 * the locale, which keeps the comma free to split the two numbers. Request failures surface as
	 * NetworkException.
	 */
	public GeocoderResults getFromLocation(LatLng location, String googleApiKey) throws NetworkException { 
		Transport http = new Transport(true);
		return JSONParser.unmarshall(http.get(getServiceUrl(), 
		                 new BasicNameValuePair(LATLNG_PARAM, String.format("%s,%s", Double.toString(location.latitude), Double.toString(location.longitude))),
		                 new BasicNameValuePair(SENSOR_PARAM, SENSOR_VALUE),
		                 new BasicNameValuePair(KEY_PARAM, googleApiKey),
		                 new BasicNameValuePair(LANGUAGE_PARAM, language)
		).readStream(), GeocoderResults.class);
		
	}

    /**
     * Forward lookup: identical to getFromLocation except that the free-text address goes in the
     * address parameter in place of latlng.
     */
    public GeocoderResults getFromAddress(String address, String googleApiKey) throws NetworkException {
        Transport http = new Transport(true);
        return JSONParser.unmarshall(http.get(getServiceUrl(),
                new BasicNameValuePair(ADDRESS_PARAM, address),
                new BasicNameValuePair(SENSOR_PARAM, SENSOR_VALUE),
                new BasicNameValuePair(KEY_PARAM, googleApiKey),
                new BasicNameValuePair(LANGUAGE_PARAM, language)
        ).readStream(), GeocoderResults.class);

    }


    /**
     * Coordinates of one match, read from the geometry of a result.
     */
    public class GeocoderLocation implements  Serializable {
        private static final long serialVersionUID = 1L;
        private Double lat;
        private Double lng;

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        /**
         * The accessor pair is named Lon but reads and writes the field lng.
         */
        public Double getLon() {
            return lng;
        }

        public void setLon(Double lon) {
            this.lng = lon;
        }
    }

    /**
     * Wrapper holding the location of a result's geometry.
     */
    public class GeocoderGeometry implements Serializable {
        private static final long serialVersionUID = 1L;
        private GeocoderLocation location;

        public GeocoderLocation getLocation() {
            return location;
        }

        public void setLocation(GeocoderLocation location) {
            this.location = location;
        }
    }

    /**
     * One component of an address, with a long and a short form of its name and the list of type
     * tags the reply gives for it.
     */
    public class GeocoderAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        private String long_name;
        private String short_name;
        private List<String> types;

        public String getLong_name() {
            return long_name;
        }

        public void setLong_name(String long_name) {
            this.long_name = long_name;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public List<String> getTypes() {
            return types;
        }

        public void setTypes(List<String> types) {
            this.types = types;
        }

    }

    /**
     * Top level of the reply: the list of matches plus the status string that says whether the
     * lookup succeeded.
     */
    public class GeocoderResults implements Serializable {
        private static final String STATUS_OK = "OK";
        private static final long serialVersionUID = 1L;
        private List<GeocoderResult> results;
        private String status;

        public List<GeocoderResult> getResults() {
            return results;
        }

        public void setResults(List<GeocoderResult> results) {
            this.results = results;
        }

        /**
         * Only the exact status "OK" counts as success. Status must be set first, because equals
         * is called on the value getStatus returns.
         */
        public Boolean isSuccess() {
            return getStatus().equals(STATUS_OK);
        }

        /**
         * Returns null when results is null or empty; otherwise it takes the first match only. The
         * first match must carry a geometry, a location and both coordinates, since none of them
         * is checked and the Double values are unboxed for LatLng.
         */
        public LatLng getFirstLocation() {
            LatLng location  = null;
            if (results != null && results.size() > 0) {
                Double latitude = results.get(0).getGeometry().getLocation().getLat();
                Double longitude = results.get(0).getGeometry().getLocation().getLon();
                location = new LatLng(latitude, longitude);
            }
            return location;
        }

        /**
         * Returns null when there are no results; otherwise the first match's formatted address,
         * which may itself be null.
         */
        public String getFirstAddress() {
            String address = null;
            if (results != null && results.size() > 0) {
                address = results.get(0).getFormatted_address();
            }
            return address;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * One match in the reply: its address components, its formatted address and its geometry.
     */
    public class GeocoderResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<GeocoderAddress> address_components;
        private String formatted_address;
        private GeocoderGeometry geometry;

        public List<GeocoderAddress> getAddress_components() {
            return address_components;
        }

        public void setAddress_components(List<GeocoderAddress> address_components) {
            this.address_components = address_components;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public void setFormatted_address(String formatted_address) {
            this.formatted_address = formatted_address;
        }

        public GeocoderGeometry getGeometry() {
            return geometry;
        }

        public void setGeometry(GeocoderGeometry geometry) {
            this.geometry = geometry;
        }

    }

}
