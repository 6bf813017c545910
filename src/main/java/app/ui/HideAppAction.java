/*
 * Menu action of the all-apps screen that hides an app, or shows a hidden one again: it flips the
 * package in the hidden set of LauncherPrefs, says so in a toast and rebuilds the grid.
 */
package app.ui;

import com.velrivio.launcher.AllAppsActivity;

public final class HideAppAction implements Runnable {
    public final AllAppsActivity activity;
    public final AppEntry app;
    /**
     * Whether the app was hidden when the menu was built; the action sets the opposite.
     */
    public final boolean hidden;

    public HideAppAction(AllAppsActivity activity, AppEntry app, boolean hidden) {
        this.activity = activity;
        this.app = app;
        this.hidden = hidden;
    }

    @Override
    public final void run() {
        activity.appStore.setAppHidden(app.packageName, !hidden);
        AppUtils.showToast(activity, hidden ? "Đã hiện lại \"" + app.label + "\"" : "Đã ẩn \"" + app.label + "\"");
        activity.refreshList();
    }
}
