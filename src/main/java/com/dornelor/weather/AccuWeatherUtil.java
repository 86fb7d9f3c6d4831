/*
 * Builds the geoposition search address from a location's "lat,lon" text and reads the key and
 * localized name out of the JSON answer; both readers reparse the whole text through parse.
 */
package com.dornelor.weather;

import android.location.Location;

import com.dornelor.weather.constants.WeatherConditions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * AccuWeather's geoposition search: the address for a location and the key and name in its answer.
 */
public class AccuWeatherUtil {

    public static String commitStringBuilder(Location location) {
        // Uses Java's default double text, so latitude 51.5 and longitude -0.12 give "51.5,-0.12".
        return location.getLatitude() + "," + location.getLongitude();
    }

    public static String findCityByGeoLocation(String q, String language, boolean details) {
        return WeatherConditions.getHost()
                + "/locations/v1/cities/geoposition/search.json?q=" + q + "&language=" + language
                + "&details=" + details + "&apikey=YOUR_ACCUWEATHER_API_KEY";
    }

    public static int getLocationKey(String json) {
        // Key is trimmed and then parsed as an int, so " 12345 " gives 12345; a missing Key or
        // non-numeric text throws.
        return Integer.parseInt(parse(json).get("Key").getAsString().trim());
    }

    public static String getLocationName(String json) {
        return parse(json).get("LocalizedName").getAsString();
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
