/*
 * Gson fills the key and localized name from the search answer; the key stays text here, while
 * AccuWeatherUtil.getLocationKey parses it to an int.
 */
package com.dornelor.weather.models;

import com.google.gson.annotations.SerializedName;

/**
 * A location found by AccuWeather's city search.
 */
public class City {
    @SerializedName("Key")
    private String key;
    @SerializedName("LocalizedName")
    private String localizedName;

    public String getKey() {
        return key;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
