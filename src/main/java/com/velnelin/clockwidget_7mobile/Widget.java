/*
 * Connects widget lifecycle events to the shared WidgetUpdater.states list and to TimeService. A
 * resize marks that widget's state for relayout and a deletion drops its state. The first instance
 * starts the service and removing the last one stops it. A custom tap action opens an alarms
 * screen instead of reaching the base dispatch.
 */
package com.velnelin.clockwidget_7mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;

import widget.render.WidgetUpdater;

public class Widget extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context mContext, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(mContext, appWidgetManager, widgetId, newOptions);
        // needsLayout makes the next updateWidgets pass rebuild the views and text sizes from the
        // new size options; a widget with no state yet gets one already flagged.
        for(WidgetUpdater.WidgetState state: WidgetUpdater.states)
            if (state.widgetId == widgetId)
                state.needsLayout = true;
    }

    @Override
    public void onDeleted(Context mContext, int[] widgetIds) {
        super.onDeleted(mContext, widgetIds);

        // Dropping each state keeps the list free of entries for widgets that no longer exist.
        for (int widgetId : widgetIds)
            WidgetUpdater.removeState(widgetId);
    }

    @Override
    public void onDisabled(Context mContext) {
        mContext.stopService(new Intent(mContext, TimeService.class));
        super.onDisabled(mContext);
    }

    @Override
    public void onEnabled(Context mContext) {
        super.onEnabled(mContext);

        // From Android O a service started this way must use startForegroundService, which obliges
        // the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mContext.startForegroundService(new Intent(mContext, TimeService.class));
        else
            mContext.startService(new Intent(mContext, TimeService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The tap action is handled here and returns, so only other broadcasts reach the base
        // class, which dispatches them to onUpdate, onDeleted and the rest.
        if (intent.getAction().equalsIgnoreCase("tap_on_widget")) {

            Intent activityIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            // Falls back to the app's own Main activity when no installed app handles the
            // show-alarms action.
            if (activityIntent.resolveActivity(context.getPackageManager()) == null) {
                activityIntent = new Intent(context, Main.class);
            }
            // NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }

        super.onReceive(context, intent);
    }


}
