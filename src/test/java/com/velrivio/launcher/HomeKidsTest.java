package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.focused;
import static com.velrivio.launcher.LauncherTestSupport.homeController;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.nextStarted;
import static com.velrivio.launcher.LauncherTestSupport.prefs;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.returningUser;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.LauncherPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Kids lock: the daily viewing limit, the lock bar, the PIN and the guard service that counts. */
@RunWith(RobolectricTestRunner.class)
public class HomeKidsTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    @Before
    public void returning() {
        returningUser();
    }

    static void kidsMode(int limitMinutes, int usedSeconds) {
        prefs().edit().putBoolean("kids_on", true).putInt("kids_limit", limitMinutes)
                .putInt("kids_day", LauncherPrefs.todayDateKey()).putInt("kids_used", usedSeconds).commit();
    }

    static void typeDigits(AlertDialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(42);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void usedUpLimitLocksTheDockUntilThePinIsEntered() {
        kidsMode(60, 3600);
        HomeActivity home = startHome();

        assertEquals(View.VISIBLE, home.kidsLockBar.getVisibility());
        assertEquals(View.GONE, home.dockBar.getVisibility());
        assertEquals(View.GONE, home.kidsBadge.getVisibility());
        assertEquals("Đã hết giờ xem hôm nay · Nhấn OK để nhập mã PIN", home.kidsLockBar.getText().toString());
        assertEquals(home.kidsLockBar, focused(home));

        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog pin = (AlertDialog) latestDialog();
        findText(pin.getWindow().getDecorView(), "Mở khóa trẻ em");
        typeDigits(pin, "1234");
        assertEquals("Sai mã PIN", ShadowToast.getTextOfLatestToast());
        assertTrue("a wrong PIN keeps the keypad", pin.isShowing());
        typeDigits(pin, "0000");
        assertFalse(pin.isShowing());

        AlertDialog choices = (AlertDialog) latestDialog();
        assertTrue(choices.isShowing());
        assertEquals("Cho xem thêm 30 phút", choices.getListView().getAdapter().getItem(0));
        shadowOf(choices).clickOnItem(0);
        idle();
        assertEquals(1800, prefs().getInt("kids_used", -1));
        assertEquals(View.GONE, home.kidsLockBar.getVisibility());
        assertEquals(View.VISIBLE, home.dockBar.getVisibility());
        assertEquals(View.VISIBLE, home.kidsBadge.getVisibility());
        assertEquals("Còn 30 phút", home.kidsBadge.getText().toString());
    }

    @Test
    public void pinCanTurnKidsModeOffWithTheChangedPin() {
        kidsMode(30, 1800);
        prefs().edit().putString("kids_pin", "2468").commit();
        HomeActivity home = startHome();
        home.kidsLockBar.performClick();
        AlertDialog pin = (AlertDialog) latestDialog();
        typeDigits(pin, "0000");
        assertTrue("the default PIN no longer opens it", pin.isShowing());
        typeDigits(pin, "2468");
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        idle();
        assertFalse(prefs().getBoolean("kids_on", true));
        assertEquals(View.GONE, home.kidsLockBar.getVisibility());
        assertEquals(View.GONE, home.kidsBadge.getVisibility());
        assertEquals(View.VISIBLE, home.dockBar.getVisibility());
        assertEquals(KidsGuardService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void guardServiceCountsScreenTimeAndLocksTheHomeScreenAtTheLimit() {
        kidsMode(60, 3600 - 90);
        HomeActivity home = startHome();
        assertEquals("Còn 2 phút", home.kidsBadge.getText().toString());

        ServiceController<KidsGuardService> controller = Robolectric.buildService(KidsGuardService.class).create();
        assertEquals("Còn 2 phút xem hôm nay", notificationText());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(3600 - 30, prefs().getInt("kids_used", 0));
        assertEquals("Còn 1 phút xem hôm nay", notificationText());
        assertEquals(View.GONE, home.kidsLockBar.getVisibility());

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Đã hết giờ xem hôm nay", notificationText());
        assertEquals("the home screen heard the lock", View.VISIBLE, home.kidsLockBar.getVisibility());
        assertEquals(View.GONE, home.dockBar.getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.velrivio.launcher.action.KIDS_LOCK".equals(i.getAction())));

        // With kids mode switched off the service ends itself on its next round.
        prefs().edit().putBoolean("kids_on", false).commit();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void guardServiceBringsHomeBackWhenAnotherAppIsInFront() {
        kidsMode(60, 3600 - 30);
        Robolectric.buildService(KidsGuardService.class).create();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fullScreenLockCoversAnotherAppAndOkLeadsToThePin() {
        kidsMode(15, 15 * 60 - 30);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<HomeActivity> home = homeController();
        assertEquals("a started home screen counts", KidsGuardService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        home.pause();
        KidsGuardService service = Robolectric.buildService(KidsGuardService.class).create().get();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        TextView lock = (TextView) service.overlay.view;
        assertTrue(lock.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) lock.getLayoutParams()).type);
        assertEquals("Đã hết giờ xem hôm nay · Nhấn OK để nhập mã PIN", lock.getText().toString());
        assertNull("the app in front stays under the lock", nextStarted());

        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertNull(service.overlay);
        assertFalse(lock.isAttachedToWindow());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.resume();
        idle();
        press(home.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(dialogWith("Mở khóa trẻ em").isShowing());
    }

    // ---- rules of the daily limit ----

    @Test
    public void onlyScreenOnTimeCountsAtMostTwoMinutesPerRound() {
        kidsMode(60, 0);
        KidsGuardService service = Robolectric.buildService(KidsGuardService.class).create().get();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(60, prefs().getInt("kids_used", 0));

        // The round came ten minutes late (the device slept): two minutes count.
        service.countedUntil -= 9 * 60000L;
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(180, prefs().getInt("kids_used", 0));

        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("screen off: nothing counts", 180, prefs().getInt("kids_used", 0));
    }

    @Test
    public void usageBelongsToTheDay() {
        // Yesterday's full use does not lock today; a remaining 61 s shows as 2 minutes.
        prefs().edit().putBoolean("kids_on", true).putInt("kids_limit", 45)
                .putInt("kids_day", 20200101).putInt("kids_used", 45 * 60).commit();
        HomeActivity home = startHome();
        assertEquals(View.GONE, home.kidsLockBar.getVisibility());
        assertEquals("Còn 45 phút", home.kidsBadge.getText().toString());
        prefs().edit().putInt("kids_used", 45 * 60 - 61).commit();
        home.updateKidsLock();
        assertEquals("Còn 2 phút", home.kidsBadge.getText().toString());
    }
}
