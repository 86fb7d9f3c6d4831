/*
 * Receives the hourly forecast list, or null when the request failed.
 */
package com.dornelor.weather.interfaces;

import com.dornelor.weather.models.HourlyForecast;

import java.util.List;

public interface WeatherDetailsView {
    void onHourlyWeatherLoaded(List<HourlyForecast> hourlyForecasts);
}
