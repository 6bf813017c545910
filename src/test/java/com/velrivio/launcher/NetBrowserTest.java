package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.closeDonationPrompt;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser opened from the dock: the downloader, downloads from pages and the page rules. */
@RunWith(RobolectricTestRunner.class)
public class NetBrowserTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private HomeActivity home;
    private Dialog browser;
    private View ui;
    private WebView web;
    private EditText address;

    @Before
    public void openBrowserFromDock() {
        home = LauncherTestSupport.startHome();
        LauncherTestSupport.dockCell(home, "Trình duyệt").performClick();
        idle();
        browser = AppUtils.activeDialog;
        assertTrue(browser.isShowing());
        // First the remote-control help, then (once it is closed) the donation prompt.
        View help = latestDialog().getWindow().getDecorView();
        findText(help, "Giữ phím OK để bật / tắt con trỏ chuột");
        clickExact(help, "Đã hiểu");
        closeDonationPrompt();
        ui = browser.getWindow().getDecorView();
        web = findAll(ui, WebView.class).get(0);
        address = findAll(ui, EditText.class).get(0);
    }

    @Test
    public void downloader_shortCodeOrUrlWithProgressFileAndPage() throws Exception {
        clickExact(ui, "⬇ Tải về");
        Dialog downloader = latestDialog();
        View box = downloader.getWindow().getDecorView();
        findText(box, "Downloader");
        EditText input = findAll(box, EditText.class).get(0);
        Button download = (Button) findText(box, "Tải xuống");
        download.performClick();
        assertEquals("Vui lòng nhập URL hoặc mã code", ShadowToast.getTextOfLatestToast());

        // A short code shows the address it stands for (an address does not); an unknown code gives the site's error.
        input.setText("99999");
        TextView preview = findText(box, "Tự động chuyển thành");
        assertEquals("Tự động chuyển thành: https://aftv.news/99999", preview.getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        input.setText("tinyurl.com/abc");
        assertEquals(View.GONE, preview.getVisibility());
        input.setText("99999");
        download.performClick();
        findText(box, "Đang kết nối: https://aftv.news/99999");
        assertFalse(download.isEnabled());
        runUntil("the error", () -> shows(box, "Lỗi: HTTP 404"), 20000);
        assertTrue(download.isEnabled());

        // A code that leads to a file: saved with its progress line, then opened for another app.
        input.setText("2468");
        download.performClick();
        runUntil("the downloaded file", () -> shows(box, "✓ Đã tải xong ghi-chu.txt · 100% (0.0 / 0.0 MB)"), 20000);
        ProgressBar bar = findAll(box, ProgressBar.class).get(0);
        assertFalse(bar.isIndeterminate());
        assertEquals(100, bar.getProgress());
        File saved = new File(home.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "ghi-chu.txt");
        try (InputStream expected = StandIns.class.getResourceAsStream("/stubs/downloads/ghi-chu.txt")) {
            assertArrayEquals(expected.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        runUntil("the file opens", () -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getDataString().startsWith("content://"));

        // A host without a scheme gets https:// (sent with the keyboard's Go key); a web page opens in the browser.
        input.setText("aftv.news/files/huong-dan-tv.html");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        runUntil("the page", () -> !downloader.isShowing(), 20000);
        assertEquals("https://aftv.news/files/huong-dan-tv.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://aftv.news/files/huong-dan-tv.html", address.getText().toString());
    }

    @Test
    public void downloadFromPage_fileOfferedToOpenAndApkLinksIntercepted() {
        shadowOf(web).getDownloadListener().onDownloadStart("https://aftv.news/files/ghi-chu.txt", "Mozilla/5.0",
                "attachment; filename=\"ghi-chu.txt\"", "text/plain", 120);
        Dialog progress = latestDialog();
        findText(progress.getWindow().getDecorView(), "Tải tệp");
        findText(progress.getWindow().getDecorView(), "ghi-chu");
        runUntil("the finished download", () -> findAll(latestDialog().getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Đã tải xong")), 20000);
        View done = latestDialog().getWindow().getDecorView();
        findText(done, "ghi-chu.txt");
        clickExact(done, "Mở");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        // An APK link does not load as a page: it goes to the download dialog instead.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://aftv.news/files/tvapp.apk"));
        View apk = latestDialog().getWindow().getDecorView();
        findText(apk, "Tải tệp");
        findText(apk, "tvapp.apk");
        runUntil("the failed download", () -> findAll(apk, TextView.class).stream()
                .anyMatch(t -> t.getText().toString().startsWith("Tải xuống thất bại: HTTP 404")), 20000);
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.contains("aftv.news/files/tvapp.apk")));
    }

    @Test
    public void browserPageRules_adsBlockedForeignSchemesDroppedVideoButton() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        while (shadowOf(home).getNextStartedActivity() != null) { }
        assertTrue(client.shouldOverrideUrlLoading(web, "https://googleads.g.doubleclick.net/pagead/id"));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;end"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://vnexpress.net/"));
        assertEquals(0, client.shouldInterceptRequest(web, "https://pagead2.googlesyndication.com/pagead/show_ads.js")
                .getData().available());
        assertEquals(null, client.shouldInterceptRequest(web, "https://vnexpress.net/app.js"));

        Button fullscreen = (Button) findText(ui, "Toàn màn hình");
        assertEquals(View.GONE, fullscreen.getVisibility());
        client.doUpdateVisitedHistory(web, "https://m.youtube.com/watch?v=dQw4w9WgXcQ", false);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals("https://m.youtube.com/watch?v=dQw4w9WgXcQ", address.getText().toString());
        client.doUpdateVisitedHistory(web, "https://vnexpress.net/", false);
        assertEquals(View.GONE, fullscreen.getVisibility());
    }
}
