/*
 * Runs one action from an app's menu in the all-apps screen, chosen by mode. The actions are:
 * uninstall, open the menu after a long press, launch, pin to the dock, pick a custom icon, or
 * restore the original icon and label. Each case works on the shared AllAppsActivity and its
 * appStore.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.MediaImagePickerActivity;
import com.velrivio.launcher.R;

import java.util.ArrayList;

public final class AppActionRunnable implements Runnable {
    public final int mode;
    public final AllAppsActivity activity;
    public final AppEntry app;

    public AppActionRunnable(AllAppsActivity activity, AppEntry app, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int forceReload = AllAppsActivity.NO_FLAGS;
                activity.getClass();
                // The shared app list is cleared before the uninstall screen opens.
                AppUtils.appList = null;
                try {
                    // If the system cannot start the uninstall screen, a toast reports it instead
                    // of the exception escaping.
                    activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
                } catch (Exception e) {
                    AppUtils.showToast(activity, "Không gỡ được ứng dụng này");
                }
                return;
            case 1:
                // Clears the pending long-press task and marks it as fired before the menu opens.
                activity.pendingLongPress = null;
                activity.longPressFired = true;
                activity.showAppMenu(app);
                return;
            case 2:
                int forceReload2 = AllAppsActivity.NO_FLAGS;
                activity.launchApp(app);
                return;
            case 3:
                // When pinToDock returns true the screen just closes; otherwise the dock is edited
                // here.
                if (AppUtils.pinToDock(activity, activity.appStore, app)) {
                    activity.finish();
                    return;
                }
                ArrayList<NameEntry> dock = activity.appStore.getDock();
                // Skip apps that are already in the dock
                for (NameEntry existing : dock) {
                    // A dock entry matches when its category equals the package and its name
                    // equals the class name.
                    if (existing.category.equals(app.packageName) && existing.name.equals(app.className)) {
                        AppUtils.showToast(activity, activity.getString(R.string.already_in_dock));
                        return;
                    }
                }
                String savedIcon = null;
                if (app.packageName != null) {
                    // A saved custom icon for the package, if there is one, is carried into the
                    // new dock entry.
                    savedIcon = activity.appStore.prefs.getString("app_icon_".concat(app.packageName), null);
                }
                NameEntry dockEntry = new NameEntry(
                        app.packageName, app.className, app.label, savedIcon);
                if (savedIcon != null) {
                    // Entry uses a custom icon
                    dockEntry.selected = true;
                }
                // New entries go to the front of the dock, and the list is saved before the screen
                // closes.
                dock.add(0, dockEntry);
                activity.appStore.saveDock(dock);
                AppUtils.showToast(activity, "Đã thêm \"" + app.label + "\" vào dock");
                activity.finish();
                return;
            case 4:
                activity.pendingIconPackage = app.packageName;
                // The package is remembered so the picked image can be applied to it when the
                // result comes back.
                activity.startActivityForResult(new Intent(activity, MediaImagePickerActivity.class), 201);
                return;
            default:
                String packageName = app.packageName;
                // Passing null for the icon and label clears the custom values, and the grid is
                // redrawn to show the defaults.
                activity.appStore.setAppIcon(packageName, null);
                activity.setAppLabel(packageName, null, false);
                activity.gridAdapter.notifyDataSetChanged();
                AppUtils.showToast(activity, "Đã khôi phục hình gốc");
        }
    }
}
