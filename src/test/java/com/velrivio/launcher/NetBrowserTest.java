package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.NetVoiceTest.tap;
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
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser opened from the dock: addresses, the phone's URL, the downloader, downloads from pages. */
@RunWith(RobolectricTestRunner.class)
public class NetBrowserTest {
    private HomeActivity home;
    private Dialog browser;
    private View ui;
    private WebView web;
    private EditText address;

    @Before
    public void openBrowserFromDock() {
        NetVoiceTest.freshProcess();
        home = LauncherTestSupport.startHome();
        LauncherTestSupport.dockCell(home, "Trình duyệt").performClick();
        idle();
        browser = AppUtils.activeDialog;
        assertTrue(browser.isShowing());
        // First the remote-control help, then (once it is closed) the donation prompt.
        View help = latestDialog().getWindow().getDecorView();
        findText(help, "Giữ phím OK để bật / tắt con trỏ chuột");
        tap(help, "Đã hiểu");
        NetDonationTest.closeDonationPrompt();
        ui = browser.getWindow().getDecorView();
        web = findAll(ui, WebView.class).get(0);
        address = findAll(ui, EditText.class).get(0);
    }

    /** A request from the phone's browser to the TV's little server: status line, then body. */
    private static String phone(int port, String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: tv\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void webBrowser_typedAddressSearchPresetsAndHistory() {
        address.setText("vnexpress.net/thoi-su");
        tap(ui, "Đi");
        assertEquals("https://vnexpress.net/thoi-su", shadowOf(web).getLastLoadedUrl());
        address.setText("giá vàng hôm nay");
        tap(ui, "Đi");
        assertEquals("https://www.google.com/search?q=gi%C3%A1+v%C3%A0ng+h%C3%B4m+nay", shadowOf(web).getLastLoadedUrl());
        tap(ui, "YouTube");
        assertEquals("https://m.youtube.com", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).setCanGoBack(true);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        assertEquals("https://m.youtube.com", address.getText().toString());
        Button back = (Button) findText(ui, "◀");
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        tap(ui, "Đóng");
        assertFalse(browser.isShowing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void sendUrlFromPhone_qrServerOpensItInTheBrowser() throws Exception {
        tap(ui, "📱 Gửi URL");
        Dialog qr = latestDialog();
        View qrView = qr.getWindow().getDecorView();
        findText(qrView, "Nhập URL bằng điện thoại");
        String url = findText(qrView, "http://").getText().toString();
        assertTrue(url, url.matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+/"));
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));

        assertTrue(phone(port, "/").contains("Mở trang web trên TV"));
        String reply = phone(port, "/open?url=" + java.net.URLEncoder.encode("dantri.com.vn/the-thao", "UTF-8"));
        assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.endsWith("{\"ok\":true}"));
        runUntil("the phone's page", () -> !qr.isShowing(), 10000);
        idle();
        assertEquals("https://dantri.com.vn/the-thao", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://dantri.com.vn/the-thao", address.getText().toString());
        // The server stops with its dialog (its accept thread lets go of the port a moment later).
        runUntil("the server to stop", () -> {
            try {
                phone(port, "/");
                return false;
            } catch (ConnectException stopped) {
                return true;
            } catch (Exception other) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void downloader_shortCodeFileAndPage() {
        tap(ui, "⬇ Tải về");
        View dl = latestDialog().getWindow().getDecorView();
        findText(dl, "Downloader");
        EditText code = findAll(dl, EditText.class).get(0);
        code.setText("2468");
        assertEquals("Tự động chuyển thành: https://aftv.news/2468", findText(dl, "Tự động chuyển thành").getText().toString());
        tap(dl, "Tải xuống");
        runUntil("the downloaded file", () -> findAll(dl, TextView.class).stream()
                .anyMatch(t -> t.getText().toString().startsWith("✓ Đã tải xong ghi-chu.txt")), 20000);
        File saved = new File(home.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "ghi-chu.txt");
        assertTrue(saved.length() > 0);
        runUntil("the file opens", () -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getDataString().startsWith("content://"));

        // A code that leads to a web page opens it in the browser.
        tap(ui, "⬇ Tải về");
        Dialog second = latestDialog();
        findAll(second.getWindow().getDecorView(), EditText.class).get(0).setText("12345");
        tap(second.getWindow().getDecorView(), "Tải xuống");
        runUntil("the page", () -> !second.isShowing(), 20000);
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
        tap(done, "Mở");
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
    public void urlAutoPrefix_downloaderTurnsCodesAndBareHostsIntoUrls() {
        tap(ui, "⬇ Tải về");
        Dialog dialog = latestDialog();
        View dl = dialog.getWindow().getDecorView();
        EditText input = findAll(dl, EditText.class).get(0);
        input.setText("abc123");
        TextView preview = findText(dl, "Tự động chuyển thành");
        assertEquals("Tự động chuyển thành: https://aftv.news/abc123", preview.getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        input.setText("tinyurl.com/abc");
        assertEquals(View.GONE, preview.getVisibility());

        input.setText("   ");
        tap(dl, "Tải xuống");
        assertEquals("Vui lòng nhập URL hoặc mã code", ShadowToast.getTextOfLatestToast());

        // An unknown code: the site's error shows and the button works again.
        input.setText("99999");
        Button download = (Button) findText(dl, "Tải xuống");
        tap(dl, "Tải xuống");
        runUntil("the error", () -> findAll(dl, TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Lỗi: HTTP 404")), 20000);
        assertTrue(download.isEnabled());
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.startsWith("GET https://aftv.news/99999 ")));

        // A host without a scheme gets https:// (sent with the keyboard's Go key).
        input.setText("aftv.news/files/huong-dan-tv.html");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        runUntil("the page", () -> !dialog.isShowing(), 20000);
        assertEquals("https://aftv.news/files/huong-dan-tv.html", shadowOf(web).getLastLoadedUrl());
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
