package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.heard;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installRecognitionService;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.startHomePromptsAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The pop-up menus and dialog entrances, voice submit, the progress line and read-aloud pieces. */
@RunWith(RobolectricTestRunner.class)
public class AppsDialogsTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void popupMenu_menuKeyOpensAMenuThatGrowsInFocusesRowsAndRunsTheChosenOne() {
        HomeActivity home = startHomePromptsAnswered();
        press(home, KeyEvent.KEYCODE_MENU);
        Dialog menu = latestDialog();
        View root = menu.getWindow().getDecorView();
        // MENU on the focused dock cell: that item's menu.
        TextView first = findText(root, "Di chuy\u1ec3n");
        TextView second = findText(root, "G\u1ee1 kh\u1ecfi dock");
        LinearLayout card = (LinearLayout) ((View) ((View) ((View) first.getParent()).getParent()).getParent()).getParent();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1f, card.getAlpha(), 0.01f);
        assertEquals(1f, card.getScaleX(), 0.01f);

        // The focused row is white, bold and slightly larger; the others are dimmed, a risky one red.
        View firstRow = (View) first.getParent();
        assertTrue(firstRow.isFocused());
        assertEquals(0xFFFFFFFF, first.getCurrentTextColor());
        assertEquals(1.03f, firstRow.getScaleX(), 0.001f);
        assertEquals(0xFFFF7A7A, second.getCurrentTextColor());
        ((View) second.getParent()).requestFocus();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0xFFFFFFFF, second.getCurrentTextColor());
        assertEquals(-335544321, first.getCurrentTextColor());
        assertEquals(1f, firstRow.getScaleX(), 0.001f);

        clickText(root, "C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng");
        assertFalse(menu.isShowing());
        assertEquals("com.android.tv.settings.MainSettings", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // An open menu closes when the home screen goes to the background.
        press(home, KeyEvent.KEYCODE_MENU);
        Dialog again = latestDialog();
        assertTrue(again.isShowing());
        home.onPause();
        assertFalse(again.isShowing());
    }

    @Test
    public void dialogEntrance_fullScreenNewsListFadesAndGrowsInOnItsFirstFrame() {
        HomeActivity home = startHomePromptsAnswered();
        runUntil("news on the home screen", () -> home.prefs.getNews().size() > 2, 15000);
        home.newsLine.performClick();
        Dialog list = latestDialog();
        View content = ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0f, content.getAlpha(), 0.01f);
        idle();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(1f, content.getAlpha(), 0.01f);
        assertEquals(1f, content.getScaleX(), 0.01f);
    }

    private static void searchKey(Dialog panel) {
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
    }

    @Test
    public void voiceSearch_keyStopsListeningAndSubmitsWhatWasHeardOnlyOnceThereIsSomething() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognitionService();
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));
        Dialog panel = latestDialog();
        View root = panel.getWindow().getDecorView();
        // The looper's clock moves only as the test says (no animation frames run on their own).
        ShadowChoreographer.setPaused(true);
        ((TextView) findText(root, "\ud83c\udfa4 N\u00f3i l\u1ea1i")).performClick();
        // Pressed at once, with nothing heard yet, the key does not cut listening short.
        searchKey(panel);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        findText(root, "\u0110ang l\u1eafng nghe");

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnPartialResults(heard("\u0110\u1ed5i h\u00ecnh n\u1ec1n"));
        searchKey(panel);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        findText(root, "\u0110ang truy v\u1ea5n\u2026");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertNull("the query goes 120 ms later", shadowOf(voice).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(WallpaperActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertFalse(panel.isShowing());
    }

    @Test
    public void voiceSearch_keyAfterSilenceStopsButSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognitionService();
        VoiceSearchActivity voice = LauncherTestSupport.start(VoiceSearchActivity.class, new Intent(Intent.ACTION_ASSIST));
        Dialog panel = latestDialog();
        ShadowChoreographer.setPaused(true);
        ((TextView) findText(panel.getWindow().getDecorView(), "\ud83c\udfa4 N\u00f3i l\u1ea1i")).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        searchKey(panel);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        findText(panel.getWindow().getDecorView(), "\u0110ang truy v\u1ea5n\u2026");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertTrue(panel.isShowing());
    }
}
