/*
 * Thin wrappers over platform notification, receiver and service calls. The two notification
 * helpers share one channel id, so a builder made here posts to the channel made here once that
 * channel is registered with NotificationManager. All receiver helpers use the registerReceiver
 * overload that takes flags.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velrivio.launcher.HomeActivity;

public abstract class NotificationUtils {
    public static Notification.Builder createChannelBuilder(Context context) {
        // The id must match createChannel's, because notifications posted to an unregistered
        // channel are not shown.
        return new Notification.Builder(context, "kids_guard");
    }

    public static NotificationChannel createChannel() {
        // IMPORTANCE_LOW shows notifications without sound; the second argument is the channel
        // name users see.
        return new NotificationChannel("kids_guard", "Khóa trẻ em", NotificationManager.IMPORTANCE_LOW);
    }

    public static void disableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Passes flag 2 (exported, for system broadcasts), like the other receiver helpers except
        // registerAppReceiver, which passes 4 (not exported, for the app's own broadcasts).
        context.registerReceiver(broadcastReceiver, intentFilter, 2);
    }


    public static void registerInternalReceiver(Context context, PackageChangeReceiver packageChangeReceiver, IntentFilter intentFilter) {
        context.registerReceiver(packageChangeReceiver, intentFilter, 2);
    }



    public static void registerSystemReceiver(HomeActivity homeActivity, HomeEventReceiver homeEventReceiver, IntentFilter intentFilter) {
        homeActivity.registerReceiver(homeEventReceiver, intentFilter, 2);
    }

    public static void startSettingsService(Context context, Intent intent) {
        // A service started this way must call startForeground soon after starting, or the system
        // stops the app.
        context.startForegroundService(intent);
    }

    public static void registerAppReceiver(HomeActivity homeActivity, HomeEventReceiver homeEventReceiver, IntentFilter intentFilter) {
        homeActivity.registerReceiver(homeEventReceiver, intentFilter, 4);
    }
}
