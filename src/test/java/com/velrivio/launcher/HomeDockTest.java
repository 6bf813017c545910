package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.app;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.dockCell;
import static com.velrivio.launcher.LauncherTestSupport.focused;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.nextStarted;
import static com.velrivio.launcher.LauncherTestSupport.prefs;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.returningUser;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home screen's dock: opening, the item menu, moving and removing, apps, channels, tools, icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeDockTest {
    static final String FPT_VTV3 = "https://fptplay.vn/xem-truyen-hinh/vtv3-hd";

    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static List<String> titles(ViewGroup row) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) out.add(String.valueOf(row.getChildAt(i).getContentDescription()));
        return out;
    }

    static List<String> savedTitles() {
        List<String> out = new ArrayList<>();
        for (NameEntry e : LauncherPrefs.getInstance(RuntimeEnvironment.getApplication()).getDock()) out.add(e.code);
        return out;
    }

    /** Focuses the cell and presses MENU on the remote: the item menu of that entry. */
    static View openItemMenu(HomeActivity home, String title) {
        dockCell(home, title).requestFocus();
        press(home, KeyEvent.KEYCODE_MENU);
        assertTrue(home.menuShowing);
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void okOnDockCellOpensTheAppOrChannel() {
        installApp("com.example.movies", "Phim");
        returningUser(app("com.example.movies", "Phim"),
                new NameEntry("net.fptplay.ottbox", "", "VTV3", null, FPT_VTV3));
        HomeActivity home = startHome();

        assertEquals("the first cell takes focus", dockCell(home, "Phim"), focused(home));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = nextStarted();
        assertEquals(new ComponentName("com.example.movies", "com.example.movies.MainActivity"), started.getComponent());

        dockCell(home, "VTV3").requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(FPT_VTV3), started.getData());
        assertEquals("the channel opens in its own app", "net.fptplay.ottbox", started.getPackage());

        // A channel without an icon took the bundled logo its URI tail names, copied to app storage.
        File logo = new File(LauncherPrefs.getInstance(home).getDock().get(1).source);
        assertEquals("logos_vtv3-hd.jpg", logo.getName());
        assertTrue(logo.length() > 0);
    }

    @Test
    public void dockItemMenuByMenuKeyOrHeldOk() {
        installApp("com.example.movies", "Phim");
        returningUser(app("com.example.movies", "Phim"));
        HomeActivity home = startHome();

        String[] rows = {"Di chuyển", "Gỡ khỏi dock", "Đổi icon", "Cài đặt launcher", "Cài đặt hệ thống"};
        View menu = openItemMenu(home, "Phim");
        for (String row : rows) LauncherTestSupport.findText(menu, row);
        clickText(menu, "Cài đặt hệ thống");
        assertFalse("the menu closed", latestDialog().isShowing());
        assertFalse(home.menuShowing);
        assertEquals(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"),
                nextStarted().getComponent());

        // Holding OK: the key repeats, and the menu opens instead of the app.
        dockCell(home, "Phim").requestFocus();
        for (int repeat = 0; repeat <= 3; repeat++) {
            home.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        }
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertTrue(home.menuShowing);
        LauncherTestSupport.findText(latestDialog().getWindow().getDecorView(), "Gỡ khỏi dock");
        assertNull("the held OK launched nothing", nextStarted());
        clickText(latestDialog().getWindow().getDecorView(), "Cài đặt launcher");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Holding OK without repeats: one key-down starts the 550 ms timer, which opens the menu; the release launches nothing.
        assertFalse(home.menuShowing);
        dockCell(home, "Phim").requestFocus();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper(549, TimeUnit.MILLISECONDS);
        assertFalse(home.menuShowing);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(home.menuShowing);
        for (String row : rows) LauncherTestSupport.findText(latestDialog().getWindow().getDecorView(), row);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertNull("the held OK launched nothing", nextStarted());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void moveModeReordersTheDockWithArrowsAndOkEndsIt() {
        for (String p : new String[]{"com.a", "com.b", "com.c"}) installApp(p, p);
        returningUser(app("com.a", "A"), app("com.b", "B"), app("com.c", "C"));
        HomeActivity home = startHome();

        clickText(openItemMenu(home, "A"), "Di chuyển");
        assertEquals("com.a/com.a.MainActivity", home.movingPackage);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("để di chuyển"));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("B", "A", "C"), savedTitles().subList(0, 3));
        assertEquals(Arrays.asList("B", "A", "C"), titles(home.dockRow).subList(0, 3));
        assertEquals(dockCell(home, "A"), focused(home));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("B", "A", "C"), savedTitles().subList(0, 3));

        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(home.movingPackage);
        assertEquals("Đã đặt vị trí mới", ShadowToast.getTextOfLatestToast());
        assertNull("the OK that ends the move opens nothing", nextStarted());
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("arrows move focus again, not the entry", Arrays.asList("B", "A", "C"), savedTitles().subList(0, 3));
    }

    @Test
    public void removeFromDockDropsAppsAndSwitchesOffBuiltIns() {
        installApp("com.a", "A");
        installApp("com.b", "B");
        returningUser(app("com.a", "A"), app("com.b", "B"));
        HomeActivity home = startHome();
        assertEquals(Arrays.asList("A", "B", "Máy đọc sách", "Trình duyệt", "Trò chơi"), titles(home.dockRow));

        clickText(openItemMenu(home, "B"), "Gỡ khỏi dock");
        assertFalse(savedTitles().contains("B"));
        assertEquals(Arrays.asList("A", "Máy đọc sách", "Trình duyệt", "Trò chơi"), titles(home.dockRow));

        clickText(openItemMenu(home, "Trình duyệt"), "Xóa khỏi dock");
        assertFalse(prefs().getBoolean("show_browser", true));
        assertEquals(Arrays.asList("A", "Máy đọc sách", "Trò chơi"), titles(home.dockRow));
        home.onPause();
        home.onResume();
        idle();
        assertFalse("a removed tool stays away", titles(home.dockRow).contains("Trình duyệt"));
    }

    @Test
    public void dockIsSeededFromInstalledAppsAndFollowsInstallsAndRemovals() {
        installApp("com.example.movies", "Phim");
        installApp("com.example.music", "Nhạc");
        prefs().edit().putBoolean("channels_v2", true).putBoolean("first_run_perms_asked", true)
                .putBoolean("default_launcher_asked", true).commit();
        HomeActivity home = startHome();
        List<String> first = titles(home.dockRow);
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Phim", "Nhạc", "Máy đọc sách", "Trình duyệt", "Trò chơi")));

        Application app = RuntimeEnvironment.getApplication();
        installApp("com.example.karaoke", "Karaoke");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.karaoke")));
        idle();
        assertEquals("a new app goes to the front", "Karaoke", titles(home.dockRow).get(0));
        assertEquals("Karaoke", savedTitles().get(0));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.movies"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.music")));
        idle();
        assertFalse(titles(home.dockRow).contains("Nhạc"));
        assertEquals("an update adds no second entry", 1, savedTitles().stream().filter("Phim"::equals).count());

        // An app removed while the launcher was not listening is dropped on the next rebuild.
        shadowOf(app.getPackageManager()).deletePackage("com.example.movies");
        home.refreshDock();
        assertFalse(titles(home.dockRow).contains("Phim"));
        assertFalse(savedTitles().contains("Phim"));
    }

    @Test
    public void firstRunPutsTheTvProvidersChannelsInTheirOwnRow() {
        prefs().edit().putBoolean("seeded", true).putBoolean("first_run_perms_asked", true)
                .putBoolean("default_launcher_asked", true).commit();
        HomeActivity home = startHome();
        runUntil("channels loaded", () -> home.secondaryDockRow != null && home.secondaryDockRow.getChildCount() > 0, 10000);

        assertEquals(Arrays.asList("VTV1", "VTV2", "VTV3", "VTV5", "HTV7", "HTV9"), titles(home.secondaryDockRow));
        assertEquals(View.VISIBLE, home.mainDockScroll.getVisibility());
        assertFalse("channels are not repeated in the app row", titles(home.dockRow).contains("VTV1"));
        assertEquals("net.fptplay.ottbox", prefs().getString("channels_auto_top10_pkg", null));
        assertEquals(LauncherPrefs.dateKeyFromCalendar(), prefs().getInt("channels_top10_day", 0));

        // A channel moves within its own row, and OK ends the move.
        clickText(openItemMenu(home, "VTV1"), "Di chuyển");
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("VTV2", "VTV1", "VTV3"), titles(home.secondaryDockRow).subList(0, 3));
        assertTrue(savedTitles().indexOf("VTV2") < savedTitles().indexOf("VTV1"));
        assertEquals(dockCell(home, "VTV1"), focused(home));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(home.movingPackage);
        assertNull("the move highlight goes", dockCell(home, "VTV1").getBackground());

        prefs().edit().putBoolean("channels_separate_row", false).commit();
        home.refreshDock();
        assertEquals(View.GONE, home.mainDockScroll.getVisibility());
        assertTrue(titles(home.dockRow).containsAll(Arrays.asList("VTV1", "HTV9")));
    }

    @Test
    public void dockLooksFollowTheSavedStyle() {
        installApp("com.example.movies", "Phim");
        returningUser(app("com.example.movies", "Phim"));
        prefs().edit().putInt("dock_shape", 1).putInt("dock_size", 80).putInt("dock_gap", 0)
                .putInt("dock_corner", 30).putInt("dock_color", 0xFF336699).putInt("dock_transparency", 40)
                .putInt("dock_border_style", 3).putInt("dock_focus_effect", 2)
                .putBoolean("dock_show_labels", true).putBoolean("dock_bar_bg", true).putInt("dock_bar_width_pct", 60)
                .commit();
        HomeActivity home = startHome();

        ViewGroup phim = (ViewGroup) dockCell(home, "Phim");
        ProgressRingView ring = (ProgressRingView) phim.getChildAt(0);
        assertEquals("banner tiles are 1.55 times wider", 124, ring.getLayoutParams().width);
        assertEquals(80, ring.getLayoutParams().height);
        assertEquals(124, phim.getLayoutParams().width);
        assertEquals(30, ring.radiusPercent);
        assertEquals(0xFF336699, ring.tintColor);
        assertEquals(40, ring.dimAmount);
        assertEquals(3, ring.mode);
        assertTrue("focus effect 2 draws a live ring", ring.compact);
        assertEquals("Phim", ((TextView) phim.getChildAt(1)).getText().toString());
        assertNotNull(home.dockBackdrop);
        assertEquals(View.VISIBLE, home.dockBackdrop.getVisibility());
        assertTrue("the backdrop bar is narrower than the screen",
                home.dockBar.getLayoutParams().width > 0 && home.dockBar.getLayoutParams().width < home.getResources().getDisplayMetrics().widthPixels);

        prefs().edit().putInt("dock_shape", 2).putBoolean("dock_show_labels", false).putBoolean("dock_bar_bg", false).commit();
        home.refreshDock();
        phim = (ViewGroup) dockCell(home, "Phim");
        ring = (ProgressRingView) phim.getChildAt(0);
        assertEquals("circles keep the height as width", 80, ring.getLayoutParams().width);
        assertEquals("circles ignore the corner setting", 50, ring.radiusPercent);
        assertEquals(1, phim.getChildCount());
        assertEquals(View.GONE, home.dockBackdrop.getVisibility());
    }

    @Test
    public void builtInToolsOpenFromTheDock() {
        returningUser();
        prefs().edit().putBoolean("show_file_manager", true).commit();
        // A TV has shared storage; the reader checks its all-files access there.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        HomeActivity home = startHome();
        assertEquals(Arrays.asList("Máy đọc sách", "Trình duyệt", "Trò chơi", "File Manager"), titles(home.dockRow));

        dockCell(home, "Máy đọc sách").performClick();
        idle();
        assertTrue(AppUtils.infoDialog.isShowing());
        assertNotNull("the reader gets its voice", home.ebookReader);
        AppUtils.infoDialog.dismiss();

        dockCell(home, "Trình duyệt").performClick();
        idle();
        assertTrue(AppUtils.activeDialog.isShowing());
        AppUtils.activeDialog.dismiss();

        dockCell(home, "Trò chơi").performClick();
        idle();
        assertTrue(AppUtils.overlayDialog.isShowing());
        AppUtils.overlayDialog.dismiss();

        dockCell(home, "File Manager").performClick();
        idle();
        assertTrue(AppUtils.fileManagerDialog.isShowing());
        AppUtils.fileManagerDialog.dismiss();

        clickText(openItemMenu(home, "Trò chơi"), "Mở Trò chơi");
        assertTrue(AppUtils.overlayDialog.isShowing());
    }

    @Test
    public void customDockIconFromThePicker() throws Exception {
        installApp("com.example.movies", "Phim");
        returningUser(app("com.example.movies", "Phim"));
        HomeActivity home = startHome();

        clickText(openItemMenu(home, "Phim"), "Đổi icon");
        assertEquals("com.example.movies/com.example.movies.MainActivity", prefs().getString("pending_icon", null));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(41, request.requestCode);
        assertEquals(MediaImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());

        File picture = new File(home.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        runUntil("icon applied", () -> "Đã đổi hình icon".equals(ShadowToast.getTextOfLatestToast()), 10000);

        NameEntry saved = LauncherPrefs.getInstance(home).getDock().get(0);
        assertTrue(saved.selected);
        assertTrue(saved.source, new File(saved.source).length() > 0);
        assertNull(prefs().getString("pending_icon", null));
        ProgressRingView ring = (ProgressRingView) ((ViewGroup) dockCell(home, "Phim")).getChildAt(0);
        assertTrue("the tile shows the picture", ring.bitmapMode);
        assertNotNull(ring.drawable);
        assertNotNull(home.drawableCache.get(saved.source));
    }

    // ---- rules the dock rests on ----

    @Test
    public void chosenChannelSourceRefreshesItsTopTenOncePerDay() {
        installApp("com.a", "A");
        returningUser(app("com.a", "A"), new NameEntry("net.fptplay.ottbox", "", "Kênh cũ", null, "https://fptplay.vn/xem-truyen-hinh/cu"));
        prefs().edit().putString("channels_auto_top10_pkg", "net.fptplay.ottbox").putInt("channels_top10_day", 20200101).commit();
        HomeActivity home = startHome();
        int today = LauncherPrefs.dateKeyFromCalendar();
        runUntil("today's channels", () -> prefs().getInt("channels_top10_day", 0) == today, 10000);
        idle();
        List<String> saved = savedTitles();
        assertFalse("the old channel is replaced", saved.contains("Kênh cũ"));
        assertEquals("A", saved.get(0));
        assertEquals(Arrays.asList("VTV1", "VTV2", "VTV3", "VTV5", "HTV7", "HTV9"), saved.subList(saved.size() - 6, saved.size()));
        assertEquals(Arrays.asList("VTV1", "VTV2", "VTV3", "VTV5", "HTV7", "HTV9"), titles(home.secondaryDockRow));

        // Later the same day nothing is fetched again.
        returningUser(app("com.a", "A"), new NameEntry("net.fptplay.ottbox", "", "Kênh cũ", null, "https://fptplay.vn/xem-truyen-hinh/cu"));
        home.onPause();
        home.onResume();
        assertEquals(Arrays.asList("Kênh cũ"), titles(home.secondaryDockRow));

        // A source that no longer has channels leaves the dock as it is.
        prefs().edit().putString("channels_auto_top10_pkg", "com.gone.tv").putInt("channels_top10_day", 20200101).commit();
        new app.ui.HomeTask3(home, "com.gone.tv", today, 2).run(); // what onResume starts on a thread
        assertEquals(20200101, prefs().getInt("channels_top10_day", 0));
        assertEquals(Arrays.asList("A", "Kênh cũ"), savedTitles().subList(0, 2));
    }

    @Test
    public void dockRebuildKeepsOneOfEachEnabledToolAndMovesPastHiddenChannels() {
        installApp("com.a", "A");
        installApp("com.b", "B");
        NameEntry browser = new NameEntry("com.velrivio.launcher", "browser", "Trình duyệt", null, "vietv://browser");
        returningUser(app("com.a", "A"), browser, new NameEntry("net.fptplay.ottbox", "", "VTV3", null, FPT_VTV3),
                app("com.b", "B"), browser, new NameEntry("com.velrivio.launcher", "files", "File Manager", null, "vietv://files"));
        prefs().edit().putBoolean("channels_hidden", true).commit();
        HomeActivity home = startHome();

        assertEquals("the copy nearest the end stays; the file manager is off by default",
                Arrays.asList("A", "VTV3", "B", "Trình duyệt", "Máy đọc sách", "Trò chơi"), savedTitles());
        assertEquals(Arrays.asList("A", "B", "Trình duyệt", "Máy đọc sách", "Trò chơi"), titles(home.dockRow));
        assertEquals(View.GONE, home.mainDockScroll == null ? View.GONE : home.mainDockScroll.getVisibility());

        // B moves left past the hidden channel: the two visible entries swap in the saved list.
        clickText(openItemMenu(home, "B"), "Di chuyển");
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("B", "VTV3", "A"), savedTitles().subList(0, 3));
        press(home, KeyEvent.KEYCODE_BACK);
        assertNull(home.movingPackage);
    }

    @Test
    public void aChannelThatCannotOpenFallsBackToItsApp() {
        installApp("net.fptplay.ottbox", "FPT Play");
        returningUser(new NameEntry("net.fptplay.ottbox", "", "VTV3", null, "intent:#Intent;bad"),
                new NameEntry("", "", "Kênh lạ", null, "intent:#Intent;bad"));
        prefs().edit().putBoolean("channels_separate_row", false).commit();
        HomeActivity home = startHome();

        dockCell(home, "VTV3").performClick();
        assertEquals("net.fptplay.ottbox", nextStarted().getComponent().getPackageName());
        dockCell(home, "Kênh lạ").performClick();
        assertNull(nextStarted());
        assertEquals("Không mở được kênh", ShadowToast.getTextOfLatestToast());
    }
}
