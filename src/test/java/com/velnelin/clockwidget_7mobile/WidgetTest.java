/*
 * Exercises the Widget receiver, TimeService and WidgetUpdater under Robolectric against one
 * widget placed in setUp, reading its texts through HostAppWidgetManager.textView. Expected texts
 * come from the real clock through now(), so checks wait with awayFromSecondEnd. Ticks are driven
 * by real sleeps plus idling the main looper. WidgetUpdater.states is cleared first, and the
 * default time zone is restored afterwards, because both are process-wide.
 */
package com.velnelin.clockwidget_7mobile;

import static android.os.Looper.getMainLooper;
import static com.velnelin.clockwidget_7mobile.HostAppWidgetManager.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import widget.render.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Captured before any test changes the zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private int id;

    @Before
    public void setUp() {
        WidgetUpdater.states.clear();
        id = shadowOf(manager).createWidget(Widget.class, R.layout.widget1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void broadcast(String action) {
        // Addressed to Widget by class, with the widget id as the home screen would send it;
        // idling then runs the receiver.
        app.sendBroadcast(new Intent(action).setClass(app, Widget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(getMainLooper()).idle();
    }

    private ServiceController<TimeService> enable() {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // Robolectric only records the start request Widget makes, so the test builds the service
        // from that intent and creates it, which runs the first tick.
        return Robolectric.buildService(TimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static String now(String pattern) {
        // Upper-cased to match the widget, which shows AM, PM and day names in capitals.
        return new SimpleDateFormat(pattern).format(new Date()).toUpperCase();
    }

    // Keeps a check clear of a second's end, so the expected text is of the second that was pushed.
    private static void awayFromSecondEnd() throws InterruptedException {
        // At 12:00:05.800 this waits until past 12:00:06.000, leaving at least 300 ms before the
        // second changes.
        while (System.currentTimeMillis() % 1000 > 700)
            Thread.sleep(50);
    }

    @Test
    public void firstWidgetStartsTheForegroundServiceThatTicksUntilTheLastIsRemoved() throws Exception {
        awayFromSecondEnd();
        ServiceController<TimeService> service = enable();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // In 12-hour mode the seconds text carries a leading space.
        assertEquals(now("h:mm"), textView(id, R.id.time).getText().toString());
        assertEquals(now(" ss"), textView(id, R.id.seconds).getText().toString());

        Thread.sleep(1000);
        awayFromSecondEnd();
        // The real sleep moves the clock now() reads, and idleFor lets the one-second postDelayed
        // tick run, so the pushed seconds follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(now(" ss"), textView(id, R.id.seconds).getText().toString());

        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        // Removing the last widget makes Widget ask for the service to stop.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // A marker no tick would write; it staying after three idle seconds shows onDestroy
        // removed the pending tick.
        textView(id, R.id.seconds).setText("stopped");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("stopped", textView(id, R.id.seconds).getText().toString());
    }

    @Test
    public void timeZoneChangeRewritesTheHourAtOnce() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        enable();
        // A shift of whole hours keeps the minute, so only the receiver's invalidateMinutes call
        // makes the hour text change.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(now("h:mm"), textView(id, R.id.time).getText().toString());
    }

    @Test
    public void showsTimeDayBatteryAndDateInTheSystemsOrder() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, "MM/dd/yyyy");
        // Level 150 out of scale 200 is shown as 75%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200));
        awayFromSecondEnd();
        WidgetUpdater.updateWidgets(app);
        assertEquals(now("h:mm"), textView(id, R.id.time).getText().toString());
        assertEquals(now("a"), textView(id, R.id.am_pm).getText().toString());
        assertEquals(now(" ss"), textView(id, R.id.seconds).getText().toString());
        // The battery share follows the day name on the same line.
        assertEquals(now("EEE") + " 75%", textView(id, R.id.day_of_week).getText().toString());
        // A month-first system format gives a month-first date; the day-first format below gives
        // 14 FEB instead of FEB 14.
        assertEquals(now("MMM d"), textView(id, R.id.date).getText().toString());

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, "dd/MM/yyyy");
        // Changing the settings does not trigger a redraw by itself; invalidating forces the
        // minute texts to be rebuilt in the new format.
        WidgetUpdater.invalidateMinutes(app);
        awayFromSecondEnd();
        WidgetUpdater.updateWidgets(app);
        assertEquals(now("H:mm"), textView(id, R.id.time).getText().toString());
        // In 24-hour mode the AM/PM view is emptied and the seconds lose their leading space.
        assertEquals("", textView(id, R.id.am_pm).getText().toString());
        assertEquals(now("ss"), textView(id, R.id.seconds).getText().toString());
        assertEquals(now("d MMM"), textView(id, R.id.date).getText().toString());
    }

    @Test
    public void withSecondsOffPushesOnlyOnANewMinute() {
        // Keys suffixed with the widget id apply to this widget only.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_seconds" + id, false).putBoolean("show_date" + id, false).apply();
        WidgetUpdater.updateWidgets(app);
        assertEquals("", textView(id, R.id.seconds).getText().toString());
        // no battery broadcast: shown as 0%, and without the date the line holds it alone
        assertEquals("0%", textView(id, R.id.day_of_week).getText().toString());

        textView(id, R.id.time).setText("old");
        WidgetUpdater.updateWidgets(app);
        // Still in the same minute, so with seconds off the update pushes nothing and the marker
        // stays.
        assertEquals("old", textView(id, R.id.time).getText().toString());
        // Shifting the cached minute makes the current minute look new, which forces a push.
        WidgetUpdater.states.get(0).lastMinute += 1;
        WidgetUpdater.updateWidgets(app);
        assertEquals(now("h:mm"), textView(id, R.id.time).getText().toString());
    }

    @Test
    public void resizeRecomputesTheTextSizes() {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        manager.updateAppWidgetOptions(id, size);
        WidgetUpdater.updateWidgets(app);
        // min(250 / 1.25, 110) * 0.75 at density 1; the other texts half of that
        assertEquals(82.5f, textView(id, R.id.time).getTextSize(), 0.01f);
        assertEquals(41.25f, textView(id, R.id.date).getTextSize(), 0.01f);

        // Now min(250 / 1.25, 200) * 0.75 = 200 * 0.75 = 150.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        manager.updateAppWidgetOptions(id, size);
        WidgetUpdater.updateWidgets(app);
        assertEquals(150f, textView(id, R.id.time).getTextSize(), 0.01f);
    }

    @Test
    public void tapOpensTheAlarmsOrElseMain() {
        WidgetUpdater.updateWidgets(app);
        // Clicking the widget's root layout starts the alarms intent directly.
        textView(id, R.id.time).getRootView().findViewById(R.id.layout).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        // With no activity yet resolving ACTION_SHOW_ALARMS, the tap broadcast falls back to Main.
        broadcast("tap_on_widget");
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ComponentName alarms = new ComponentName("clock.app", "clock.app.Alarms");
        IntentFilter filter = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        // Registered with the default category so the alarms intent resolves to it and the tap
        // broadcast opens it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alarms);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alarms, filter);
        broadcast("tap_on_widget");
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deletedWidgetReloadsFromPreferencesWhenTheIdComesBack() {
        WidgetUpdater.updateWidgets(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_color" + id, 0xff0000ff).apply();
        // Deletion drops the widget's cached state.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        assertEquals(0, WidgetUpdater.states.size());
        WidgetUpdater.updateWidgets(app);
        // The colour saved before deletion shows up, so the state was rebuilt from preferences for
        // the returning id.
        assertEquals(0xff0000ff, textView(id, R.id.time).getCurrentTextColor());
    }

    @Test
    public void mainShowsItsLine() {
        // The content frame's first child is the TextView that Main set as its content.
        ViewGroup content = Robolectric.setupActivity(Main.class).findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.main_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
