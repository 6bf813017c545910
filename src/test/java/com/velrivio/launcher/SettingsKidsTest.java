package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.answer;
import static com.velrivio.launcher.LauncherTestSupport.button;
import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.findDialog;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import app.ui.LauncherPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The kids lock section: daily limit, PIN, today's usage and the full-screen lock permission. */
@RunWith(RobolectricTestRunner.class)
public class SettingsKidsTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static SettingsActivity openKids() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        clickExact(settings.rowContainer, "Kiểm soát trẻ em");
        return settings;
    }

    static void pin(View keypad, String digits) {
        for (char c : digits.toCharArray()) button(keypad, String.valueOf(c)).performClick();
        LauncherTestSupport.idle();
    }

    @Test
    public void kidsLockLimitPinAndHomeLock() {
        SettingsActivity settings = openKids();
        findText(settings.rowContainer, "Đang tắt · thời gian không giới hạn");
        clickExact(settings.rowContainer, "Khóa trẻ em");
        AlertDialog limit = (AlertDialog) dialogWith("Khóa trẻ em · giới hạn");
        LauncherTestSupport.findAll(content(limit), CheckBox.class).get(0).performClick();
        for (int i = 0; i < 4; i++) button(content(limit), "−").performClick();
        findText(content(limit), "15 phút");
        answer(limit, DialogInterface.BUTTON_POSITIVE);

        LauncherPrefs prefs = LauncherPrefs.getInstance(settings);
        assertTrue(prefs.prefs.getBoolean("kids_on", false));
        assertEquals(15, prefs.prefs.getInt("kids_limit", 0));
        assertEquals(KidsGuardService.class.getName(),
                Shadows.shadowOf(settings).getNextStartedService().getComponent().getClassName());
        // Without the overlay permission the full-screen lock is explained right away.
        assertNotNull(dialogWith("Khóa toàn màn hình"));
        findText(settings.rowContainer, "Đang bật · 15 phút mỗi ngày");

        clickExact(settings.rowContainer, "Mã PIN khóa trẻ em");
        pin(content(dialogWith("Nhập mã PIN mới")), "2468");
        assertEquals("Đã lưu mã PIN mới", ShadowToast.getTextOfLatestToast());
        assertEquals("2468", prefs.getKidsPin());

        // Resetting today's usage gives the time back.
        prefs.addKidsUsed(16 * 60);
        settings = openKids();
        findText(settings.rowContainer, "Đã xem 16 phút hôm nay");
        clickExact(settings.rowContainer, "Thời gian đã xem hôm nay");
        answer(dialogWith("Đặt lại thời gian đã xem"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Đã đặt lại", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đã xem 0 phút hôm nay");
        HomeActivity home = startHome();
        assertEquals(View.GONE, home.kidsLockBar.getVisibility());
        assertEquals("Còn 15 phút", home.kidsBadge.getText().toString());
    }

    @Test
    public void fullScreenLockPermissionScreenAndAdbCommand() {
        SettingsActivity settings = openKids();
        findText(settings.rowContainer, "Chưa cấp quyền · khóa chỉ hiện ở màn hình chính");
        clickExact(settings.rowContainer, "Khóa toàn màn hình");
        AlertDialog dialog = (AlertDialog) dialogWith("Khóa toàn màn hình");
        answer(dialog, DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("adb shell appops set com.velrivio.launcher SYSTEM_ALERT_WINDOW allow",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Đã sao chép lệnh ADB", ShadowToast.getTextOfLatestToast());

        clickExact(settings.rowContainer, "Khóa toàn màn hình");
        answer(dialogWith("Khóa toàn màn hình"), DialogInterface.BUTTON_POSITIVE);
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals(Uri.parse("package:com.velrivio.launcher"), opened.getData());

        // Once granted, the row and the dialog say so.
        ShadowSettings.setCanDrawOverlays(true);
        settings.rebuildPage();
        findText(settings.rowContainer, "Đã cấp quyền · khóa sẽ phủ toàn màn hình");
        clickExact(settings.rowContainer, "Khóa toàn màn hình");
        assertNotNull(dialogWith("Đã cấp quyền hiển thị trên ứng dụng khác"));
    }

    @Test
    public void turningKidsLockOffStopsTheGuardAndLimitStaysInRange() {
        LauncherPrefs prefs = LauncherPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.prefs.edit().putBoolean("kids_on", true).putInt("kids_limit", 600).apply();
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity settings = openKids();
        clickExact(settings.rowContainer, "Khóa trẻ em");
        AlertDialog limit = (AlertDialog) dialogWith("Khóa trẻ em · giới hạn");
        CheckBox on = LauncherTestSupport.findAll(content(limit), CheckBox.class).get(0);
        assertTrue(on.isChecked());
        // A stored 600 minutes is saved within 15..480.
        on.performClick();
        answer(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(480, prefs.prefs.getInt("kids_limit", 0));
        assertFalse(prefs.prefs.getBoolean("kids_on", true));
        assertEquals(KidsGuardService.class.getName(),
                Shadows.shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        findText(settings.rowContainer, "Đang tắt · thời gian không giới hạn");

        // With the permission granted, turning the lock on asks nothing more.
        clickExact(settings.rowContainer, "Khóa trẻ em");
        limit = (AlertDialog) dialogWith("Khóa trẻ em · giới hạn");
        LauncherTestSupport.findAll(content(limit), CheckBox.class).get(0).performClick();
        button(content(limit), "+").performClick();
        button(content(limit), "−").performClick();
        findText(content(limit), "465 phút");
        answer(limit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(465, prefs.prefs.getInt("kids_limit", 0));
        assertNull(findDialog("Khóa toàn màn hình"));
    }
}
