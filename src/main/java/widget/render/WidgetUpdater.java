/*
 * Renders each placed widget of this app into RemoteViews and pushes them through
 * AppWidgetManager, keeping a static list of per-widget state between calls. Each updateWidgets
 * call finds or creates a widget's state from its per-widget preferences, rebuilds the layout and
 * text sizes when needsLayout is set, and redraws only when seconds are shown or the minute has
 * changed. The first draw of a widget sends a full update with colors and the tap intent; later
 * draws send partial updates. Widget, WidgetConfigure and invalidateMinutes change the shared
 * states to force rebuilds or redraws.
 */
package widget.render;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.velnelin.clockwidget_7mobile.Main;
import com.velnelin.clockwidget_7mobile.R;
import com.velnelin.clockwidget_7mobile.Widget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WidgetUpdater {

    /**
     * Lives for the process; after a restart each widget's state is rebuilt from preferences, so
     * its first draw is again a full update.
     */
    public static ArrayList<WidgetState> states = new ArrayList<>();

    /**
     * Number of fonts offered; indexes 0 to 4 map to typefaces in getTypeface and layouts in
     * createViews.
     */
    public static int fontCount = 5;

    public static void updateWidgets(Context mContext) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        // Ids of every instance of the Widget provider; an empty array means the loop does
        // nothing.
        final int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(mContext.getPackageName(), Widget.class.getName()));

        for (int widgetId : widgetIds) {

            WidgetState state = null;
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i).widgetId == widgetId) {
                    state = states.get(i);
                    break;
                }
            }

            // A new state takes the per-widget keys WidgetConfigure writes, defaulting to seconds,
            // date and battery shown, green text and font 1, and is flagged for layout.
            if (state == null) {
                state = new WidgetState();
                state.widgetId = widgetId;
                state.needsLayout = true;
                state.showSeconds = preferences.getBoolean("show_seconds" + state.widgetId, true);
                state.color = 0xff000000 | preferences.getInt("widget_color" + state.widgetId, 0x0000ff00);
                state.showDate = preferences.getBoolean("show_date" + state.widgetId, true);
                state.showBattery = preferences.getBoolean("show_battery" + state.widgetId, true);
                state.fontIndex = preferences.getInt("font_index" + state.widgetId, 1);
                states.add(state);
            }

            RemoteViews mViews = null;

            // Runs on first sight of a widget and after onAppWidgetOptionsChanged flags it.
            if (state.needsLayout) {

                mViews = createViews(mContext, state.fontIndex);
                Bundle options = mAppWidgetManager.getAppWidgetOptions(widgetId);
                int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // k is the dx to dy dimension ratio and m the base to small font ratio, each
                // dimension truncated to whole pixels before dividing.
                float k = ((int)mContext.getResources().getDimension(R.dimen.dx)) / (float)((int)mContext.getResources().getDimension(R.dimen.dy));
                // text size follows the smaller of the scaled widget width and height
                float width = w / k * 0.75f;
                float height = h * 0.75f;
                float m = ((int)mContext.getResources().getDimension(R.dimen.font_size_base)) / (float)((int)mContext.getResources().getDimension(R.dimen.font_size_small));

                // For a 250 by 110 dp widget with k 2.5: width 250/2.5*0.75 = 75, height 82.5, so
                // time uses 75 dp and, with m 2, the other texts 37.5 dp.
                mViews.setTextViewTextSize(R.id.time, TypedValue.COMPLEX_UNIT_DIP, Math.min(width, height));
                mViews.setTextViewTextSize(R.id.day_of_week, TypedValue.COMPLEX_UNIT_DIP, Math.min(width, height) / m);
                mViews.setTextViewTextSize(R.id.date, TypedValue.COMPLEX_UNIT_DIP, Math.min(width, height) / m);
                mViews.setTextViewTextSize(R.id.seconds, TypedValue.COMPLEX_UNIT_DIP, Math.min(width, height) / m);
                mViews.setTextViewTextSize(R.id.am_pm, TypedValue.COMPLEX_UNIT_DIP, Math.min(width, height) / m);

                // A fresh RemoteViews holds none of the previous text, so resetting lastMinute
                // makes this same pass write the time and date again.
                state.lastMinute = -1;
                state.needsLayout = false;
            }

            Calendar now = Calendar.getInstance();

            // Without seconds a widget is redrawn at most once per minute; with seconds every call
            // redraws.
            if (state.showSeconds || (now.get(Calendar.MINUTE) != state.lastMinute)) {

                // A redraw without relayout still needs a RemoteViews to carry the changes.
                if (mViews == null)
                    mViews = createViews(mContext, state.fontIndex);

                // Colors and the blank seconds field go only into the first full update; later
                // partial updates merge into the views already on the widget, so these settings
                // remain.
                if (!state.clickBound) {
                    mViews.setTextColor(R.id.time, state.color);
                    mViews.setTextColor(R.id.day_of_week, state.color);
                    mViews.setTextColor(R.id.date, state.color);
                    mViews.setTextColor(R.id.seconds, state.color);
                    mViews.setTextColor(R.id.am_pm, state.color);
                    mViews.setTextViewText(R.id.seconds, "");
                }

                SimpleDateFormat dateFormat;

                boolean is24Hour = DateFormat.is24HourFormat(mContext);
                // Minute-level text is refreshed only when the minute changes, so a seconds-only
                // redraw sends just the seconds.
                if (now.get(Calendar.MINUTE) != state.lastMinute) {

                    state.lastMinute = now.get(Calendar.MINUTE);
                    if (!is24Hour){
                        // At 14:05 this shows 2:05 with PM in its own field; the 24-hour branch
                        // shows 14:05 and clears that field.
                        dateFormat = new SimpleDateFormat("h:mm");
                        mViews.setTextViewText(R.id.am_pm, (now.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");
                    }
                    else{
                        dateFormat = new SimpleDateFormat("H:mm");
                        mViews.setTextViewText(R.id.am_pm, "");
                    }
                    mViews.setTextViewText(R.id.time, dateFormat.format(now.getTime()));

                    // day_of_week holds the weekday, the battery level, or both, e.g. MON 85% with
                    // both on, or 85% with the date off.
                    if (state.showBattery || state.showDate) {

                        dateFormat = new SimpleDateFormat("EEE");
                        String text = dateFormat.format(now.getTime()).toUpperCase();

                        if (!state.showDate)
                            text = "";
                        if (state.showBattery) {
                            int level = 0, scale = 0;
                            try {
                                // A null receiver only reads the sticky battery broadcast,
                                // registering nothing.
                                Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                                level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                                scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                            } catch (Exception e) {
                                // battery state unavailable, shown as 0%
                            }
                            // Integer percentage, e.g. level 170 of scale 200 gives 85; a zero in
                            // either, including after a failed lookup, gives 0 without dividing by
                            // zero.
                            level = ((level == 0) || (scale == 0)) ? 0 : (level * 100 / scale);
                            text = text + (text.length() == 0 ? "" : " ") + level + "%";
                        }
                        mViews.setTextViewText(R.id.day_of_week, text);
                    }

                    if (state.showDate) {

                        // The system pattern only decides order: after lowercasing, a d after the
                        // m puts the month first, so MM-dd-yyyy gives JAN 5 and the dd/MM fallback
                        // gives 5 JAN.
                        String pattern = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                        if (pattern == null || TextUtils.isEmpty(pattern))
                            pattern = "dd/MM";

                        pattern = pattern.toLowerCase();
                        int d = pattern.indexOf("d");
                        int m = pattern.indexOf("m");

                        String month = (new SimpleDateFormat("MMM")).format(now.getTime()).toUpperCase();
                        String day = (new SimpleDateFormat("d")).format(now.getTime());
                        String date = (d > m) ? (month + " " + day) : (day + " " + month);

                        mViews.setTextViewText(R.id.date, date);
                    }
                }

                if (state.showSeconds) {
                    // In 12-hour mode a leading space separates the seconds from the time.
                    dateFormat = new SimpleDateFormat(is24Hour ? "ss" : " ss");
                    mViews.setTextViewText(R.id.seconds, dateFormat.format(now.getTime()).toUpperCase());
                }

                // Partial updates keep the click intent and colors sent by the first full update.
                if (state.clickBound)
                    mAppWidgetManager.partiallyUpdateAppWidget(widgetId, mViews);
                else {
                    state.clickBound = true;
                    Intent intent;
                    // From KitKat the tap opens the system alarms screen; on older versions it
                    // opens Main.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else
                        intent = new Intent(mContext, Main.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    mViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
                    mAppWidgetManager.updateAppWidget(widgetId, mViews);
                }
            }
        }
    }


    /**
     * Font index 0 and any value outside 1 to 4 use the plain widget layout.
     */
    public static RemoteViews createViews(Context mContext, int fontIndex) {
        int id = R.layout.widget;
        switch (fontIndex) {
            case 1:
                id = R.layout.widget1;
                break;
            case 2:
                id = R.layout.widget2;
                break;
            case 3:
                id = R.layout.widget3;
                break;
            case 4:
                id = R.layout.widget4;
                break;
        }
        return new RemoteViews(mContext.getPackageName(), id);
    }

    /**
     * Removes only the first entry with that id; the break leaves the for-each loop right after
     * removal, before its iterator advances over the changed list.
     */
    public static void removeState(int widgetId) {
        for(WidgetState state: states) {
            if (state.widgetId == widgetId) {
                states.remove(state);
                break;
            }
        }
    }

    /**
     * Every known widget gets its minute-level text rewritten on the next updateWidgets pass; the
     * context is not used.
     */
    public static void invalidateMinutes(Context mContext) {
        for(WidgetState state : states)
            state.lastMinute = -1;
    }

    /**
     * 0 to 3 give sans or serif, plain or bold; 4 and any other value fall back to monospace.
     */
    public static Typeface getTypeface(int index){
        switch (index) {
            case 0:
                return Typeface.SANS_SERIF;
            case 1:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.create(Typeface.SERIF, Typeface.BOLD);
        }
        return Typeface.MONOSPACE;
    }

    /**
     * Cached settings and drawing progress for one widget, kept in states between updateWidgets
     * calls.
     */
    public static class WidgetState {
        public int widgetId;
        /**
         * True until views and text sizes have been built for the widget's current options.
         */
        public boolean needsLayout;
        /**
         * Set once the first full update with colors and the tap intent has gone out; after that
         * only partial updates are sent.
         */
        public boolean clickBound;
        public boolean showSeconds;
        public int color;
        public boolean showDate;
        public boolean showBattery;
        /**
         * Minute of the last drawn time; -1 matches no real minute, so the next draw writes all
         * the minute-level text.
         */
        public int lastMinute = -1;

        public int fontIndex;
    }
}
