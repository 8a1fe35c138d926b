package com.velnelin.clockwidget_7mobile;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric leaves out: a partial update is reapplied on the
 * widget's view, as a launcher does.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int widgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(widgetId));
    }

    /** What the placed widget shows in one of its text views. */
    public static TextView textView(int widgetId, int viewId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        return ((HostAppWidgetManager) Shadow.extract(manager)).getViewFor(widgetId).findViewById(viewId);
    }
}
