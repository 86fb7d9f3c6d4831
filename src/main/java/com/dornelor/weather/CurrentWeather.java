/*
 * Holds a current-conditions JSON response whose private fields are filled by name, exposing the
 * city id and name, the temperature, and the icon and description of the first weather entry.
 */
package com.dornelor.weather;

import java.util.List;

public class CurrentWeather {
    private int id;
    private List<Weather> weather;
    private Main main;
    private String name;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return weather.get(0).icon;
    }

    public String getDescription() {
        return weather.get(0).description;
    }

    public float getTemp() {
        return main.temp;
    }

    private class Weather {
        private String icon;
        private String description;
    }

    private class Main {
        private float temp;
    }
}
