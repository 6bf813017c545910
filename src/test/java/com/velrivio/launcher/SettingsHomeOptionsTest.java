package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.button;
import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.filter;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings rows that change the home screen: screensaver, editors, shown elements, taskbar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHomeOptionsTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static SettingsActivity openSection(String section) {
        return start(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("folder", section));
    }

    static View menu() {
        return content(dialogWith("Màn hình chờ"));
    }

    static boolean keepsScreenOn(HomeActivity home) {
        return (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screensaverDelayAndPriority() {
        SettingsActivity settings = openSection("wallpaper_screensaver");
        findText(settings.rowContainer, "Sau 2 phút · Ưu tiên");
        clickExact(settings.rowContainer, "Màn hình chờ");
        clickExact(menu(), "Sau 30 giây");
        assertEquals("Đã đặt màn hình chờ sau 30 giây", ShadowToast.getTextOfLatestToast());
        assertEquals(30, LauncherPrefs.getInstance(settings).prefs.getInt("screensaver_seconds", 0));
        findText(settings.rowContainer, "Sau 30 giây · Ưu tiên");

        // With priority on, the launcher's screensaver keeps the TV awake over the system's.
        HomeActivity home = startHome();
        long idle = idleUntilScreensaver(home);
        assertTrue(idle + " ms", idle >= 30000 && idle < 60000);
        assertTrue(keepsScreenOn(home));

        clickExact(settings.rowContainer, "Màn hình chờ");
        clickExact(menu(), "Ưu tiên màn hình chờ launcher");
        assertFalse(LauncherPrefs.getInstance(settings).isBlockSystemScreensaver());
        assertEquals("Đã tắt: Cho phép màn hình chờ hệ thống", ShadowToast.getTextOfLatestToast());
        assertEquals("Sau 30 giây", findText(settings.rowContainer, "Sau 30 giây").getText().toString());

        HomeActivity second = startHome();
        idleUntilScreensaver(second);
        assertFalse(keepsScreenOn(second));
    }

    /**
     * Presses a key on the home screen, then lets the clock run until its screensaver starts;
     * returns the idle time (the app's worker threads may move the clock on by a few seconds too).
     */
    static long idleUntilScreensaver(HomeActivity home) {
        long pressed = SystemClock.uptimeMillis();
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 200 && !home.screensaverActive; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertTrue(home.screensaverActive);
        return SystemClock.uptimeMillis() - pressed;
    }

    @Test
    public void screensaverOffAndTvScreensaverSettings() {
        SettingsActivity settings = openSection("wallpaper_screensaver");
        clickExact(settings.rowContainer, "Màn hình chờ");
        clickExact(menu(), "Tắt màn hình chờ");
        assertEquals("Đã tắt màn hình chờ", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đang tắt · Ưu tiên");
        HomeActivity home = startHome();
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(3600, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(home.screensaverActive);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The TV's own screensaver screen, else its display settings; a message when neither exists.
        clickExact(settings.rowContainer, "Màn hình chờ");
        clickExact(menu(), "Mở cài đặt màn hình chờ của TV");
        assertEquals("Không mở được cài đặt màn hình chờ của TV", ShadowToast.getTextOfLatestToast());
        android.content.ComponentName display = new android.content.ComponentName("com.android.tv.settings", "x.Display");
        Shadows.shadowOf(settings.getPackageManager()).addActivityIfNotPresent(display);
        Shadows.shadowOf(settings.getPackageManager()).addIntentFilterForActivity(display, filter(Settings.ACTION_DISPLAY_SETTINGS));
        clickExact(settings.rowContainer, "Màn hình chờ");
        clickExact(menu(), "Mở cài đặt màn hình chờ của TV");
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void openTheOtherStyleEditors() throws Exception {
        SettingsActivity settings = openSection("appearance");
        String[][] rows = {
                {"Phong cách đồng hồ", ClockStyleActivity.class.getName()},
                {"Danh ngôn (Quotes)", QuoteStyleActivity.class.getName()},
                {"Giá vàng & tin tức", InfoStyleActivity.class.getName()},
                {"Giao diện thanh dock", DockStyleActivity.class.getName()},
                {"Hình nền", WallpaperActivity.class.getName()},
        };
        for (String[] row : rows) {
            clickExact(settings.rowContainer, row[0]);
            Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
            assertEquals(row[0], row[1], opened.getComponent().getClassName());
            if (!row[0].startsWith("Giao") && !row[0].equals("Hình nền")) {
                assertFalse(start(Class.forName(row[1]).asSubclass(Activity.class), opened).isFinishing());
            }
        }
    }

    @Test
    public void toggleHomeElements() {
        SettingsActivity settings = openSection("channels_apps");
        LauncherPrefs prefs = LauncherPrefs.getInstance(settings);
        HomeActivity home = startHome();
        LauncherTestSupport.dockCell(home, "Trình duyệt");

        clickExact(settings.rowContainer, "Trình duyệt");
        assertFalse(prefs.prefs.getBoolean("show_browser", true));
        assertEquals("Đã ẩn Trình duyệt khỏi thanh dock", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đang ẩn khỏi thanh dock · bấm để hiện");
        home = startHome();
        for (int i = 0; i < home.dockRow.getChildCount(); i++) {
            assertFalse("Trình duyệt".equals(String.valueOf(home.dockRow.getChildAt(i).getContentDescription())));
        }

        clickExact(settings.rowContainer, "Danh sách kênh");
        assertEquals(ChannelPickerActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings = openSection("appearance");
        findText(settings.rowContainer, "Đang ẩn · Bấm để bật lại");
        clickExact(settings.rowContainer, "Nút Tất cả ứng dụng cuối trang");
        assertTrue(prefs.prefs.getBoolean("show_bottom_all_apps", false));
        findText(settings.rowContainer, "Đang bật · Bấm xuống cuối trang để hiện");
        home = startHome();
        assertNull(home.allAppsBar);
        View cell = LauncherTestSupport.dockCell(home, "Máy đọc sách");
        cell.requestFocus();
        Shadows.shadowOf(home).setCurrentFocus(cell);
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(home.allAppsBar);
        assertEquals(View.VISIBLE, home.allAppsBar.getVisibility());
    }

    @Test
    public void fileManagerRowPutsItsCellInTheDock() {
        // A TV has shared storage; the file manager checks its all-files access there.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<HomeActivity> home = LauncherTestSupport.homeController();
        press(home.get(), KeyEvent.KEYCODE_MENU);
        clickText(content(dialogWith("Cài đặt launcher")), "Cài đặt launcher");
        home.pause();
        SettingsActivity settings = start(SettingsActivity.class, Shadows.shadowOf(home.get()).getNextStartedActivity());
        LauncherTestSupport.closeDonationPrompt();
        clickText(settings.rowContainer, "Kênh & Tiện ích");
        LauncherTestSupport.clickRow(settings, "File Manager");
        assertEquals("Đã hiện File Manager trên thanh dock", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đang hiện trên thanh dock · bấm để ẩn");

        home.resume();
        LauncherTestSupport.idle();
        LauncherTestSupport.dockCell(home.get(), "File Manager").requestFocus();
        press(home.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppUtils.fileManagerDialog.isShowing());
        AppUtils.fileManagerDialog.dismiss();

        home.pause();
        LauncherTestSupport.clickRow(settings, "File Manager");
        HomeActivity screen = home.resume().get();
        for (int i = 0; i < screen.dockRow.getChildCount(); i++) {
            assertFalse("File Manager".equals(String.valueOf(screen.dockRow.getChildAt(i).getContentDescription())));
        }
    }

    @Test
    public void taskbarSettings() {
        SettingsActivity settings = openSection("dock_utils");
        findText(settings.rowContainer, "Đang hiện · 3/4 nút");
        clickExact(settings.rowContainer, "Thanh Taskbar góc phải");
        Dialog dialog = dialogWith("Thanh Taskbar góc phải");
        View root = content(dialog);
        assertNotNull(button(root, "✓  Nút Wi-Fi"));
        button(root, "○  Nền kính mờ").performClick();
        button(root, "✓  Nút Wi-Fi").performClick();
        assertNotNull(button(root, "○  Nút Wi-Fi"));
        button(root, "Lưu").performClick();
        LauncherTestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals("Đã lưu cài đặt Taskbar", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đang hiện · 2/4 nút");
        HomeActivity home = startHome();
        assertEquals(View.VISIBLE, home.taskbar.getVisibility());
        assertEquals(2, home.taskbar.getChildCount());
        assertEquals("Cài đặt", home.taskbar.getChildAt(0).getContentDescription());
        assertNotNull(home.taskbar.getBackground());

        // Hiding the bar hides it on the home screen whatever the icons.
        clickExact(settings.rowContainer, "Thanh Taskbar góc phải");
        root = content(dialogWith("Thanh Taskbar góc phải"));
        button(root, "✓  Hiện Taskbar góc phải").performClick();
        button(root, "Lưu").performClick();
        LauncherTestSupport.idle();
        findText(settings.rowContainer, "Đang ẩn");
        home = startHome();
        assertEquals(View.GONE, home.taskbar.getVisibility());
    }

    @Test
    public void taskbarDialogStartsFromWhatHomeShows() {
        SettingsActivity settings = openSection("dock_utils");
        clickExact(settings.rowContainer, "Thanh Taskbar góc phải");
        View root = content(dialogWith("Thanh Taskbar góc phải"));
        // Home draws no glass and no input button until they are chosen.
        assertNotNull(button(root, "○  Nền kính mờ"));
        assertNotNull(button(root, "○  Nút Nguồn vào (Input)"));
        assertNotNull(button(root, "✓  Nút Cài đặt"));
        HomeActivity home = startHome();
        assertNull(home.taskbar.getBackground());
        assertEquals(3, home.taskbar.getChildCount());
    }
}
