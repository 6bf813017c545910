/*
 * Runs one of two deferred actions on a ClockStyleActivity, chosen by the mode given at
 * construction: mode 0 moves focus to the first style button, and any other mode calls
 * saveSettings on the activity.
 */
package app.ui;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockStyleRunnable
implements Runnable {
    public final int mode;
    public final ClockStyleActivity activity;

    public ClockStyleRunnable(ClockStyleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                ClockStyleActivity target = this.activity;
                ClockStyleActivity.saveSettings(target);
                return;
            }
            case 0: 
        }
        ClockStyleActivity target = this.activity;
        // The isFinishing check keeps focus from being requested on an activity that is already
        // closing when this runs late.
        if (!target.isFinishing()) {
            target.styleButtons[0].requestFocus();
        }
    }
}
