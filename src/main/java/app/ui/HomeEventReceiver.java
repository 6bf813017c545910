/*
 * Handles broadcasts for the home screen and a clock view, with mode choosing the behaviour. Mode
 * 0 answers a screensaver start by relaunching HomeActivity, mode 1 refreshes the kids lock and
 * the dock, and other modes force a clock refresh. The callback is cast to HomeActivity or
 * ClockStyleView depending on mode, so the mode passed at construction must match the callback's
 * real type.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.velrivio.launcher.ClockStyleView;
import com.velrivio.launcher.HomeActivity;

public final class HomeEventReceiver extends BroadcastReceiver {
    public final int mode;
    public final KeyEvent.Callback target;

    public HomeEventReceiver(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                if (intent == null || !"android.intent.action.DREAMING_STARTED".equals(intent.getAction())) {
                    return;
                }
                HomeActivity activity = (HomeActivity) this.target;
                LauncherPrefs prefs = activity.prefs;
                if (prefs == null || !prefs.isBlockSystemScreensaver()) {
                    return;
                }
                // Relaunching happens only while the home screen is resumed or was paused less
                // than 6000 ms ago on the elapsedRealtime clock. For example, a pause 7 s ago
                // leaves the screensaver alone.
                if (!HomeActivity.resumed && SystemClock.elapsedRealtime() - HomeActivity.lastPausedAt >= 6000) {
                    return;
                }
                try {
                    Intent intent2 = new Intent(activity, HomeActivity.class);
                    intent2.addFlags(805502976);
                    // The resume extra is added when this activity's screensaver is running or
                    // stopped less than 6000 ms ago, so the relaunched activity is told to resume
                    // it.
                    if (activity.screensaverActive || SystemClock.elapsedRealtime() - HomeActivity.screensaverPausedAt < 6000) {
                        intent2.putExtra("com.velrivio.launcher.RESUME_SCREENSAVER", true);
                    }
                    activity.startActivity(intent2);
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 1:
                ((HomeActivity) this.target).updateKidsLock();
                ((HomeActivity) this.target).refreshDock();
                return;
            default:
                ((ClockStyleView) this.target).updateTime(true);
                return;
        }
    }
}
