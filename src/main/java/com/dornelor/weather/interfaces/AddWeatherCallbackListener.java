/*
 * Callback for city lookups: result model, success flag and message.
 */
package com.dornelor.weather.interfaces;

public interface AddWeatherCallbackListener<T> {
    public <T> void getWeatherData(T model, Boolean isSuccess, String msg);
}
