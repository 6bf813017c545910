package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.openHomeMenu;
import static com.velrivio.launcher.LauncherTestSupport.startHomePromptsAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import app.ui.TonePlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The world clock, the countdown timer and its alarm, opened from the home MENU popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ToolsClockTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** The timer's state is static: each test starts with no countdown and no ringing. */
    @After
    public void stopTimer() {
        TonePlayer.timerActive = false;
        TonePlayer.cancelStop();
        TonePlayer.stopTone();
        TonePlayer.durationMillis = 300000;
    }

    static View openClock(HomeActivity home) {
        clickText(openHomeMenu(home), "Đồng hồ thế giới & Hẹn giờ");
        return latestDialog().getWindow().getDecorView();
    }

    /** The countdown's deadline is wall-clock time: "time passes" by moving the deadline to now. */
    static void timeRunsOut() {
        TonePlayer.deadlineMillis = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    /** Remote keys as the focused dialog window takes them: an arrow no view takes moves the focus. */
    static String remote(Dialog dialog, int... keyCodes) {
        ViewRootImpl window = dialog.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        for (int keyCode : keyCodes) {
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            idle();
        }
        return String.valueOf(((TextView) dialog.getWindow().getDecorView().findFocus()).getText());
    }

    @Test
    @Config(shadows = AudioOut.class)
    public void worldClockShowsFourZonesAndTimerCountsDownToTheAlarm() {
        HomeActivity home = startHomePromptsAnswered();
        View root = openClock(home);
        findText(root, "Tokyo");
        findText(root, "New York");
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        findText(root, date.format(new Date()) + " · +2 giờ");
        findText(root, "Giờ địa phương");
        findText(root, "00:05:00");

        clickText(root, "1 phút");
        findText(root, "00:01:00");
        clickText(root, "▶ Bắt đầu");
        findText(root, "⏸ Tạm dừng");
        assertTrue(TonePlayer.timerActive);

        timeRunsOut();
        AlertDialog alarm = (AlertDialog) latestDialog();
        findText(alarm.getWindow().getDecorView(), "⏰ Hết giờ hẹn!");
        findText(root, "00:00:00");
        findText(root, "▶ Bắt đầu");
        assertFalse(TonePlayer.timerActive);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, TonePlayer.track.getPlayState());
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alarm.isShowing());
        assertNull(TonePlayer.track);
        assertNull(TonePlayer.pauseTask);

        // Left ringing, the chime stops by itself after 30 seconds.
        clickText(root, "5 phút");
        clickText(root, "▶ Bắt đầu");
        timeRunsOut();
        assertNotNull(TonePlayer.track);
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        assertNotNull(TonePlayer.track);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(TonePlayer.track);
    }

    /** At 960x540 with real text sizes, every preset and the start button take the D-pad's focus. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = AudioOut.class)
    public void remoteStartsAOneMinuteTimerAndStopsTheAlarmAtTvSize() {
        View root = openClock(startHomePromptsAnswered());
        Dialog clock = latestDialog();
        int up = KeyEvent.KEYCODE_DPAD_UP, right = KeyEvent.KEYCODE_DPAD_RIGHT, left = KeyEvent.KEYCODE_DPAD_LEFT;
        assertEquals("60 phút", remote(clock, up, right, right, right, right, right));
        assertEquals("1 phút", remote(clock, left, left, left, left, left, KeyEvent.KEYCODE_DPAD_CENTER));
        findText(root, "00:01:00");
        assertEquals("⏸ Tạm dừng", remote(clock, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

        timeRunsOut();
        assertNotNull(TonePlayer.track);
        assertEquals("Tắt chuông", remote(latestDialog(), KeyEvent.KEYCODE_DPAD_DOWN));
        remote(latestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(TonePlayer.track);
    }

    @Test
    public void pausedTimerKeepsTimeLeftAndWithoutChimeAShortToneRings() {
        HomeActivity home = startHomePromptsAnswered();
        View root = openClock(home);
        clickText(root, "10 phút");
        clickText(root, "▶ Bắt đầu");
        clickText(root, "⏸ Tạm dừng");
        assertFalse(TonePlayer.timerActive);
        assertTrue(TonePlayer.durationMillis > 590000 && TonePlayer.durationMillis <= 600000);
        findText(root, "00:10:00");
        TonePlayer.deadlineMillis = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue("no alarm while paused", ShadowToneGenerator.getPlayedTones().isEmpty());

        // The audio output here takes no chime data, so the alarm falls back to a 1.5 s tone.
        clickText(root, "▶ Bắt đầu");
        assertTrue(TonePlayer.deadlineMillis > System.currentTimeMillis() + 590000);
        timeRunsOut();
        assertNull(TonePlayer.track);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1500, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        findText(latestDialog().getWindow().getDecorView(), "⏰ Hết giờ hẹn!");

        // After an alarm no length is left: start asks for one.
        clickText(root, "▶ Bắt đầu");
        assertEquals("Hãy chọn số phút cần hẹn giờ", ShadowToast.getTextOfLatestToast());
        assertFalse(TonePlayer.timerActive);
    }

    /** The device's audio output: it takes the 16-bit chime a static AudioTrack is loaded with. */
    @Implements(AudioTrack.class)
    public static class AudioOut extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            return size;
        }
    }
}
