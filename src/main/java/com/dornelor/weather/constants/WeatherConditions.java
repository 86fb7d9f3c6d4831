/*
 * Fetches AccuWeather data over HTTP: current conditions, a 24-hour hourly forecast, a five-day
 * daily forecast and a city lookup by name. Each method builds a URL from getHost, a path, the
 * device language and the API key. It then sends an asynchronous GET on a fresh client, parses the
 * JSON body with Gson and hands the result to the caller's listener. The current, five-day and
 * city calls report success as the model with true and an empty message, and failure as null,
 * false and the error's message. The hourly call instead passes a list, or null on failure.
 */
package com.dornelor.weather.constants;

import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dornelor.weather.interfaces.AddWeatherCallbackListener;
import com.dornelor.weather.interfaces.IWeatherCallbackListener;
import com.dornelor.weather.interfaces.WeatherDetailsView;
import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.City;
import com.dornelor.weather.models.HourlyForecast;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherConditions {

    /**
     * AccuWeather's address: the system property accuweather.host when set, else the public API.
     */
    public static String getHost() {
        return System.getProperty("accuweather.host", "https://api.accuweather.com");
    }

    /**
     * Requests current conditions for one location; the endpoint answers with a JSON array and
     * only its first element reaches the listener, tagged with the locationKey and interfaceName
     * given here so a listener serving several requests can match replies. For locationKey 123 and
     * language en the URL is host + /currentconditions/v1/123?language=en&apikey=KEY.
     */
    public static void getAccuWeatherData(final int locationKey, String apiKey, final IWeatherCallbackListener weatherCallbackListener, Boolean isJustLoading, final String interfaceName) {

        // A new client per request, using port 80 for HTTP and 443 for HTTPS.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        // getLanguage gives a code such as en, so text in the reply comes back in the device's
        // language.
        String current_conditions_url = getHost() + "/currentconditions/v1/" + locationKey + "?language=" + Locale.getDefault().getLanguage() + "&apikey=" + apiKey;

        asyncHttpClient.get(current_conditions_url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("chfq", "==new String(responseBody)==" + new String(responseBody));
                JsonParser parser = new JsonParser();
                // getAsJsonArray throws if the body is not a JSON array, so such a reply ends in
                // an exception inside this handler rather than in onFailure.
                JsonArray jsonArray = parser.parse(new String(responseBody)).getAsJsonArray();
                Gson gSon = new Gson();
                List<AccuWeatherModel> weatherList = new ArrayList<>();
                for (JsonElement dataEle : jsonArray) {
                    // Each element is mapped on its own; the anonymous TypeToken tells Gson the
                    // target type.
                    AccuWeatherModel response = gSon.fromJson(dataEle, new TypeToken<AccuWeatherModel>() {
                    }.getType());
                    weatherList.add(response);
                }
                if (weatherCallbackListener != null) {
                    weatherCallbackListener.getWeatherData(locationKey, interfaceName, weatherList.get(0), true, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("chfq", "====onFailure====" + statusCode);
                weatherCallbackListener.getWeatherData(locationKey, interfaceName, null, false, error.getMessage());
            }
        });
    }

    /**
     * Requests the next 24 hours of hourly forecasts; unlike the other calls, the whole parsed
     * list goes to onHourlyWeatherLoaded, and on failure it receives null with no status code or
     * error text.
     */
    public static void getAccuWeatherHour(int locationKey, String apiKey, final WeatherDetailsView weatherCallbackListener, Boolean isJustLoading, final String interfaceName) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        String current_conditions_url = getHost() + "/forecasts/v1/hourly/24hour/" + locationKey + "?language=" + Locale.getDefault().getLanguage() + "&apikey=" + apiKey;

        asyncHttpClient.get(current_conditions_url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("chfq", "==new String(responseBody)==" + new String(responseBody));
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(new String(responseBody)).getAsJsonArray();
                Gson gSon = new Gson();
                List<HourlyForecast> weatherList = new ArrayList<>();
                for (JsonElement dataEle : jsonArray) {
                    HourlyForecast response = gSon.fromJson(dataEle, new TypeToken<HourlyForecast>() {
                    }.getType());
                    weatherList.add(response);
                }
                if (weatherCallbackListener != null) {
                    weatherCallbackListener.onHourlyWeatherLoaded(weatherList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("chfq", "====onFailure====" + statusCode);
                if (weatherCallbackListener != null) {
                    weatherCallbackListener.onHourlyWeatherLoaded(null);
                }
            }
        });
    }

    /**
     * Requests the five-day daily forecast; this endpoint's body is one JSON object, so it maps
     * straight onto AccuWeather5DayModel instead of being walked element by element.
     */
    public static void getAccuWeatherData5Days(final int locationKey, String apiKey, final IWeatherCallbackListener weatherCallbackListener, Boolean isJustLoading, final String interfaceName) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        String daily_conditions_url = getHost() + "/forecasts/v1/daily/5day/" + locationKey + "?language=" + Locale.getDefault().getLanguage() + "&apikey=" + apiKey;

        asyncHttpClient.get(daily_conditions_url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("chfq", "==new String(responseBody)==" + new String(responseBody));
                AccuWeather5DayModel weather5DayModel = new Gson().fromJson(new String(responseBody), AccuWeather5DayModel.class);
                if (weatherCallbackListener != null) {
                    weatherCallbackListener.getWeatherData(locationKey, interfaceName, weather5DayModel, true, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("chfq", "====onFailure====" + statusCode);
                weatherCallbackListener.getWeatherData(locationKey, interfaceName, null, false, error.getMessage());
            }
        });
    }

    /**
     * Looks a city up by name through the translate endpoint and reports only the first match.
     * keyName is percent-encoded so spaces and non-ASCII names stay intact in the query; New York,
     * for example, becomes New%20York.
     */
    public static void getAccuWeatherCitie(final String apiKey, final String keyName, final AddWeatherCallbackListener weatherCallbackListener, Boolean isJustLoading) {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        String translate_url = getHost() + "/locations/v1/cities/translate.json?language=" + Locale.getDefault().getLanguage() + "&q=" + Uri.encode(keyName) + "&apikey=" + apiKey;

        asyncHttpClient.get(translate_url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.e("chfq", "==new String(responseBody)==" + new String(responseBody));
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(new String(responseBody)).getAsJsonArray();
                Gson gSon = new Gson();
                List<City> cityList = new ArrayList<>();
                for (JsonElement dataEle : jsonArray) {
                    City response = gSon.fromJson(dataEle, new TypeToken<City>() {
                    }.getType());
                    cityList.add(response);
                }
                // The message carries the searched text so the caller can show what failed.
                if (weatherCallbackListener != null && cityList.isEmpty()) {
                    // No match is reported like a failed lookup.
                    weatherCallbackListener.getWeatherData(null, false, "No city found: " + keyName);
                } else if (weatherCallbackListener != null) {
                    weatherCallbackListener.getWeatherData(cityList.get(0), true, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("chfq", "====onFailure====" + statusCode);
                if (weatherCallbackListener != null) {
                    weatherCallbackListener.getWeatherData(null, false, error.getMessage());
                }
            }
        });
    }
}
