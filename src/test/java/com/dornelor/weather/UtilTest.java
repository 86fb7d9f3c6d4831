/*
 * Unit tests, run under Robolectric, for the app's HTTP helpers, time formatting, preferences,
 * temperature conversion, JSON parsing, city storage and Gson models. setUp calls
 * Fixtures.startServer before each test, and the HTTP tests read the base address from the
 * accuweather.host system property. Those tests share one listener that writes into the result
 * array, so a request's outcome is read from that array and not from a return value.
 */
package com.dornelor.weather;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static com.dornelor.weather.Fixtures.await;
import static com.dornelor.weather.Fixtures.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The HTTP helpers, the utilities, the stored cities and the older OpenWeatherMap models.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Slot 0 takes the body handed to onFinish and slot 1 the text of the error handed to onError.
     * JUnit builds a new instance for each test, so both slots start null in every test.
     * String.valueOf on a Throwable gives its class name and message, which is what the contains
     * checks search.
     */
    private final String[] result = new String[2];
    private final HttpUtil.HttpCallbackListener listener = new HttpUtil.HttpCallbackListener() {
        @Override
        public void onFinish(String response) {
            result[0] = response;
        }

        @Override
        public void onError(Throwable e) {
            result[1] = String.valueOf(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @Test
    public void sendHttpRequestHandsOnTheBodyOrTheError() throws Exception {
        String host = System.getProperty("accuweather.host");
        HttpUtil.sendHttpRequest(host + "/locations/v1/cities/translate.json?q=paris", listener);
        // The check waits on await for slot 0 to be set instead of assuming the callback has run
        // when sendHttpRequest returns.
        await(() -> result[0] != null);
        assertEquals("[{\"Key\":\"623\",\"LocalizedName\":\"Paris\"}]", result[0]);
        // This request is expected to fail, so onError must fill slot 1. Slot 0 still holds the
        // Paris body, which is why this wait is on slot 1.
        HttpUtil.sendHttpRequest(host + "/currentconditions/v1/1", listener);
        await(() -> result[1] != null);
        assertTrue(result[1], result[1].contains("Not Found"));
    }

    @Test
    public void httpRequestRunnableHandsOnTheBodyOrTheError() {
        String host = System.getProperty("accuweather.host");
        // run() is called on the test thread and the check follows at once, so the test relies on
        // the listener being called before run returns.
        new HttpRequestRunnable(host + "/locations/v1/cities/geoposition/search.json?q=40.7,-74.0", listener).run();
        assertEquals("{\"Key\":\"349727\",\"LocalizedName\":\"New York\"}", result[0]);
        // A string that is not a URL is expected to reach onError as a NullPointerException rather
        // than escape from run.
        new HttpRequestRunnable("not a url", listener).run();
        assertTrue(result[1], result[1].contains("NullPointerException"));
    }

    @Test
    public void timeUtilFormatsNowAndOtherDays() throws Exception {
        // 43200000 ms is 12 hours after the epoch, noon of 1 January 1970 in UTC, so 1970-01-01
        // holds in any default zone from UTC−12 to UTC+11.
        assertEquals("1970-01-01", TimeUtil.getTime(43200000L, "yyyy-MM-dd"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // The int argument counts days: −1 is checked against 24 hours before now in the default
        // zone, and below, +1 against one day ahead in GMT+14:00.
        assertEquals(day.format(new Date(now - 24 * 3600 * 1000L)), TimeUtil.getCurrentTime("yyyy-MM-dd", -1));
        day.setTimeZone(TimeZone.getTimeZone("GMT+14:00"));
        assertEquals(day.format(new Date(now + 24 * 3600 * 1000L)),
                TimeUtil.getCurrentTime("yyyy-MM-dd", 1, TimeZone.getTimeZone("GMT+14:00")));
    }

    @Test
    public void preferencesDefaultToCelsiusNowAndZeroAndKeepWhatIsPut() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PreferenceUtil.CELSIUS, PreferenceUtil.getUnit(app));
        assertTrue(Math.abs(PreferenceUtil.getUpdateTime(app) - System.currentTimeMillis()) < 5000);
        assertEquals(0, PreferenceUtil.getBootCount(app));
        PreferenceUtil.putUnit(app, PreferenceUtil.FAHRENHEIT);
        PreferenceUtil.putUpdateTime(app, 42L);
        PreferenceUtil.putBootCount(app, 3);
        assertEquals(PreferenceUtil.FAHRENHEIT, PreferenceUtil.getUnit(app));
        assertEquals(42L, PreferenceUtil.getUpdateTime(app));
        assertEquals(3, PreferenceUtil.getBootCount(app));
    }

    @Test
    public void toCelsiusRoundsToTheNearestDegreeWithHalvesUp() {
        // Expected values follow (F − 32) × 5 / 9 rounded with halves upward: 34.7 gives 1.5 and
        // so 2, 29.3 gives −1.5 and so −1, 29.2 gives about −1.56 and so −2, and 0 gives about
        // −17.78 and so −18.
        assertEquals(100, OpenWeatherUtil.toCelsius(212));
        assertEquals(2, OpenWeatherUtil.toCelsius(34.7));
        assertEquals(1, OpenWeatherUtil.toCelsius(34.6));
        assertEquals(-1, OpenWeatherUtil.toCelsius(29.3));
        assertEquals(-2, OpenWeatherUtil.toCelsius(29.2));
        assertEquals(-18, OpenWeatherUtil.toCelsius(0));
    }

    @Test
    public void openWeatherUtilParsesTheStoredAccuWeatherJson() {
        // 55.4 is 13 × 1.8 + 32, the Fahrenheit form of 13 °C.
        assertEquals(55.4, OpenWeatherUtil.getCurrentWeather2(Fixtures.current("Fog", 11, 13)).getTemperature().getImperial().getValue(), 1e-9);
        assertEquals("Paris", OpenWeatherUtil.getLocationSearchModel("{\"Key\":\" 623 \",\"LocalizedName\":\"Paris\"}").getLocalizedName());
        assertEquals(34.0, OpenWeatherUtil.getDailyWeather2(Fixtures.daily(5, 1, 30, 40)).getDailyForecasts().get(4).getTemperature().getMinimum().getValue(), 1e-9);
        // Consecutive hourly entries are expected 3600 apart, one hour in seconds, within a
        // tolerance of 1.
        assertEquals(3600, OpenWeatherUtil.getHourWeather2(Fixtures.hourly(2, 50)).get(1).getEpochDateTime()
                - OpenWeatherUtil.getHourWeather2(Fixtures.hourly(2, 50)).get(0).getEpochDateTime(), 1);
    }

    @Test
    public void citiesAreInsertedOnceThenUpdatedLocalAndNonLocalApart() {
        // Both cities use key 623, one non-local and one local. The final count of 2 shows they
        // are stored apart, and getNewCity(1) must give null because no city has key 1.
        NewDatabaseUtil.saveCity(city(623, "Paris", false, 1));
        NewDatabaseUtil.saveCity(city(623, "Here", true, 2));
        assertNull(NewDatabaseUtil.getNewCity(1));
        NewCity paris = NewDatabaseUtil.getNewCity(623);
        paris.setCurrentWeather("updated");
        paris.setUpdateTime(3);
        // updateCity is expected to touch only the non-local row and updateLocalCity only the
        // local one: the local city keeps update time 2 after Paris gets 3, and keeps its local
        // flag after the rename.
        NewDatabaseUtil.updateCity(paris);
        NewCity here = NewDatabaseUtil.getLocalCity();
        here.setName("There");
        NewDatabaseUtil.updateLocalCity(here);
        assertEquals(2, NewDatabaseUtil.getCities().size());
        assertEquals("updated", NewDatabaseUtil.getNewCity(623).getCurrentWeather());
        assertEquals(3, NewDatabaseUtil.getNewCity(623).getUpdateTime());
        assertEquals("There", NewDatabaseUtil.getLocalCity().getName());
        assertTrue(NewDatabaseUtil.getLocalCity().isLocal());
        assertEquals(2, NewDatabaseUtil.getLocalCity().getUpdateTime());
        assertEquals("Paris", NewDatabaseUtil.getCities().get(0).getName());
    }

    @Test
    public void theOlderModelsReadOpenWeatherMapJson() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson fills the model from nested OpenWeatherMap JSON, while the getters return flat
        // values. Icon and description come from the first element of weather, and temp comes from
        // main.
        CurrentWeather current = gson.fromJson("{\"id\":7,\"name\":\"Oslo\",\"weather\":[{\"icon\":\"01d\","
                + "\"description\":\"clear sky\"}],\"main\":{\"temp\":3.5}}", CurrentWeather.class);
        assertEquals("Oslo 7 01d clear sky 3.5", current.getName() + " " + current.getId() + " " + current.getIcon()
                + " " + current.getDescription() + " " + current.getTemp());
        DailyWeather daily = gson.fromJson("{\"city\":{\"id\":7,\"name\":\"Oslo\"},\"list\":[{\"temp\":{\"min\":1,"
                + "\"max\":4},\"weather\":[{\"icon\":\"10d\",\"description\":\"rain\"}]}]}", DailyWeather.class);
        DailyWeather.WeatherList day = daily.getWeatherLists().get(0);
        // The integer min and max come back as 1.0 and 4.0, so these getters return floating-point
        // values.
        assertEquals("Oslo 7 1.0 4.0 10d rain", daily.getName() + " " + daily.getId() + " " + day.getMin() + " "
                + day.getMax() + " " + day.getIcon() + " " + day.getDescription());
        HourWeather hours = gson.fromJson("{\"city\":{\"id\":7,\"name\":\"Oslo\"},\"list\":[{\"dt\":1500,"
                + "\"main\":{\"temp\":2.5},\"weather\":[{\"icon\":\"04n\"}]}]}", HourWeather.class);
        HourWeather.WeatherList hour = hours.getWeatherLists().get(0);
        assertEquals("Oslo 7 1500 2.5 04n", hours.getName() + " " + hours.getId() + " " + hour.getTime() + " "
                + hour.getTemp() + " " + hour.getIcon());
        OldHourWeather old = gson.fromJson("{\"dt\":1500,\"main\":{\"temp\":2.5},\"weather\":[{\"icon\":\"04n\"}]}", OldHourWeather.class);
        // The setters overwrite the parsed time and temperature, and the icon parsed from JSON
        // stays.
        old.setTemp(6);
        old.setTime(1600);
        assertEquals("1600 6.0 04n", old.getTime() + " " + old.getTemp() + " " + old.getIcon());
    }
}
