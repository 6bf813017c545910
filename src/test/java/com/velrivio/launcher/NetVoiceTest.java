package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.heard;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.installRecognitionService;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import app.ui.AppUtils;
import app.ui.VoiceCommandHelper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Voice commands: the listening panel behind the remote's mic key and the system recognizer. */
@RunWith(RobolectricTestRunner.class)
public class NetVoiceTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Intent spoken(String text) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text)));
    }

    private static View panel() {
        return latestDialog().getWindow().getDecorView();
    }

    @Test
    public void voiceCommandPanel_micKeyListensInVietnameseAndOpensLauncherSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognitionService();
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));

        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        findText(panel(), "Đang lắng nghe");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent listen = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals("vi-VN", listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        shadowOf(recognizer).triggerOnPartialResults(heard("Cài đặt"));
        idle();
        findText(panel(), "Cài đặt");
        shadowOf(recognizer).triggerOnResults(heard("Cài đặt launcher"));
        idle();

        Intent opened = shadowOf(voice).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue("the trampoline closes with the panel", voice.isFinishing());
    }

    @Test
    public void systemRecognizer_usedWithoutOnDeviceServiceAndForwardsHomeCommands() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));

        Intent ask = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        assertEquals("vi-VN", ask.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(voice).receiveResult(ask, Activity.RESULT_OK, spoken("Xem thời tiết"));
        idle();
        assertTrue(voice.isFinishing());

        // The weather panel lives on the home screen: the command travels there with the intent.
        Intent toHome = shadowOf(voice).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("Xem thời tiết", toHome.getStringExtra("extra_voice_command"));
        LauncherTestSupport.start(HomeActivity.class, toHome);
        findText(panel(), "Dự báo thời tiết");
        assertNull("the command runs once", toHome.getStringExtra("extra_voice_command"));
    }

    /** What the home screen starts for one sentence the system recognizer returns. */
    private static Intent say(HomeActivity home, String sentence) {
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.onActivityResult(9402, Activity.RESULT_OK, spoken(sentence));
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void voiceCommands_vietnamesePhrasesRouteToTheirScreens() {
        HomeActivity home = LauncherTestSupport.startHome();
        assertEquals(WallpaperActivity.class.getName(), say(home, "Đổi hình nền").getComponent().getClassName());
        assertEquals(DockStyleActivity.class.getName(), say(home, "Cài đặt dock").getComponent().getClassName());
        assertEquals(ClockStyleActivity.class.getName(), say(home, "giao diện đồng hồ").getComponent().getClassName());
        assertEquals(AllAppsActivity.class.getName(), say(home, "Tất cả ứng dụng").getComponent().getClassName());
        assertEquals(android.provider.Settings.ACTION_SETTINGS, say(home, "Cài đặt hệ thống").getAction());
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, say(home, "Mở cài đặt Wi-Fi").getAction());
        assertNull(say(home, "Cài đặt"));
        findText(panel(), "Cài đặt launcher");
        latestDialog().dismiss();
        assertNull(say(home, "Mở trình duyệt web"));
        assertTrue(AppUtils.activeDialog.isShowing());
        findText(AppUtils.activeDialog.getWindow().getDecorView(), "Gửi URL");
    }

    @Test
    public void voiceMatching_channelNamesWithSpokenNumbers() {
        HomeActivity home = LauncherTestSupport.startHome();
        Intent vtv3 = say(home, "Mở kênh VTV ba");
        assertEquals("https://fptplay.vn/xem-truyen-hinh/vtv3-hd", vtv3.getDataString());
        assertEquals("Mở kênh: VTV3", ShadowToast.getTextOfLatestToast());
        // A bare "HTV" prefers HTV7 to HTV9.
        assertEquals("https://fptplay.vn/xem-truyen-hinh/htv7-hd", say(home, "HTV").getDataString());

        // Channels of TV inputs count only while the input's app is installed and can show them.
        Intent notInstalled = say(home, "Xem kênh Quốc phòng");
        assertEquals(Intent.ACTION_VIEW, notInstalled.getAction());
        assertTrue(notInstalled.getDataString().startsWith("https://www.youtube.com/results?search_query="));
        installApp("com.droidlogic.tvinput", "Truyền hình số");
        AppUtils.appList = null;
        ComponentName player = new ComponentName("com.droidlogic.tvinput", "com.droidlogic.tvinput.Player");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(player);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        pm.addIntentFilterForActivity(player, view);
        Intent channel = say(home, "Xem kênh Quốc phòng");
        assertEquals("com.droidlogic.tvinput", channel.getPackage());
        assertTrue(channel.getDataString().startsWith("content://android.media.tv/channel/"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mở kênh: Quốc Phòng Việt Nam"));
    }

    @Test
    public void voiceMatching_appLabelsExactOrAfterAnOpenPrefix() {
        installApp("com.netflix.ninja", "Netflix");
        installApp("com.fptplay.tv", "FPT Play");
        HomeActivity home = LauncherTestSupport.startHome();
        assertEquals("com.netflix.ninja", say(home, "netflix").getComponent().getPackageName());
        assertEquals("Mở: Netflix", ShadowToast.getTextOfLatestToast());
        assertEquals("com.fptplay.tv", say(home, "FPTPlay").getComponent().getPackageName());
        // A part of a label opens the app only after "mở", "bật" or "chạy".
        assertEquals("com.fptplay.tv", say(home, "Bật FPT").getComponent().getPackageName());
        Intent search = say(home, "FPT");
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.youtube.com/results?search_query=FPT", search.getDataString());
        assertEquals("Tìm trên YouTube: FPT", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voicePanel_errorRetryAndListenTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognitionService();
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));
        Dialog dialog = latestDialog();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        findText(panel(), "Không nghe rõ");
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        findText(panel(), "Lỗi mạng");

        clickText(panel(), "Nói lại");
        findText(panel(), "Đang lắng nghe");

        // Without a key press, listening ends by itself after the timeout and sends the words.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard("Đổi hình nền"));
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(voice).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(WallpaperActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void micPermission_requestedWithCode9401AndRefusalClosesWithMessage() {
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));
        assertEquals(9401, shadowOf(voice).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(voice).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        voice.onRequestPermissionsResult(9401, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});
        assertEquals("Cần cấp quyền Micro để tìm kiếm giọng nói", ShadowToast.getTextOfLatestToast());
        assertTrue(voice.isFinishing());

        // Granted on the home screen, the same code opens the panel.
        installRecognitionService();
        HomeActivity home = LauncherTestSupport.startHome();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(9401, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        idle();
        assertTrue(VoiceCommandHelper.voiceDialog.isShowing());
        findText(panel(), "Đang lắng nghe");
    }
}
