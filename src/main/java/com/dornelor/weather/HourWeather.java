/*
 * Models an hourly forecast response: a city with id and name, plus one WeatherList per time step
 * carrying its timestamp, temperature and weather icon, each reached through getters over nested
 * objects.
 */
package com.dornelor.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HourWeather {
    private City city;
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

    class City {
        private int id;
        private String name;
    }


    public class WeatherList {
        /**
         * The JSON "dt" value, returned unchanged by getTime.
         */
        @SerializedName("dt")
        private long time;
        private Main main;
        @SerializedName("weather")
        private List<Weather> weathers;

        public long getTime() {
            return time;
        }

        public float getTemp() {
            return main.temp;
        }

        /**
         * Reads the first weather entry only.
         */
        public String getIcon() {
            return weathers.get(0).icon;
        }

        private class Main {
            float temp;
        }

        private class Weather {
            String icon;
        }
    }
}
