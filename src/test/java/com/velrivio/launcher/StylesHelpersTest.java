package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static com.velrivio.launcher.StylesScreensTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stubs.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The small jobs around the settings and the home screen's tools: the settings helper dialogs,
 * the phone-to-TV URL server and the help dialog of the browser, and the e-book list's focus look.
 */
@RunWith(RobolectricTestRunner.class)
public class StylesHelpersTest {

    @Before
    public void freshProcess() {
        StylesScreensTest.freshStatics();
    }

    /** Settings opened from the home menu, with its folder menu showing. */
    static SettingsActivity openSettings(HomeActivity home) {
        press(home, KeyEvent.KEYCODE_MENU);
        clickText(latestDialog().getWindow().getDecorView(), "Cài đặt launcher");
        SettingsActivity settings = start(SettingsActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
        StylesScreensTest.closeDonationPrompt();
        return settings;
    }

    /** An installed activity answering the given action (and category, if any). */
    static void install(ComponentName component, String label, String action, String category) {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) filter.addCategory(category);
        pm.addIntentFilterForActivity(component, filter);
        if (category != null) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = info;
            resolve.nonLocalizedLabel = label;
            pm.addResolveInfoForIntent(new Intent(action).addCategory(category), resolve);
        }
    }

    /** A dock cell of the home screen, by its title. */
    static View dockCell(HomeActivity home, String title) {
        for (int i = 0; i < home.dockRow.getChildCount(); i++) {
            if (title.contentEquals(home.dockRow.getChildAt(i).getContentDescription())) return home.dockRow.getChildAt(i);
        }
        throw new AssertionError("no dock cell " + title);
    }

    /** Opens the browser from its dock cell; returns its dialog (its help dialog follows). */
    static Dialog openBrowser(HomeActivity home) {
        dockCell(home, "Trình duyệt").performClick();
        Dialog browser = latestDialog();
        idle();
        return browser;
    }

    @Test
    public void settingsHelperDialogsChooseHomeCopyAdbCommandAndOpenDeveloperSettings() throws Exception {
        HomeActivity home = startHome();
        SettingsActivity settings = openSettings(home);
        Application app = RuntimeEnvironment.getApplication();
        // This TV has no default-apps screen, another launcher and a developer-options screen.
        Shadows.shadowOf(app).checkActivities(true);
        ComponentName tvHome = new ComponentName("com.google.android.tvlauncher", "com.google.android.tvlauncher.MainActivity");
        install(tvHome, "Google TV Home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        install(new ComponentName("com.android.tv.settings", "com.android.tv.settings.system.development.DevelopmentActivity"),
                "Tùy chọn nhà phát triển", Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, null);

        clickText(settings.rowContainer, "Hệ thống & Launcher mặc định");
        clickRow(settings, "Chọn launcher mặc định");
        ShadowAlertDialog chooser = Shadows.shadowOf((AlertDialog) latestDialog());
        assertEquals("Chọn launcher trên TV", chooser.getTitle().toString());
        chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf("Google TV Home"));
        Intent other = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(tvHome, other.getComponent());
        assertTrue(other.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        press(settings, KeyEvent.KEYCODE_BACK);
        clickText(settings.rowContainer, "Kiểm soát trẻ em");
        clickRow(settings, "Khóa toàn màn hình");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ClipboardManager clipboard = settings.getSystemService(ClipboardManager.class);
        assertEquals("adb shell appops set com.velrivio.launcher SYSTEM_ALERT_WINDOW allow",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Đã sao chép lệnh ADB", ShadowToast.getTextOfLatestToast());

        press(settings, KeyEvent.KEYCODE_BACK);
        showAdbFailure(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
    }

    /**
     * From the settings folder menu, sets the default launcher through the TV's own ADB while USB
     * debugging is off (nothing answers where its daemon would listen); returns the failure dialog.
     */
    static AlertDialog showAdbFailure(SettingsActivity settings) throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        System.setProperty("launcher.adb.port", String.valueOf(closedPort));
        try {
            clickText(settings.rowContainer, "Hệ thống & Launcher mặc định");
            clickRow(settings, "Đặt launcher mặc định qua ADB");
            clickText(latestDialog().getWindow().getDecorView(), "Đặt VieTV làm Home mặc định (ADB)");
            runUntil("the ADB failure dialog", () -> latestDialog() instanceof AlertDialog
                    && "Chưa kết nối được ADB nội bộ".contentEquals(Shadows.shadowOf((AlertDialog) latestDialog()).getTitle()), 10000);
            return (AlertDialog) latestDialog();
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void withoutDeveloperOptionsTheAdbHelpOpensGeneralSettings() throws Exception {
        SettingsActivity settings = openSettings(startHome());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install(new ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings"), "Cài đặt",
                Settings.ACTION_SETTINGS, null);
        AlertDialog failure = showAdbFailure(settings);
        findText(failure.getWindow().getDecorView(), "Lỗi: ");
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, Shadows.shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void closingThePhoneUrlQrDialogStopsItsServer() throws Exception {
        HomeActivity home = startHome();
        Dialog browser = openBrowser(home);
        clickText(browser.getWindow().getDecorView(), "Gửi URL");
        Dialog qr = latestDialog();
        View root = qr.getWindow().getDecorView();
        findText(root, "Nhập URL bằng điện thoại");
        URL page = new URL(findText(root, "http://").getText().toString());
        HttpURLConnection get = (HttpURLConnection) page.openConnection(Proxy.NO_PROXY);
        assertEquals(200, get.getResponseCode());
        get.disconnect();

        clickText(root, "Đóng");
        assertFalse(qr.isShowing());
        assertTrue(browser.isShowing());
        // The listening socket goes once the server thread leaves accept(), a moment later.
        runUntil("the URL server's port to be freed", () -> refuses(page), 5000);
    }

    /** True when nothing listens at the URL's host and port any more. */
    static boolean refuses(URL url) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 2000);
            return false;
        } catch (ConnectException refused) {
            return true;
        } catch (IOException other) {
            return false;
        }
    }

    @Test
    public void closingTheBrowserHelpDialogChecksTheDonation() {
        HomeActivity home = startHome();
        Dialog browser = openBrowser(home);
        AlertDialog help = (AlertDialog) latestDialog();
        assertEquals("💡 Hướng dẫn điều khiển", Shadows.shadowOf(help).getTitle().toString());
        int checks = donationChecks();

        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // (It also hands focus back to the page; Robolectric's WebView has no engine to take it.)
        assertFalse(help.isShowing());
        runUntil("the donation prompt", () -> latestDialog() != help && latestDialog().isShowing(), 10000);
        View donate = latestDialog().getWindow().getDecorView();
        findText(donate, "Ủng hộ tác giả");
        ImageView paymentQr = findAll(donate, ImageView.class).get(0);
        runUntil("the prompt's QR image", () -> paymentQr.getDrawable() != null, 10000);
        assertEquals(checks + 1, donationChecks());
        assertTrue(browser.isShowing());
    }

    static int donationChecks() {
        int n = 0;
        for (String request : StandIns.web().requests()) if (request.contains("://donate-check.example/")) n++;
        return n;
    }

    @Test
    public void focusedEbookRowIsHighlighted() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        for (String name : new String[] {"Truyện Kiều.txt", "Dế Mèn.epub"}) {
            try (FileOutputStream out = new FileOutputStream(new File(documents, name))) {
                out.write("Trăm năm trong cõi người ta".getBytes(StandardCharsets.UTF_8));
            }
        }
        HomeActivity home = startHome();
        dockCell(home, "Máy đọc sách").performClick();
        Dialog reader = latestDialog();
        idle();
        TextView kieu = findText(reader.getWindow().getDecorView(), "Truyện Kiều");
        TextView deMen = findText(reader.getWindow().getDecorView(), "Dế Mèn");
        LinearLayout kieuRow = (LinearLayout) ((ViewGroup) kieu.getParent()).getParent();
        LinearLayout deMenRow = (LinearLayout) ((ViewGroup) deMen.getParent()).getParent();
        TextView kieuBadge = (TextView) kieuRow.getChildAt(0);
        TextView kieuAction = (TextView) kieuRow.getChildAt(2);
        assertEquals(0xFF1B1D1E, kieu.getCurrentTextColor());

        assertTrue(kieuRow.requestFocus());
        assertEquals(0xFFFFFFFF, kieu.getCurrentTextColor());
        assertEquals(0xFFF2C25B, kieuBadge.getCurrentTextColor());
        assertEquals(0xFFF2C25B, kieuAction.getCurrentTextColor());
        assertEquals("Đọc ›", kieuAction.getText().toString());
        assertEquals(0xFF1B1D1E, ((GradientDrawable) kieuRow.getBackground()).getColor().getDefaultColor());

        assertTrue(deMenRow.requestFocus());
        assertEquals(0xFFFFFFFF, deMen.getCurrentTextColor());
        assertEquals(0xFF1B1D1E, kieu.getCurrentTextColor());
        assertEquals(0xFF8B5A2B, kieuBadge.getCurrentTextColor());
        assertEquals(0x0A000000, ((GradientDrawable) kieuRow.getBackground()).getColor().getDefaultColor());
    }
}
