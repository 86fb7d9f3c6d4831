/*
 * Gson fills these classes from the 5-day forecast JSON: a list of daily forecasts, each holding a
 * day with an icon number and a minimum and a maximum temperature. Keys absent from the JSON leave
 * objects null and the icon 0.
 */
package com.dornelor.weather.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * AccuWeather's 5-day forecast answer; temperatures are in Fahrenheit.
 */
public class AccuWeather5DayModel {
    /**
     * SerializedName strings must match the JSON keys exactly, capitalization included, or the
     * field stays null.
     */
    @SerializedName("DailyForecasts")
    private List<DailyForecast> dailyForecasts;

    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public static class DailyForecast {
        @SerializedName("Day")
        private Day day;
        @SerializedName("Temperature")
        private Temperature temperature;

        public Day getDay() {
            return day;
        }

        public Temperature getTemperature() {
            return temperature;
        }
    }

    public static class Day {
        @SerializedName("Icon")
        private int icon;

        public int getIcon() {
            return icon;
        }
    }

    public static class Temperature {
        @SerializedName("Minimum")
        private AccuWeatherModel.Value minimum;
        @SerializedName("Maximum")
        private AccuWeatherModel.Value maximum;

        public AccuWeatherModel.Value getMinimum() {
            return minimum;
        }

        public AccuWeatherModel.Value getMaximum() {
            return maximum;
        }
    }
}
