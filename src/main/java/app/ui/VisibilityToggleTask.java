/*
 * Hides an app from the all-apps grid, or shows it again when it is hidden, then confirms with a
 * toast and runs the grid refresh when one was given.
 */
package app.ui;

import android.app.Activity;

public final class VisibilityToggleTask implements Runnable {
    public final LauncherPrefs prefs;
    public final AppEntry app;
    public final boolean hidden;
    public final Activity activity;
    public final Runnable refresh;

    public VisibilityToggleTask(LauncherPrefs prefs, AppEntry app, boolean hidden, Activity activity, Runnable refresh) {
        this.prefs = prefs;
        this.app = app;
        this.hidden = hidden;
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        prefs.setAppHidden(app.packageName, !hidden);
        AppUtils.showToast(activity, (hidden ? "Đã hiện lại: " : "Đã ẩn: ") + app.label);
        if (refresh != null) {
            refresh.run();
        }
    }
}
