package com.velrivio.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import app.ui.ActionTask;
import app.ui.LauncherPrefs;
import app.ui.NotificationUtils;
import app.ui.SpeechReaderView;

/** Foreground service for Kids mode: shows the remaining viewing time in its
 *  notification and posts its guard task on the main thread. */
public class KidsGuardService extends Service {

    private static final int NOTIF_ID = 42;
    public static final int NO_FLAGS = 0;

    public final Handler h = new Handler(Looper.getMainLooper());
    public LauncherPrefs prefs;
    public SpeechReaderView overlay;

    public final ActionTask tick = new ActionTask(this, 16);

    @Override public void onCreate() {
        super.onCreate();
        prefs = LauncherPrefs.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = NotificationUtils.createChannel();
            NotificationUtils.disableBadge(ch);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) nm.createNotificationChannel(ch);
        }

        Notification.Builder nb = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? NotificationUtils.createChannelBuilder(this)
                : new Notification.Builder(this);
        PendingIntent open = PendingIntent.getActivity(this, NO_FLAGS,
                new Intent(this, HomeActivity.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences sp = prefs.preferences;
        int limitSeconds = sp.getInt("kids_limit", 60) * 60;
        prefs.refreshKidsUsage();
        int remaining = Math.max(0, limitSeconds - sp.getInt("kids_used", 0));
        // Remaining minutes are rounded up.
        String text = remaining <= 0 ? "Đã hết giờ xem hôm nay" : ("Còn " + (remaining + 59) / 60 + " phút xem hôm nay");
        nb.setSmallIcon(R.drawable.ic_stat)
                .setContentTitle("Khóa trẻ em").setContentText(text)
                .setOngoing(true).setOnlyAlertOnce(true).setContentIntent(open);
        startForeground(NOTIF_ID, nb.build());

        SystemClock.elapsedRealtime();
        h.post(tick);
    }

    @Override public int onStartCommand(Intent intent, int flags, int id) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onDestroy() {
        h.removeCallbacksAndMessages(null);
        removeOverlay();
        super.onDestroy();
    }

    public final void removeOverlay() {
        SpeechReaderView current = overlay;
        if (current == null) return;
        WindowManager wm = (WindowManager) current.windowManager;
        View view = (View) current.view;
        if (wm != null && view != null) {
            try {
                wm.removeView(view);
            } catch (Exception ignored) { }
        }
        current.view = null;
        current.windowManager = null;
        overlay = null;
    }
}
