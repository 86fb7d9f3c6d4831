/*
 * Callback for per-location results, echoing the request's location key and interface name.
 */
package com.dornelor.weather.interfaces;

public interface IWeatherCallbackListener<T> {
    public <T> void getWeatherData(int locationKey, String interFaceName,  T model, Boolean isSuccess, String msg);
}
