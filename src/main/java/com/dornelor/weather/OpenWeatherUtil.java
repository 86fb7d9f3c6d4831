/*
 * Static helpers that turn the JSON strings kept in the database back into models with Gson,
 * convert Fahrenheit to rounded Celsius, and pick a drawable for an AccuWeather icon number.
 */
package com.dornelor.weather;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.City;
import com.dornelor.weather.models.HourlyForecast;

import java.util.ArrayList;
import java.util.List;

public class OpenWeatherUtil {

    public static AccuWeatherModel getCurrentWeather2(String currentWeather) {
        return new Gson().fromJson(currentWeather, AccuWeatherModel.class);
    }


    public static City getLocationSearchModel(String locationSearch) {
        return new Gson().fromJson(locationSearch, City.class);
    }



    public static AccuWeather5DayModel getDailyWeather2(String dailyWeather) {
        return new Gson().fromJson(dailyWeather, AccuWeather5DayModel.class);
    }

    /**
     * The stored hourly JSON must be a top-level array, otherwise getAsJsonArray throws
     * IllegalStateException; each element becomes one HourlyForecast, in array order.
     */
    public static List<HourlyForecast> getHourWeather2(String hourWeather) {
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(hourWeather).getAsJsonArray();
        Gson gson = new Gson();
        List<HourlyForecast> hourlyForecasts = new ArrayList<>();
        for (JsonElement element : array) {
            HourlyForecast forecast = gson.fromJson(element, new TypeToken<HourlyForecast>() {
            }.getType());
            hourlyForecasts.add(forecast);
        }
        return hourlyForecasts;
    }

    /**
     * Example: 72°F gives 40 / 1.8 = 22.2, rounded to 22, and 77°F gives exactly 25.
     */
    public static int toCelsius(double fahrenheit) {
        double result = (fahrenheit - 32) / 1.8;
        return (int) Math.round(result);
    }

    // Maps an AccuWeather icon number to a drawable
    public static int getIconId(int weatherIcon) {
        // The checks run in order, so the ranges are: up to 5, 6–7, 8–10, 11, 12 or 18, 13–14 and
        // 15–17. Values 19 to 29 keep this default. Above 29 a second table applies, where 30–32
        // and anything above 44 get icon_01d. Example: 13 fails the first five tests and lands in
        // the up-to-14 branch.
        int id = R.drawable.icon_13d;
        if (weatherIcon <= 5) {
            id = R.drawable.icon_01d;
        } else if (weatherIcon <= 7) {
            id = R.drawable.icon_02d;
        } else if (weatherIcon < 11) {
            id = R.drawable.icon_04d;
        } else if (weatherIcon == 11) {
            id = R.drawable.icon_50d;
        } else if (weatherIcon == 12 || weatherIcon == 18) {
            id = R.drawable.icon_10d;
        } else if (weatherIcon <= 14) {
            id = R.drawable.icon_09d;
        } else if (weatherIcon <= 17) {
            id = R.drawable.icon_11d;
        } else if (weatherIcon > 29) {
            if (weatherIcon >= 33 && weatherIcon <= 36) {
                id = R.drawable.icon_01n;
            } else if (weatherIcon >= 37 && weatherIcon <= 38) {
                id = R.drawable.icon_02n;
            } else if (weatherIcon >= 39 && weatherIcon <= 40) {
                id = R.drawable.icon_09n;
            } else if (weatherIcon >= 41 && weatherIcon <= 42) {
                id = R.drawable.icon_11d;
            } else if (weatherIcon >= 43 && weatherIcon <= 44) {
                id = R.drawable.icon_13d;
            } else {
                id = R.drawable.icon_01d;
            }
        }
        return id;
    }
}
