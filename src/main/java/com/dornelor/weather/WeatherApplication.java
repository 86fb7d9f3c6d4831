/*
 * Application that only passes start-up on to LitePalApplication.
 */
package com.dornelor.weather;

import org.litepal.LitePalApplication;

public class WeatherApplication extends LitePalApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
