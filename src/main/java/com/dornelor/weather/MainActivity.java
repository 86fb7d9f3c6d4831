/*
 * Launcher activity that reads the saved temperature unit and the first saved city, starts the
 * weather service with that city's stored data, and shows the city's page. With no saved city it
 * shows a blank fragment and asks for a name; the lookup answers through getWeatherData, which
 * swaps in the found city's page. Pages read the unit through getUnit and change it through
 * setUnit.
 */
package com.dornelor.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dornelor.weather.constants.WeatherConditions;
import com.dornelor.weather.interfaces.AddWeatherCallbackListener;
import com.dornelor.weather.models.City;

import java.util.List;

/**
 * Launcher: shows the first saved city, or asks for a city name when none is saved. Keeps the
 * temperature unit shared by the pages and starts the background service.
 */
public class MainActivity extends SingleFragmentActivity implements AddWeatherCallbackListener {

    /**
     * Read from preferences in onCreate; setUnit writes it back, so the next start sees the
     * change.
     */
    private int unit;
    // The first saved city, read once at start; null when none is saved.
    private NewCity city;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are ready for anything the superclass
        // calls during it.
        unit = PreferenceUtil.getUnit(this);
        List<NewCity> cities = NewDatabaseUtil.getCities();
        // getCities orders rows by their row id, so this is the earliest saved city.
        city = cities.isEmpty() ? null : cities.get(0);
        super.onCreate(savedInstanceState);
        // With no city the service still starts, given null weather and name, the current time and
        // city id 0.
        startService(NewWeatherService.newIntent(this, true,
                city == null ? null : city.getCurrentWeather(),
                city == null ? System.currentTimeMillis() : city.getUpdateTime(), unit,
                city == null ? 0 : city.getCityId(), city == null ? null : city.getName()));
    }

    @Override
    protected Fragment createFragment() {
        if (city == null) {
            showAddCityDialog();
            // Blank placeholder until a lookup answer replaces it.
            return new Fragment();
        }
        return RemoteCityFragment.newInstance(city.getCityId(), city.getName(), null);
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
        PreferenceUtil.putUnit(this, unit);
    }

    private void showAddCityDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.city_name_hint);
        input.setSingleLine();
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_city)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, and an empty name is still sent to the lookup.
                        WeatherConditions.getAccuWeatherCitie("YOUR_ACCUWEATHER_API_KEY",
                                input.getText().toString().trim(), MainActivity.this, true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Answer of the city lookup: a found city opens its page, a failure shows its message.
     */
    @Override
    public void getWeatherData(Object model, Boolean isSuccess, String msg) {
        // isSuccess is unboxed here, so a null value throws.
        if (isSuccess) {
            // The found City is handed over as JSON, with id 0 and no name.
            Fragment fragment = RemoteCityFragment.newInstance(0, null, new Gson().toJson((City) model));
            // commitAllowingStateLoss lets a late answer replace the fragment even after the
            // activity saved its state; the change can then be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
