package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.answer;
import static com.velrivio.launcher.LauncherTestSupport.button;
import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.phonePort;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.refuses;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.showing;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static com.velrivio.launcher.LauncherTestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The wallpaper screen: built-in, fixed image, photos from a phone, Pictures, random folder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWallpaperTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private Application app;
    private File pictures;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // The package manager knows which package runs under this app's uid, as on a device.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        pictures = AppUtils.getPicturesDirectory();
    }

    private byte[] photo() throws Exception {
        return app.getAssets().open("walls/halong_bay.jpg").readAllBytes();
    }

    private WallpaperActivity openFromSettings() {
        SettingsActivity settings = start(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("folder", "wallpaper_screensaver"));
        clickExact(settings.rowContainer, "Hình nền");
        Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        return start(WallpaperActivity.class, opened);
    }

    private static WallpaperActivity openScreen() {
        return start(WallpaperActivity.class, new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The phone's browser: one file posted to the TV's upload page; returns the JSON answer. */
    private static String upload(int port, String name, byte[] body) throws Exception {
        return StylesWallpaperTest.phone("http://127.0.0.1:" + port + "/", java.net.URLEncoder.encode(name, "UTF-8"), body);
    }

    @Test
    public void chooseBuiltInWallpaperAndHomeShowsIt() throws Exception {
        File old = write(pictures, "old.jpg", photo());
        LauncherPrefs.getInstance(app).setWallpaper(old.getAbsolutePath());

        WallpaperActivity screen = openFromSettings();
        screen.thumbnailCards.get(2).performClick();
        assertEquals("✓ Phố cổ Hội An", text(screen.thumbnailLabels.get(2)));
        assertEquals("Rồng Đà Nẵng", text(screen.thumbnailLabels.get(0)));
        assertEquals("Danh lam 4K · Phố cổ Hội An", screen.previewView.footerText.getText().toString());

        screen.saveButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Đã đổi hình nền: Phố cổ Hội An", ShadowToast.getTextOfLatestToast());
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        assertEquals(2, prefs.getWallBuiltin());
        assertNull(prefs.prefs.getString("wallpaper", null));

        HomeActivity home = startHome();
        runUntil("built-in wallpaper on home", () -> "asset:2".equals(home.wallpaperSource) && home.wallpaperView.getDrawable() != null, 15000);
    }

    @Test
    public void fixedImageFromTvStorageIsImportedAndShownOnHome() throws Exception {
        byte[] bytes = photo();
        File sea = write(pictures, "sea.jpg", bytes);
        WallpaperActivity screen = openFromSettings();
        clickExact(content(screen), "Cố định 1 hình");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        MediaImagePickerActivity picker = start(MediaImagePickerActivity.class, pick.intent);
        int index = picker.entries.indexOf(sea);
        assertTrue(index >= 0);
        picker.gridView.performItemClick(null, index, index);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("✓ Đang chọn: sea.jpg", text(screen.imageStatusView));
        assertEquals("Ảnh cố định · sea.jpg", screen.previewView.footerText.getText().toString());

        screen.saveButton.performClick();
        runUntil("import", screen::isFinishing, 15000);
        assertEquals("Đã đổi hình nền", ShadowToast.getTextOfLatestToast());
        String saved = LauncherPrefs.getInstance(app).prefs.getString("wallpaper", null);
        assertTrue(saved.startsWith(app.getFilesDir().getAbsolutePath()));
        assertTrue(saved.endsWith(".jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(saved).toPath()));

        HomeActivity home = startHome();
        runUntil("fixed wallpaper on home", () -> saved.equals(home.wallpaperSource), 15000);

        // A photo that the picker hands back as a content Uri is previewed under a plain name, and
        // deleting the folder's photos before saving leaves the saved wallpaper alone.
        screen = openFromSettings();
        clickExact(content(screen), "Cố định 1 hình");
        pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Ảnh cố định · Đã chọn", screen.previewView.footerText.getText().toString());
        clickExact(content(screen), "Quản lý ảnh thư mục Pictures");
        answer(dialogWith("Quản lý ảnh Pictures (1 ảnh)"), DialogInterface.BUTTON_NEUTRAL);
        answer(dialogWith("Xóa toàn bộ 1 ảnh trong thư mục Pictures?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(saved, LauncherPrefs.getInstance(app).prefs.getString("wallpaper", null));
    }

    @Test
    public void photosSentFromPhoneOverWifiLandInPictures() throws Exception {
        WallpaperActivity screen = openScreen();
        assertEquals("Thư mục Pictures hiện chưa có ảnh nào", text(screen.picturesStatusView));
        clickExact(content(screen), "Gửi ảnh từ điện thoại qua Wi-Fi (QR)");
        Dialog qr = latestDialog();
        assertTrue(showing(qr, "Gửi ảnh từ điện thoại qua Wi-Fi"));
        int port = phonePort(content(qr));

        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Gửi ảnh nền lên "));
        }
        byte[] bytes = photo();
        assertEquals("{\"ok\":true,\"name\":\"beach_photo.png\",\"folder\":\"Pictures\"}", upload(port, "beach photo.png", bytes));
        File saved = new File(pictures, "beach_photo.png");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        runUntil("received status", () -> showing(qr, "✓ Đã nhận 1 ảnh vào Pictures: beach_photo.png"), 15000);

        button(content(qr), "Đóng").performClick();
        LauncherTestSupport.idle();
        assertFalse(qr.isShowing());
        assertEquals("Hiện có 1 ảnh trong Pictures · bấm để xem và xóa", text(screen.picturesStatusView));
        runUntil("the upload server's port to be freed", () -> refuses(port), 5000);
    }

    @Test
    public void managePicturesFolderDeletesOneOrAll() throws Exception {
        WallpaperActivity screen = openScreen();
        clickExact(content(screen), "Quản lý ảnh thư mục Pictures");
        assertEquals("Thư mục Pictures chưa có ảnh nào", ShadowToast.getTextOfLatestToast());

        File inUse = write(pictures, "a.jpg", photo());
        write(pictures, "b.png", photo());
        File notes = write(pictures, "notes.txt", new byte[] {1});
        LauncherPrefs.getInstance(app).setWallpaper(inUse.getAbsolutePath());
        screen = openScreen();
        assertEquals("✓ Đang chọn: a.jpg", text(screen.imageStatusView));
        assertEquals("Hiện có 2 ảnh trong Pictures · bấm để xem và xóa", text(screen.picturesStatusView));
        clickExact(content(screen), "Quản lý ảnh thư mục Pictures");
        AlertDialog manage = (AlertDialog) latestDialog();
        View list = content(manage);
        findText(list, "b.png");
        TextView a = findText(list, "a.jpg");
        View row = (View) a.getParent().getParent();
        button(row, "Xóa").performClick();
        LauncherTestSupport.idle();
        assertFalse(new File(pictures, "a.jpg").exists());
        assertEquals("Đã xóa a.jpg", ShadowToast.getTextOfLatestToast());
        assertEquals("Hiện có 1 ảnh trong Pictures · bấm để xem và xóa", text(screen.picturesStatusView));
        // The deleted photo was the wallpaper: the built-in image takes its place.
        assertNull(LauncherPrefs.getInstance(app).prefs.getString("wallpaper", null));
        assertEquals("Chọn 1 ảnh từ bộ nhớ TV để xem trước", text(screen.imageStatusView));
        assertTrue(screen.previewView.footerText.getText().toString().startsWith("Danh lam 4K · "));

        answer(manage, DialogInterface.BUTTON_NEGATIVE);
        clickExact(content(screen), "Quản lý ảnh thư mục Pictures");
        answer(dialogWith("Quản lý ảnh Pictures (1 ảnh)"), DialogInterface.BUTTON_NEUTRAL);
        answer(dialogWith("Xóa toàn bộ 1 ảnh trong thư mục Pictures?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Đã xóa 1 ảnh", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(pictures, "b.png").exists());
        assertTrue(notes.exists());
        assertEquals("Thư mục Pictures hiện chưa có ảnh nào", text(screen.picturesStatusView));
    }

    @Test
    public void randomRotatingWallpaperFromFolder() throws Exception {
        File folder = new File(app.getFilesDir(), "holiday");
        write(folder, "one.jpg", photo());
        write(folder, "two.jpg", photo());
        LauncherPrefs prefs = LauncherPrefs.getInstance(app);
        prefs.prefs.edit().putBoolean("wall_auto", true).putString("wall_folder", folder.getAbsolutePath())
                .putInt("wall_rotate_seconds", 90).putInt("wall_seed", 4).apply();

        SettingsActivity settings = start(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("folder", "wallpaper_screensaver"));
        findText(settings.rowContainer, "Ngẫu nhiên mỗi 1 phút · thư mục holiday");

        WallpaperActivity screen = openScreen();
        String footer = screen.previewView.footerText.getText().toString();
        assertTrue(footer, footer.equals("Ngẫu nhiên · one.jpg") || footer.equals("Ngẫu nhiên · two.jpg"));
        assertEquals("✓ Đang bật · Tự load từ holiday (2 ảnh) · Đổi mỗi 1 phút", text(screen.randomStatusView));
        // No built-in card is marked while the folder rotates.
        assertFalse(text(screen.thumbnailLabels.get(prefs.getWallBuiltin())).startsWith("✓"));

        screen.saveButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Đã lưu hình nền ngẫu nhiên", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.prefs.getBoolean("wall_auto", false));
        assertEquals(folder.getAbsolutePath(), prefs.getWallFolder());
        assertEquals(5, prefs.prefs.getInt("wall_seed", 0));
        assertEquals(90, prefs.getWallRotateSeconds());

        // Choosing a built-in image afterwards turns the rotation off.
        screen = openScreen();
        screen.thumbnailCards.get(1).performClick();
        screen.saveButton.performClick();
        assertFalse(prefs.prefs.getBoolean("wall_auto", true));
    }

    @Test
    public void savedRotationTransitionAndImageStayInRange() {
        WallpaperActivity screen = openScreen();
        screen.transitionIndex = 9;
        screen.rotateSeconds = 5;
        screen.builtinIndex = 7;
        WallpaperActivity.applySettings(screen);
        LauncherPrefs prefs = LauncherPrefs.getInstance(screen);
        assertEquals(2, prefs.getWallTransition());
        assertEquals(15, prefs.getWallRotateSeconds());
        assertEquals(2, prefs.prefs.getInt("wall_builtin", -1));
        assertEquals("Đã đổi hình nền: Rồng Đà Nẵng", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithUnsavedWallpaperAsksFirst() {
        WallpaperActivity screen = openScreen();
        press(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());

        screen = openScreen();
        int stored = LauncherPrefs.getInstance(screen).getWallBuiltin();
        screen.thumbnailCards.get((stored + 1) % 3).performClick();
        press(screen, KeyEvent.KEYCODE_BACK);
        assertFalse(screen.isFinishing());
        assertTrue(showing(latestDialog(), "Chưa lưu thay đổi"));
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals((stored + 1) % 3, LauncherPrefs.getInstance(screen).getWallBuiltin());
    }

    @Test
    public void importKeepsVideoExtensionReplacesOldCopyAndReportsFailure() throws Exception {
        File stale = write(app.getFilesDir(), "wallpaper_1.jpg", new byte[] {1});
        File source = write(new File(app.getFilesDir(), "in"), "movie.mkv", "frames".getBytes(StandardCharsets.UTF_8));
        WallpaperActivity screen = openScreen();
        // A content Uri from another app's provider (here the launcher's own file provider).
        Intent picked = new Intent().setData(LocalFileProvider.uriForFile(source));
        clickExact(content(screen), "Video làm hình nền (tắt tiếng)");
        Shadows.shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(53, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("video", false));
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(text(screen.videoStatusView).startsWith("✓ Đang dùng video (tắt tiếng)"));
        screen.saveButton.performClick();
        runUntil("video import", screen::isFinishing, 15000);
        String saved = LauncherPrefs.getInstance(app).prefs.getString("wallpaper", null);
        assertTrue(saved, saved.endsWith(".mkv"));
        assertEquals("frames", new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        assertFalse(stale.exists());

        // A pick that cannot be read keeps the screen open with a message.
        WallpaperActivity again = openScreen();
        Intent broken = new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg")));
        clickExact(content(again), "Cố định 1 hình");
        Shadows.shadowOf(again).receiveResult(Shadows.shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, broken);
        again.saveButton.performClick();
        runUntil("failed import", () -> "Không lưu được hình nền".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(again.isFinishing());
        assertFalse(again.applying);
        assertNotEquals(null, LauncherPrefs.getInstance(app).prefs.getString("wallpaper", null));

        // So does a library item that is no longer there: the screen is not left waiting.
        ShadowToast.reset();
        clickExact(content(again), "Cố định 1 hình");
        Shadows.shadowOf(again).receiveResult(Shadows.shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        again.saveButton.performClick();
        runUntil("failed library import", () -> "Không lưu được hình nền".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(again.applying);
    }
}
