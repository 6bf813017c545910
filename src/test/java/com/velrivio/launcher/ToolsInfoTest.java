package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.ToolsEbookTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.stubs.StandIns;
import app.ui.ActionRunnable;
import app.ui.ActionRunnable2;
import app.ui.HomeCallbacks;
import app.ui.LauncherPrefs;
import app.ui.NameEntry;
import app.ui.SupportDialogCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen's result steps: city search for the weather, prices, local ADB actions, custom icons and wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ToolsInfoTest {

    static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void searchACityForTheWeather() {
        HomeActivity home = ToolsEbookTest.home();
        home.weatherBox.performClick();
        idle();
        Dialog forecast = latestDialog();
        clickText(forecast.getWindow().getDecorView(), "📍 Đổi vị trí");
        Dialog picker = latestDialog();
        View root = picker.getWindow().getDecorView();
        EditText search = findAll(root, EditText.class).get(0);

        search.setText("zzz");
        clickText(root, "Tìm");
        runUntil("no result", () -> shows(root, "Không tìm thấy địa điểm phù hợp."), 10000);
        StandIns.web().fail("geocoding-api.open-meteo.com", 503);
        try {
            clickText(root, "Tìm");
            runUntil("the error", () -> shows(root, "Lỗi tìm kiếm: "), 10000);
        } finally {
            StandIns.web().fail("geocoding-api.open-meteo.com", 0);
        }

        search.setText("Quy Nhon");
        clickText(root, "Tìm");
        runUntil("the results", () -> shows(root, "Quy Nhơn, Gia Lai"), 10000);
        int before = StandIns.web().requests().size();
        clickText(root, "Quy Nhơn, Gia Lai");
        assertEquals("Đã chọn: Quy Nhơn, Gia Lai", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
        assertEquals("Quy Nhơn, Gia Lai", home.prefs.getCity());
        findText(forecast.getWindow().getDecorView(), "📍 Quy Nhơn, Gia Lai");
        runUntil("the weather of the new place", () -> {
            List<String> requests = StandIns.web().requests();
            for (String r : requests.subList(before, requests.size())) if (r.contains("latitude=13.7820")) return true;
            return false;
        }, 10000);
    }

    @Test
    public void pricesShowOnTheHomeInfoPanelAndKeepTheLastValueOfAFailedOne() {
        HomeActivity home = ToolsEbookTest.home();
        runUntil("prices", () -> home.goldPriceView.getVisibility() == View.VISIBLE && home.fuelPriceView.getVisibility() == View.VISIBLE, 15000);
        String[] saved = home.prefs.prefs.getString("prices", "").split("\\|");
        assertEquals(3, saved.length);
        assertTrue(saved[0], saved[0].startsWith("Vàng SJC "));
        assertEquals("Xăng E10 19.970 đ/lít", saved[1]);
        assertEquals(saved[0], home.goldPriceView.getText().toString());
        assertTrue(home.fuelPriceView.getText().toString().contains("19.970"));
        assertFalse(home.pricesLoading);

        // A later fetch where only the gold price loads keeps the saved fuel price.
        SupportDialogCallback result = new SupportDialogCallback();
        result.callback = "Vàng SJC 125 tr/lượng";
        home.pricesLoading = true;
        new ActionRunnable2(new ActionRunnable(new Handler(Looper.getMainLooper()), new HomeCallbacks(home, 3), 7, 0), result, 7).run();
        assertFalse(home.pricesLoading);
        String[] now = home.prefs.prefs.getString("prices", "").split("\\|");
        assertEquals("Vàng SJC 125 tr/lượng", now[0]);
        assertEquals(saved[1], now[1]);
        assertEquals("Vàng SJC 125 tr/lượng", home.goldPriceView.getText().toString());

        // When nothing loads, the last values stay.
        new ActionRunnable2(new ActionRunnable(new Handler(Looper.getMainLooper()), new HomeCallbacks(home, 3), 7, 0), new SupportDialogCallback(), 7).run();
        now = home.prefs.prefs.getString("prices", "").split("\\|");
        assertEquals("Vàng SJC 125 tr/lượng", now[0]);
        assertEquals(saved[1], now[1]);
        assertTrue(home.fuelPriceView.getText().toString().contains("19.970"));
    }

    @Test
    public void localAdbActionReportsDoneOrExplainsTheError() throws Exception {
        SettingsActivity settings = LauncherTestSupport.start(SettingsActivity.class, null);
        // The donation check (the stand-in answers "not donated") shows its reminder first: closed.
        runUntil("the donation reminder", () -> latestDialog() != null && shows(dialogView(), "Ủng hộ tác giả"), 10000);
        clickText(dialogView(), "Đóng");
        View page = settings.getWindow().getDecorView();
        clickText(page, "Hệ thống & Launcher mặc định");
        clickText(settings.getWindow().getDecorView(), "Đặt launcher mặc định qua ADB");
        clickText(dialogView(), "Đặt VieTV làm Home mặc định (ADB)");
        assertEquals("Đang kết nối ADB nội bộ (127.0.0.1:5555)...", ShadowToast.getTextOfLatestToast());
        runUntil("the result", () -> "Đã đặt VieTV làm launcher mặc định qua ADB".equals(ShadowToast.getTextOfLatestToast()), 20000);
        String pkg = settings.getPackageName();
        String command = StandIns.adb().commands().get(StandIns.adb().commands().size() - 1);
        assertTrue(command, command.startsWith("cmd package set-home-activity --user 0 " + pkg + "/.HomeActivity; "));
        assertEquals(pkg + "/" + pkg + ".VieTvAccessibilityService", StandIns.adb().setting("secure", "enabled_accessibility_services"));
        assertEquals("1", StandIns.adb().setting("secure", "accessibility_enabled"));

        // With no ADB daemon listening the error is explained, with a way to the developer settings.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty("launcher.adb.port", String.valueOf(closed));
        try {
            clickText(settings.getWindow().getDecorView(), "Đặt launcher mặc định qua ADB");
            clickText(dialogView(), "Mở khóa & bật Trợ năng qua ADB (Android 13/14)");
            runUntil("the error", () -> latestDialog() instanceof AlertDialog && shows(dialogView(), "Chưa kết nối được ADB nội bộ"), 20000);
        } finally {
            StandIns.start();
        }
        findText(dialogView(), "Lỗi: ");
        findText(dialogView(), "bật Gỡ lỗi USB");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getAction() != null && next.getAction().contains("DEVELOPMENT_SETTINGS"));
    }

    @Test
    public void unreadablePictureOrCancelledPickerLeavesTheIconAndBadWallpaperShowsTheFallback() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String pkg = "com.example.movies";
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hong.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        List<NameEntry> dock = new ArrayList<>();
        dock.add(new NameEntry(pkg, pkg + ".MainActivity", "Phim", null));
        RuntimeEnvironment.getApplication().getSharedPreferences("vietv", 0).edit().putBoolean("seeded", true)
                .putString("wallpaper", broken.getAbsolutePath()).commit();
        new LauncherPrefs(RuntimeEnvironment.getApplication()).saveDock(new ArrayList<>(dock));
        HomeActivity home = ToolsEbookTest.home();

        runUntil("the fallback background", () -> home.fallbackBackground.getVisibility() == View.VISIBLE
                && home.wallpaperView.getVisibility() == View.GONE, 10000);
        assertNull(home.wallpaperSource);

        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            LauncherTestSupport.dockCell(home, "Phim").requestFocus();
            press(home, KeyEvent.KEYCODE_MENU);
            clickText(dialogView(), "Đổi icon");
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
            Shadows.shadowOf(home).receiveResult(pick.intent, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(broken)) : null);
            if (result == Activity.RESULT_OK) {
                runUntil("the refusal", () -> "Không đọc được ảnh".equals(ShadowToast.getTextOfLatestToast()), 10000);
            } else {
                assertNull(home.prefs.prefs.getString("pending_icon", null));
            }
            NameEntry entry = home.prefs.getDock().get(0);
            assertNull(entry.source);
            assertFalse(entry.selected);
        }
    }
}
