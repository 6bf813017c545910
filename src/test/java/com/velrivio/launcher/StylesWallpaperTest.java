package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.homeController;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.openFromSettings;
import static com.velrivio.launcher.LauncherTestSupport.phoneUrl;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import app.ui.LauncherPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper screen's video wallpaper: sent from a phone or picked from the TV's storage. */
@RunWith(RobolectricTestRunner.class)
public class StylesWallpaperTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** The phone's browser: the page the QR code names, or (with a body) a file POSTed to its /upload?name=. */
    static String phone(String pageUrl, String name, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl + (body == null ? "" : "upload?name=" + name)).openConnection(Proxy.NO_PROXY);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static boolean videoShows(HomeActivity home, String path) {
        return home.videoView.getVisibility() == View.VISIBLE && path.equals(home.wallpaperSource)
                && home.wallpaperView.getVisibility() == View.GONE;
    }

    @Test
    public void videoSentFromPhoneBecomesTheMutedHomeWallpaper() throws Exception {
        ActivityController<HomeActivity> home = homeController();
        WallpaperActivity wall = openFromSettings(home, "Hình nền & Màn hình chờ", "Hình nền", WallpaperActivity.class);
        clickText(wall.getWindow().getDecorView(), "Video làm hình nền (tắt tiếng)");
        AlertDialog choices = (AlertDialog) latestDialog();
        Shadows.shadowOf(choices).clickOnItem(0);
        idle();

        Dialog receive = latestDialog();
        View root = receive.getWindow().getDecorView();
        findText(root, "Gửi video làm hình nền");
        String url = phoneUrl(root);
        assertTrue(phone(url, null, null).contains("Gửi video làm hình nền lên "));
        byte[] clip = "not really a video, only its bytes".getBytes(StandardCharsets.UTF_8);
        String reply = phone(url, "Hoa%20sen.mp4", clip);
        assertTrue(reply, reply.contains("\"name\":\"Hoa_sen.mp4\",\"folder\":\"Movies\""));
        runUntil("the received-video question", () -> latestDialog() != receive, 10000);
        File received = new File(new File(Environment.getExternalStorageDirectory(), "Movies"), "Hoa_sen.mp4");
        assertArrayEquals(clip, Files.readAllBytes(received.toPath()));
        findText(root, "✓ Đã nhận video (Movies): Hoa_sen.mp4");

        AlertDialog use = (AlertDialog) latestDialog();
        findText(use.getWindow().getDecorView(), "Hoa_sen.mp4");
        use.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(receive.isShowing());
        assertTrue(wall.isFinishing());
        assertEquals("Đã đổi hình nền video (tắt tiếng)", ShadowToast.getTextOfLatestToast());
        assertEquals(received.getAbsolutePath(), LauncherPrefs.getInstance(wall).prefs.getString("wallpaper", null));
        assertTrue(videoShows(home.resume().get(), received.getAbsolutePath()));
    }

    @Test
    public void videoPickedFromTvStorageBecomesTheHomeWallpaper() throws Exception {
        // The TV has its shared storage volume and has let the launcher read videos.
        ShadowEnvironment.addExternalDir("emulated/0");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        File clip = write(new File(Environment.getExternalStorageDirectory(), "Movies"), "Biển.mp4", 2048);
        ActivityController<HomeActivity> home = homeController();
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
}
