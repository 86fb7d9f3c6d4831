/*
 * Keeps the stored weather of every saved city current and shows the latest reading as a
 * foreground notification. onStartCommand shows a notification when the start intent carries
 * current-weather JSON. When the intent's update flag is set, it reads all cities on a worker
 * thread and posts each one to a Handler on the starting thread, which runs updateWeather for it.
 * Local cities are first located and looked up by position; other cities are requested by their
 * stored key. Each answer is written into its city and saved through NewDatabaseUtil, and every
 * start sets an alarm that starts the service again at the next slot from getNextTime.
 */
package com.dornelor.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.android.client.AndroidSdk;
import com.google.gson.Gson;
import com.dornelor.weather.constants.WeatherConditions;
import com.dornelor.weather.interfaces.IWeatherCallbackListener;
import com.dornelor.weather.interfaces.WeatherDetailsView;
import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.HourlyForecast;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NewWeatherService extends Service implements IWeatherCallbackListener, WeatherDetailsView {

    /**
     * City whose refresh is in progress. Every callback below reads it; CityListener sets it to
     * the city a result was requested for just before handing the result on.
     */
    private NewCity city;

    /**
     * Builds the start intent that onStartCommand reads, so the extra keys here must match the
     * ones read there; cityId travels under "cityKey". A null cityJson means that start shows no
     * notification.
     */
    public static Intent newIntent(Context context, boolean needUpdate, String cityJson, long updateTime,
                                   int unit, int cityId, String cityName) {
        Intent intent = new Intent(context, NewWeatherService.class);
        intent.putExtra("update", needUpdate);
        intent.putExtra("currentWeather", cityJson);
        intent.putExtra("updateTime", updateTime);
        intent.putExtra("unit", unit);
        intent.putExtra("cityKey", cityId);
        intent.putExtra("cityName", cityName);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        boolean needUpdate = false;
        if (intent != null) {
            needUpdate = intent.getBooleanExtra("update", false);
            long updateTime = intent.getLongExtra("updateTime", System.currentTimeMillis());
            String currentJson = intent.getStringExtra("currentWeather");
            int cityId = intent.getIntExtra("cityKey", 0);
            String cityName = intent.getStringExtra("cityName");
            // Alarm starts come from newIntent with null JSON, so they show nothing here; their
            // notification comes later from getWeatherData, once a local city's current weather
            // arrives.
            if (currentJson != null) {
                popNotification(currentJson, updateTime, cityId, cityName);
            }
        }
        if (needUpdate) {
            // The Handler binds to the looper of the thread running onStartCommand, the main
            // thread, so updateWeather and its location requests run there; requestLocationUpdates
            // without a Looper argument delivers on the calling thread's looper, which the worker
            // thread below lacks.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Each message overwrites the shared field, so after all cities are posted it
                    // holds the last one; CityListener sets it again per result before the
                    // callbacks read it.
                    city = (NewCity) msg.obj;
                    updateWeather(city);
                    return false;
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database read runs off the main thread, and each city becomes one
                    // message, so refreshes start in list order. An empty list posts nothing.
                    List<NewCity> cities = NewDatabaseUtil.getCities();
                    for (NewCity city : cities) {
                        Message message = new Message();
                        message.obj = city;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
        // The alarm is set again on every start, so each alarm start sets the next one and the
        // chain keeps going. The PendingIntent matches the one from the previous start, and
        // setting an alarm with an equal PendingIntent replaces the earlier one, so only one alarm
        // is pending.
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent2 = newIntent(this, true, null,
                System.currentTimeMillis(), PreferenceUtil.getUnit(this), 0, null);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent2, 0);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19, set
        // became inexact, so setExact keeps the slot time; older releases deliver set on time.
        if (Build.VERSION.SDK_INT >= 23) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextTime(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(AlarmManager.RTC_WAKEUP, getNextTime(), pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, getNextTime(), pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Parses the stored JSON back into AccuWeatherModel and shows it through startForeground with
     * id 1, so each call replaces the same notification instead of adding one. The text is the
     * weather text, three spaces and the rounded metric value, so 22.6 gives "23°C" whatever unit
     * is chosen. Tapping the notification opens MainActivity.
     */
    private void popNotification(String cityJson, long updateTime, int cityId, String cityName) {
        AccuWeatherModel accuWeatherModel = OpenWeatherUtil.getCurrentWeather2(cityJson);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, MainActivity.newIntent(this), 0);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "my_channel_02";
            String appName = getString(R.string.app_name);
            // Creating a channel that already exists with the same id does nothing, so this step
            // can run on every call.
            NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this, null);
        }
        Notification notification = builder
                .setSmallIcon(OpenWeatherUtil.getIconId(accuWeatherModel.getWeatherIcon()))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        OpenWeatherUtil.getIconId(accuWeatherModel.getWeatherIcon())))
                .setContentTitle(cityName)
                .setContentText(accuWeatherModel.getWeatherText() + "   " +
                        Math.round(accuWeatherModel.getTemperature().getMetric().getValue()) + "°C")
                .setContentIntent(pendingIntent)
                .setWhen(updateTime)
                .build();
        startForeground(1, notification);
    }

    /**
     * A local city needs a current position before its key is known; other cities already carry
     * their key.
     */
    private void updateWeather(NewCity city) {
        if (city.isLocal()) {
            userLocation(city);
        } else {
            requestWeather(city, null);
        }
    }

    /**
     * @param city     城市
     * @param location 位置
     */
    private void requestWeather(final NewCity city, Location location) {
        // Without a location, the city's stored key and name are used. Each of the three requests
        // gets its own CityListener bound to this city, so its result is saved to this city even
        // after the shared field has moved on.
        if (location == null) {
            int cityId = city.getCityId();
            String cityName = city.getName();
            WeatherConditions.getAccuWeatherData(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, cityName);
            WeatherConditions.getAccuWeatherData5Days(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, cityName);
            WeatherConditions.getAccuWeatherHour(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, cityName);
            return;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient(true,80,443);
        String url = AccuWeatherUtil.findCityByGeoLocation(AccuWeatherUtil.commitStringBuilder(location), Locale.getDefault().getLanguage(), true);
        httpClient.get(url,null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The response gives the location key and a display name. That name, not the
                // stored one, goes with the three requests, while the results still land in the
                // city passed in.
                String result = new String(bytes);
                int cityId = AccuWeatherUtil.getLocationKey(result);
                String locationName = AccuWeatherUtil.getLocationName(result);
                WeatherConditions.getAccuWeatherData(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, locationName);
                WeatherConditions.getAccuWeatherData5Days(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, locationName);
                WeatherConditions.getAccuWeatherHour(cityId, "YOUR_ACCUWEATHER_API_KEY", new CityListener(city), true, locationName);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed lookup is only logged, and the city keeps its old data until the next
                // alarm.
                Log.e("chfq", "====onFailure====" + i);
            }
        });


    }

    /**
     * Returns without doing anything when neither location permission is granted, so a local city
     * is then not refreshed.
     */
    private void userLocation(final NewCity city) {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //首先尝试通过网络获取位置信息
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Minimum time and distance of 0 ask for every update. Each listener removes itself
            // after its first fix, so one refresh makes one lookup per provider.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    AndroidSdk.track("使用手机自带API");
                    locationManager.removeUpdates(this);
                    requestWeather(city, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }
        // With both providers enabled, each provider's first fix starts its own lookup and three
        // requests, and later answers overwrite earlier ones in the saved city.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    AndroidSdk.track("使用手机自带API");
                    locationManager.removeUpdates(this);
                    requestWeather(city, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }

    }


    // Next update slot: 6:00, 12:00 or 18:00, else 6:00 of the next day
    private long getNextTime() {
        // Example: at 13:40 the hour is 13, so the slot is 18:00:00.000 today. At 22:10 it is
        // 06:00 tomorrow, and add rolls the month and year as needed, so 31 Dec at 22:10 gives 1
        // Jan at 06:00. At 06:00 the hour is 6, so the result is 12:00 and never the current
        // instant.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            calendar.set(Calendar.HOUR_OF_DAY, 6);
        } else if (hour >= 6 && hour < 12) {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        } else if (hour >= 12 && hour < 18) {
            calendar.set(Calendar.HOUR_OF_DAY, 18);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 6);
        }
        // Zeroing the smaller fields puts the alarm on the hour; otherwise the current minutes and
        // seconds would carry over.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    @Override
    public void getWeatherData(int cityId, String cityName, final Object data, Boolean isInternet, String msg) {
        if (isInternet) {
            if (data instanceof AccuWeatherModel) {
                AccuWeatherModel accuWeatherModel = (AccuWeatherModel) data;
                // Stored as Gson JSON, the same form that popNotification parses back through
                // getCurrentWeather2.
                String currentJson = new Gson().toJson(accuWeatherModel);
                if (city.isLocal()) {
                    city.setCurrentWeather(currentJson);
                    city.setUpdateTime(System.currentTimeMillis());

                    // Only the local city refreshes the notification, so the foreground
                    // notification follows the device's position.
                    popNotification(currentJson, System.currentTimeMillis(), city.getCityId(), city.getName());
                    // There is a single local-city row, looked up without an id: it is saved the
                    // first time and updated after that.
                    if (NewDatabaseUtil.getLocalCity() == null) {
                        NewDatabaseUtil.saveCity(city);
                    } else {
                        NewDatabaseUtil.updateLocalCity(city);
                    }
                } else {
                    city.setCurrentWeather(currentJson);
                    city.setUpdateTime(System.currentTimeMillis());
                    if (NewDatabaseUtil.getNewCity(city.getCityId()) == null) {
                        NewDatabaseUtil.saveCity(city);
                    } else {
                        NewDatabaseUtil.updateCity(city);
                    }
                }
            } else if (data instanceof AccuWeather5DayModel) {
                AccuWeather5DayModel model = (AccuWeather5DayModel) data;
                city.setDailyWeather(new Gson().toJson(model));
                // Each kind of result stamps the update time, so the stored time is that of
                // whichever result arrived last.
                city.setUpdateTime(System.currentTimeMillis());
                if (city.isLocal()) {
                    if (NewDatabaseUtil.getLocalCity() == null) {
                        NewDatabaseUtil.saveCity(city);
                    } else {
                        NewDatabaseUtil.updateLocalCity(city);
                    }
                } else {
                    if (NewDatabaseUtil.getNewCity(city.getCityId()) == null) {
                        NewDatabaseUtil.saveCity(city);
                    } else {
                        NewDatabaseUtil.updateCity(city);
                    }
                }
            }
        }
    }

    /**
     * Hands each result on with the city field set to the city it was requested for, since the
     * answers for several cities arrive after the handler has set the field to the last one.
     */
    private class CityListener implements IWeatherCallbackListener, WeatherDetailsView {
        private final NewCity city;

        CityListener(NewCity city) {
            this.city = city;
        }

        @Override
        public void getWeatherData(int cityId, String cityName, Object data, Boolean isInternet, String msg) {
            NewWeatherService.this.city = city;
            NewWeatherService.this.getWeatherData(cityId, cityName, data, isInternet, msg);
        }

        @Override
        public void onHourlyWeatherLoaded(List<HourlyForecast> list) {
            NewWeatherService.this.city = city;
            NewWeatherService.this.onHourlyWeatherLoaded(list);
        }
    }

    @Override
    public void onHourlyWeatherLoaded(List<HourlyForecast> list) {
        // A failed request arrives as null and, like the failures above, stores nothing.
        if (list == null) {
            return;
        }
        // Saved through the same split between the local row and the row keyed by cityId as the
        // other two results; the whole hourly list is stored as one JSON array.
        if (city.isLocal()) {
            city.setHourWeather(new Gson().toJson(list));
            city.setUpdateTime(System.currentTimeMillis());
            if (NewDatabaseUtil.getLocalCity() == null) {
                NewDatabaseUtil.saveCity(city);
            } else {
                NewDatabaseUtil.updateLocalCity(city);
            }
        } else {
            city.setHourWeather(new Gson().toJson(list));
            city.setUpdateTime(System.currentTimeMillis());
            if (NewDatabaseUtil.getNewCity(city.getCityId()) == null) {
                NewDatabaseUtil.saveCity(city);
            } else {
                NewDatabaseUtil.updateCity(city);
            }
        }
    }
}
