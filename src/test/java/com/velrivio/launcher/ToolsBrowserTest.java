package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.closeDonationPrompt;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.phonePort;
import static com.velrivio.launcher.LauncherTestSupport.refuses;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.startHomePromptsAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import app.ui.AppUtils;
import app.ui.CursorView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The browser's helpers: a URL sent from the phone, the address bar, presets and history buttons. */
@RunWith(RobolectricTestRunner.class)
public class ToolsBrowserTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    HomeActivity home;
    Dialog browser;
    WebView web;
    EditText address;

    void openBrowser() {
        home = startHomePromptsAnswered();
        LauncherTestSupport.dockCell(home, "Trình duyệt").performClick();
        idle();
        browser = AppUtils.activeDialog;
        AlertDialog help = (AlertDialog) latestDialog();
        findText(help.getWindow().getDecorView(), "• Giữ phím OK để bật / tắt con trỏ chuột.");
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Then the donation check (the stand-in answers "not donated") shows its reminder: closed.
        closeDonationPrompt();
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
        int port = phonePort(qrRoot);
        findText(qrRoot, "Đang chờ URL từ điện thoại...");
        assertNotNull("QR code drawn", findAll(qrRoot, ImageView.class).get(0).getDrawable());

        String form = phoneGet(port, "/");
        assertTrue(form.startsWith("text/html"));
        assertTrue(form.contains("Mở trang web trên TV"));
        assertEquals("application/json; charset=UTF-8\n{\"ok\":true}", phoneGet(port, "/open?url=" + "vnexpress.net%2Fthoi-su%20"));
        runUntil("the QR dialog to close", () -> !qr.isShowing(), 5000);
        assertEquals("https://vnexpress.net/thoi-su", page().getLastLoadedUrl());
        assertEquals("https://vnexpress.net/thoi-su", address.getText().toString());
        assertTrue(browser.isShowing());

        // Closing the QR dialog stops the server (its accept thread lets go of the port a moment later).
        runUntil("the server to stop", () -> refuses(port), 5000);

        // The dialog's own close button closes it too, and leaves the browser open.
        clickText(root(), "📱 Gửi URL");
        Dialog again = latestDialog();
        clickExact(again, "Đóng");
        assertFalse(again.isShowing());
        assertTrue(browser.isShowing());
    }

    /** One remote key event sent to the browser's window. */
    void key(int action, int keyCode) {
        root().dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
    }

    /** The device's web engine, which takes the frame and the focus its view is given (Robolectric's takes neither). */
    @Implements(WebView.class)
    public static class SizedWebView extends ShadowWebView {
        @RealObject
        WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(AsView.class, real).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected boolean requestFocus(int direction, Rect previous) {
            return reflector(AsGroup.class, real).requestFocus(direction, previous);
        }

        @ForType(View.class)
        interface AsView {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @ForType(ViewGroup.class)
        interface AsGroup {
            @Direct
            boolean requestFocus(int direction, Rect previous);
        }
    }

    @Test
    @Config(shadows = SizedWebView.class)
    public void remoteDrivesTheMouseCursorAndVideoFullScreen() {
        openBrowser();
        assertTrue(web.hasFocus());
        CursorView cursor = findAll(root(), CursorView.class).get(0);
        assertFalse(cursor.visible);

        // Held OK: after the 420 ms the code waits, the cursor turns on at the page's centre; the release leaves it on.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowLooper.idleMainLooper(419, TimeUnit.MILLISECONDS);
        assertFalse(cursor.visible);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(cursor.visible);
        assertEquals("Đã bật con trỏ chuột (bấm OK để chọn, giữ OK để tắt)", ShadowToast.getTextOfLatestToast());
        assertEquals(web.getWidth() / 2f, cursor.touchX, 1f);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(cursor.visible);

        // Arrows move the cursor (16 dp a press); at the bottom edge of a page that cannot scroll, the address bar takes focus.
        float x = cursor.touchX, y = cursor.touchY;
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(x + AppUtils.dpToPx(home, 16f), cursor.touchX, 0.5f);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(y + AppUtils.dpToPx(home, 16f), cursor.touchY, 0.5f);
        for (int i = 0; i < 100 && web.hasFocus(); i++) key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(address.hasFocus());
        assertEquals(web.getHeight() - 2, cursor.touchY, 0.5f);

        // The "🖱 Con trỏ" button turns the cursor off, and on again where it was, giving the page the keys.
        clickExact(root(), "🖱 Con trỏ");
        assertFalse(cursor.visible);
        assertEquals("Đã tắt con trỏ chuột", ShadowToast.getTextOfLatestToast());
        clickExact(root(), "🖱 Con trỏ");
        assertTrue(cursor.visible);
        assertTrue(web.hasFocus());
        assertEquals(web.getHeight() - 2, cursor.touchY, 0.5f);

        // On a YouTube video page "⛶ Toàn màn hình" hides both bars; Back brings them back and keeps the browser open.
        page().getWebViewClient().doUpdateVisitedHistory(web, "https://m.youtube.com/watch?v=abc", false);
        View topBar = (View) findText(root(), "◀").getParent(), bottomBar = (View) address.getParent();
        clickExact(root(), "⛶ Toàn màn hình");
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertTrue(browser.isShowing());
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
        clickExact(root(), "Đóng");
        assertFalse(browser.isShowing());
        assertTrue(page().wasDestroyCalled());

        // Typed text becomes a URL: schemes kept, host-like text gets https://, the rest is searched.
        assertEquals("http://192.168.1.5:8080/a", AppUtils.toBrowsableUrl("http://192.168.1.5:8080/a"));
        assertEquals("https://localhost:3000", AppUtils.toBrowsableUrl("localhost:3000"));
        assertEquals("https://www.google.com/search?q=tin+t%E1%BB%A9c", AppUtils.toBrowsableUrl("tin tức"));
        assertEquals("https://www.google.com/search?q=youtube", AppUtils.toBrowsableUrl("youtube"));
    }
}
