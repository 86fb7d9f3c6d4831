/*
 * Marker interface that declares no methods.
 */
package com.dornelor.weather.interfaces;

public interface IWeatherApi {
}
