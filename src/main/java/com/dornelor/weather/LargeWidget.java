/*
 * App widget provider that shows the current time and date. onUpdate writes both texts into fresh
 * views for each widget id, while onEnabled and onDisabled start and stop LargeWidgetService,
 * which refreshes the texts as time passes.
 */
package com.dornelor.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LargeWidget extends AppWidgetProvider {

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.large_widget);

        // Same patterns as LargeWidgetService uses, so both paths show identical text.
        String currentTime = TimeUtil.getCurrentTime("kk:mm");
        String currentDate = TimeUtil.getCurrentTime("EEEE MM/dd");

        views.setTextViewText(R.id.large_widget_time, currentTime);
        views.setTextViewText(R.id.large_widget_date, currentDate);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId:appWidgetIds){
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Android calls onEnabled when the first instance is added and onDisabled when the last is
        // removed, so one service serves every instance.
        context.startService(new Intent(context, LargeWidgetService.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, LargeWidgetService.class));
    }
}
