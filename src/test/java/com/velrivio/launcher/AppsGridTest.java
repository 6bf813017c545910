package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AppEntry;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.NameEntry;
import app.ui.ProgressRingView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The all-apps screen: the grid of apps, opening them, and the app menu (dock, icon, hide, uninstall). */
@RunWith(RobolectricTestRunner.class)
public class AppsGridTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static final String BROWSER = "Tr\u00ecnh duy\u1ec7t";
    static final String SELF = "Velrivio Launcher";

    /** The all-apps screen as the voice command "Tất cả ứng dụng" starts it. */
    static AllAppsActivity openGrid() {
        return LauncherTestSupport.start(AllAppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllAppsActivity.class));
    }

    static List<String> labels(AllAppsActivity grid) {
        List<String> out = new ArrayList<>();
        for (Object entry : grid.visibleItems) out.add(((AppEntry) entry).label);
        return out;
    }

    /** The tile of the grid showing the app with this label. */
    static View tile(AllAppsActivity grid, String label) {
        for (int i = 0; i < grid.gridView.getChildCount(); i++) {
            View child = grid.gridView.getChildAt(i);
            if (label.equals(String.valueOf(child.getContentDescription()))) return child;
        }
        throw new AssertionError("no tile " + label + " in " + labels(grid));
    }

    /** The app menu of the tile with this label, opened with a long press on the tile. */
    static View menu(AllAppsActivity grid, String label) {
        tile(grid, label).performLongClick();
        idle();
        View menu = latestDialog().getWindow().getDecorView();
        findText(menu, label);
        return menu;
    }

    static String hint(AllAppsActivity grid) {
        return grid.hintView.getText().toString();
    }

    @Test
    public void browseAndLaunch_gridListsEveryAppByLabelAndOkOrTapOpensIt() {
        installApp("com.netflix.ninja", "Netflix");
        installApp("com.fptplay.tv", "FPT Play");
        installApp("com.google.android.youtube.tv", "YouTube");
        AllAppsActivity grid = openGrid();
        assertEquals(Arrays.asList(BROWSER, "FPT Play", "Netflix", SELF, "YouTube"), labels(grid));
        assertEquals("T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng \u00b7 Gi\u1eef OK / MENU \u0111\u1ec3 \u1ea9n ho\u1eb7c g\u1ee1", hint(grid));
        assertEquals("Netflix", ((TextView) ((ViewGroup) tile(grid, "Netflix")).getChildAt(1)).getText().toString());

        // Right twice to Netflix, then a short OK opens it in its own task.
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(new ComponentName("com.netflix.ninja", "com.netflix.ninja.MainActivity"), opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A tap on a tile opens that app; the browser tile opens the launcher's own browser.
        tile(grid, "YouTube").performClick();
        assertEquals("com.google.android.youtube.tv", shadowOf(grid).getNextStartedActivity().getComponent().getPackageName());
        tile(grid, BROWSER).performClick();
        idle();
        assertTrue(AppUtils.activeDialog.isShowing());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void appMenu_holdOkOrLongPressShowsTheRowsForThatApp() {
        installApp("com.netflix.ninja", "Netflix");
        AllAppsActivity grid = openGrid();
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Holding OK: the menu opens after 550 ms and letting go then opens nothing.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(latestDialog());
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        Dialog menu = latestDialog();
        assertTrue(menu.isShowing());
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertNull(shadowOf(grid).getNextStartedActivity());
        View rows = menu.getWindow().getDecorView();
        for (String row : new String[] {"Netflix", "M\u1edf \u1ee9ng d\u1ee5ng", "Th\u00eam v\u00e0o dock", "\u0110\u1ed5i h\u00ecnh icon",
                "Kh\u00f4i ph\u1ee5c h\u00ecnh g\u1ed1c", "\u1ea8n \u1ee9ng d\u1ee5ng", "G\u1ee1 b\u1ecf \u1ee9ng d\u1ee5ng"}) {
            assertTrue(row, shows(rows, row));
        }
        clickText(rows, "M\u1edf \u1ee9ng d\u1ee5ng");
        assertFalse(menu.isShowing());
        assertEquals("com.netflix.ninja", shadowOf(grid).getNextStartedActivity().getComponent().getPackageName());

        // MENU on the selected tile opens the same menu; a touch long-press does too.
        press(grid, KeyEvent.KEYCODE_MENU);
        assertTrue(shows(latestDialog().getWindow().getDecorView(), "Netflix"));
    }

    @Test
    public void appMenu_uninstallOfferedOnlyForRemovableAppsAndAsksTheSystem() {
        installApp("com.netflix.ninja", "Netflix");
        installApp("com.tv.settings", "C\u00e0i \u0111\u1eb7t TV").flags |= ApplicationInfo.FLAG_SYSTEM;
        installApp("com.tv.store", "C\u1eeda h\u00e0ng").flags |= ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        AllAppsActivity grid = openGrid();
        assertFalse(shows(menu(grid, "C\u00e0i \u0111\u1eb7t TV"), "G\u1ee1 b\u1ecf \u1ee9ng d\u1ee5ng"));
        latestDialog().dismiss();
        assertTrue(shows(menu(grid, "C\u1eeda h\u00e0ng"), "G\u1ee1 b\u1ecf \u1ee9ng d\u1ee5ng"));
        latestDialog().dismiss();

        clickText(menu(grid, "Netflix"), "G\u1ee1 b\u1ecf \u1ee9ng d\u1ee5ng");
        Intent delete = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.netflix.ninja", delete.getDataString());
        // The app list is read again once the system has removed the package.
        assertNull(AppUtils.appList);
    }

    @Test
    public void hideAndUnhide_hiddenAppLeavesTheGridAndTheHiddenViewBringsItBack() {
        installApp("com.netflix.ninja", "Netflix");
        installApp("com.fptplay.tv", "FPT Play");
        AllAppsActivity grid = openGrid();
        clickText(menu(grid, "Netflix"), "\u1ea8n \u1ee9ng d\u1ee5ng");
        assertEquals("\u0110\u00e3 \u1ea9n \"Netflix\"", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(BROWSER, "FPT Play", SELF), labels(grid));
        assertTrue(hint(grid).endsWith(" \u00b7 \u0110\u00e3 \u1ea9n 1 app (MENU \u0111\u1ec3 xem)"));
        assertTrue(LauncherPrefs.getInstance(grid).getHiddenApps().contains("com.netflix.ninja"));

        // The hidden view, from any app's menu; Back returns to all apps instead of closing.
        clickText(menu(grid, "FPT Play"), "Xem \u1ee9ng d\u1ee5ng \u0111\u00e3 \u1ea9n (1)");
        assertEquals(Arrays.asList("Netflix"), labels(grid));
        assertEquals("\u1ee8ng d\u1ee5ng \u0111\u00e3 \u1ea9n \u00b7 gi\u1eef OK ho\u1eb7c nh\u1ea5n MENU \u0111\u1ec3 hi\u1ec7n l\u1ea1i", hint(grid));
        press(grid, KeyEvent.KEYCODE_BACK);
        assertFalse(grid.isFinishing());
        assertEquals(Arrays.asList(BROWSER, "FPT Play", SELF), labels(grid));
        clickText(menu(grid, "FPT Play"), "Xem \u1ee9ng d\u1ee5ng \u0111\u00e3 \u1ea9n (1)");

        // Showing the last hidden app again empties the hidden view: the grid goes back to all apps.
        View rows = menu(grid, "Netflix");
        assertTrue(shows(rows, "Quay l\u1ea1i t\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng"));
        clickText(rows, "Hi\u1ec7n l\u1ea1i \u1ee9ng d\u1ee5ng");
        assertEquals("\u0110\u00e3 hi\u1ec7n l\u1ea1i \"Netflix\"", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.showingHidden);
        assertEquals(Arrays.asList(BROWSER, "FPT Play", "Netflix", SELF), labels(grid));
        assertTrue(LauncherPrefs.getInstance(grid).getHiddenApps().isEmpty());
    }

    @Test
    public void hiddenSet_everyAppHiddenThenMenuOnTheEmptyGridShowsThem() {
        LauncherPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putStringSet("hidden_apps",
                new java.util.HashSet<>(Arrays.asList("vietv://browser", "com.velrivio.launcher"))).commit();
        AllAppsActivity grid = openGrid();
        assertTrue(grid.visibleItems.isEmpty());
        assertEquals("T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng \u0111ang b\u1ecb \u1ea9n \u00b7 nh\u1ea5n MENU \u0111\u1ec3 hi\u1ec7n l\u1ea1i", hint(grid));
        press(grid, KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList(BROWSER, SELF), labels(grid));
        press(grid, KeyEvent.KEYCODE_MENU);
        assertTrue(shows(latestDialog().getWindow().getDecorView(), "Hi\u1ec7n l\u1ea1i \u1ee9ng d\u1ee5ng"));
    }

    @Test
    public void pinToDock_appGoesToTheFrontOfTheDockOnceAndTheBrowserTurnsOnItsCell() {
        installApp("com.netflix.ninja", "Netflix");
        Application app = RuntimeEnvironment.getApplication();
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        prefs.saveDock(new ArrayList<>(Arrays.asList(new NameEntry("com.fptplay.tv", "com.fptplay.tv.Main", "FPT Play", null))));
        AllAppsActivity grid = openGrid();
        clickText(menu(grid, "Netflix"), "Th\u00eam v\u00e0o dock");
        assertEquals("\u0110\u00e3 th\u00eam \"Netflix\" v\u00e0o dock", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());
        NameEntry pinned = prefs.getDock().get(0);
        assertEquals("com.netflix.ninja", pinned.category);
        assertEquals("com.netflix.ninja.MainActivity", pinned.name);
        assertEquals("Netflix", pinned.code);
        assertEquals(2, prefs.getDock().size());

        AllAppsActivity again = openGrid();
        clickText(menu(again, "Netflix"), "Th\u00eam v\u00e0o dock");
        assertEquals("\u1ee8ng d\u1ee5ng \u0111\u00e3 c\u00f3 trong dock", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getDock().size());

        // The browser is no app entry: pinning it switches its own dock cell back on.
        prefs.prefs.edit().putBoolean("show_browser", false).commit();
        clickText(menu(again, BROWSER), "Th\u00eam v\u00e0o dock");
        assertTrue(prefs.prefs.getBoolean("show_browser", false));
        assertEquals(2, prefs.getDock().size());
        assertTrue(again.isFinishing());
    }

    @Test
    public void customIcon_pickedImageShowsOnTheTileAndDockAndRestoreBringsBackTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installApp("com.netflix.ninja", "Netflix");
        android.graphics.drawable.Drawable appIcon = new android.graphics.drawable.ColorDrawable(0xFFE50914);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.netflix.ninja", appIcon);
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        prefs.saveDock(new ArrayList<>(Arrays.asList(new NameEntry("com.netflix.ninja", "com.netflix.ninja.MainActivity", "Netflix", null))));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File picture = new File(download, "logo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AllAppsActivity grid = openGrid();
        clickText(menu(grid, "Netflix"), "\u0110\u1ed5i h\u00ecnh icon");
        ShadowActivity.IntentForResult ask = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(201, ask.requestCode);
        MediaImagePickerActivity picker = LauncherTestSupport.start(MediaImagePickerActivity.class, ask.intent);
        assertEquals(download, picker.currentDir);
        picker.gridView.performItemClick(null, picker.entries.indexOf(picture), 0);
        assertTrue(picker.isFinishing());
        shadowOf(grid).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runUntil("the icon", () -> "\u0110\u00e3 \u0111\u1ed5i h\u00ecnh icon".equals(ShadowToast.getTextOfLatestToast()), 10000);

        String saved = prefs.prefs.getString("app_icon_com.netflix.ninja", null);
        assertTrue(saved, new File(saved).length() > 0);
        assertFalse(saved.equals(picture.getAbsolutePath()));
        NameEntry docked = prefs.getDock().get(0);
        assertEquals(saved, docked.source);
        assertTrue(docked.selected);
        ProgressRingView ring = (ProgressRingView) ((ViewGroup) tile(grid, "Netflix")).getChildAt(0);
        assertTrue(ring.preferBitmap);
        assertTrue(ring.drawable instanceof BitmapDrawable);

        clickText(menu(grid, "Netflix"), "Kh\u00f4i ph\u1ee5c h\u00ecnh g\u1ed1c");
        assertEquals("\u0110\u00e3 kh\u00f4i ph\u1ee5c h\u00ecnh g\u1ed1c", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.prefs.getString("app_icon_com.netflix.ninja", null));
        docked = prefs.getDock().get(0);
        assertNull(docked.source);
        assertFalse(docked.selected);
        ring = (ProgressRingView) ((ViewGroup) tile(grid, "Netflix")).getChildAt(0);
        assertFalse(ring.preferBitmap);
        assertSame(appIcon, ring.drawable);
    }

    @Test
    public void customIcon_cancelledOrVanishedPickChangesNothing() {
        installApp("com.netflix.ninja", "Netflix");
        AllAppsActivity grid = openGrid();
        clickText(menu(grid, "Netflix"), "\u0110\u1ed5i h\u00ecnh icon");
        ShadowActivity.IntentForResult ask = shadowOf(grid).getNextStartedActivityForResult();
        shadowOf(grid).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("com.netflix.ninja", grid.pendingIconPackage);
        File gone = new File(grid.getCacheDir(), "gone.png");
        shadowOf(grid).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(gone)));
        assertNull(grid.pendingIconPackage);
        runUntil("the failure", () -> "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c \u1ea3nh".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(LauncherPrefs.getInstance(grid).prefs.getString("app_icon_com.netflix.ninja", null));
    }

    @Test
    public void launchApp_movedActivityFallsBackToTheTvLaunchActivityElseSaysSo() {
        installApp("com.netflix.ninja", "Netflix", Intent.CATEGORY_LEANBACK_LAUNCHER, "TvActivity");
        AllAppsActivity grid = openGrid();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppUtils.launchApp(grid, "com.netflix.ninja", "com.netflix.ninja.OldActivity");
        assertEquals("com.netflix.ninja.TvActivity", shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        AppUtils.launchApp(grid, new AppEntry("com.gone.app", "com.gone.app.Main", "Gone"));
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals("Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c \u1ee9ng d\u1ee5ng", ShadowToast.getTextOfLatestToast());
    }
}
