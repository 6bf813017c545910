package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.NetVoiceTest.tap;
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
import android.widget.TextView;

import app.stubs.StandIns;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** App options in the all-apps dialog, becoming the default launcher, and the price worker. */
@RunWith(RobolectricTestRunner.class)
public class NetAppsTest {

    @Before
    public void setUp() {
        NetVoiceTest.freshProcess();
    }

    @After
    public void restoreServices() {
        StandIns.web().fail("webgia.com", 0);
        StandIns.web().fail("vnexpress.net", 0);
    }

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

    private static boolean shows(View root, String text) {
        return findAll(root, TextView.class).stream().anyMatch(t -> t.getText().toString().contains(text));
    }

    @Test
    public void appOptions_pinHideAndUninstallFromAllApps() {
        NetVoiceTest.installApp("com.netflix.ninja", "Netflix");
        HomeActivity home = LauncherTestSupport.startHome();
        NetVoiceTest.installApp("com.nct.tv", "NhacCuaTui");
        View grid = allApps(home);
        View menu = options(grid, "NhacCuaTui");
        assertTrue(shows(menu, "Mở NhacCuaTui"));
        tap(menu, "Ghim lên thanh dock");
        assertEquals("Đã thêm \"NhacCuaTui\" vào dock", ShadowToast.getTextOfLatestToast());
        LauncherTestSupport.dockCell(home, "NhacCuaTui");
        // Apps found at the first start are in the dock already.
        tap(options(grid, "Netflix"), "Ghim lên thanh dock");
        assertEquals(home.getString(R.string.already_in_dock), ShadowToast.getTextOfLatestToast());

        tap(options(grid, "Netflix"), "Gỡ cài đặt");
        Intent delete = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_DELETE.equals(delete.getAction())) delete = shadowOf(home).getNextStartedActivity();
        assertEquals("package:com.netflix.ninja", delete.getDataString());

        tap(options(grid, "Netflix"), "Ẩn ứng dụng");
        assertTrue(home.prefs.getHiddenApps().contains("com.netflix.ninja"));
        assertFalse(shows(grid, "Netflix"));
    }

    @Test
    public void appOptions_builtInAndSystemAppsCannotBeUninstalled() {
        NetVoiceTest.installApp("com.android.tv.settings", "Cài đặt TV", ApplicationInfo.FLAG_SYSTEM);
        HomeActivity home = LauncherTestSupport.startHome();
        View grid = allApps(home);
        assertFalse(shows(options(grid, "Cài đặt TV"), "Gỡ cài đặt"));
        latestDialog().dismiss();
        View browser = options(grid, "Trình duyệt");
        assertFalse(shows(browser, "Gỡ cài đặt"));
        tap(browser, "Mở Trình duyệt");
        assertTrue(app.ui.AppUtils.activeDialog.isShowing());
    }

    /** The TV's own launcher, the default until the user picks this one. */
    private static void installStockLauncher() {
        NetVoiceTest.installApp("com.google.android.tvlauncher", "Google TV Home");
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
        tap(ask, "Đặt mặc định");
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(901, request.requestCode);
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
        tap(prompt().getWindow().getDecorView(), "Đặt mặc định");
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        View retry = latestDialog().getWindow().getDecorView();
        findText(retry, "Chưa đổi được Launcher mặc định?");
        tap(retry, "Mở Cài đặt");
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("system", settings.getStringExtra("folder"));

        // A device without the home role: the system's home settings open instead.
        shadowOf(roles).removeAvailableRole(RoleManager.ROLE_HOME);
        home.prefs.prefs.edit().remove("default_launcher_asked").commit();
        HomeActivity fresh = LauncherTestSupport.startHome();
        while (shadowOf(fresh).getNextStartedActivity() != null) { }
        tap(prompt().getWindow().getDecorView(), "Đặt mặc định");
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(fresh).getNextStartedActivity()) != null; ) started.add(next.getAction());
        assertTrue(started.toString(), started.contains(Settings.ACTION_HOME_SETTINGS));
        assertFalse(started.contains(RoleManager.ACTION_REQUEST_ROLE));
    }

    @Test
    public void priceWorker_goldAndFuelInTheHeader() {
        HomeActivity home = LauncherTestSupport.startHome();
        runUntil("prices", () -> home.prefs.prefs.getString("prices", null) != null, 20000);
        View header = home.getWindow().getDecorView();
        findText(header, "Vàng SJC 118,5 – 120,5 tr/lượng");
        findText(header, "Xăng E10 19.970 đ/lít");
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.startsWith("GET https://webgia.com/gia-vang/sjc/")));
    }

    @Test
    public void priceWorker_fallsBackToNewsArticlesThenKeepsSavedPrices() {
        StandIns.web().fail("webgia.com", 503);
        long feed = StandIns.web().requests().stream().filter(r -> r.contains("vnexpress.net/rss/kinh-doanh.rss")).count();
        HomeActivity home = LauncherTestSupport.startHome();
        runUntil("prices", () -> home.prefs.prefs.getString("prices", null) != null, 20000);
        assertEquals(feed + 1, StandIns.web().requests().stream().filter(r -> r.contains("vnexpress.net/rss/kinh-doanh.rss")).count());
        findText(home.getWindow().getDecorView(), "Vàng SJC 118,5");
        findText(home.getWindow().getDecorView(), "19.970");

        // Nothing answers: the prices saved last time stay on screen.
        StandIns.web().fail("vnexpress.net", 503);
        String saved = home.prefs.prefs.getString("prices", null);
        String stale = saved.substring(0, saved.lastIndexOf('|') + 1) + "0";
        home.prefs.prefs.edit().putString("prices", stale).commit();
        HomeActivity later = LauncherTestSupport.startHome();
        runUntil("a new save", () -> !stale.equals(later.prefs.prefs.getString("prices", null)), 20000);
        findText(later.getWindow().getDecorView(), "Vàng SJC 118,5");
        findText(later.getWindow().getDecorView(), "19.970");
    }
}
