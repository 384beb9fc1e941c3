/*
 * A plain holder of weather text, with a toString that lists every field for logs.
 */
package com.veldevan.independent.weather;

/**
 * The current weather of a city: its name, the weather ("sunny", ...), temperature (wendu) and
 * humidity (shidu), as the weather services give them (text, with their units).
 */
public class WeatherInfo {

    /** key of the city at the weather service */
    public String cityurl;
    /**
     * Display name of the city.
     */
    public String cityname;
    public String weather;
    public String wendu;
    public String shidu;

    @Override
    public String toString() {
        return "WeatherInfo{cityurl='" + cityurl + "', cityname='" + cityname + "', weather='" + weather
                + "', wendu='" + wendu + "', shidu='" + shidu + "'}";
    }
}
