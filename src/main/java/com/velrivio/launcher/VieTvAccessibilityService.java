/*
 * Watches window-state changes and starts HomeActivity in front of certain apps. It does this when
 * a listed stock TV launcher comes to the front, or, if screensaver blocking is on, when a
 * screensaver-like window appears while the home screen is active. onServiceConnected fills
 * homePackages, and onAccessibilityEvent reads that set, refilling it if it is empty. Each event
 * is also checked against LauncherPrefs and the static HomeActivity state (resumed, lastPausedAt,
 * screensaverPausedAt). Events that pass every filter are throttled to one launch per 350 ms
 * through lastEventTime. The static isAccessibilityServiceEnabled needs only a Context, so callers
 * can run it without the service being connected.
 */
package com.velrivio.launcher;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.ui.LauncherPrefs;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class VieTvAccessibilityService extends AccessibilityService {

    /**
     * Fixed seed for homePackages, added before the installed home handlers; an entry equal to
     * this app's own package is skipped so the service never redirects away from itself.
     */
    public static final String[] launcherPackages = {
            "com.tvlauncher",
            "com.miui.home",
            "com.google.android.apps.tv.launcherx",
            "com.google.android.tvlauncher",
            "com.mitv.tvhome",
            "com.mitv.tvhome.atv",
            "com.tcl.tv.launcher",
            "com.coocaa.os.launcher",
            "com.skyworth.lafite.srtnj",
            "com.droidlogic.launcher",
            "com.android.tv.launcher"
    };

    /**
     * uptimeMillis of the last event that reached the launch step; any event within 350 ms of it
     * is dropped.
     */
    public long lastEventTime = 0;
    /**
     * Packages whose window coming to the front triggers the redirect; rebuilt by loadHomePackages
     * and only read by onAccessibilityEvent.
     */
    public final HashSet<String> homePackages = new HashSet<String>();

    /**
     * Splits the colon-separated secure setting and compares each entry, ignoring case, with both
     * the full and the short flattened component name, because an entry may be stored in either
     * form. A null or empty setting, or any exception, gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        try {
            String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabledServices == null || enabledServices.length() == 0) return false;
            ComponentName cn = new ComponentName(context, VieTvAccessibilityService.class);
            String full = cn.flattenToString();
            String shortName = cn.flattenToShortString();
            String[] services = enabledServices.split(":");
            for (String s : services) {
                if (s.equalsIgnoreCase(full) || s.equalsIgnoreCase(shortName)) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        loadHomePackages();
    }

    public final void loadHomePackages() {
        // Clearing first means each call rebuilds the set from scratch, so packages that no longer
        // answer the home intent drop out.
        homePackages.clear();
        for (String pkg : launcherPackages) {
            if (!pkg.equals(getPackageName())) homePackages.add(pkg);
        }
        try {
            PackageManager pm = getPackageManager();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Every activity that answers MAIN with CATEGORY_HOME is a candidate; if the query
            // throws, the catch leaves only the fixed list in the set.
            List<ResolveInfo> installedHomes = pm.queryIntentActivities(homeIntent, 0);
            if (installedHomes != null) {
                for (ResolveInfo ri : installedHomes) {
                    String pkg = ri.activityInfo == null ? null : ri.activityInfo.packageName;
                    // A missing class name becomes "" so the FallbackHome check below cannot
                    // throw; a missing activityInfo gives a null package, which is skipped.
                    String className = ri.activityInfo == null || ri.activityInfo.name == null
                            ? "" : ri.activityInfo.name;
                    // Skips this app, because redirecting to itself would loop. Also skips the
                    // framework, settings, system UI, setup and provisioning packages, and any
                    // FallbackHome activity, so none of them counts as a launcher.
                    if (pkg == null || pkg.equals(getPackageName())
                            || pkg.equals("android")
                            || pkg.equals("com.android.settings")
                            || pkg.equals("com.android.tv.settings")
                            || pkg.equals("com.android.systemui")
                            || pkg.equals("com.google.android.setupwizard")
                            || pkg.contains("setupwraith")
                            || pkg.contains("provision")
                            || className.contains("FallbackHome")) {
                        continue;
                    }
                    homePackages.add(pkg);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) return;
        // 32 = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        if (event.getEventType() != 32) return;
        CharSequence pkg = event.getPackageName();
        if (pkg == null) return;
        String pkgName = pkg.toString();

        // Don't interfere with the actual Settings app
        if ("com.android.tv.settings".equals(pkgName) || "com.android.settings".equals(pkgName)) return;

        if ("com.google.android.katniss".equals(pkgName)) {
            LauncherPrefs.getInstance(this);
        }

        // A screensaver is only detected when blocking is enabled and HomeActivity
        // is resumed or was paused less than 6 seconds ago.
        boolean blockScreensaver =
                LauncherPrefs.getInstance(this).isBlockSystemScreensaver();
        boolean isScreensaver = false;
        // Example: HomeActivity paused at 10 000 ms elapsed; an event at 15 500 gives 5 500 <
        // 6000, so true, while one at 16 500 gives false.
        boolean inHomeContext = blockScreensaver &&
                (HomeActivity.resumed ||
                 SystemClock.elapsedRealtime() - HomeActivity.lastPausedAt < 6000);
        if (blockScreensaver && inHomeContext && !pkgName.equals(getPackageName())) {
            CharSequence className = event.getClassName();
            // Locale.US keeps lower-casing stable whatever the device language, so the substring
            // checks match the same way everywhere.
            String pkgLower = pkgName.toLowerCase(Locale.US);
            String classLower = className == null ? "" : className.toString().toLowerCase(Locale.US);
            isScreensaver =
                    pkgLower.contains("backdrop") ||
                    pkgLower.contains("screensaver") ||
                    pkgLower.contains("daydream") ||
                    pkgLower.contains("dreamx") ||
                    pkgLower.contains("ambient") ||
                    pkgLower.startsWith("com.android.dreams") ||
                    classLower.contains("screensaver") ||
                    classLower.contains("daydream") ||
                    classLower.contains("dreamactivity");
        }

        // If not a screensaver, the override must be on and it must be a stock launcher.
        if (!isScreensaver) {
            // Only non-screensaver events reach these checks, so a detected screensaver bypasses
            // both the override switch and homePackages. The switch defaults to on when never
            // stored.
            if (!LauncherPrefs.getInstance(this).prefs.getBoolean("override_launcher_enabled", true)) return;
            // Covers an event that arrives before onServiceConnected has filled the set.
            if (homePackages.isEmpty()) loadHomePackages();
            if (!homePackages.contains(pkgName)) return;
        }

        // Skip recents screen
        CharSequence className = event.getClassName();
        if (className != null) {
            String cls = className.toString();
            if (cls.contains("Recents") || cls.contains("recents")) return;
        }

        long now = SystemClock.uptimeMillis();
        // The throttle comes after all filters, so ignored events never move the window. Example:
        // last launch at 1 000 ms; an event at 1 300 is dropped, one at 1 400 passes and stores 1
        // 400.
        if (now - lastEventTime < 350) return;
        lastEventTime = now;

        // A screensaver resumes it only if the screensaver stopped less than 6 seconds ago.
        boolean shouldResume;
        if (isScreensaver) {
            // The 6-second windows use elapsedRealtime, while the throttle uses uptimeMillis, so
            // the HomeActivity timestamps are compared as elapsedRealtime values.
            shouldResume = (SystemClock.elapsedRealtime() - HomeActivity.screensaverPausedAt) < 6000;
        } else {
            shouldResume = false;
        }

        try {
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP with
            // CLEAR_TOP brings back an existing HomeActivity rather than stacking a new one, and
            // NO_ANIMATION hides the switch.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            );
            if (shouldResume) {
                // Set only for a screensaver that appears within 6 s of screensaverPausedAt;
                // every other redirect sends the plain intent.
                intent.putExtra("com.velrivio.launcher.RESUME_SCREENSAVER", true);
            }
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onInterrupt() {
        // No-op
    }

    // Search and voice keys are never consumed here.
    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        if (event == null) return false;
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_SEARCH
                && keyCode != KeyEvent.KEYCODE_ASSIST
                && keyCode != KeyEvent.KEYCODE_VOICE_ASSIST) {
            // Every key returns false, so the service never consumes input.
            return false;
        }
        LauncherPrefs.getInstance(this);
        return false;
    }
}
