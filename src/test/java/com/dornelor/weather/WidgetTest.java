/*
 * Checks under Robolectric that a newly created LargeWidget shows the current time and date and
 * that enabling it starts LargeWidgetService. It also checks that the running service rewrites the
 * blanked time and date after time-tick and date-changed broadcasts, and that disabling the widget
 * stops the service. The ProviderUpdates shadow lets updates addressed by provider reach the
 * widget ids the shadow manager created.
 */
package com.dornelor.weather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.dornelor.weather.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget and the service that keeps its clock current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /** Robolectric's widget manager lacks the update by provider that LargeWidgetService uses. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * Forwards an update addressed to a provider to every widget id that provider has, so
         * views pushed this way show up in getViewFor.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void theWidgetShowsTimeAndDateAndItsServiceKeepsThemCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(LargeWidget.class, R.layout.large_widget);
        View view = widgets.getViewFor(id);
        // kk gives hours 1 to 24, so a quarter past midnight reads 24:15.
        assertEquals(TimeUtil.getCurrentTime("kk:mm"), text(view, R.id.large_widget_time));
        assertEquals(TimeUtil.getCurrentTime("EEEE MM/dd"), text(view, R.id.large_widget_date));

        new LargeWidget().onEnabled(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LargeWidgetService.class.getName(), started.getComponent().getClassName());

        ServiceController<LargeWidgetService> service = Robolectric.buildService(LargeWidgetService.class, started).create();
        // Both texts are blanked first, so any text seen after a broadcast was written by the
        // service and not left over from creation.
        RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.large_widget);
        blank.setTextViewText(R.id.large_widget_time, "");
        blank.setTextViewText(R.id.large_widget_date, "");
        AppWidgetManager.getInstance(app).updateAppWidget(id, blank);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The wait ends once the time is written again. The date is checked as well because a tick
        // is expected to refresh both texts.
        await(() -> !text(widgets.getViewFor(id), R.id.large_widget_time).isEmpty());
        assertEquals(TimeUtil.getCurrentTime("kk:mm"), text(widgets.getViewFor(id), R.id.large_widget_time));
        assertEquals(TimeUtil.getCurrentTime("EEEE MM/dd"), text(widgets.getViewFor(id), R.id.large_widget_date));
        AppWidgetManager.getInstance(app).updateAppWidget(id, blank);
        // After a second blanking, a date-change broadcast alone is expected to restore the date.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        await(() -> !text(widgets.getViewFor(id), R.id.large_widget_date).isEmpty());
        assertEquals(TimeUtil.getCurrentTime("EEEE MM/dd"), text(widgets.getViewFor(id), R.id.large_widget_date));

        new LargeWidget().onDisabled(app);
        assertEquals(LargeWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
