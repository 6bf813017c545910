package com.velrivio.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.ActionTask;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.NotificationUtils;
import app.ui.ViewUtils;

/** Foreground service for Kids mode: counts the viewing time, shows what remains in its
 *  notification and, once it is used up, covers other apps with a full-screen lock. */
public class KidsGuardService extends Service implements Runnable, View.OnClickListener {

    private static final int NOTIF_ID = 42;
    public static final int NO_FLAGS = 0;

    public final Handler h = new Handler(Looper.getMainLooper());
    public LauncherPrefs prefs;
    public Overlay overlay;
    /** Notification builder from onCreate; run() updates its text. */
    public Notification.Builder builder;
    /** elapsedRealtime up to which viewing time has been counted. */
    public long countedUntil;

    /** Window and view of a lock overlay while one is shown. */
    public static final class Overlay {
        public Object view;
        public Object windowManager;
    }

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
        SharedPreferences sp = prefs.prefs;
        int limitSeconds = sp.getInt("kids_limit", 60) * 60;
        prefs.resetKidsDayIfNeeded();
        int remaining = Math.max(0, limitSeconds - sp.getInt("kids_used", 0));
        // Remaining minutes are rounded up.
        String text = remaining <= 0 ? "Đã hết giờ xem hôm nay" : ("Còn " + (remaining + 59) / 60 + " phút xem hôm nay");
        nb.setSmallIcon(R.drawable.ic_stat)
                .setContentTitle("Khóa trẻ em").setContentText(text)
                .setOngoing(true).setOnlyAlertOnce(true).setContentIntent(open);
        startForeground(NOTIF_ID, nb.build());
        builder = nb;

        countedUntil = SystemClock.elapsedRealtime();
        h.postDelayed(this, 60000L);
    }

    @Override public int onStartCommand(Intent intent, int flags, int id) {
        return START_NOT_STICKY;
    }

    /**
     * Runs every minute: adds the seconds passed while the screen was on to today's usage,
     * refreshes the notification, and once the limit is used up sends the kids-lock broadcast and,
     * while another app is in front, covers it with the full-screen lock (with the overlay
     * permission) or brings the home screen (which then shows its lock bar) to the front. With
     * kids mode off the service stops through tick.
     */
    @Override public void run() {
        SharedPreferences sp = prefs.prefs;
        if (!sp.getBoolean("kids_on", false)) {
            h.post(tick);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        int seconds = (int) ((now - countedUntil) / 1000);
        countedUntil += seconds * 1000L;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // At most two minutes count per tick, so time the device spent asleep between ticks is
        // not taken for viewing.
        if (pm == null || pm.isInteractive()) prefs.addKidsUsed(Math.min(seconds, 120));
        int remaining = Math.max(0, sp.getInt("kids_limit", 60) * 60 - sp.getInt("kids_used", 0));
        String text = remaining <= 0 ? "Đã hết giờ xem hôm nay" : ("Còn " + (remaining + 59) / 60 + " phút xem hôm nay");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(NOTIF_ID, builder.setContentText(text).build());
        if (remaining <= 0) {
            sendBroadcast(new Intent("com.velrivio.launcher.action.KIDS_LOCK").setPackage(getPackageName()));
            if (!HomeActivity.resumed && overlay == null) {
                if (AppUtils.hasOverlayPermission(this)) addOverlay();
                else onClick(null);
            }
        }
        h.postDelayed(this, 60000L);
    }

    /** Full-screen window over every app with the lock bar's message; OK or a click calls onClick. */
    public final void addOverlay() {
        TextView lock = new TextView(this);
        ViewUtils.setTextStyle(lock, HomeActivity.KIDS_LOCK_TEXT, Color.WHITE, 24);
        lock.setGravity(Gravity.CENTER);
        lock.setBackgroundColor(Color.BLACK);
        lock.setFocusable(true);
        lock.setOnClickListener(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                NO_FLAGS, PixelFormat.OPAQUE);
        try {
            wm.addView(lock, lp);
            overlay = new Overlay();
            overlay.view = lock;
            overlay.windowManager = wm;
        } catch (Exception ignored) { }
    }

    /** Takes the full-screen lock away and brings the home screen with its PIN entry to the front. */
    @Override public void onClick(View v) {
        removeOverlay();
        try {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (Exception ignored) { }
    }

    /** Starts the guard, through NotificationUtils.startSettingsService on Android O and later; failures are ignored. */
    public static void start(Context context) {
        Intent svc = new Intent(context, KidsGuardService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationUtils.startSettingsService(context, svc);
            else context.startService(svc);
        } catch (Exception ignored) { }
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onDestroy() {
        h.removeCallbacksAndMessages(null);
        removeOverlay();
        super.onDestroy();
    }

    public final void removeOverlay() {
        Overlay current = overlay;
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
