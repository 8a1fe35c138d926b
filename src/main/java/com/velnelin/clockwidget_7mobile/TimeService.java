package com.velnelin.clockwidget_7mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import widget.render.WidgetUpdater;

/**
 * Keeps the placed widgets ticking: updates them at once and then every second on the main
 * thread, and at once when the clock or the time zone changes.
 */
public class TimeService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            WidgetUpdater.updateWidgets(TimeService.this);
            handler.postDelayed(this, 1000);
        }
    };

    // A zone shift by whole hours keeps the minute, so the minute texts must be invalidated.
    private final BroadcastReceiver timeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WidgetUpdater.invalidateMinutes(context);
            WidgetUpdater.updateWidgets(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Widget starts this service with startForegroundService from O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("time", getString(R.string.channel), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, "time")
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setOngoing(true)
                    .build());
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeChanged, filter);

        tick.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        unregisterReceiver(timeChanged);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
