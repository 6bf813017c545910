/*
 * Keeps the saved dock list in step with app installs and removals. Every broadcast first clears
 * AppUtils.appList. A fresh install of a launchable app is then added at the front of the dock,
 * and a removal deletes every dock entry for that package. After any dock change, the list is
 * saved through LauncherPrefs and AppUtils.homeRefreshCallback runs if one is set. Updates flagged with
 * EXTRA_REPLACING and events for this app's own package change nothing.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Updates the dock when apps are installed or removed.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.appList = null; // invalidate the cached app list
        if (intent == null) return;
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // The scheme-specific part of the data URI is the package name; with no data, handling
        // stops.
        String packageName = (intent.getData() != null) ? intent.getData().getSchemeSpecificPart() : null;
        if (packageName == null || packageName.isEmpty()) return;
        if (packageName.equals(context.getPackageName())) return;

        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            PackageManager packageManager = context.getPackageManager();
            // The leanback launch intent comes first and the normal launcher intent second; an app
            // with neither is not added.
            Intent launchIntent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
            if (launchIntent == null) launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null || launchIntent.getComponent() == null) return; // not launchable
            String activityClass = launchIntent.getComponent().getClassName();
            // Use the app label, falling back to the package name
            String appLabel = packageName;
            try {
                CharSequence label = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager);
                if (label != null && label.length() > 0) appLabel = label.toString();
            } catch (Exception ignored) {}
            LauncherPrefs settings = LauncherPrefs.getInstance(context);
            ArrayList<NameEntry> list = settings.getDock();
            boolean isNew = true;
            for (NameEntry entry : list) {
                // Only entries without a url count as duplicates, so a url entry with the same
                // package does not block the add.
                if (entry.label == null && packageName.equals(entry.category)) { isNew = false; break; }
            }
            if (isNew) {
                // The new entry goes first, with the launch activity's class and no icon path.
                list.add(0, new NameEntry(packageName, activityClass, appLabel, null));
                settings.saveDock(list);
                Runnable refresh = AppUtils.homeRefreshCallback;
                if (refresh != null) refresh.run();
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            if (replacing) return;
            LauncherPrefs settings = LauncherPrefs.getInstance(context);
            ArrayList<NameEntry> list = settings.getDock();
            boolean changed = false;
            // The loop runs backward so that a removal does not skip the next index; url entries
            // with the same package are removed too.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (packageName.equals(list.get(i).category)) { list.remove(i); changed = true; }
            }
            if (changed) {
                settings.saveDock(list);
                Runnable refresh = AppUtils.homeRefreshCallback;
                if (refresh != null) refresh.run();
            }
        }
    }
}
