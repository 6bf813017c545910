package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.answer;
import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.filter;
import static com.velrivio.launcher.LauncherTestSupport.findDialog;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.accessibility.AccessibilityEvent;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Default launcher, launcher override, local ADB setup and restore, and the remote's mic key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private static final String STOCK = "com.google.android.tvlauncher";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A settings screen the test can pause and resume, as leaving for a system screen does. */
    private ActivityController<SettingsActivity> system() {
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("folder", "system")).setup();
        LauncherTestSupport.idle();
        return c;
    }

    /** An app installed on the TV whose activity answers MAIN with the given category. */
    private void install(String pkg, String cls, String label, String category) {
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, cls);
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
        AppUtils.appList = null;
    }

    private void installStockLauncher() {
        install(STOCK, STOCK + ".MainActivity", "Google TV Home", Intent.CATEGORY_HOME);
    }

    /** Waits for a toast that shows the given text (the app's own name in it is left out). */
    private static void waitToast(String text) {
        runUntil("toast " + text, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text), 20000);
    }

    private static List<String> commandsSince(int from) {
        List<String> all = StandIns.adb().commands();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    @Test
    public void chooseTheDefaultLauncher() {
        installStockLauncher();
        // This TV has no system screen for the default home app: the launcher offers its own list.
        Shadows.shadowOf(app).checkActivities(true);
        SettingsActivity settings = system().get();
        clickExact(settings.rowContainer, "Chọn launcher mặc định");
        AlertDialog chooser = (AlertDialog) dialogWith("Chọn launcher trên TV");
        assertTrue(showing(chooser, "Chọn launcher trên TV"));
        assertTrue(showing(chooser, "Google TV Home"));
        int stock = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            if ("Google TV Home".equals(String.valueOf(chooser.getListView().getAdapter().getItem(i)))) stock = i;
        }
        Shadows.shadowOf(chooser).clickOnItem(stock);
        Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(new ComponentName(STOCK, STOCK + ".MainActivity"), started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void defaultLauncherScreensAreTriedInOrder() {
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName defaults = new ComponentName("com.android.tv.settings", "com.android.tv.settings.DefaultApps");
        pm.addActivityIfNotPresent(defaults);
        pm.addIntentFilterForActivity(defaults, filter(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        SettingsActivity settings = system().get();
        clickExact(settings.rowContainer, "Chọn launcher mặc định");
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());

        ComponentName home = new ComponentName("com.android.tv.settings", "com.android.tv.settings.HomeApps");
        pm.addActivityIfNotPresent(home);
        pm.addIntentFilterForActivity(home, filter(Settings.ACTION_HOME_SETTINGS));
        clickExact(settings.rowContainer, "Chọn launcher mặc định");
        assertEquals(Settings.ACTION_HOME_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void launcherOverrideThroughAccessibility() {
        ActivityController<SettingsActivity> controller = system();
        SettingsActivity settings = controller.get();
        LauncherPrefs prefs = LauncherPrefs.getInstance(settings);
        clickExact(settings.rowContainer, "Ghi đè launcher mặc định");
        clickExact(dialogWith("Ghi đè launcher mặc định"), "Bật launcher trong Trợ năng");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(prefs.prefs.getBoolean("accessibility_prompted", false));

        // The user turns the service on in the system screen and comes back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, VieTvAccessibilityService.class).flattenToString());
        controller.pause().resume();
        findText(settings.rowContainer, "Đang hoạt động (Trợ năng)");

        installStockLauncher();
        VieTvAccessibilityService service = Robolectric.buildService(VieTvAccessibilityService.class).create().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.onAccessibilityEvent(stockLauncherShown());
        Intent back = Shadows.shadowOf(service).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());

        clickExact(settings.rowContainer, "Ghi đè launcher mặc định");
        clickExact(dialogWith("Ghi đè launcher mặc định"), "Tạm tắt ghi đè launcher");
        assertFalse(prefs.prefs.getBoolean("override_launcher_enabled", true));
        assertEquals("Đã tạm tắt ghi đè launcher mặc định", ShadowToast.getTextOfLatestToast());
        findText(settings.rowContainer, "Đã bật Trợ năng · Đang tạm tắt ghi đè");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.onAccessibilityEvent(stockLauncherShown());
        assertNull(Shadows.shadowOf(service).getNextStartedActivity());
    }

    private static AccessibilityEvent stockLauncherShown() {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(STOCK);
        event.setClassName(STOCK + ".MainActivity");
        return event;
    }

    @Test
    public void defaultLauncherAndRestoreThroughLocalAdb() {
        String pkg = app.getPackageName();
        installStockLauncher();
        SettingsActivity settings = system().get();
        int from = StandIns.adb().commands().size();
        clickExact(settings.rowContainer, "Đặt launcher mặc định qua ADB");
        clickText(dialogWith("Đặt launcher mặc định qua ADB").getWindow().getDecorView(), " làm Home mặc định (ADB)");
        assertEquals("Đang kết nối ADB nội bộ (127.0.0.1:5555)...", ShadowToast.getTextOfLatestToast());
        waitToast(" làm launcher mặc định qua ADB");
        List<String> sent = commandsSince(from);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("cmd package set-home-activity --user 0 " + pkg + "/.HomeActivity; cmd role add-role-holder --user 0 android.app.role.HOME " + pkg));
        assertEquals(pkg + "/" + pkg + ".VieTvAccessibilityService", StandIns.adb().setting("secure", "enabled_accessibility_services"));
        assertEquals("1", StandIns.adb().setting("secure", "accessibility_enabled"));
        assertEquals(pkg, StandIns.adb().setting("secure", "mitv_resume_pkg"));

        from = StandIns.adb().commands().size();
        clickExact(settings.rowContainer, "Khôi phục launcher gốc");
        clickExact(dialogWith("Khôi phục launcher gốc"), "Khôi phục Google TV Home (ADB)");
        assertFalse(LauncherPrefs.getInstance(settings).prefs.getBoolean("override_launcher_enabled", true));
        Intent stock = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(new ComponentName(STOCK, STOCK + ".MainActivity"), stock.getComponent());
        waitToast("Đã khôi phục launcher gốc: Google TV Home");
        sent = commandsSince(from);
        assertTrue(sent.get(0).startsWith("cmd package set-home-activity --user 0 " + STOCK + "/" + STOCK + ".MainActivity; cmd role remove-role-holder --user 0 android.app.role.HOME " + pkg));
        assertEquals("null", StandIns.adb().setting("secure", "mitv_resume_pkg"));
    }

    @Test
    public void developerOptionsAndPlainRestore() {
        SettingsActivity settings = system().get();
        clickExact(settings.rowContainer, "Đặt launcher mặc định qua ADB");
        clickExact(dialogWith("Đặt launcher mặc định qua ADB"), "Mở Tùy chọn nhà phát triển (Bật Gỡ lỗi USB)");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());

        // The plain restore turns the override off and hands the choice to the system screen.
        clickExact(settings.rowContainer, "Khôi phục launcher gốc");
        clickExact(dialogWith("Khôi phục launcher gốc"), "Tắt ghi đè và chọn lại launcher");
        assertFalse(LauncherPrefs.getInstance(settings).prefs.getBoolean("override_launcher_enabled", true));
        assertEquals(Settings.ACTION_HOME_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
    }

    /** Sets the default launcher through the TV's own ADB; nothing answers there. Returns the failure dialog. */
    private Dialog adbFailure(SettingsActivity settings) {
        clickExact(settings.rowContainer, "Đặt launcher mặc định qua ADB");
        clickText(dialogWith("Đặt launcher mặc định qua ADB").getWindow().getDecorView(), " làm Home mặc định (ADB)");
        runUntil("error dialog", () -> findDialog("Chưa kết nối được ADB nội bộ") != null, 20000);
        return dialogWith("Chưa kết nối được ADB nội bộ");
    }

    @Test
    public void unreachableAdbExplainsHowToEnableDebugging() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("launcher.adb.port", String.valueOf(closed));
        try {
            SettingsActivity settings = system().get();
            // A TV without developer options: the help opens the general settings.
            ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
            Shadows.shadowOf(app).checkActivities(true);
            ComponentName main = new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings");
            pm.addActivityIfNotPresent(main);
            pm.addIntentFilterForActivity(main, filter(Settings.ACTION_SETTINGS));
            Dialog failure = adbFailure(settings);
            findText(content(failure), "Lỗi: ");
            findText(content(failure), "bật Gỡ lỗi USB");
            answer(failure, DialogInterface.BUTTON_POSITIVE);
            assertEquals(Settings.ACTION_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());

            ComponentName dev = new ComponentName("com.android.tv.settings", "com.android.tv.settings.system.development.DevelopmentActivity");
            pm.addActivityIfNotPresent(dev);
            pm.addIntentFilterForActivity(dev, filter(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            answer(adbFailure(settings), DialogInterface.BUTTON_POSITIVE);
            assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void adbKeyIsMadeOnceAndKeptInAppStorage() throws Exception {
        int keys = StandIns.adb().acceptedKeys();
        assertEquals("hi", AppUtils.runAdbShell(app, 5555, "echo hi"));
        File privateKey = new File(app.getFilesDir(), "adbkey");
        File publicKey = new File(app.getFilesDir(), "adbkey.pub");
        assertTrue(privateKey.length() > 0 && publicKey.length() > 0);
        assertEquals(keys + 1, StandIns.adb().acceptedKeys());
        byte[] saved = java.nio.file.Files.readAllBytes(privateKey.toPath());

        // The next connection signs with the kept key: the TV does not ask again.
        AppUtils.runAdbShell(app, 5555, "settings put secure launcher_test 7");
        assertEquals("7", AppUtils.runAdbShell(app, 5555, "settings get secure launcher_test"));
        assertEquals(keys + 1, StandIns.adb().acceptedKeys());
        assertTrue(java.util.Arrays.equals(saved, java.nio.file.Files.readAllBytes(privateKey.toPath())));

        // A damaged key file is replaced by a new key.
        try (FileOutputStream out = new FileOutputStream(privateKey)) {
            out.write("broken".getBytes());
        }
        AppUtils.runAdbShell(app, 5555, "echo again");
        assertEquals(keys + 2, StandIns.adb().acceptedKeys());
        assertNotEquals("broken", new String(java.nio.file.Files.readAllBytes(privateKey.toPath())));
    }

    @Test
    public void remoteMicKeyAndVideoSearchApp() {
        install("com.example.videohay", "com.example.videohay.Main", "Video Hay", Intent.CATEGORY_LEANBACK_LAUNCHER);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("folder", "channels_apps")).setup().get();
        LauncherTestSupport.idle();
        findText(settings.rowContainer, "Đang tắt · bấm để thiết lập");
        clickExact(settings.rowContainer, "Tìm kiếm giọng nói");
        clickExact(dialogWith("Tìm kiếm giọng nói"), "Gán phím Micro remote cho launcher (ADB)");
        waitToast("Đã gán phím Micro remote cho ");
        String pkg = app.getPackageName();
        assertEquals(pkg + "/.VoiceSearchActivity", StandIns.adb().setting("secure", "assistant"));
        assertEquals("null", StandIns.adb().setting("secure", "voice_interaction_service"));
        findText(settings.rowContainer, "Đang bật · phím Micro, ứng dụng tìm video");

        clickExact(settings.rowContainer, "Tìm kiếm giọng nói");
        clickExact(dialogWith("Tìm kiếm giọng nói"), "Chọn ứng dụng tìm video");
        clickExact(dialogWith("Chọn ứng dụng đích"), "Video Hay  (com.example.videohay)");
        assertEquals("Đã chọn YouTube đích: Video Hay", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.videohay", LauncherPrefs.getInstance(app).prefs.getString("voice_youtube_pkg", ""));

        // The mic key now opens the launcher's voice search; a spoken search goes to that app.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class,
                new Intent(app, VoiceSearchActivity.class));
        ShadowActivity.IntentForResult listen = Shadows.shadowOf(voice).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("tìm kiếm hoạt hình khủng long");
        Shadows.shadowOf(voice).receiveResult(listen.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        Intent search = Shadows.shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.example.videohay", search.getPackage());
        assertEquals("hoạt hình khủng long", search.getStringExtra("query"));

        clickExact(settings.rowContainer, "Tìm kiếm giọng nói");
        clickExact(dialogWith("Tìm kiếm giọng nói"), "Ứng dụng tìm video: Tự động");
        assertEquals("", LauncherPrefs.getInstance(app).prefs.getString("voice_youtube_pkg", "x"));
        clickExact(settings.rowContainer, "Tìm kiếm giọng nói");
        clickExact(dialogWith("Tìm kiếm giọng nói"), "Trả phím Micro về trợ lý giọng nói của TV (ADB)");
        waitToast("Đã trả phím Micro remote về Google Assistant");
        assertTrue(StandIns.adb().setting("secure", "assistant").startsWith("com.google.android.katniss/"));
        assertFalse(LauncherPrefs.getInstance(app).prefs.getBoolean("voice_search_enabled", true));
        findText(settings.rowContainer, "Đang tắt · bấm để thiết lập");

        // Row 8 turns the launcher's voice search on without ADB.
        int sent = StandIns.adb().commands().size();
        clickExact(settings.rowContainer, "Tìm kiếm giọng nói");
        clickExact(dialogWith("Tìm kiếm giọng nói"), "Bật tìm kiếm giọng nói launcher");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đã bật tìm kiếm giọng nói "));
        assertTrue(LauncherPrefs.getInstance(app).prefs.getBoolean("voice_search_enabled", false));
        findText(settings.rowContainer, "Đang bật · phím Micro, ứng dụng tìm video");
        assertEquals(sent, StandIns.adb().commands().size());
    }
}
