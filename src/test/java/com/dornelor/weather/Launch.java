/*
 * Runs the full add-city path and prints the outcome instead of asserting it. It starts a server
 * on a free port and MainActivity, then types the city system property (London by default) into
 * the dialog. A polling loop runs until the fifth forecast row is filled, and the page's values
 * are read with text(). The finally block stops the server on every path.
 */
package com.dornelor.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import accuweather.AccuWeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as a user would: the AccuWeather stand-in on its sample file, then
 * MainActivity; types -Dcity into the add-city dialog and prints the page once the weather is in.
 * Run: mvn -B test -Dtest=Launch -Dcity=London -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AccuWeatherServer server = new AccuWeatherServer(0, Paths.get("stubs/accuweather/cities.txt"));
        System.setProperty("accuweather.host", "http://127.0.0.1:" + server.getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(System.getProperty("city", "London"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            View page = null;
            // Up to 500 passes, each idling the looper and sleeping 20 ms. page is looked up again
            // on each pass because adding a city swaps the fragment in the container.
            for (int i = 0; i < 500 && (page == null || text(page, R.id.day_max_temp, R.id.forecast_day4).isEmpty()); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
                page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            }
            // A page without a current temperature counts as no result. The message is printed and
            // the test still passes.
            if (page == null || text(page, R.id.city_temp_2, 0).isEmpty()) {
                System.out.println("No weather shown for " + System.getProperty("city", "London"));
                return;
            }
            System.out.println("City:        " + text(page, R.id.city_name_2, 0));
            System.out.println("Weather:     " + text(page, R.id.city_des, 0));
            System.out.println("Temperature: " + text(page, R.id.city_temp_2, 0) + " °" + text(page, R.id.city_unit_2, 0));
            int[] days = {R.id.forecast_day0, R.id.forecast_day1, R.id.forecast_day2, R.id.forecast_day3, R.id.forecast_day4};
            for (int day : days) {
                // Pads the weekday to 10 columns and each temperature to 4 so that the five rows
                // line up.
                System.out.println(String.format("  %-10s max %4s  min %4s  °%s", text(page, R.id.day_week, day),
                        text(page, R.id.day_max_temp, day), text(page, R.id.day_min_temp, day), text(page, R.id.day_unit, day)));
            }
        } finally {
            server.stop();
        }
    }

    private static String text(View page, int id, int row) {
        // A row of 0 means the whole page is searched. Otherwise the field is found inside that
        // forecast row, whose children share ids.
        View parent = row == 0 ? page : page.findViewById(row);
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
