/*
 * Connects a BaseCityFragment to its inflated layout: the constructor looks up each required view
 * by id, casts it and stores it in the matching fragment field, then attaches click listeners that
 * call switchUnit and expandSwitch. It has to run before the fragment touches any bound view,
 * which ButterKnife.bind in onCreateView ensures. unbind undoes this by nulling every field and
 * detaching both listeners, and a second unbind throws.
 */
package com.dornelor.weather;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BaseCityFragment_ViewBinding implements Unbinder {
  private BaseCityFragment target;

  /**
   * The two click targets are kept so unbind can remove their listeners.
   */
  private View tempWholeClickedView;

  private View expandSwitchView;

  @UiThread
  public BaseCityFragment_ViewBinding(final BaseCityFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field from the description string.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.city_swipe_refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.city_scroll_view, "field 'scrollView'", MyNestedScrollView.class);
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.city_background, "field 'backgroundView'", ImageView.class);
    target.nameView2 = Utils.findRequiredViewAsType(source, R.id.city_name_2, "field 'nameView2'", TextView.class);
    target.desView = Utils.findRequiredViewAsType(source, R.id.city_des, "field 'desView'", TextView.class);
    target.unitView = Utils.findRequiredViewAsType(source, R.id.city_unit, "field 'unitView'", TextView.class);
    target.unitView2 = Utils.findRequiredViewAsType(source, R.id.city_unit_2, "field 'unitView2'", TextView.class);
    View view;
    // One lookup serves both the tempWholeView field and the switchUnit click, so the view is cast
    // separately after it is found.
    view = Utils.findRequiredView(source, R.id.city_temp_whole, "field 'tempWholeView' and method 'switchUnit'");
    target.tempWholeView = Utils.castView(view, R.id.city_temp_whole, "field 'tempWholeView'", LinearLayout.class);
    tempWholeClickedView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap flips the
    // unit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchUnit();
      }
    });
    target.tempView2 = Utils.findRequiredViewAsType(source, R.id.city_temp_2, "field 'tempView2'", TextView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.city_titleBar, "field 'titleBarView'", LinearLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.city_name, "field 'nameView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.city_icon, "field 'iconView'", ImageView.class);
    target.tempView = Utils.findRequiredViewAsType(source, R.id.city_temp, "field 'tempView'", TextView.class);
    target.day0View = Utils.findRequiredView(source, R.id.forecast_day0, "field 'day0View'");
    target.day1View = Utils.findRequiredView(source, R.id.forecast_day1, "field 'day1View'");
    target.day2View = Utils.findRequiredView(source, R.id.forecast_day2, "field 'day2View'");
    target.day3View = Utils.findRequiredView(source, R.id.forecast_day3, "field 'day3View'");
    target.day4View = Utils.findRequiredView(source, R.id.forecast_day4, "field 'day4View'");
    target.day5View = Utils.findRequiredView(source, R.id.forecast_day5, "field 'day5View'");
    target.day6View = Utils.findRequiredView(source, R.id.forecast_day6, "field 'day6View'");
    target.moreForecast = Utils.findRequiredView(source, R.id.forecast_more, "field 'moreForecast'");
    target.brokenLineView = Utils.findRequiredViewAsType(source, R.id.broken_line, "field 'brokenLineView'", BrokenLineView.class);
    target.expandText = Utils.findRequiredViewAsType(source, R.id.forecast_expand_text, "field 'expandText'", TextView.class);
    target.expandIcon = Utils.findRequiredViewAsType(source, R.id.forecast_expand_icon, "field 'expandIcon'", ImageView.class);
    target.refreshFailView = Utils.findRequiredViewAsType(source, R.id.city_refresh_fail_remind, "field 'refreshFailView'", TextView.class);
    // This id is bound only for its click method, with no field on the fragment.
    view = Utils.findRequiredView(source, R.id.forecast_expand_switch, "method 'expandSwitch'");
    expandSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expandSwitch();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind fail fast with IllegalStateException instead
    // of nulling fields twice.
    BaseCityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.scrollView = null;
    target.backgroundView = null;
    target.nameView2 = null;
    target.desView = null;
    target.unitView = null;
    target.unitView2 = null;
    target.tempWholeView = null;
    target.tempView2 = null;
    target.titleBarView = null;
    target.nameView = null;
    target.iconView = null;
    target.tempView = null;
    target.day0View = null;
    target.day1View = null;
    target.day2View = null;
    target.day3View = null;
    target.day4View = null;
    target.day5View = null;
    target.day6View = null;
    target.moreForecast = null;
    target.brokenLineView = null;
    target.expandText = null;
    target.expandIcon = null;
    target.refreshFailView = null;

    // Listeners are removed so the views no longer call back into the fragment after unbinding.
    tempWholeClickedView.setOnClickListener(null);
    tempWholeClickedView = null;
    expandSwitchView.setOnClickListener(null);
    expandSwitchView = null;
  }
}
