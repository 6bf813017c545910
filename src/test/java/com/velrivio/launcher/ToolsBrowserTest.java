package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.ToolsEbookTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.stubs.StandIns;
import app.ui.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The browser's helpers: a URL sent from the phone, the address bar, presets and history buttons, the downloader. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBrowserTest {
    HomeActivity home;
    Dialog browser;
    WebView web;
    EditText address;

    void openBrowser() {
        home = ToolsEbookTest.home();
        LauncherTestSupport.dockCell(home, "Trình duyệt").performClick();
        idle();
        browser = AppUtils.activeDialog;
        AlertDialog help = (AlertDialog) latestDialog();
        findText(help.getWindow().getDecorView(), "• Giữ phím OK để bật / tắt con trỏ chuột.");
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Then the donation check (the stand-in answers "not donated") shows its reminder: closed.
        runUntil("the donation reminder", () -> shows(latestDialog().getWindow().getDecorView(), "Ủng hộ tác giả"), 10000);
        clickText(latestDialog().getWindow().getDecorView(), "Đóng");
        web = findAll(root(), WebView.class).get(0);
        address = findAll(root(), EditText.class).get(0);
    }

    View root() {
        return browser.getWindow().getDecorView();
    }

    ShadowWebView page() {
        return Shadows.shadowOf(web);
    }

    /** The phone: a plain HTTP GET on the TV's server, through loopback. */
    static String phoneGet(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return connection.getContentType() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void urlSentFromThePhoneOpensInTheBrowser() throws Exception {
        openBrowser();
        clickText(root(), "📱 Gửi URL");
        Dialog qr = latestDialog();
        View qrRoot = qr.getWindow().getDecorView();
        findText(qrRoot, "Đang chờ URL từ điện thoại...");
        String url = findText(qrRoot, "http://").getText().toString();
        assertTrue(url, url.matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+/"));
        assertNotNull("QR code drawn", findAll(qrRoot, ImageView.class).get(0).getDrawable());
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/", "$1"));

        String form = phoneGet(port, "/");
        assertTrue(form.startsWith("text/html"));
        assertTrue(form.contains("Mở trang web trên TV"));
        assertEquals("application/json; charset=UTF-8\n{\"ok\":true}", phoneGet(port, "/open?url=" + "vnexpress.net%2Fthoi-su%20"));
        runUntil("the QR dialog to close", () -> !qr.isShowing(), 5000);
        assertEquals("https://vnexpress.net/thoi-su", page().getLastLoadedUrl());
        assertEquals("https://vnexpress.net/thoi-su", address.getText().toString());
        assertTrue(browser.isShowing());

        // Closing the QR dialog stops the server.
        runUntil("the server to stop", () -> {
            try (Socket phone = new Socket("127.0.0.1", port)) {
                return false;
            } catch (IOException stopped) {
                return true;
            }
        }, 5000);
    }

    @Test
    public void addressBarPresetsAndHistoryButtons() {
        openBrowser();
        address.setText("  vnexpress.net ");
        clickText(root(), "Đi");
        assertEquals("https://vnexpress.net", page().getLastLoadedUrl());
        address.setText("thời tiết Hà Nội");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals("https://www.google.com/search?q=th%E1%BB%9Di+ti%E1%BA%BFt+H%C3%A0+N%E1%BB%99i", page().getLastLoadedUrl());

        clickText(root(), "YouTube");
        assertEquals("https://m.youtube.com", page().getLastLoadedUrl());
        assertEquals("https://m.youtube.com", address.getText().toString());
        clickText(root(), "Google");
        assertEquals("https://www.google.com", page().getLastLoadedUrl());

        // Back and forward follow the page history the web engine keeps.
        clickText(root(), "◀");
        assertEquals(0, page().getGoBackInvocations());
        page().pushEntryToHistory("https://m.youtube.com");
        page().pushEntryToHistory("https://www.google.com");
        clickText(root(), "▶");
        assertEquals(0, page().getGoForwardInvocations());
        clickText(root(), "◀");
        assertEquals(1, page().getGoBackInvocations());
        assertEquals("https://m.youtube.com", web.getUrl());
        clickText(root(), "▶");
        assertEquals(1, page().getGoForwardInvocations());
        clickText(root(), "⟳");
        assertEquals(1, page().getReloadInvocations());

        // Typed text becomes a URL: schemes kept, host-like text gets https://, the rest is searched.
        assertEquals("http://192.168.1.5:8080/a", AppUtils.toBrowsableUrl("http://192.168.1.5:8080/a"));
        assertEquals("https://localhost:3000", AppUtils.toBrowsableUrl("localhost:3000"));
        assertEquals("https://www.google.com/search?q=tin+t%E1%BB%A9c", AppUtils.toBrowsableUrl("tin tức"));
        assertEquals("https://www.google.com/search?q=youtube", AppUtils.toBrowsableUrl("youtube"));
    }

    @Test
    public void downloaderOpensPagesSavesFilesAndReportsErrors() throws Exception {
        openBrowser();
        clickText(root(), "⬇ Tải về");
        Dialog downloader = latestDialog();
        View box = downloader.getWindow().getDecorView();
        EditText input = findAll(box, EditText.class).get(0);
        Button download = (Button) findText(box, "Tải xuống");
        download.performClick();
        assertEquals("Vui lòng nhập URL hoặc mã code", ShadowToast.getTextOfLatestToast());

        // An unknown short code: the error shows and the button works again.
        input.setText("99999");
        download.performClick();
        findText(box, "Đang kết nối: https://aftv.news/99999");
        assertFalse(download.isEnabled());
        runUntil("the error", () -> shows(box, "Lỗi: HTTP 404"), 10000);
        assertTrue(download.isEnabled());

        // A code that leads to a file: saved with progress, then opened.
        input.setText("2468");
        download.performClick();
        runUntil("the download", () -> shows(box, "✓ Đã tải xong ghi-chu.txt · 100%"), 10000);
        runUntil("the file to open", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        File saved = new File(home.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "ghi-chu.txt");
        try (InputStream expected = StandIns.class.getResourceAsStream("/stubs/downloads/ghi-chu.txt")) {
            assertArrayEquals(expected.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }

        // A code that leads to a web page opens it in the browser.
        input.setText("12345");
        download.performClick();
        runUntil("the page", () -> !downloader.isShowing(), 10000);
        assertEquals("https://aftv.news/files/huong-dan-tv.html", page().getLastLoadedUrl());
        assertEquals("https://aftv.news/files/huong-dan-tv.html", address.getText().toString());
    }
}
