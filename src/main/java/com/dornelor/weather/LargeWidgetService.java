/*
 * Started service that keeps the large widget's clock current. onCreate registers a receiver for
 * minute ticks and date changes, each of which rebuilds the widget views with fresh time and date
 * text; onDestroy unregisters it, and binding is refused.
 */
package com.dornelor.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

public class LargeWidgetService extends Service {

    private BroadcastReceiver timeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this service
        // hosts the receiver.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each branch sets both texts, since the fresh views replace the whole widget, and
                // pushes them to every LargeWidget instance through the ComponentName.
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    RemoteViews largeViews = new RemoteViews(getPackageName(), R.layout.large_widget);
                    AppWidgetManager largeManager = AppWidgetManager.getInstance(LargeWidgetService.this);
                    ComponentName largeComponent = new ComponentName(LargeWidgetService.this, LargeWidget.class);
                    largeViews.setTextViewText(R.id.large_widget_time, TimeUtil.getCurrentTime("kk:mm"));
                    largeViews.setTextViewText(R.id.large_widget_date, TimeUtil.getCurrentTime("EEEE MM/dd"));
                    largeManager.updateAppWidget(largeComponent, largeViews);
                } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                    RemoteViews largeViews = new RemoteViews(getPackageName(), R.layout.large_widget);
                    AppWidgetManager largeManager = AppWidgetManager.getInstance(LargeWidgetService.this);
                    ComponentName largeComponent = new ComponentName(LargeWidgetService.this, LargeWidget.class);
                    largeViews.setTextViewText(R.id.large_widget_date, TimeUtil.getCurrentTime("EEEE MM/dd"));
                    largeViews.setTextViewText(R.id.large_widget_time, TimeUtil.getCurrentTime("kk:mm"));
                    largeManager.updateAppWidget(largeComponent, largeViews);
                }
            }
        };
        // One filter carries both actions, so a single receiver handles minute and date updates.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // The receiver lives only while the service runs, which LargeWidget controls.
        registerReceiver(timeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the receiver does not outlive the service.
        unregisterReceiver(timeReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }
}
