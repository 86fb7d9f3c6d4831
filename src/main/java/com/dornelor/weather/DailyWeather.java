/*
 * Models a daily forecast response: a city with id and name, plus one WeatherList per day holding
 * min and max temperatures and weather entries, with getters reaching into the nested objects.
 */
package com.dornelor.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyWeather {
    private City city;
    /**
     * Maps the JSON key "list" onto weatherLists.
     */
    @SerializedName("list")
    private List<WeatherList> weatherLists;

    public int getId() {
        return city.id;
    }

    public String getName() {
        return city.name;
    }

    public List<WeatherList> getWeatherLists() {
        return weatherLists;
    }

    private class City {
        private int id;
        private String name;
    }

    public class WeatherList {
        private Temp temp;
        private List<Weather> weather;

        public float getMin() {
            return temp.min;
        }

        public float getMax() {
            return temp.max;
        }

        /**
         * Only the first weather entry is read; an empty list makes get(0) throw.
         */
        public String getDescription() {
            return weather.get(0).description;
        }

        public String getIcon() {
            return weather.get(0).icon;
        }

        private class Weather {
            private String icon;
            private String description;
        }

        private class Temp {
            private float min;
            private float max;
        }
    }
}
