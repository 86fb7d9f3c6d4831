/*
 * Starts the shared test server and builds the AccuWeather-shaped JSON strings that tests store or
 * hand to the parsers, plus a polling wait. Tests call startServer in setUp, build stored cities
 * with city(), and wrap each asynchronous check in await.
 */
package com.dornelor.weather;

import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import accuweather.AccuWeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the AccuWeather stand-in on a free port, stored-weather JSON, and a wait that runs
 * the main looper until network answers have arrived.
 */
final class Fixtures {
    /**
     * Created on the first call and reused after that. Port 0 lets it take a free port, while the
     * host property is set again on every call.
     */
    private static AccuWeatherServer server;

    static void startServer() throws Exception {
        if (server == null) server = new AccuWeatherServer(0, Paths.get("stubs/accuweather/cities.txt"));
        System.setProperty("accuweather.host", "http://127.0.0.1:" + server.getPort());
    }

    /**
     * Each pass runs the main looper for 20 ms of its clock and then sleeps 10 ms of real time,
     * for at most 500 passes. At least one pass always runs, so await(() -> true) just drains
     * pending work. A condition still false at the end throws.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        int i = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && ++i < 500);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static String current(String text, int icon, double celsius) {
        // Locale.ROOT keeps a decimal point in the numbers. The Imperial value is derived, so 17.6
        // °C also writes 63.7 °F.
        return String.format(Locale.ROOT, "{\"WeatherText\":\"%s\",\"WeatherIcon\":%d,\"Temperature\":"
                + "{\"Metric\":{\"Value\":%.1f},\"Imperial\":{\"Value\":%.1f}}}", text, icon, celsius, celsius * 1.8 + 32);
    }

    static String daily(int days, int icon, double min, double max) {
        StringBuilder sb = new StringBuilder("{\"DailyForecasts\":[");
        for (int i = 0; i < days; i++) {
            // Day i gets min + i and max + i, so daily(5, 7, 30, 40) runs from 30/40 up to 34/44.
            sb.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"Day\":{\"Icon\":%d},\"Temperature\":"
                    + "{\"Minimum\":{\"Value\":%.1f},\"Maximum\":{\"Value\":%.1f}}}", icon, min + i, max + i));
        }
        return sb.append("]}").toString();
    }

    static String hourly(int hours, double fahrenheit) {
        StringBuilder sb = new StringBuilder("[");
        long start = System.currentTimeMillis() / 1000;
        for (int i = 0; i < hours; i++) {
            // Hours start at the current epoch second and step by 3600. Each temperature is one
            // degree above the one before.
            sb.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT, "{\"EpochDateTime\":%d,\"WeatherIcon\":1,"
                    + "\"Temperature\":{\"Value\":%.1f}}", start + i * 3600, fahrenheit + i));
        }
        return sb.append("]").toString();
    }

    static NewCity city(int cityId, String name, boolean local, long updateTime) {
        NewCity city = new NewCity();
        city.setCityId(cityId);
        city.setName(name);
        city.setLocal(local);
        // Every fixture city holds Cloudy at 0 °C with icon 7, five days from 30/40, and 24 hourly
        // temperatures from 30, with hourly icon 1. Fetched data is therefore easy to tell apart.
        city.setCurrentWeather(current("Cloudy", 7, 0));
        city.setDailyWeather(daily(5, 7, 30, 40));
        city.setHourWeather(hourly(24, 30));
        city.setUpdateTime(updateTime);
        return city;
    }
}
