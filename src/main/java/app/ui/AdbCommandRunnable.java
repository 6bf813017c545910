/*
 * Runs one of three launcher-setup actions for packageName, chosen by mode. Modes 0 and 1 each
 * build one shell command line and pass it, with a success message, to
 * SettingsActivity.connectLocalAdb. Any other mode turns the override setting off, clears the
 * package's preferred activities and opens the home settings screen.
 */
package app.ui;

import com.velrivio.launcher.SettingsActivity;

public final class AdbCommandRunnable implements Runnable {

    public final int mode;
    public final SettingsActivity activity;
    public final String packageName;

    public AdbCommandRunnable(SettingsActivity activity, String packageName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SettingsActivity activity = this.activity;
        String packageName = this.packageName;
        switch (mode) {
            case 0:
                // The steps are joined with semicolons so a single call runs them in order. The
                // shell commands make packageName's HomeActivity the home activity and the holder
                // of the HOME role, write two mitv_resume secure settings, allow the
                // restricted-settings appop, and enable the package's accessibility service.
                // packageName is inserted as it is, so it must be a plain package name.
                String command = "cmd package set-home-activity --user 0 " + packageName + "/.HomeActivity; cmd role add-role-holder --user 0 android.app.role.HOME " + packageName + "; settings put secure mitv_resume_pkg " + packageName + "; settings put secure mitv_resume_activity " + packageName + ".HomeActivity; appops set " + packageName + " ACCESS_RESTRICTED_SETTINGS allow; settings put secure enabled_accessibility_services " + packageName + "/" + packageName + ".VieTvAccessibilityService; settings put secure accessibility_enabled 1";
                SettingsActivity.connectLocalAdb(activity, command, "\u0110\u00e3 \u0111\u1eb7t VieTV l\u00e0m launcher m\u1eb7c \u0111\u1ecbnh qua ADB");
                break;
            case 1:
                // A narrower set of steps: only the two appops and the accessibility service, with
                // no change to the home activity.
                String command2 = "appops set " + packageName + " ACCESS_RESTRICTED_SETTINGS allow; appops set " + packageName + " SYSTEM_ALERT_WINDOW allow; settings put secure enabled_accessibility_services " + packageName + "/" + packageName + ".VieTvAccessibilityService; settings put secure accessibility_enabled 1";
                SettingsActivity.connectLocalAdb(activity, command2, "\u0110\u00e3 b\u1eadt H\u1ed7 tr\u1ee3 ti\u1ebfp c\u1eadn cho VieTV qua ADB");
                break;
            default:
                activity.settings.setOverrideLauncherEnabled(false);
                // A failure while clearing preferred activities is ignored, so the home settings
                // screen is still opened.
                try {
                    activity.getPackageManager().clearPackagePreferredActivities(packageName);
                } catch (Exception e) {
                }
                SettingsActivity.openHomeSettings(activity);
                break;
        }
    }
}
