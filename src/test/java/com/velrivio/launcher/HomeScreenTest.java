package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.app;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.dockCell;
import static com.velrivio.launcher.LauncherTestSupport.focused;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.nextStarted;
import static com.velrivio.launcher.LauncherTestSupport.openHomeMenu;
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
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;

import app.ui.AppUtils;
import app.ui.WindowHelper;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The rest of the home screen: menus, taskbar, all-apps bar, wallpaper, screensaver, first-run prompt, voice, sounds. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** A key press; Robolectric's activity reports the window's focus only when told. */
    static void pressWithFocus(HomeActivity home, int keyCode) {
        shadowOf(home).setCurrentFocus(focused(home));
        press(home, keyCode);
    }

    static List<String> taskbarButtons(HomeActivity home) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < home.taskbar.getChildCount(); i++) out.add(String.valueOf(home.taskbar.getChildAt(i).getContentDescription()));
        return out;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void homeMenuFromTheMenuKey() {
        returningUser();
        HomeActivity home = startHome();

        View menu = openHomeMenu(home);
        assertTrue(home.menuShowing);
        clickText(menu, "Cài đặt launcher");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(home.menuShowing);

        home.taskbar.getChildAt(0).requestFocus();
        press(home, KeyEvent.KEYCODE_MENU);
        clickText(content(dialogWith("Đồng hồ thế giới & Hẹn giờ")), "Cài đặt hệ thống");
        assertEquals(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"),
                nextStarted().getComponent());
    }

    @Test
    public void taskbarButtonsOpenWifiSettingsAllAppsAndInputs() {
        returningUser();
        HomeActivity home = startHome();
        assertEquals("voice is never shown", Arrays.asList("Wifi", "Cài đặt", "Tất cả ứng dụng"), taskbarButtons(home));
        assertEquals(View.VISIBLE, home.taskbar.getVisibility());

        home.taskbar.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        home.taskbar.getChildAt(1).performClick();
        idle();
        clickText(content(dialogWith("Cài đặt hệ thống")), "Cài đặt launcher");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.taskbar.getChildAt(2).performClick();
        idle();
        assertTrue(latestDialog() instanceof app.ui.BackPressDialog);
        assertTrue(latestDialog().isShowing());
        latestDialog().dismiss();

        prefs().edit().putString("taskbar_icons", "input").putBoolean("taskbar_glass_bg", true).commit();
        home.onPause();
        home.onResume();
        assertEquals(Arrays.asList("Đầu vào"), taskbarButtons(home));
        assertNotNull("glass background", home.taskbar.getBackground());
        home.taskbar.getChildAt(0).performClick();
        assertEquals("com.android.tv.action.VIEW_INPUTS", nextStarted().getAction());

        prefs().edit().putBoolean("taskbar_visible", false).commit();
        home.onPause();
        home.onResume();
        assertEquals(View.GONE, home.taskbar.getVisibility());
    }

    @Test
    public void downShowsTheBottomAllAppsBar() {
        installApp("com.example.movies", "Phim");
        returningUser(app("com.example.movies", "Phim"));
        prefs().edit().putBoolean("show_bottom_all_apps", true).commit();
        HomeActivity home = startHome();

        pressWithFocus(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotNull(home.allAppsBar);
        assertEquals(View.VISIBLE, home.allAppsBar.getVisibility());
        findText(home.allAppsBar, "Tất cả ứng dụng");
        assertEquals("the bar takes focus", home.allAppsBar, focused(home));

        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.GONE, home.allAppsBar.getVisibility());

        pressWithFocus(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, home.allAppsBar.getVisibility());
        press(home, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, home.allAppsBar.getVisibility());
        assertEquals(dockCell(home, "Phim"), focused(home));

        pressWithFocus(home, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, home.allAppsBar.getVisibility());
        assertTrue(latestDialog() instanceof app.ui.BackPressDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void wallpaperShowsTheChosenImageOrAMutedLoopingVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "bien.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        returningUser();
        prefs().edit().putString("wallpaper", picture.getAbsolutePath()).commit();
        HomeActivity home = startHome();
        runUntil("image wallpaper", () -> picture.getAbsolutePath().equals(home.wallpaperSource), 10000);
        assertNotNull(home.wallpaperView.getDrawable());
        assertEquals(View.VISIBLE, home.wallpaperView.getVisibility());
        assertEquals(View.GONE, home.fallbackBackground.getVisibility());
        assertEquals(View.GONE, home.videoView.getVisibility());

        File clip = new File(app.getFilesDir(), "song.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        prefs().edit().putString("wallpaper", clip.getAbsolutePath()).commit();
        home.onPause();
        home.onResume();
        assertEquals(View.VISIBLE, home.videoView.getVisibility());
        assertEquals(View.GONE, home.wallpaperView.getVisibility());
        assertEquals("waits for the surface", clip.getAbsolutePath(), home.pendingVideoSource);

        // The system creates the texture's surface when the view is first drawn.
        SurfaceTexture texture = new SurfaceTexture(0);
        home.videoView.setSurfaceTexture(texture);
        home.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 470);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        MediaPlayer player = home.mediaPlayer;
        assertNotNull(player);
        assertTrue(home.videoPrepared);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);

        home.onPause();
        assertFalse("paused with the home screen", player.isPlaying());
        prefs().edit().remove("wallpaper").commit();
        home.onResume();
        assertNull(home.mediaPlayer);
        assertEquals(View.GONE, home.videoView.getVisibility());
        runUntil("built-in wallpaper", () -> ("asset:" + home.prefs.getWallBuiltin()).equals(home.wallpaperSource), 10000);
    }

    @Test
    public void screensaverStartsWhenIdleAndKeepsTheSystemOneAway() {
        returningUser();
        HomeActivity home = startHome();
        ShadowLooper.idleMainLooper(110, TimeUnit.SECONDS);
        assertFalse(home.screensaverActive);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(home.screensaverActive);
        assertEquals(View.INVISIBLE, home.dockBar.getVisibility());
        assertEquals(View.INVISIBLE, home.taskbar.getVisibility());
        assertTrue("the screen stays on", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(home.mediaSession.isActive());

        // The system's screensaver starting brings the home screen back, still in its screensaver.
        home.sendBroadcast(new Intent("android.intent.action.DREAMING_STARTED"));
        idle();
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("com.velrivio.launcher.RESUME_SCREENSAVER", false));

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse("any key wakes it", home.screensaverActive);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, home.dockBar.getVisibility());
        assertEquals(1f, home.dockBar.getAlpha(), 0f);
        assertNull(home.mediaSession);

        // Relaunched with the extra, it goes straight back to its screensaver.
        home.onPause();
        home.onNewIntent(back);
        home.onResume();
        idle();
        assertTrue(home.screensaverActive);
    }

    @Test
    public void accessibilityServiceBringsHomeBackOverTheStockLauncher() {
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // a TV that has been on for a while
        VieTvAccessibilityService service = org.robolectric.Robolectric.setupService(VieTvAccessibilityService.class);
        service.onServiceConnected();
        android.view.accessibility.AccessibilityEvent event =
                android.view.accessibility.AccessibilityEvent.obtain(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.google.android.tvlauncher");
        event.setClassName("com.google.android.tvlauncher.MainActivity");
        service.onAccessibilityEvent(event);
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("com.velrivio.launcher.RESUME_SCREENSAVER"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        service.onAccessibilityEvent(event);
        assertNull("at most one launch per 350 ms", shadowOf(service).getNextStartedActivity());

        // A screensaver window while the home screen is up, shortly after its own screensaver paused.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        HomeActivity.resumed = true;
        HomeActivity.screensaverPausedAt = android.os.SystemClock.elapsedRealtime() - 2000;
        event.setPackageName("com.android.dreams.basic");
        event.setClassName("com.android.dreams.basic.Colors");
        service.onAccessibilityEvent(event);
        assertTrue(shadowOf(service).getNextStartedActivity().getBooleanExtra("com.velrivio.launcher.RESUME_SCREENSAVER", false));

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        event.setPackageName("com.android.tv.settings");
        service.onAccessibilityEvent(event);
        assertNull("settings are left alone", shadowOf(service).getNextStartedActivity());

        prefs().edit().putBoolean("override_launcher_enabled", false).commit();
        event.setPackageName("com.google.android.tvlauncher");
        event.setClassName("com.google.android.tvlauncher.MainActivity");
        service.onAccessibilityEvent(event);
        assertNull("override switched off", shadowOf(service).getNextStartedActivity());

        Settings.Secure.putString(service.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Svc:" + new ComponentName(service, VieTvAccessibilityService.class).flattenToShortString());
        assertTrue(VieTvAccessibilityService.isAccessibilityServiceEnabled(service));
    }

    @Test
    public void firstRunAsksForMissingPermissionsAndLoadsChannelsWhenGranted() {
        prefs().edit().putBoolean("seeded", true).putBoolean("default_launcher_asked", true)
                .putBoolean("channels_hidden", true).commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        HomeActivity home = startHome();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(43, request.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.POST_NOTIFICATIONS", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_TV_LISTINGS"), Arrays.asList(request.requestedPermissions));

        // Granting the TV listings loads the channels (once channels are not hidden).
        prefs().edit().putBoolean("channels_hidden", false).commit();
        shadowOf(app).grantPermissions("android.permission.READ_TV_LISTINGS");
        home.onRequestPermissionsResult(43, request.requestedPermissions, new int[]{-1, -1, -1, -1, 0});
        runUntil("channels loaded", () -> home.secondaryDockRow != null && home.secondaryDockRow.getChildCount() == 6, 10000);

        home.finish();
        HomeActivity again = startHome();
        assertNull("asked only on the first run", shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void voiceCommandsReachTheHomeScreen() {
        returningUser();
        HomeActivity home = startHome();
        runUntil("news loaded", () -> !home.prefs.getNews().isEmpty(), 15000);

        // Forwarded by the voice-search screen: "mở tin tức" opens the news list.
        home.onNewIntent(new Intent(home, HomeActivity.class).putExtra("extra_voice_command", "mở tin tức"));
        idle();
        assertTrue(AppUtils.newsDialog.isShowing());
        assertNull(home.getIntent().getStringExtra("extra_voice_command"));
        AppUtils.newsDialog.dismiss();

        // The microphone granted: the system recognizer is asked, and its answer is carried out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        home.onRequestPermissionsResult(9401, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9402, request.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("thời tiết hôm nay", "thời tiết"));
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertTrue(AppUtils.activeDialog2.isShowing());

        home.onRequestPermissionsResult(9401, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        assertEquals("Cần cấp quyền Micro để tìm kiếm giọng nói", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationKeysPlayClickSoundsWhenSystemSoundsAreOn() throws Exception {
        returningUser();
        HomeActivity home = startHome();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Settings.System.putInt(home.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        WindowHelper.lastTimestamp = 0;
        WindowHelper.audioManager = null;
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        WindowHelper.executor.submit(() -> { }).get();
        assertFalse(WindowHelper.enabled);
        assertNull("sounds off: nothing plays", WindowHelper.audioManager);

        Settings.System.putInt(home.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        WindowHelper.executor.submit(() -> { }).get();
        assertTrue(WindowHelper.enabled);
        assertNotNull("the click goes to the audio service", WindowHelper.audioManager);
    }
}
