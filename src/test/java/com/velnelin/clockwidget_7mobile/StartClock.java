package com.velnelin.clockwidget_7mobile;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric, doing the home screen's and the system's part: places one
 * widget, enables it, starts the service Widget asks for, saves the configure screen, then prints
 * what the widget shows each second for five seconds. Run: mvn -q test -Dtest=StartClock
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class StartClock {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, Widget.class));
        shadowOf(getMainLooper()).idle();
        Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get().findViewById(R.id.ok).performClick();

        for (int second = 1; second <= 5; second++) {
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder shown = new StringBuilder();
            for (int view : new int[] {R.id.time, R.id.am_pm, R.id.seconds, R.id.day_of_week, R.id.date})
                shown.append('[').append(HostAppWidgetManager.textView(id, view).getText()).append("] ");
            System.out.println("widget " + id + ": " + shown);
        }
    }
}
