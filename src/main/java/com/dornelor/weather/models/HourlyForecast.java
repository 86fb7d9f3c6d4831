package com.dornelor.weather.models;

import com.google.gson.annotations.SerializedName;

/**
 * One hour of AccuWeather's 24-hour forecast; EpochDateTime is in seconds, the value in Fahrenheit.
 */
public class HourlyForecast {
    @SerializedName("EpochDateTime")
    private long epochDateTime;
    @SerializedName("WeatherIcon")
    private int weatherIcon;
    @SerializedName("Temperature")
    private AccuWeatherModel.Value temperature;

    public long getEpochDateTime() {
        return epochDateTime;
    }

    public int getWeatherIcon() {
        return weatherIcon;
    }

    public AccuWeatherModel.Value getTemperature() {
        return temperature;
    }
}
