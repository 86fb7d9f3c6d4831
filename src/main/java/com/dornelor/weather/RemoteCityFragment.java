/*
 * Shows one non-local city and keeps its stored weather current. initWeatherData either starts
 * from a location-search JSON passed in, building a new NewCity and requesting all three
 * forecasts, or loads the saved city. For a saved city it draws the cached current, five-day and
 * hourly JSON, and starts a refresh when that data is from an earlier day. The three results
 * return to getWeatherData and onHourlyWeatherLoaded, which draw on the UI thread, save through
 * NewDatabaseUtil and end the refresh once all three inherited finished flags are set.
 */
package com.dornelor.weather;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.dornelor.weather.constants.WeatherConditions;
import com.dornelor.weather.interfaces.IWeatherCallbackListener;
import com.dornelor.weather.interfaces.WeatherDetailsView;
import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.City;
import com.dornelor.weather.models.HourlyForecast;

import java.util.Calendar;
import java.util.List;

public class RemoteCityFragment extends BaseCityFragment implements IWeatherCallbackListener, WeatherDetailsView {

    /**
     * The cityJson argument, stored under "currentWeather", is read back as a location-search
     * result when set. Without it, the city is loaded from the database by cityId.
     */
    public static RemoteCityFragment newInstance(int cityId, String cityName, String cityJson) {
        RemoteCityFragment fragment = new RemoteCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cityId", cityId);
        bundle.putString("cityName", cityName);
        bundle.putString("currentWeather", cityJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initWeatherData() {
        String currentWeather = getArguments().getString("currentWeather");
        int cityId = getArguments().getInt("cityId");
        if (currentWeather != null) {
            Log.e("chfq", "==currentJson==" + currentWeather);
            City city = OpenWeatherUtil.getLocationSearchModel(currentWeather);
            // The search key is a string: it is trimmed and parsed to the int id used for requests
            // and the database, and a non-numeric key throws NumberFormatException.
            int cityKey = Integer.parseInt(city.getKey().trim());
            String cityName = city.getLocalizedName();
            accuCity = new NewCity();
            accuCity.setLocal(false);
            accuCity.setName(cityName);
            accuCity.setCityId(cityKey);
            // The search JSON fills the current-weather slot until the first current result
            // replaces it.
            accuCity.setCurrentWeather(currentWeather);

            // The fragment itself is the listener, so the answers come back to its getWeatherData
            // and onHourlyWeatherLoaded.
            WeatherConditions.getAccuWeatherData(cityKey, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
            WeatherConditions.getAccuWeatherData5Days(cityKey, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
            WeatherConditions.getAccuWeatherHour(cityKey, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
        } else {
            String cityName = getArguments().getString("cityName");
            // A city missing from the database leaves accuCity null, and nothing is drawn or
            // refreshed.
            accuCity = NewDatabaseUtil.getNewCity(cityId);
            if (accuCity != null) {
                // The id and name from the arguments replace the stored ones, and that name is
                // what showCurrentWeather displays.
                accuCity.setCityId(cityId);
                accuCity.setName(cityName);
                String currentJson = accuCity.getCurrentWeather();
                String hourJson = accuCity.getHourWeather();
                String dailyJson = accuCity.getDailyWeather();
                // Each cached part is drawn only when present, so a city saved with partial data
                // shows what it has.
                if (currentJson != null) {
                    showCurrentWeather(OpenWeatherUtil.getCurrentWeather2(currentJson), accuCity.getName());
                }
                if (dailyJson != null) {
                    showDailyWeather(OpenWeatherUtil.getDailyWeather2(dailyJson));
                }
                if (hourJson != null) {
                    showHourWeather(OpenWeatherUtil.getHourWeather2(hourJson));
                }
                long updateTime = accuCity.getUpdateTime();
                Calendar today = Calendar.getInstance();
                Calendar updateDay = Calendar.getInstance();
                updateDay.setTimeInMillis(updateTime);
                // Data saved on an earlier calendar day (compared by year, then day of year) calls
                // refreshLayout.startRefresh(); same-day data is left as is. Example: saved 31 Dec
                // and opened 1 Jan triggers it through the year check.
                if (updateDay.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                        || (updateDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && updateDay.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))) {
                    refreshLayout.startRefresh();
                    return;
                }
            }
        }
    }

    @Override
    protected void updateWeatherData() {
        // The base class's refresh step runs first, then all three requests for accuCity are sent
        // again.
        super.updateWeatherData();
        requestWeather();
    }

    /**
     * 获取数据
     */
    private void requestWeather() {
        // accuCity must already be set by initWeatherData or an earlier result, because its id and
        // name drive the requests.
        int cityId = accuCity.getCityId();
        String cityName = accuCity.getName();
        WeatherConditions.getAccuWeatherData(cityId, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
        WeatherConditions.getAccuWeatherData5Days(cityId, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
        WeatherConditions.getAccuWeatherHour(cityId, "YOUR_ACCUWEATHER_API_KEY", this, true, cityName);
    }

    /**
     * Each of the three results sets its own finished flag. Only the one arriving last sees the
     * other two set, so only it calls refreshLayout.finishRefreshing() and stamps updateTime. A
     * partial result therefore never counts as fresh.
     */
    @Override
    public void getWeatherData(int cityId, final String cityName, Object data, Boolean isInternet, String msg) {
        if (isInternet) {
            if (data instanceof AccuWeatherModel) {
                final AccuWeatherModel accuWeatherModel = (AccuWeatherModel) data;
                currentFinish = true;
                // When the fragment is detached, getActivity() is null and drawing is skipped, but
                // the result is still saved below. The finished flag is set before posting, so the
                // posted runnable checks the other two flags at the time it runs.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCurrentWeather(accuWeatherModel, cityName);
                            if (dailyFinish && hourFinish) {
                                hadRefreshed = true;
                                refreshLayout.finishRefreshing();
                            }
                        }
                    });
                }
                // A result arriving before any city exists creates an empty NewCity, so the JSON
                // has somewhere to go.
                if (accuCity == null) {
                    accuCity = new NewCity();
                }
                accuCity.setCurrentWeather(new Gson().toJson(accuWeatherModel));
                if (dailyFinish && hourFinish) {
                    accuCity.setUpdateTime(System.currentTimeMillis());
                }
                // Saved after every result: inserted the first time this id is seen, updated after
                // that.
                if (NewDatabaseUtil.getNewCity(accuCity.getCityId()) == null) {
                    NewDatabaseUtil.saveCity(accuCity);
                } else {
                    NewDatabaseUtil.updateCity(accuCity);
                }
            } else if (data instanceof AccuWeather5DayModel) {
                final AccuWeather5DayModel accuWeather5DayModel = (AccuWeather5DayModel) data;
                dailyFinish = true;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDailyWeather(accuWeather5DayModel);
                            dailyFinish = true;
                            if (currentFinish && hourFinish) {
                                hadRefreshed = true;
                                refreshLayout.finishRefreshing();
                            }
                        }
                    });
                }
                if (accuCity == null) {
                    accuCity = new NewCity();
                }
                accuCity.setDailyWeather(new Gson().toJson(accuWeather5DayModel));
                if (currentFinish && hourFinish) {
                    accuCity.setUpdateTime(System.currentTimeMillis());
                }
                if (NewDatabaseUtil.getNewCity(accuCity.getCityId()) == null) {
                    NewDatabaseUtil.saveCity(accuCity);
                } else {
                    NewDatabaseUtil.updateCity(accuCity);
                }
            }
        } else {
            // Any result without internet, whatever its type, shows the reminder and stores
            // nothing.
            showNoInternetRemind();
        }
    }

    @Override
    public void onHourlyWeatherLoaded(final List<HourlyForecast> data) {
        // A failed hourly request arrives as null: treated like the other failed requests.
        if (data == null) {
            showNoInternetRemind();
            return;
        }
        // The flag is set before the post for the same reason as in getWeatherData.
        hourFinish = true;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHourWeather(data);
                    if (currentFinish && dailyFinish) {
                        hadRefreshed = true;
                        refreshLayout.finishRefreshing();
                    }
                }
            });
        }
        if (accuCity == null) {
            accuCity = new NewCity();
        }
        // Stored as one JSON array, the form getHourWeather2 reads back when the city is next
        // opened from the database.
        accuCity.setHourWeather(new Gson().toJson(data));
        if (currentFinish && dailyFinish) {
            accuCity.setUpdateTime(System.currentTimeMillis());
        }
        if (NewDatabaseUtil.getNewCity(accuCity.getCityId()) == null) {
            NewDatabaseUtil.saveCity(accuCity);
        } else {
            NewDatabaseUtil.updateCity(accuCity);
        }
    }
}
