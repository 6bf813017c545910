package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Apps the all-apps dialog cannot uninstall, and becoming the default launcher. */
@RunWith(RobolectricTestRunner.class)
public class NetAppsTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private static View allApps(HomeActivity home) {
        for (View cell : findAll(home.getWindow().getDecorView(), View.class)) {
            if ("Tất cả ứng dụng".equals(String.valueOf(cell.getContentDescription()))) cell.performClick();
        }
        idle();
        return latestDialog().getWindow().getDecorView();
    }

    /** Long-presses the app's card; returns the options menu. */
    private static View options(View grid, String label) {
        View card = findText(grid, label);
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        idle();
        View menu = latestDialog().getWindow().getDecorView();
        findText(menu, "Ghim lên thanh dock");
        return menu;
    }

    @Test
    public void appOptions_builtInAndSystemAppsCannotBeUninstalled() {
        installApp("com.android.tv.settings", "Cài đặt TV").flags |= ApplicationInfo.FLAG_SYSTEM;
        HomeActivity home = LauncherTestSupport.startHome();
        View grid = allApps(home);
        assertFalse(shows(options(grid, "Cài đặt TV"), "Gỡ cài đặt"));
        latestDialog().dismiss();
        View browser = options(grid, "Trình duyệt");
        assertFalse(shows(browser, "Gỡ cài đặt"));
        clickExact(browser, "Mở Trình duyệt");
        assertTrue(app.ui.AppUtils.activeDialog.isShowing());
    }

    /** The TV's own launcher, the default until the user picks this one. */
    private static void installStockLauncher() {
        installApp("com.google.android.tvlauncher", "Google TV Home");
        ComponentName stock = new ComponentName("com.google.android.tvlauncher", "com.google.android.tvlauncher.MainActivity");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(stock, home);
    }

    /** The default-launcher question, asked 600 ms after the home screen shows. */
    private static Dialog prompt() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return latestDialog();
    }

    @Test
    public void defaultLauncher_askedOnceAndRequestedThroughTheHomeRole() {
        installStockLauncher();
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_HOME);
        HomeActivity home = LauncherTestSupport.startHome();
        View ask = prompt().getWindow().getDecorView();
        findText(ask, "Launcher mặc định");
        clickExact(ask, "Đặt mặc định");
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(901, request.requestCode);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());
        assertEquals(RoleManager.ROLE_HOME, request.intent.getStringExtra("android.intent.extra.ROLE_NAME"));

        shadowOf(roles).addHeldRole(RoleManager.ROLE_HOME);
        Dialog before = latestDialog();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("no second prompt once the role is held", before, latestDialog());
        HomeActivity again = LauncherTestSupport.startHome();
        assertEquals("asked only once", before, prompt());
    }

    @Test
    public void defaultLauncher_refusedRoleLeadsToSettingsAndNoRoleOpensHomeSettings() {
        installStockLauncher();
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_HOME);
        HomeActivity home = LauncherTestSupport.startHome();
        clickExact(prompt().getWindow().getDecorView(), "Đặt mặc định");
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        View retry = latestDialog().getWindow().getDecorView();
        findText(retry, "Chưa đổi được Launcher mặc định?");
        clickExact(retry, "Mở Cài đặt");
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("system", settings.getStringExtra("folder"));

        // A device without the home role: the system's home settings open instead.
        shadowOf(roles).removeAvailableRole(RoleManager.ROLE_HOME);
        home.prefs.prefs.edit().remove("default_launcher_asked").commit();
        HomeActivity fresh = LauncherTestSupport.startHome();
        while (shadowOf(fresh).getNextStartedActivity() != null) { }
        clickExact(prompt().getWindow().getDecorView(), "Đặt mặc định");
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(fresh).getNextStartedActivity()) != null; ) started.add(next.getAction());
        assertTrue(started.toString(), started.contains(Settings.ACTION_HOME_SETTINGS));
        assertFalse(started.contains(RoleManager.ACTION_REQUEST_ROLE));
    }
}
