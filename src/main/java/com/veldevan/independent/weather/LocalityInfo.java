/*
 * A plain holder filled by LocationUtils.getLocations. The coordinates are always set there, while
 * the place fields stay null when the geocoder gives no address.
 */
package com.veldevan.independent.weather;

/**
 * Where the phone is: its coordinates and the place they belong to.
 */
public class LocalityInfo {

    public double latitude;
    public double longitude;
    /** ISO country code, e.g. "CN" */
    public String countryCode;
    public String countryName;
    /** province or state */
    public String adminArea;
    /** city */
    public String locality;
    /** district */
    public String subLocality;

    /**
     * Lists every field, for logs.
     */
    @Override
    public String toString() {
        return "LocalityInfo{latitude=" + latitude + ", longitude=" + longitude + ", countryCode='" + countryCode
                + "', countryName='" + countryName + "', adminArea='" + adminArea + "', locality='" + locality
                + "', subLocality='" + subLocality + "'}";
    }
}
