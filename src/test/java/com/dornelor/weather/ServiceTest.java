/*
 * Exercises NewWeatherService through Robolectric. Each test starts the service with an intent
 * from NewWeatherService.newIntent, or with none, and then checks the foreground notification, the
 * stored cities or the alarm set on AlarmManager. Answers come from the shared server started in
 * setUp, and Fixtures.await drives the looper until the stored JSON holds fetched values. The
 * alarm test changes the default time zone, and tearDown puts it back.
 */
package com.dornelor.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.TimeZone;

import static com.dornelor.weather.Fixtures.await;
import static com.dornelor.weather.Fixtures.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NewWeatherService: the notification, the background refresh with its alarm, and the local city.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone when the test instance is built. tearDown restores it so that a shifted
     * zone does not carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Fixtures.startServer();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private NewWeatherService start(Intent intent) {
        ServiceController<NewWeatherService> controller = Robolectric.buildService(NewWeatherService.class, intent);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. The intent may be
        // null.
        return controller.create().startCommand(0, 1).get();
    }

    private long nextAlarm() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(manager).peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void theNotificationShowsTheCityAndItsWeatherInCelsiusAndOpensMainActivity() {
        // 17.6 °C shows as 18°C even though Fahrenheit is passed as the unit. The 5000 becomes the
        // notification's when, and icon 1 selects icon_01d.
        NewWeatherService service = start(NewWeatherService.newIntent(app, false,
                Fixtures.current("Sunny", 1, 17.6), 5000L, PreferenceUtil.FAHRENHEIT, 623, "Paris"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Paris", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunny   18°C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_01d, notification.getSmallIcon().getResId());
        assertEquals(5000L, notification.when);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aBackgroundRefreshUpdatesEverySavedCityAndSetsTheNextAlarm() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, 1000));
        NewDatabaseUtil.saveCity(city(226396, "Tokyo", false, 1000));
        // true starts a background refresh of every stored city. The remaining arguments carry no
        // weather.
        NewWeatherService service = start(NewWeatherService.newIntent(app, true, null, 0, 1, 0, null));
        // Each wait checks a value the fixtures never hold. Fixture hourly temperatures run from
        // 30 to 53, so 54 or more shows that Paris's hours were replaced. Fixture icons are 7 for
        // days and 1 for hours, so day icon 2 and hour icon 12 or 7 show that new answers arrived.
        await(() -> OpenWeatherUtil.getHourWeather2(NewDatabaseUtil.getNewCity(623).getHourWeather()).get(0).getTemperature().getValue() >= 54);
        await(() -> OpenWeatherUtil.getCurrentWeather2(NewDatabaseUtil.getNewCity(623).getCurrentWeather()).getWeatherText().equals("Sunny"));
        await(() -> OpenWeatherUtil.getDailyWeather2(NewDatabaseUtil.getNewCity(623).getDailyWeather()).getDailyForecasts().get(1).getDay().getIcon() == 2);
        await(() -> OpenWeatherUtil.getCurrentWeather2(NewDatabaseUtil.getNewCity(226396).getCurrentWeather()).getWeatherText().equals("Light rain"));
        await(() -> NewDatabaseUtil.getNewCity(226396).getHourWeather().contains("\"WeatherIcon\":12")
                || NewDatabaseUtil.getNewCity(226396).getHourWeather().contains("\"WeatherIcon\":7"));
        assertEquals("Sunny", OpenWeatherUtil.getCurrentWeather2(NewDatabaseUtil.getNewCity(623).getCurrentWeather()).getWeatherText());
        assertEquals(2, NewDatabaseUtil.getCities().size());
        assertTrue(NewDatabaseUtil.getNewCity(623).getUpdateTime() > 1000);
        // A background refresh with no local city posts no foreground notification and leaves the
        // next alarm in the future.
        assertEquals(null, shadowOf(service).getLastForegroundNotification());
        assertTrue(nextAlarm() > System.currentTimeMillis());
    }

    @Test
    public void theNextAlarmIsAtSixTwelveOrEighteenOClockElseSixTheNextDay() {
        // Each case is the local hour now, the expected alarm hour, and the day offset. From 18
        // o'clock on, the alarm falls on 6 the next day.
        int[][] cases = {{3, 6, 0}, {6, 12, 0}, {11, 12, 0}, {12, 18, 0}, {17, 18, 0}, {18, 6, 1}, {23, 6, 1}};
        for (int[] c : cases) {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Picks a whole-hour GMT offset that makes the local hour read c[0]. With UTC at 20
            // and c[0] = 3, the offset is 7, giving GMT+07:00 and a local hour of 3.
            int offset = (c[0] - now.get(Calendar.HOUR_OF_DAY) + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", offset)));
            start(null);
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(nextAlarm());
            Calendar today = Calendar.getInstance();
            assertEquals("from " + c[0], c[1], alarm.get(Calendar.HOUR_OF_DAY));
            // The alarm falls exactly on the hour: minute, second and millisecond must sum to
            // zero.
            assertEquals(0, alarm.get(Calendar.MINUTE) + alarm.get(Calendar.SECOND) + alarm.get(Calendar.MILLISECOND));
            today.add(Calendar.DAY_OF_MONTH, c[2]);
            assertEquals("from " + c[0], today.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void aLocalCityWaitsForALocationThenStoresItsWeatherAndNotifies() throws Exception {
        // The city saved with the local flag is fetched by position. Location permission, an
        // enabled network provider and a disabled GPS provider are set up first.
        NewDatabaseUtil.saveCity(city(0, "Here", true, 1000));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NewWeatherService service = start(NewWeatherService.newIntent(app, true, null, 0, 1, 0, null));
        await(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        // Lets real time pass and runs the looper once. The check that follows shows nothing is
        // fetched before a location arrives.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("Cloudy", OpenWeatherUtil.getCurrentWeather2(NewDatabaseUtil.getLocalCity().getCurrentWeather()).getWeatherText());
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(35.6);
        location.setLongitude(139.7);
        // A single fix triggers the fetch. The notification keeps the stored name Here and shows
        // Light rain at 9°C, and the location listener is removed afterward.
        shadowOf(lm).simulateLocation(location);
        await(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Here", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Light rain   9°C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        await(() -> NewDatabaseUtil.getLocalCity().getDailyWeather().contains("\"Icon\":15"));
        await(() -> NewDatabaseUtil.getLocalCity().getHourWeather().contains("\"WeatherIcon\":12")
                || NewDatabaseUtil.getLocalCity().getHourWeather().contains("\"WeatherIcon\":7"));
        // The local city is updated in place: there is still one city, and it is still named Here.
        assertEquals(1, NewDatabaseUtil.getCities().size());
        assertEquals("Here", NewDatabaseUtil.getLocalCity().getName());
    }
}
