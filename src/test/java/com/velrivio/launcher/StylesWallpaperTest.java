package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.StylesScreensTest.openFromSettings;
import static com.velrivio.launcher.StylesScreensTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper screen's video wallpaper (phone upload or local pick) and its Pictures clean-up. */
@RunWith(RobolectricTestRunner.class)
public class StylesWallpaperTest {

    @Before
    public void freshProcess() {
        StylesScreensTest.freshStatics();
    }

    static File write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The phone's browser: the page the QR code names POSTs the file to /upload?name=. */
    static int upload(String pageUrl, String name, byte[] body) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl + "upload?name=" + name).openConnection(Proxy.NO_PROXY);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body);
        }
        return post.getResponseCode();
    }

    static boolean shows(View root, String text) {
        for (TextView view : LauncherTestSupport.findAll(root, TextView.class)) {
            if (text.contentEquals(view.getText())) return true;
        }
        return false;
    }

    static boolean videoShows(HomeActivity home, String path) {
        return home.videoView.getVisibility() == View.VISIBLE && path.equals(home.wallpaperSource)
                && home.wallpaperView.getVisibility() == View.GONE;
    }

    @Test
    public void videoSentFromPhoneBecomesTheMutedHomeWallpaper() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        WallpaperActivity wall = openFromSettings(home, "Hình nền & Màn hình chờ", "Hình nền", WallpaperActivity.class);
        clickText(wall.getWindow().getDecorView(), "Video làm hình nền (tắt tiếng)");
        AlertDialog choices = (AlertDialog) latestDialog();
        Shadows.shadowOf(choices).clickOnItem(0);
        idle();

        Dialog receive = latestDialog();
        View root = receive.getWindow().getDecorView();
        findText(root, "Gửi video làm hình nền");
        String url = findText(root, "http://").getText().toString();
        assertEquals(200, upload(url, "Hoa%20sen.mp4", new byte[4096]));
        runUntil("the received-video question", () -> latestDialog() != receive, 10000);
        File received = new File(new File(Environment.getExternalStorageDirectory(), "Movies"), "Hoa_sen.mp4");
        assertEquals(4096, received.length());
        findText(root, "✓ Đã nhận video (Movies): Hoa_sen.mp4");

        AlertDialog use = (AlertDialog) latestDialog();
        findText(use.getWindow().getDecorView(), "Hoa_sen.mp4");
        use.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(receive.isShowing());
        assertTrue(wall.isFinishing());
        assertEquals("Đã đổi hình nền video (tắt tiếng)", ShadowToast.getTextOfLatestToast());
        assertTrue(videoShows(home.resume().get(), received.getAbsolutePath()));
    }

    @Test
    public void videoPickedFromTvStorageBecomesTheHomeWallpaper() throws Exception {
        // The TV has its shared storage volume and has let the launcher read videos.
        ShadowEnvironment.addExternalDir("emulated/0");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File clip = write(new File(Environment.getExternalStorageDirectory(), "Movies"), "Biển.mp4", 2048);
        ActivityController<HomeActivity> home = startHome();
        WallpaperActivity wall = openFromSettings(home, "Hình nền & Màn hình chờ", "Hình nền", WallpaperActivity.class);
        clickText(wall.getWindow().getDecorView(), "Video làm hình nền (tắt tiếng)");
        Shadows.shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        idle();

        ShadowActivity.IntentForResult asked = Shadows.shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(53, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("video", false));
        MediaImagePickerActivity picker = start(MediaImagePickerActivity.class, asked.intent);
        picker.gridView.performItemClick(null, picker.entries.indexOf(clip), 0);
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(wall).receiveResult(asked.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        assertEquals("Video tắt tiếng · Biển.mp4", wall.previewView.footerText.getText().toString());

        clickText(wall.getWindow().getDecorView(), "Lưu");
        assertTrue(wall.isFinishing());
        assertEquals(clip.getAbsolutePath(), LauncherPrefs.getInstance(wall).prefs.getString("wallpaper", null));
        assertTrue(videoShows(home.resume().get(), clip.getAbsolutePath()));
    }

    @Test
    public void deleteAllPhotosEmptiesPicturesAndForgetsTheirWallpaper() throws Exception {
        File pictures = AppUtils.getPicturesDirectory();
        File first = write(pictures, "a.jpg", 100);
        File second = write(pictures, "b.png", 100);
        File movie = write(pictures, "keep.mp4", 100);
        LauncherPrefs.getInstance(RuntimeEnvironment.getApplication()).setWallpaper(first.getAbsolutePath());
        ActivityController<HomeActivity> home = startHome();
        WallpaperActivity wall = openFromSettings(home, "Hình nền & Màn hình chờ", "Hình nền", WallpaperActivity.class);
        View screen = wall.getWindow().getDecorView();
        findText(screen, "Hiện có 2 ảnh trong Pictures");

        clickText(screen, "Quản lý ảnh thư mục Pictures");
        AlertDialog manage = (AlertDialog) latestDialog();
        findText(manage.getWindow().getDecorView(), "Quản lý ảnh Pictures (2 ảnh)");
        manage.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) latestDialog();
        findText(confirm.getWindow().getDecorView(), "Xóa toàn bộ 2 ảnh trong thư mục Pictures?");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(movie.exists());
        assertEquals("Đã xóa 2 ảnh", ShadowToast.getTextOfLatestToast());
        findText(screen, "Thư mục Pictures hiện chưa có ảnh nào");
        assertNull(LauncherPrefs.getInstance(wall).prefs.getString("wallpaper", null));
    }

    @Test
    public void photosFromPhoneLandInPicturesAndClosingTheQrDialogStopsItsServer() throws Exception {
        WallpaperActivity wall = start(WallpaperActivity.class, new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class));
        View screen = wall.getWindow().getDecorView();
        clickText(screen, "Quản lý ảnh thư mục Pictures");
        assertEquals("Thư mục Pictures chưa có ảnh nào", ShadowToast.getTextOfLatestToast());

        clickText(screen, "Gửi ảnh từ điện thoại qua Wi-Fi (QR)");
        Dialog receive = latestDialog();
        View root = receive.getWindow().getDecorView();
        URL page = new URL(findText(root, "http://").getText().toString());
        assertEquals(200, upload(page.toString(), "anh.jpg", new byte[1000]));
        runUntil("the received photo", () -> shows(root, "✓ Đã nhận 1 ảnh vào Pictures: anh.jpg"), 10000);
        assertTrue(new File(AppUtils.getPicturesDirectory(), "anh.jpg").isFile());

        clickText(root, "Đóng");
        assertFalse(receive.isShowing());
        findText(screen, "Hiện có 1 ảnh trong Pictures");
        runUntil("the upload server's port to be freed", () -> StylesHelpersTest.refuses(page), 5000);
    }
}
