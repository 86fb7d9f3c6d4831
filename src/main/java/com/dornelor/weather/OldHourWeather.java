/*
 * Gson model for one hourly entry: "dt" fills time, and temperature and icon are read through the
 * nested main object and the weather list.
 */
package com.dornelor.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OldHourWeather {

    @SerializedName("dt")
    private long time;
    private Main main;
    @SerializedName("weather")
    private List<Weather> weathers;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getTemp() {
        return main.temp;
    }

    public void setTemp(float temp) {
        this.main.temp = temp;
    }

    /**
     * Only the first weather entry is used; an empty list makes get(0) throw.
     */
    public String getIcon() {
        Weather weather = weathers.get(0);
        return weather.icon;
    }



    private class Main {
        private float temp;
    }

    private class Weather {
        private String icon;
    }

}
