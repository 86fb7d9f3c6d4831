/*
 * Abstract fragment that shows one city's weather: current conditions, a five-day row of
 * forecasts, an hourly chart, pull-to-refresh, and switching between Fahrenheit and Celsius.
 * onCreateView binds the views, wires the scroll and refresh listeners in initView, lets the
 * subclass load data through initWeatherData, and only then registers the unit receiver.
 * Subclasses fetch data and call the show methods; the refresh listener calls the overridable
 * updateWeatherData. The flag fields are shared with subclasses, and hadRefreshed picks the
 * header's closing text. A unit change is saved in MainActivity and broadcast locally, so every
 * registered city fragment, this one included, redraws from the weather strings stored in
 * accuCity.
 */
package com.dornelor.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dornelor.weather.models.AccuWeather5DayModel;
import com.dornelor.weather.models.AccuWeatherModel;
import com.dornelor.weather.models.HourlyForecast;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

/**
 * Subclasses must implement initWeatherData and are expected to fill accuCity and call the show
 * methods once data arrives.
 */
public abstract class BaseCityFragment extends Fragment {
    @BindView(R.id.city_swipe_refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.city_scroll_view)
    MyNestedScrollView scrollView;
    @BindView(R.id.city_background)
    ImageView backgroundView;
    @BindView(R.id.city_name_2)
    TextView nameView2;
    @BindView(R.id.city_des)
    TextView desView;
    @BindView(R.id.city_unit)
    TextView unitView;
    @BindView(R.id.city_unit_2)
    TextView unitView2;
    @BindView(R.id.city_temp_whole)
    LinearLayout tempWholeView;
    @BindView(R.id.city_temp_2)
    TextView tempView2;
    @BindView(R.id.city_titleBar)
    LinearLayout titleBarView;
    @BindView(R.id.city_name)
    TextView nameView;
    @BindView(R.id.city_icon)
    ImageView iconView;
    @BindView(R.id.city_temp)
    TextView tempView;
    @BindView(R.id.forecast_day0)
    View day0View;
    @BindView(R.id.forecast_day1)
    View day1View;
    @BindView(R.id.forecast_day2)
    View day2View;
    @BindView(R.id.forecast_day3)
    View day3View;
    @BindView(R.id.forecast_day4)
    View day4View;
    @BindView(R.id.forecast_day5)
    View day5View;
    @BindView(R.id.forecast_day6)
    View day6View;
    @BindView(R.id.forecast_more)
    View moreForecast;
    @BindView(R.id.broken_line)
    BrokenLineView brokenLineView;
    @BindView(R.id.forecast_expand_text)
    TextView expandText;
    @BindView(R.id.forecast_expand_icon)
    ImageView expandIcon;
    @BindView(R.id.city_refresh_fail_remind)
    TextView refreshFailView;

    /**
     * Child views of each day row, looked up by initView; showDailyWeather fills days 0 to 4, and
     * days 5 and 6 only get weekday labels.
     */
    private ImageView day0IconView, day1IconView, day2IconView, day3IconView, day4IconView, day5IconView, day6IconView;
    private TextView day0WeekView, day0MaxView, day0MinView, day0UnitView, day1WeekView, day1MaxView, day1MinView, day1UnitView,
            day2WeekView, day2MaxView, day2MinView, day2UnitView, day3WeekView, day3MaxView, day3MinView, day3UnitView,
            day4WeekView, day4MaxView, day4MinView, day4UnitView, day5WeekView, day5MaxView, day5MinView, day5UnitView,
            day6WeekView, day6MaxView, day6MinView, day6UnitView;
    /**
     * Measured on every layout pass and zero before the first one; the scroll listener compares
     * against them to decide when the title bar shows.
     */
    private int backgroundHeight, titleBarHeight;
    protected int unit; //0 fahrenheit, 1 centigrade
    /**
     * updateWeatherData clears all four; within this class only hadRefreshed is read, by
     * HeaderView.onFinish, and the no-network branch sets it false so the failure text shows.
     */
    protected boolean currentFinish, dailyFinish, hourFinish, hadRefreshed;
    /**
     * Obtained in onCreate; receiver is registered in onCreateView and unregistered in
     * onDestroyView, one registration per view lifetime.
     */
    private LocalBroadcastManager manager;
    private BroadcastReceiver receiver;
    /**
     * accuCity holds the stored weather strings and update time read by the receiver, the refresh
     * listener and the header; null means no data has been loaded yet.
     */
    protected NewCity city, accuCity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity, or this cast throws; the unit is read once here and later
        // changed only by switchUnit or a broadcast.
        unit = ((MainActivity) getActivity()).getUnit();
        manager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_city, container, false);
        // Must run before initView, which reads the bound fields.
        ButterKnife.bind(this, view);
        initView();
        initWeatherData();
        initReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initReceiver in onCreateView, so a recreated view registers a fresh receiver
        // without leaving the old one attached.
        manager.unregisterReceiver(receiver);
    }

    public void setScrollViewToTop() {
        // scrollView is only set while a view is bound, so calls made before onCreateView or after
        // unbinding do nothing.
        if (scrollView != null)
            scrollView.fullScroll(MyNestedScrollView.FOCUS_UP);
    }

    /**
     * Clears the completion flags before a new fetch; since the refresh listener calls this
     * method, a subclass override receives every allowed refresh.
     */
    protected void updateWeatherData() {
        currentFinish = false;
        dailyFinish = false;
        hourFinish = false;
        hadRefreshed = false;
    }

    @OnClick(R.id.forecast_expand_switch)
    void expandSwitch() {
        int visible;
        // Toggles the extra forecast section, and the label and arrow show the action the next tap
        // will perform.
        if (moreForecast.getVisibility() == View.VISIBLE) {
            visible = View.GONE;
            expandText.setText(R.string.expand_on2);
            expandIcon.setImageResource(R.drawable.expand_icon_down);
        } else {
            visible = View.VISIBLE;
            expandText.setText(R.string.expand_off);
            expandIcon.setImageResource(R.drawable.expand_icon_up);
        }
        moreForecast.setVisibility(visible);
    }

    @OnClick(R.id.city_temp_whole)
    void switchUnit() {
        // Flips 0 to 1 and 1 to 0.
        unit = unit == 0 ? 1 : 0;
        ((MainActivity) getActivity()).setUnit(unit);
        // The action is the package name plus "SWITCH_UNIT" and must match the filter built in
        // initReceiver, or no fragment redraws.
        Intent intent = new Intent(getActivity().getPackageName() + "SWITCH_UNIT");
        intent.putExtra("unit", unit);
        // LocalBroadcastManager delivers only within this app process; this fragment's own
        // receiver gets it too and redraws.
        manager.sendBroadcast(intent);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra falls back to 0, Fahrenheit.
                unit = intent.getIntExtra("unit", 0);
                // With no stored data yet, only the unit changes; the next show call will use it.
                if (accuCity != null) {
                    String currWeId = accuCity.getCurrentWeather();
                    if (currWeId != null)
                        showCurrentWeather(OpenWeatherUtil.getCurrentWeather2(currWeId), accuCity.getName());
                    String dailyWeId = accuCity.getDailyWeather();
                    if (dailyWeId != null)
                        showDailyWeather(OpenWeatherUtil.getDailyWeather2(dailyWeId));
                    String hourWeId = accuCity.getHourWeather();
                    if (hourWeId != null)
                        showHourWeather(OpenWeatherUtil.getHourWeather2(hourWeId));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActivity().getPackageName() + "SWITCH_UNIT");
        manager.registerReceiver(receiver, filter);
    }

    private void initView() {
        day0WeekView = ButterKnife.findById(day0View, R.id.day_week);
        day0MaxView = ButterKnife.findById(day0View, R.id.day_max_temp);
        day0MinView = ButterKnife.findById(day0View, R.id.day_min_temp);
        day0IconView = ButterKnife.findById(day0View, R.id.day_icon);
        day0UnitView = ButterKnife.findById(day0View, R.id.day_unit);
        day1WeekView = ButterKnife.findById(day1View, R.id.day_week);
        day1MaxView = ButterKnife.findById(day1View, R.id.day_max_temp);
        day1MinView = ButterKnife.findById(day1View, R.id.day_min_temp);
        day1IconView = ButterKnife.findById(day1View, R.id.day_icon);
        day1UnitView = ButterKnife.findById(day1View, R.id.day_unit);
        day2WeekView = ButterKnife.findById(day2View, R.id.day_week);
        day2MaxView = ButterKnife.findById(day2View, R.id.day_max_temp);
        day2MinView = ButterKnife.findById(day2View, R.id.day_min_temp);
        day2IconView = ButterKnife.findById(day2View, R.id.day_icon);
        day2UnitView = ButterKnife.findById(day2View, R.id.day_unit);
        day3WeekView = ButterKnife.findById(day3View, R.id.day_week);
        day3MaxView = ButterKnife.findById(day3View, R.id.day_max_temp);
        day3MinView = ButterKnife.findById(day3View, R.id.day_min_temp);
        day3IconView = ButterKnife.findById(day3View, R.id.day_icon);
        day3UnitView = ButterKnife.findById(day3View, R.id.day_unit);
        day4WeekView = ButterKnife.findById(day4View, R.id.day_week);
        day4MaxView = ButterKnife.findById(day4View, R.id.day_max_temp);
        day4MinView = ButterKnife.findById(day4View, R.id.day_min_temp);
        day4IconView = ButterKnife.findById(day4View, R.id.day_icon);
        day4UnitView = ButterKnife.findById(day4View, R.id.day_unit);
        day5WeekView = ButterKnife.findById(day5View, R.id.day_week);
        day5MaxView = ButterKnife.findById(day5View, R.id.day_max_temp);
        day5MinView = ButterKnife.findById(day5View, R.id.day_min_temp);
        day5IconView = ButterKnife.findById(day5View, R.id.day_icon);
        day5UnitView = ButterKnife.findById(day5View, R.id.day_unit);
        day6WeekView = ButterKnife.findById(day6View, R.id.day_week);
        day6MaxView = ButterKnife.findById(day6View, R.id.day_max_temp);
        day6MinView = ButterKnife.findById(day6View, R.id.day_min_temp);
        day6IconView = ButterKnife.findById(day6View, R.id.day_icon);
        day6UnitView = ButterKnife.findById(day6View, R.id.day_unit);
        // Pattern "EEEE" gives the full weekday name, with offsets 0 to 6 meaning today through
        // six days ahead.
        day0WeekView.setText(TimeUtil.getCurrentTime("EEEE", 0));
        day1WeekView.setText(TimeUtil.getCurrentTime("EEEE", 1));
        day2WeekView.setText(TimeUtil.getCurrentTime("EEEE", 2));
        day3WeekView.setText(TimeUtil.getCurrentTime("EEEE", 3));
        day4WeekView.setText(TimeUtil.getCurrentTime("EEEE", 4));
        day5WeekView.setText(TimeUtil.getCurrentTime("EEEE", 5));
        day6WeekView.setText(TimeUtil.getCurrentTime("EEEE", 6));
        // These listeners are never removed, so the heights follow any later size change.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backgroundHeight = backgroundView.getHeight();
            }
        });
        titleBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleBarHeight = titleBarView.getHeight();
            }
        });
        scrollView.setOnScrollListener(new MyNestedScrollView.OnScrollListener() {
            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {
                // Example: background 600 px and title bar 100 px; the bar becomes visible once
                // the scroll offset reaches 500.
                titleBarView.setVisibility(t>= backgroundHeight - titleBarHeight ? View.VISIBLE : View.INVISIBLE);
                // Pull-to-refresh is allowed only at the very top, so a downward drag mid-page
                // scrolls the content instead.
                refreshLayout.setEnableRefresh(t == 0);
            }
        });
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setHeaderView(new HeaderView(getActivity()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                refreshFailView.setVisibility(View.GONE);
                if (InternetUtil.isNetworkConnected(getActivity())) {
                    // A refresh fetches when there is no data or the last update is more than
                    // 60000 ms old; data updated 30 s ago ends the refresh at once and leaves
                    // hadRefreshed unchanged.
                    if (accuCity == null) {
                        updateWeatherData();
                    } else if (System.currentTimeMillis()- accuCity.getUpdateTime() > 60 * 1000) {
                        updateWeatherData();
                    } else {
                        refreshLayout.finishRefreshing();
                    }
                } else {
                    NoInternetDialog dialog = NoInternetDialog.newInstance();
                    FragmentManager fragmentManager = getFragmentManager();
                    // getFragmentManager is null when the fragment is not attached, and the dialog
                    // is then skipped.
                    if (fragmentManager != null)
                        dialog.show(fragmentManager, "NoInternet");
                    // Makes the header's onFinish show the failure text.
                    hadRefreshed = false;
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }

    protected abstract void initWeatherData();

    /**
     * Picks the imperial or metric value by unit and rounds to the nearest whole degree, e.g. 21.6
     * shows as "22".
     */
    protected void showCurrentWeather(AccuWeatherModel accuWeatherModel, String nameStr) {
        nameView.setText(nameStr);
        nameView2.setText(nameStr);
        desView.setText(upperCase(accuWeatherModel.getWeatherText()));
        double t;
        if (unit == 0) {
            unitView.setText("F");
            unitView2.setText("F");
            t = accuWeatherModel.getTemperature().getImperial().getValue();
        } else {
            unitView.setText("C");
            unitView2.setText("C");
            t = accuWeatherModel.getTemperature().getMetric().getValue();
        }
        String tempStr = String.valueOf(Math.round(t));
        tempView.setText(tempStr);
        tempView2.setText(tempStr);
        // The same weather icon number drives both the small icon and the full background.
        iconView.setImageResource(OpenWeatherUtil.getIconId(accuWeatherModel.getWeatherIcon()));
        backgroundView.setImageResource(getBackgroundId(accuWeatherModel.getWeatherIcon()));
    }

    /**
     * Posts to the UI thread, so callers may run on a background thread; nothing happens once the
     * fragment is detached.
     */
    protected void showNoInternetRemind() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefreshing();
                    refreshFailView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Upper-cases only an ASCII a to z first character by subtracting 32, the gap between 'a' and
     * 'A'; "sunny" becomes "Sunny", other first characters stay as they are.
     */
    private String upperCase(String src) {
        char[] chars = src.toCharArray();
        if (chars[0] >= 'a' && chars[0] <= 'z') {
            chars[0] -= 32;
        }
        return new String(chars);
    }

    /**
     * Lists shorter than 24 entries leave the chart as it was.
     */
    protected void showHourWeather(List<HourlyForecast> list) {
        if (list.size() >= 24)
            brokenLineView.setWeatherData(list, unit);
    }

    /**
     * Needs at least five daily entries, otherwise the day rows keep their old values.
     */
    protected void showDailyWeather(AccuWeather5DayModel accuWeather5DayModel) {
        List<AccuWeather5DayModel.DailyForecast> list = accuWeather5DayModel.getDailyForecasts();
        if (list != null && list.size() >= 5) {
            setDailyView(list.get(0), day0WeekView, day0IconView, day0MaxView, day0MinView, day0UnitView);
            setDailyView(list.get(1), day1WeekView, day1IconView, day1MaxView, day1MinView, day1UnitView);
            setDailyView(list.get(2), day2WeekView, day2IconView, day2MaxView, day2MinView, day2UnitView);
            setDailyView(list.get(3), day3WeekView, day3IconView, day3MaxView, day3MinView, day3UnitView);
            setDailyView(list.get(4), day4WeekView, day4IconView, day4MaxView, day4MinView, day4UnitView);
        }
    }

    /**
     * The parameter unit shadows the field, hence this.unit for the mode check; in Fahrenheit mode
     * values are rounded as received, otherwise passed through OpenWeatherUtil.toCelsius and shown
     * as it returns them.
     */
    private void setDailyView(AccuWeather5DayModel.DailyForecast dailyForecast, TextView week, ImageView icon, TextView max, TextView min, TextView unit) {
        icon.setImageResource(OpenWeatherUtil.getIconId(dailyForecast.getDay().getIcon()));
        if (this.unit == 0) {
            max.setText(String.valueOf(Math.round(dailyForecast.getTemperature().getMaximum().getValue())));
            min.setText(String.valueOf(Math.round(dailyForecast.getTemperature().getMinimum().getValue())));
            unit.setText("F");
        } else {
            max.setText(String.valueOf(OpenWeatherUtil.toCelsius(dailyForecast.getTemperature().getMaximum().getValue())));
            min.setText(String.valueOf(OpenWeatherUtil.toCelsius(dailyForecast.getTemperature().getMinimum().getValue())));
            unit.setText("C");
        }
    }

    /**
     * Ranges are tested in order and the first match wins: 18 is caught by the equality test
     * before the 29 bound, 13 falls to background_09d, and anything above 44 uses background_01d.
     */
    private int getBackgroundId(int icon) {
        int backgroundId;
        if (icon <= 5) {
            backgroundId = R.drawable.background_01d;
        } else if (icon <= 7) {
            backgroundId = R.drawable.background_02d;
        } else if (icon < 11) {
            backgroundId = R.drawable.background_04d;
        } else if (icon == 11) {
            backgroundId = R.drawable.background_50d;
        } else if (icon == 12 || icon == 18) {
            backgroundId = R.drawable.background_10d;
        } else if (icon <= 14) {
            backgroundId = R.drawable.background_09d;
        } else if (icon <= 17) {
            backgroundId = R.drawable.background_11d;
        } else if (icon <= 29) {
            backgroundId = R.drawable.background_13d;
        } else if (icon <= 32) {
            backgroundId = R.drawable.background_01d;
        } else if (icon <= 36) {
            backgroundId = R.drawable.background_01n;
        } else if (icon <= 38) {
            backgroundId = R.drawable.background_02n;
        } else if (icon <= 40) {
            backgroundId = R.drawable.background_09n;
        } else if (icon <= 42) {
            backgroundId = R.drawable.background_11d;
        } else if (icon <= 44) {
            backgroundId = R.drawable.background_13d;
        } else {
            backgroundId = R.drawable.background_01d;
        }
        return backgroundId;
    }

    /**
     * Inner class, so it reads the fragment's accuCity, hadRefreshed and string resources
     * directly.
     */
    class HeaderView extends FrameLayout implements IHeaderView {
        private ImageView iconView;
        private TextView textView;
        private View rootView;
        private ObjectAnimator animator;

        public HeaderView(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Inflates the layout only on the first attach; later attaches reuse the same
            // children.
            if (rootView == null) {
                rootView = View.inflate(getContext(), R.layout.refresh_header_layout, null);
                iconView = ButterKnife.findById(rootView, R.id.refresh_icon);
                textView = ButterKnife.findById(rootView, R.id.refresh_text);
                addView(rootView);
            }
        }

        @Override
        public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
            // While pulling, shows the stored update time as HH:mm; with no data the text is left
            // unchanged.
            String updateT = getString(R.string.last_update_time);
            if (accuCity != null) {
                textView.setText(updateT + " " + TimeUtil.getTime(accuCity.getUpdateTime(), "HH:mm"));
            }
        }

        @Override
        public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {

        }

        /**
         * Rotates the icon a full turn every 3000 ms at constant speed, repeating until onFinish
         * ends it.
         */
        @Override
        public void startAnim(float maxHeadHeight, float headHeight) {
            textView.setText(R.string.get_weather_information);
            animator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 360);
            animator.setDuration(3000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }

        @Override
        public void onFinish(final OnAnimEndListener animEndListener) {
            // hadRefreshed chooses between the success and failure text.
            textView.setText(hadRefreshed ? R.string.just_update : R.string.update_fail);
            if (animator != null)
                animator.end();
            // Waits 500 ms before reporting the end so the result text stays readable before the
            // header is released.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animEndListener.onAnimEnd();
                }
            }, 500);
        }

        @Override
        public void reset() {

        }
    }
}
