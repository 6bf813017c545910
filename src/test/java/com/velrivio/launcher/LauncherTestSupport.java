package com.velrivio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.NameEntry;
import app.ui.UiHelper;
import app.ui.VoiceCommandHelper;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helpers: start the launcher's screens the way the system does (with the stand-ins of
 * stubs/), press remote keys, wait for the app's background threads, and find views by text.
 * Every test class holds {@link #rule()}: a new launcher process before each test, and after it
 * the app's worker threads finished, so nothing of one test reaches the next.
 */
public final class LauncherTestSupport {
    private static Application processApp;

    private LauncherTestSupport() {}

    /** Before each test: touch mode off and {@link #freshProcess()}; after it: {@link #settle()}. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                // A TV: remote keys only, so touch mode is off.
                InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
                freshProcess();
            }

            @Override
            protected void after() {
                settle();
            }
        };
    }

    /** The home screen, started from the HOME intent with the stand-ins running. */
    public static HomeActivity startHome() {
        freshProcess();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        return activity;
    }

    /** The home screen of a user who has answered the first-run permission and default-launcher prompts. */
    public static HomeActivity startHomePromptsAnswered() {
        prefs().edit().putBoolean("first_run_perms_asked", true).putBoolean("default_launcher_asked", true).commit();
        return startHome();
    }

    /** Any of the launcher's activities, started with the given intent (null: a plain one). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        freshProcess();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The home screen, kept as a controller so it can be paused and resumed like a real one. */
    public static ActivityController<HomeActivity> homeController() {
        freshProcess();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        idle();
        return home;
    }

    /** Home menu → "Cài đặt launcher" → folder → row; starts the screen the row asks for. */
    public static <T extends Activity> T openFromSettings(ActivityController<HomeActivity> home, String folder, String row,
            Class<T> type) {
        press(home.get(), KeyEvent.KEYCODE_MENU);
        clickText(content(dialogWith("Cài đặt launcher")), "Cài đặt launcher");
        home.pause();
        SettingsActivity settings = start(SettingsActivity.class, Shadows.shadowOf(home.get()).getNextStartedActivity());
        closeDonationPrompt();
        clickText(settings.rowContainer, folder);
        clickRow(settings, row);
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return start(type, opened);
    }

    /** Clicks the settings row whose title is exactly the given text. */
    public static void clickRow(SettingsActivity settings, String title) {
        for (TextView view : findAll(settings.rowContainer, TextView.class)) {
            if (title.contentEquals(view.getText()) && ((View) view.getParent()).getParent() instanceof View
                    && ((View) view.getParent().getParent()).isClickable()) {
                ((View) view.getParent().getParent()).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    /** The − (plus false) or + button of a style screen's stepper card labelled exactly so. */
    public static Button stepper(Activity screen, String label, boolean plus) {
        for (TextView view : findAll(screen.getWindow().getDecorView(), TextView.class)) {
            if (label.contentEquals(view.getText()) && view.getParent() instanceof LinearLayout) {
                return (Button) ((LinearLayout) view.getParent()).getChildAt(plus ? 3 : 1);
            }
        }
        throw new AssertionError("no stepper " + label);
    }

    /** The number of TV channels among the dock entries. */
    public static int channelsIn(Iterable<NameEntry> entries) {
        int n = 0;
        for (NameEntry entry : entries) if (HomeActivity.isChannelItem(entry)) n++;
        return n;
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's static fields; this
     * clears them (once per test), as a new launcher process starts without them, and starts the
     * stand-ins.
     */
    public static void freshProcess() {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        if (app == processApp) return;
        processApp = app;
        LauncherPrefs.instance = null;
        LauncherPrefs.iconsChanged = false;
        AppUtils.appList = null;
        AppUtils.packageReceiver = null;
        AppUtils.homeRefreshCallback = null;
        AppUtils.activeDialog = null;
        AppUtils.activeDialog2 = null;
        AppUtils.fileManagerDialog = null;
        AppUtils.alertDialog = null;
        AppUtils.lastNotifyTime = 0L;
        UiHelper.dialogs.clear();
        HomeActivity.resumed = false;
        HomeActivity.lastPausedAt = 0;
        HomeActivity.screensaverPausedAt = 0;
        VoiceCommandHelper.pendingTask = null;
        VoiceCommandHelper.voiceDialog = null;
        VoiceCommandHelper.speechRecognizer = null;
    }

    /**
     * The end of a test: waits until the app's worker threads (weather, prices, news, images, the
     * donation check...) are done and runs what they post, so no late answer shows in the next
     * test. Threads that wait for a phone in a server's accept() are left to their dialog.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        List<String> busy = appThreads();
        while (true) {
            idle();
            if (busy.isEmpty() && (busy = appThreads()).isEmpty()) return;
            if (System.currentTimeMillis() > end) fail("the app's threads still run after the test: " + busy);
            sleep(10);
            busy = appThreads();
        }
    }

    private static List<String> appThreads() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            boolean app = false, accepting = false;
            for (StackTraceElement frame : t.getValue()) {
                String type = frame.getClassName();
                app |= type.startsWith("app.ui.") || type.startsWith("com.velrivio.launcher.") && !type.endsWith("Test");
                accepting |= type.equals("java.net.ServerSocket") && frame.getMethodName().equals("accept");
            }
            if (app && !accepting) out.add(t.getKey().getName() + Arrays.toString(t.getValue()));
        }
        return out;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Focuses the weather box and presses MENU: the home menu, whose view is returned. The box
     * takes focus only once it has a size, that is once the weather shows.
     */
    public static View openHomeMenu(HomeActivity home) {
        runUntil("the weather box", () -> home.weatherBox.getHeight() > 0, 20000);
        assertTrue(home.weatherBox.requestFocus());
        press(home, KeyEvent.KEYCODE_MENU);
        return content(dialogWith("Đồng hồ thế giới & Hẹn giờ"));
    }

    /** One remote key press (down and up) sent to the activity's window. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** One remote key press (down and up) sent to a dialog's window. */
    public static void press(Dialog dialog, int keyCode) {
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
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
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The window content of the dialog shown last. */
    public static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    /** The window content of an activity or a dialog. */
    public static View content(Object shown) {
        return (shown instanceof Dialog ? ((Dialog) shown).getWindow() : ((Activity) shown).getWindow()).getDecorView();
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

    /** True when a text view under root shows the given part. */
    public static boolean shows(View root, String part) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText() != null && view.getText().toString().contains(part)) return true;
        }
        return false;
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

    /** Clicks the nearest clickable view holding a shown text view whose whole text is the given one. */
    public static void clickExact(Object where, String text) {
        View root = where instanceof View ? (View) where : content(where);
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                while (target != null && !target.isClickable()) {
                    target = target.getParent() instanceof View ? (View) target.getParent() : null;
                }
                if (target == null) continue;
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing clickable shows " + text);
    }

    /** The button whose whole text is the given label. */
    public static Button button(View root, String label) {
        for (Button b : findAll(root, Button.class)) {
            if (label.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no button " + label);
    }

    /** Presses one of an alert dialog's buttons (DialogInterface.BUTTON_...). */
    public static void answer(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** True when the dialog shows and holds the given text. */
    public static boolean showing(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shows(content(dialog), text);
    }

    /**
     * The newest showing dialog that shows the given text, or null. (The donate dialog may pop up
     * over any other when its check returns, so tests name the dialog they mean.)
     */
    public static Dialog findDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (showing(shown.get(i), text)) return shown.get(i);
        }
        return null;
    }

    public static Dialog dialogWith(String text) {
        Dialog dialog = findDialog(text);
        if (dialog == null) throw new AssertionError("no dialog shows " + text);
        return dialog;
    }

    /**
     * Settings (and the browser's help) ask the donation check; the stand-in's "not donated"
     * answer brings the donate prompt, which the user closes.
     */
    public static void closeDonationPrompt() {
        runUntil("the donate prompt", () -> findDialog("Nội dung chuyển khoản") != null, 20000);
        clickExact(dialogWith("Nội dung chuyển khoản"), "Đóng");
    }

    /**
     * The address a phone-to-TV server's QR dialog shows. The app serves phones only on a LAN
     * address: without a non-loopback IPv4 interface it shows its "no network" line instead.
     */
    public static String phoneUrl(View dialog) {
        for (TextView view : findAll(dialog, TextView.class)) {
            if (view.getText().toString().matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+/")) return view.getText().toString();
        }
        throw new AssertionError("no server address in the QR dialog: this machine needs a non-loopback IPv4 "
                + "interface for the phone-to-TV servers" + (shows(dialog, "TV chưa kết nối Wi-Fi") ? " (the TV says it has no LAN)" : ""));
    }

    /** The port of a phone-to-TV server's address. */
    public static int phonePort(View dialog) {
        String url = phoneUrl(dialog);
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
    }

    /** True when nothing listens at the loopback port any more. */
    public static boolean refuses(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            return false;
        } catch (ConnectException refused) {
            return true;
        } catch (IOException other) {
            return false;
        }
    }

    /** The launcher's settings ("vietv"). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("vietv", 0);
    }

    /** A returning user: seeding and the first channel load are done, the prompts were answered. */
    public static void returningUser(NameEntry... dock) {
        prefs().edit().putBoolean("seeded", true).putBoolean("channels_v2", true)
                .putBoolean("first_run_perms_asked", true).putBoolean("default_launcher_asked", true).commit();
        new LauncherPrefs(RuntimeEnvironment.getApplication()).saveDock(new ArrayList<>(Arrays.asList(dock)));
    }

    /** A dock entry of an app. */
    public static NameEntry app(String pkg, String title) {
        return new NameEntry(pkg, pkg + ".MainActivity", title, null);
    }

    /** Installs a TV app whose MainActivity is in the TV launcher's list. */
    public static ApplicationInfo installApp(String pkg, String label) {
        return installApp(pkg, label, Intent.CATEGORY_LEANBACK_LAUNCHER, "MainActivity");
    }

    /**
     * Installs an app (once) and an activity of it answering MAIN in the given launcher category,
     * as the package manager would list it; returns the app's info (its flags may be set).
     */
    public static ApplicationInfo installApp(String pkg, String label, String category, String activityName) {
        Application context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception notYet) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = label;
            pm.installPackage(info);
        }
        ComponentName main = new ComponentName(pkg, pkg + "." + activityName);
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        pm.addIntentFilterForActivity(main, filter);
        return pm.getInternalMutablePackageInfo(pkg).applicationInfo;
    }

    /** An intent filter for the action in the default category, as system screens declare. */
    public static IntentFilter filter(String action) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        return f;
    }

    /** A TV where the launcher was not (yet) given all-files access. */
    public static void noAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** Writes a file (and its folders). */
    public static File write(File dir, String name, byte[] bytes) throws IOException {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), bytes).toFile();
    }

    /** Writes a file of the given size (zero bytes). */
    public static File write(File dir, String name, int size) throws IOException {
        return write(dir, name, new byte[size]);
    }

    /** The read-aloud button of the book and news readers. */
    public static final String READ = "🔊 Đọc";

    /** A file in the TV's Documents folder, where the e-book library looks. */
    public static File docs(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "Documents"), name);
    }

    /** Writes a book (as UTF-8 text) into Documents. */
    public static File writeBook(String name, String text) throws IOException {
        File file = docs(name);
        return write(file.getParentFile(), file.getName(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the e-book dock cell on a home screen, then the book with the given title. */
    public static HomeActivity openBook(String title) {
        HomeActivity home = startHomePromptsAnswered();
        dockCell(home, "Máy đọc sách").performClick();
        idle();
        openFromLibrary(title);
        return home;
    }

    /** Opens the book with the given title from the library and waits for the reader. */
    public static void openFromLibrary(String title) {
        View root = dialogView();
        clickText(root, title);
        runUntil("the reader", () -> shows(root, "← Thư viện"), 5000);
    }

    /** The texts sent to the cloud voice since the given request count (requests read "GET url -> status"). */
    public static List<String> spoken(int from) {
        List<String> all = StandIns.web().requests();
        List<String> out = new ArrayList<>();
        for (String request : all.subList(from, all.size())) {
            if (!request.contains("translate.google.com/translate_tts?")) continue;
            request = request.substring(0, request.lastIndexOf(" -> "));
            assertTrue(request, request.contains("tl=vi"));
            String q = request.substring(request.indexOf("&q=") + 3);
            out.add(URLDecoder.decode(q.contains("&") ? q.substring(0, q.indexOf('&')) : q, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Waits until no request has reached the stand-ins for a few polls (a stopped voice's last fetches). */
    public static int settled() {
        int[] last = {-1, 0};
        runUntil("requests to settle", () -> {
            int now = StandIns.web().requests().size();
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] >= 4;
        }, 5000);
        return last[0];
    }

    /** The device's on-device speech service, which SpeechRecognizer looks for. */
    public static void installRecognitionService() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.google.android.tts";
        info.serviceInfo.name = "com.google.android.tts.RecognitionService";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    /** What the speech recognizer reports having heard. */
    public static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    /** The view that has focus in the activity's window. */
    public static View focused(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dock cell (main or channel row) whose content description is the entry's name. */
    public static View dockCell(HomeActivity home, String name) {
        for (ViewGroup row : new ViewGroup[] {home.dockRow, home.secondaryDockRow}) {
            for (int i = 0; row != null && i < row.getChildCount(); i++) {
                if (name.equals(String.valueOf(row.getChildAt(i).getContentDescription()))) return row.getChildAt(i);
            }
        }
        fail("no dock cell \"" + name + "\"");
        return null;
    }
}
