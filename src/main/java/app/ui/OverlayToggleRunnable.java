/*
 * Sets the override-default-launcher setting to the opposite of enabled, rebuilds the settings
 * page so it shows the new state, then shows a toast.
 */
package app.ui;

import com.velrivio.launcher.SettingsActivity;

public final class OverlayToggleRunnable implements Runnable {

    public final boolean enabled;
    public final boolean alreadySet;
    public final SettingsActivity activity;

    public OverlayToggleRunnable(SettingsActivity activity, boolean enabled, boolean alreadySet) {
        this.activity = activity;
        this.enabled = enabled;
        this.alreadySet = alreadySet;
    }

    @Override
    public final void run() {
        boolean z = !enabled;
        activity.settings.setOverrideLauncherEnabled(z);
        activity.rebuildPage();
        // When the override is being turned on and alreadySet is false, the toast is a reminder
        // message; in every other case it confirms whether the override is now on or off.
        if (z && !alreadySet) {
            AppUtils.showToast(activity, "H\u00e3y b\u1eadt VieTV Launcher trong Tr\u1ee3 n\u0103ng \u0111\u1ec3 c\u00f3 hi\u1ec7u l\u1ef1c");
        } else {
            AppUtils.showToast(activity, z ? "\u0110\u00e3 b\u1eadt ghi \u0111\u00e8 launcher m\u1eb7c \u0111\u1ecbnh" : "\u0110\u00e3 t\u1ea1m t\u1eaft ghi \u0111\u00e8 launcher m\u1eb7c \u0111\u1ecbnh");
        }
    }
}
