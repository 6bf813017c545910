package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.button;
import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findDialog;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Reaching the settings from the home menu, its folders and sections, layout and the donate check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBrowseTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static SettingsActivity openSettings() {
        return start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    @Test
    public void browseSettingsFoldersAndSectionsFromHomeMenu() {
        HomeActivity home = startHome();
        press(home, KeyEvent.KEYCODE_MENU);
        clickExact(dialogWith("Cài đặt launcher"), "Cài đặt launcher");
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity settings = start(SettingsActivity.class, opened);
        View page = settings.rowContainer;
        findText(page, "chọn thư mục cài đặt");
        for (String folder : new String[] {"Hình nền & Màn hình chờ", "Đồng hồ & Danh ngôn", "Thanh dock & Tiện ích",
                "Giao diện & Hiển thị", "Kênh & Tiện ích", "Kiểm soát trẻ em", "Hệ thống & Launcher mặc định"}) {
            findText(page, folder);
        }
        clickText(page, "Kiểm soát trẻ em");
        assertEquals("kids", settings.section);
        findText(page, "Mã PIN khóa trẻ em");
        findText(page, "nhấn BACK để về thư mục chính");

        press(settings, KeyEvent.KEYCODE_BACK);
        assertNull(settings.section);
        clickText(page, "Thanh dock & Tiện ích");
        findText(page, "Thanh Taskbar góc phải");
        press(settings, KeyEvent.KEYCODE_BACK);
        clickText(page, "Kênh & Tiện ích");
        findText(page, "Tìm kiếm giọng nói");
        press(settings, KeyEvent.KEYCODE_BACK);
        assertFalse(settings.isFinishing());
        press(settings, KeyEvent.KEYCODE_BACK);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void switchGridAndListLayout() {
        SettingsActivity settings = openSettings();
        TextView folder = findText(settings.rowContainer, "Kiểm soát trẻ em");
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) folder.getParent().getParent()).getOrientation());

        clickText(settings.rowContainer, "Đổi sang Danh sách");
        assertFalse(LauncherPrefs.getInstance(settings).prefs.getBoolean("settings_grid", true));
        findText(settings.rowContainer, "☰ Danh sách · Đổi sang Lưới");
        folder = findText(settings.rowContainer, "Kiểm soát trẻ em");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) folder.getParent().getParent()).getOrientation());

        // The choice is kept for the next visit.
        SettingsActivity again = openSettings();
        assertFalse(again.gridMode);
        clickText(again.rowContainer, "Đổi sang Lưới");
        assertTrue(again.gridMode);
    }

    @Test
    public void donateCheckAndPaymentQrStayLocked() {
        SettingsActivity settings = openSettings();
        runUntil("donate dialog", () -> findDialog("Nội dung chuyển khoản") != null, 15000);
        Dialog donate = dialogWith("Nội dung chuyển khoản");
        String code = AppUtils.donateCode(settings);
        findText(content(donate), code);
        ImageView qr = findAll(content(donate), ImageView.class).get(0);
        runUntil("payment QR", () -> qr.getDrawable() != null, 15000);
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.contains("qr.sepay.vn/img?") && r.contains("des=" + code)));

        int checks = countChecks(code);
        assertTrue(checks >= 1);
        button(content(donate), "Kiểm tra").performClick();
        runUntil("second check", () -> countChecks(code) > checks, 15000);
        LauncherTestSupport.idle();
        assertTrue(donate.isShowing());
        assertFalse(LauncherPrefs.getInstance(settings).isDonateVerified());

        button(content(donate), "Đóng").performClick();
        LauncherTestSupport.idle();
        assertFalse(donate.isShowing());
        findText(settings.rowContainer, "Ủng hộ tác giả");
    }

    @Test
    public void rowSummariesFollowSavedSettings() {
        LauncherPrefs prefs = LauncherPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.prefs.edit().putInt("wall_builtin", 1).putInt("screensaver_seconds", 90)
                .putInt("clock_style", 2).putInt("clock_size", 100).putInt("clock_transparency", 20)
                .putBoolean("show_quotes", false).putBoolean("info_panel", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        SettingsActivity settings = start(SettingsActivity.class, new Intent(intent).putExtra("folder", "appearance"));
        View page = settings.rowContainer;
        findText(page, "Ảnh 4K · Vịnh Hạ Long");
        findText(page, "Sau 1 phút · Ưu tiên");
        findText(page, "Đồng hồ 2 · 100% · 20% trong suốt");
        assertEquals(2, countText(page, "Đang ẩn"));

        // An out-of-range built-in index shows the first image; a fixed image wins over it, and a
        // rotating folder wins over both.
        prefs.prefs.edit().putInt("wall_builtin", 7).putInt("screensaver_seconds", 0)
                .putBoolean("block_system_screensaver", false).commit();
        settings.rebuildPage();
        findText(page, "Ảnh 4K · Rồng Đà Nẵng");
        assertEquals("Đang tắt", findText(page, "Đang tắt").getText().toString());
        prefs.prefs.edit().putString("wallpaper", "/sdcard/Pictures/x.jpg").commit();
        settings.rebuildPage();
        findText(page, "Đang dùng 1 ảnh cố định");
        prefs.prefs.edit().putBoolean("wall_auto", true).putString("wall_folder", "/").putInt("wall_rotate_seconds", 45).commit();
        settings.rebuildPage();
        findText(page, "Ngẫu nhiên mỗi 45 giây · thư mục gốc");
    }

    private static int countText(View root, String text) {
        int n = 0;
        for (TextView view : findAll(root, TextView.class)) {
            if (text.contentEquals(view.getText())) n++;
        }
        return n;
    }

    private static int countChecks(String code) {
        int n = 0;
        for (String request : StandIns.web().requests()) {
            if (request.contains("donate-check.example/check?code=" + code)) n++;
        }
        return n;
    }

    @Test
    public void folderExtraOpensSectionAndGridRowsAreFilled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("folder", "system");
        SettingsActivity settings = start(SettingsActivity.class, intent);
        findText(settings.rowContainer, "Hệ thống & Launcher mặc định");
        findText(settings.rowContainer, "Khôi phục launcher gốc");
        // Four rows in three columns: a second grid row holding one card and two fillers.
        List<LinearLayout> rows = gridRows(settings);
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(1).getChildCount());
        assertFalse(rows.get(1).getChildAt(1) instanceof LinearLayout);

        press(settings, KeyEvent.KEYCODE_BACK);
        assertNull(settings.section);
        assertFalse(settings.isFinishing());
        // Eight folder cards while the donation is not verified: rows of 3, 3 and 2 plus a filler.
        rows = gridRows(settings);
        assertEquals(3, rows.size());
        assertNotNull(findText(rows.get(2), "Ủng hộ tác giả"));
    }

    private static List<LinearLayout> gridRows(SettingsActivity settings) {
        List<LinearLayout> rows = new java.util.ArrayList<>();
        for (int i = 1; i < settings.rowContainer.getChildCount() - 1; i++) {
            rows.add((LinearLayout) settings.rowContainer.getChildAt(i));
        }
        return rows;
    }
}
