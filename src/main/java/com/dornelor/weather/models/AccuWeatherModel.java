/*
 * Gson target for one current-conditions element: description text, icon number and a temperature
 * given in both metric and imperial units, each unit wrapped in a Value holding one number.
 */
package com.dornelor.weather.models;

import com.google.gson.annotations.SerializedName;

/**
 * One element of AccuWeather's current-conditions answer.
 */
public class AccuWeatherModel {
    @SerializedName("WeatherText")
    private String weatherText;
    @SerializedName("WeatherIcon")
    private int weatherIcon;
    @SerializedName("Temperature")
    private Temperature temperature;

    public String getWeatherText() {
        return weatherText;
    }

    public int getWeatherIcon() {
        return weatherIcon;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public static class Temperature {
        @SerializedName("Metric")
        private Value metric;
        @SerializedName("Imperial")
        private Value imperial;

        public Value getMetric() {
            return metric;
        }

        public Value getImperial() {
            return imperial;
        }
    }

    /**
     * Also used by the forecast classes; a missing Value key leaves value at 0.0.
     */
    public static class Value {
        @SerializedName("Value")
        private double value;

        public double getValue() {
            return value;
        }
    }
}
