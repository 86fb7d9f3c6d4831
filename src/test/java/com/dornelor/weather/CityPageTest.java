/*
 * Drives MainActivity through Robolectric against the AccuWeatherServer that setUp points the app
 * at, then reads the shown city page back from its views. Most tests save a NewCity built by
 * Fixtures.city, call start() to open the activity and cache the fragment's root view in page, and
 * then act on it with click, pull or direct fragment calls. Every wait goes through
 * Fixtures.await, which runs the main looper in short steps so that network answers and posted UI
 * work land before an assertion reads a view.
 */
package com.dornelor.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.HourlyForecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dornelor.weather.Fixtures.await;
import static com.dornelor.weather.Fixtures.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city page as MainActivity shows it, against the AccuWeather stand-in
 * (Paris 623: Sunny, icon 1, 18 °C; Tokyo 226396: Light rain, icon 12, 9.4 °C).
 */
@RunWith(RobolectricTestRunner.class)
public class CityPageTest {
    /**
     * Milliseconds in a minute. Update times are set back by multiples of it to choose which
     * refresh rule applies: 2 * MINUTE allows a fetch, while 30 s blocks one.
     */
    private static final long MINUTE = 60 * 1000;
    private MainActivity activity;
    /**
     * Root view of the shown city fragment. start() sets it, and a test that swaps or reattaches
     * the fragment must read it again before it uses views.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so accuweather.host points back at the shared server even after
        // aFailedCityLookupShowsItsMessage has moved it.
        Fixtures.startServer();
    }

    private void start() throws Exception {
        // The fragment's view may exist only after queued work runs, so the await comes before
        // page is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> fragment().getView() != null);
        page = fragment().getView();
    }

    private BaseCityFragment fragment() {
        // The cast holds only while the container shows a city page. The add-city tests first wait
        // for a RemoteCityFragment for this reason.
        return (BaseCityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Every forecast row reuses the same child ids, such as day_max_temp, so the field is looked
     * up inside the given row.
     */
    private String row(int row, int id) {
        return ((TextView) page.findViewById(row).findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        page.findViewById(id).performClick();
        // A condition that is already true still gets one looper pass, which lets work posted by
        // the click finish.
        await(() -> true);
    }

    private List<String> chartLabels() {
        final List<String> texts = new ArrayList<>();
        ((BrokenLineView) page.findViewById(R.id.broken_line)).onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private void pull(boolean release) throws Exception {
        // The default 300 px pull opens the header. theTitleBarShows… passes 60 instead.
        pull(release, 300);
    }

    private void pull(boolean release, int distance) throws Exception {
        View layout = page.findViewById(R.id.city_swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // One gesture: every event shares downTime t and starts at y = 50. The two moves go down
        // by half and then by the full distance, so a 300 px pull reaches y = 200 and then y =
        // 350. Leaving out ACTION_UP keeps the gesture open, so the header stays in its pulling
        // state and can be read.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50 + distance / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50 + distance, 0));
        if (release) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }

    private String header() {
        return text(R.id.refresh_text);
    }

    private int headerHeight() {
        // The header's outer view is three parents above refresh_text. Its layout height opens and
        // collapses, so 0 means the header is closed.
        return ((View) page.findViewById(R.id.refresh_text).getParent().getParent().getParent()).getLayoutParams().height;
    }

    @Test
    public void startShowsTheFirstSavedCityFromStoredData() throws Exception {
        // Fixture temperatures for the forecast are read as Fahrenheit and shown in Celsius. The
        // day1 max of 41 °F shows as 5, and the day0 min of 30 °F (-1.1 °C) shows as -1. An update
        // time of now keeps the stored values on screen.
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        assertEquals("Paris", text(R.id.city_name_2));
        assertEquals("Cloudy", text(R.id.city_des));
        assertEquals("0", text(R.id.city_temp_2));
        assertEquals("C", text(R.id.city_unit_2));
        assertEquals(TimeUtil.getCurrentTime("EEEE", 1), row(R.id.forecast_day1, R.id.day_week));
        assertEquals("5", row(R.id.forecast_day1, R.id.day_max_temp));
        assertEquals("-1", row(R.id.forecast_day0, R.id.day_min_temp));
        assertEquals(24, chartLabels().stream().filter(s -> s.endsWith("°C")).count());
        // Opening the page starts a service, and its intent carries the shown city's id under
        // cityKey. The -1 default only marks a missing extra.
        assertEquals(623, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("cityKey", -1));
    }

    @Test
    public void dataFromAnEarlierDayRefreshesByItself() throws Exception {
        // An update time a full day back makes the page fetch without a pull. The server's Paris
        // answer (Sunny, 18 °C) replaces the stored Cloudy at 0.
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis() - 24 * 60 * MINUTE));
        start();
        await(() -> text(R.id.city_temp_2).equals("18"));
        assertEquals("Sunny", text(R.id.city_des));
        await(() -> NewDatabaseUtil.getNewCity(623).getUpdateTime() > System.currentTimeMillis() - MINUTE);
    }

    private void addCity(String name) {
        // The activity opens its add-city dialog during setup. It is read as the latest
        // AlertDialog, and the name is typed into its view. page is not set here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addingACityLooksItUpThenFetchesShowsAndStoresItsWeather() throws Exception {
        addCity("tokyo");
        // Adding a city replaces the container's fragment, so the test waits for the
        // RemoteCityFragment and then reads page from it.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RemoteCityFragment);
        page = fragment().getView();
        // Tokyo's 9.4 °C shows as 9. Waiting for the last forecast row as well makes sure the
        // daily answer has arrived, not just the current one.
        await(() -> text(R.id.city_temp_2).equals("9") && !row(R.id.forecast_day4, R.id.day_max_temp).isEmpty());
        assertEquals("Tokyo", text(R.id.city_name_2));
        assertEquals("Light rain", text(R.id.city_des));
        await(() -> NewDatabaseUtil.getNewCity(226396) != null && NewDatabaseUtil.getNewCity(226396).getHourWeather() != null);
        NewCity stored = NewDatabaseUtil.getNewCity(226396);
        assertEquals("Tokyo", stored.getName());
        assertEquals(5, OpenWeatherUtil.getDailyWeather2(stored.getDailyWeather()).getDailyForecasts().size());
        assertEquals(24, OpenWeatherUtil.getHourWeather2(stored.getHourWeather()).size());
    }

    @Test
    public void aFailedCityLookupShowsItsMessage() throws Exception {
        addCity("Atlantis");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No city found: Atlantis", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Moving the host off the server's port makes the Paris lookup fail. The test requires
        // only that some toast appears and that 623 is not stored.
        System.setProperty("accuweather.host", "http://127.0.0.1:1");
        addCity("Paris");
        await(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(NewDatabaseUtil.getNewCity(623));
    }

    @Test
    public void pullToRefreshShowsTheLastUpdateThenFetchesAndReportsSuccess() throws Exception {
        long updated = System.currentTimeMillis() - 2 * MINUTE;
        NewDatabaseUtil.saveCity(city(623, "Paris", false, updated));
        start();
        pull(false);
        // While the finger is still down, the header shows the stored update time as HH:mm.
        assertEquals(activity.getString(R.string.last_update_time) + " " + TimeUtil.getTime(updated, "HH:mm"), header());
        pull(true);
        // On release the page fetches. Success shows just_update, leaves the refresh icon at a
        // full 360° turn and displays the server's 18 °C.
        await(() -> header().equals(activity.getString(R.string.just_update)));
        assertEquals(360f, page.findViewById(R.id.refresh_icon).getRotation(), 0);
        assertEquals("18", text(R.id.city_temp_2));
        assertTrue(NewDatabaseUtil.getNewCity(623).getUpdateTime() > updated);
        await(() -> headerHeight() == 0);
    }

    @Test
    public void noFetchWithinAMinuteOfTheLastUpdate() throws Exception {
        // 30 s since the last update is under a minute. The pull therefore reports update_fail
        // without a request, and the stored 0 °C stays.
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis() - 30 * 1000));
        start();
        pull(true);
        await(() -> header().equals(activity.getString(R.string.update_fail)));
        Thread.sleep(300);
        await(() -> headerHeight() == 0);
        assertEquals("0", text(R.id.city_temp_2));
    }

    @Test
    public void withoutANetworkThePullShowsNoInternetDialogAndFails() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis() - 2 * MINUTE));
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The pull shows the fragment tagged NoInternet
        // and reports update_fail, and the page keeps 0 °C.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(true);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("NoInternet") != null);
        await(() -> header().equals(activity.getString(R.string.update_fail)));
        assertEquals("0", text(R.id.city_temp_2));
    }

    @Test
    public void aFailedRequestShowsTheRefreshFailReminder() throws Exception {
        NewDatabaseUtil.saveCity(city(999, "Nowhere", false, System.currentTimeMillis() - 2 * MINUTE));
        start();
        assertEquals(View.GONE, page.findViewById(R.id.city_refresh_fail_remind).getVisibility());
        pull(true);
        await(() -> page.findViewById(R.id.city_refresh_fail_remind).getVisibility() == View.VISIBLE);
        await(() -> header().equals(activity.getString(R.string.update_fail)));
        // The failed request leaves the stored hourly data as a JSON array.
        assertTrue(NewDatabaseUtil.getNewCity(999).getHourWeather().startsWith("["));
    }

    @Test
    public void tappingTheTemperatureSwitchesEverySectionAndIsKeptForTheNextStart() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        // One click flips every section: the current 0 °C becomes 32, day1 max shows 41 °F, and
        // all 24 chart labels end in °F.
        click(R.id.city_temp_whole);
        assertEquals("32", text(R.id.city_temp_2));
        assertEquals("F", text(R.id.city_unit));
        assertEquals("41", row(R.id.forecast_day1, R.id.day_max_temp));
        assertEquals("F", row(R.id.forecast_day1, R.id.day_unit));
        assertEquals(24, chartLabels().stream().filter(s -> s.endsWith("°F")).count());
        // The unit is saved in preferences, so the second start() opens in Fahrenheit and the next
        // click goes back to Celsius.
        assertEquals(PreferenceUtil.FAHRENHEIT, PreferenceUtil.getUnit(activity));
        start();
        assertEquals("F", text(R.id.city_unit_2));
        click(R.id.city_temp_whole);
        assertEquals("C", text(R.id.city_unit_2));
        assertEquals(PreferenceUtil.CELSIUS, PreferenceUtil.getUnit(activity));
        // A page whose view is gone no longer listens; once its view is back, it does again.
        BaseCityFragment shown = fragment();
        // commitNow applies the detach at once, so the broadcast arrives while the fragment has no
        // view.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        // The action is the package name followed by SWITCH_UNIT, and the new unit goes in the
        // unit extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(activity.getPackageName() + "SWITCH_UNIT").putExtra("unit", PreferenceUtil.FAHRENHEIT));
        await(() -> true);
        assertEquals("C", text(R.id.city_unit_2));
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        // Reattaching builds a new view, so page is read again before the click switches it from C
        // to F.
        page = shown.getView();
        click(R.id.city_temp_whole);
        assertEquals("F", text(R.id.city_unit_2));
    }

    @Test
    public void theExpandSwitchShowsAndHidesTheExtraRows() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        View more = page.findViewById(R.id.forecast_more);
        // The extra rows start hidden. Each click toggles forecast_more and sets the switch text
        // to expand_off when open or expand_on2 when closed.
        assertEquals(View.GONE, more.getVisibility());
        click(R.id.forecast_expand_switch);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(activity.getString(R.string.expand_off), text(R.id.forecast_expand_text));
        click(R.id.forecast_expand_switch);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(activity.getString(R.string.expand_on2), text(R.id.forecast_expand_text));
    }

    @Test
    public void theChartDrawsTwentyFourHoursInTheChosenUnit() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        List<String> labels = chartLabels();
        assertEquals(activity.getString(R.string.broken_line_title2), labels.get(0));
        // Draw order is the title, then 24 hour labels, then 24 temperatures, which makes 49
        // strings. Index 1 is the current HH:mm. Index 25 is the first hourly value, 30 °F (-1.1
        // °C), shown as -1°C. Index 48 is the last, 53 °F (11.7 °C), shown as 12°C.
        assertEquals(1 + 24 + 24, labels.size());
        assertEquals(TimeUtil.getCurrentTime("HH:mm"), labels.get(1));
        assertEquals("-1°C", labels.get(25));
        assertEquals("12°C", labels.get(48));
    }

    @Test
    public void theTitleBarShowsPastTheBackgroundAndPullingWorksOnlyAtTheTop() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis() - 2 * MINUTE));
        start();
        MyNestedScrollView scroll = page.findViewById(R.id.city_scroll_view);
        View titleBar = page.findViewById(R.id.city_titleBar);
        scroll.scrollTo(0, 100);
        assertEquals(View.INVISIBLE, titleBar.getVisibility());
        scroll.scrollTo(0, 10000);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        // While the content is scrolled down, a 60 px pull must leave the header closed and the
        // content scrolled. After setScrollViewToTop returns to 0, a 300 px pull opens the header.
        pull(false, 60);
        assertEquals(0, headerHeight());
        assertTrue(scroll.getScrollY() > 0);
        fragment().setScrollViewToTop();
        assertEquals(0, scroll.getScrollY());
        pull(false);
        assertTrue(headerHeight() > 0);
    }

    @Test
    public void iconsAndBackgroundsFollowTheAccuWeatherIconNumber() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        // Each row holds an icon number, the expected icon drawable and the expected background
        // drawable. Several numbers share a drawable: 5, 31 and 45 all give icon_01d.
        int[][] cases = {
                {5, R.drawable.icon_01d, R.drawable.background_01d}, {8, R.drawable.icon_04d, R.drawable.background_04d},
                {11, R.drawable.icon_50d, R.drawable.background_50d}, {13, R.drawable.icon_09d, R.drawable.background_09d},
                {18, R.drawable.icon_10d, R.drawable.background_10d}, {16, R.drawable.icon_11d, R.drawable.background_11d},
                {22, R.drawable.icon_13d, R.drawable.background_13d}, {31, R.drawable.icon_01d, R.drawable.background_01d},
                {35, R.drawable.icon_01n, R.drawable.background_01n}, {38, R.drawable.icon_02n, R.drawable.background_02n},
                {40, R.drawable.icon_09n, R.drawable.background_09n}, {44, R.drawable.icon_13d, R.drawable.background_13d},
                {45, R.drawable.icon_01d, R.drawable.background_01d}};
        for (int[] c : cases) {
            // Feeds the fragment a parsed current answer directly, with no network. The asserts
            // read which resource each ImageView's drawable was created from.
            fragment().showCurrentWeather(OpenWeatherUtil.getCurrentWeather2(Fixtures.current("x", c[0], 1)), "Paris");
            assertEquals("icon " + c[0], c[1], shadowOf(((ImageView) page.findViewById(R.id.city_icon)).getDrawable()).getCreatedFromResId());
            assertEquals("background " + c[0], c[2], shadowOf(((ImageView) page.findViewById(R.id.city_background)).getDrawable()).getCreatedFromResId());
        }
        // The description x is displayed capitalized as X.
        assertEquals("X", text(R.id.city_des));
    }

    @Test
    public void aRefreshFinishesOnlyOnceAllThreeAnswersAreIn() throws Exception {
        long updated = System.currentTimeMillis() - 2 * MINUTE;
        NewDatabaseUtil.saveCity(city(623, "Paris", false, updated));
        start();
        // The three answers are delivered by direct calls on the test thread, so their order is
        // fixed.
        RemoteCityFragment f = (RemoteCityFragment) fragment();
        // The current header text is kept to show that it stays the same after two of the three
        // answers.
        String pulling = header();
        f.getWeatherData(623, "Paris", OpenWeatherUtil.getCurrentWeather2(Fixtures.current("Rain", 12, 5)), true, "");
        f.onHourlyWeatherLoaded(OpenWeatherUtil.getHourWeather2(Fixtures.hourly(24, 40)));
        // With the current and hourly answers in but the daily one missing, neither the header nor
        // the stored update time has changed.
        assertEquals(pulling, header());
        assertEquals(updated, NewDatabaseUtil.getNewCity(623).getUpdateTime());
        f.getWeatherData(623, "Paris", OpenWeatherUtil.getDailyWeather2(Fixtures.daily(5, 1, 50, 60)), true, "");
        // The daily answer completes the set: just_update appears and the update time moves
        // forward.
        assertEquals(activity.getString(R.string.just_update), header());
        assertTrue(NewDatabaseUtil.getNewCity(623).getUpdateTime() > updated);
    }

    @Test
    public void shortForecastListsLeaveThePageAsItWas() throws Exception {
        NewDatabaseUtil.saveCity(city(623, "Paris", false, System.currentTimeMillis()));
        start();
        AccuWeather5DayModel fourDays = OpenWeatherUtil.getDailyWeather2(Fixtures.daily(4, 1, 80, 90));
        // A four-day list is ignored. Day0 max stays the stored 40 °F, shown as 4, rather than 90
        // °F (32 °C).
        fragment().showDailyWeather(fourDays);
        assertEquals("4", row(R.id.forecast_day0, R.id.day_max_temp));
        List<HourlyForecast> hours = OpenWeatherUtil.getHourWeather2(Fixtures.hourly(23, 90));
        // A 23-hour list is ignored as well. Label 25 is still the stored 30 °F as -1°C, not 90
        // °F.
        fragment().showHourWeather(hours);
        assertEquals("-1°C", chartLabels().get(25));
    }
}
