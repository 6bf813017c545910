package com.velrivio.launcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: start the launcher's screens the way the system does (with the stand-ins of
 * stubs/), press remote keys, wait for the app's background threads, and find views by text.
 */
public final class LauncherTestSupport {
    private static Application processApp;

    private LauncherTestSupport() {}

    /** The home screen, started from the HOME intent with the stand-ins running. */
    public static HomeActivity startHome() {
        StandIns.start();
        newProcessOncePerTest();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        return activity;
    }

    /** Any of the launcher's activities, started with the given intent (null: a plain one). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        StandIns.start();
        newProcessOncePerTest();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's static fields; the
     * first screen a test starts clears them, as a new launcher process starts without them.
     */
    private static void newProcessOncePerTest() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == processApp) return;
        processApp = app;
        LauncherPrefs.instance = null;
        LauncherPrefs.iconsChanged = false;
        AppUtils.appList = null;
        AppUtils.packageReceiver = null;
        AppUtils.homeRefreshCallback = null;
        HomeActivity.resumed = false;
        HomeActivity.lastPausedAt = 0;
        HomeActivity.screensaverPausedAt = 0;
    }

    /** One remote key press (down and up) sent to the activity's window. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds, failing
     * after the timeout. Work posted with a delay runs as the looper's clock is moved on.
     */
    public static void runUntil(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every view under root (root included) of the given type, depth first. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }

    /** The first text view under root whose text contains the given part; fails if none does. */
    public static TextView findText(View root, String part) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText() != null && view.getText().toString().contains(part)) return view;
        }
        fail("no view shows \"" + part + "\"");
        return null;
    }

    /** Clicks the first view showing the given text (or its nearest clickable parent). */
    public static void clickText(View root, String part) {
        View view = findText(root, part);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("\"" + part + "\" is clickable", view != null);
        view.performClick();
        idle();
    }

    /** The main dock row's cell of the given entry (its content description is the entry's name). */
    public static View dockCell(HomeActivity home, String name) {
        for (int i = 0; i < home.dockRow.getChildCount(); i++) {
            View cell = home.dockRow.getChildAt(i);
            if (name.equals(String.valueOf(cell.getContentDescription()))) return cell;
        }
        fail("no dock cell \"" + name + "\"");
        return null;
    }
}
