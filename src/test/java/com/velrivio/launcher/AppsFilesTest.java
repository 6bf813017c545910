package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.noAllFilesAccess;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.VideoPlayerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The home screen's all-apps dialog, the file manager (rename, delete, open) and the photo and video viewer. */
@RunWith(RobolectricTestRunner.class)
public class AppsFilesTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private Application app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
    }

    /** A returning user's home screen with the file manager cell in the dock. */
    private HomeActivity home() {
        app.getSharedPreferences("vietv", 0).edit().putBoolean("seeded", true).putBoolean("channels_v2", true)
                .putBoolean("first_run_perms_asked", true).putBoolean("default_launcher_asked", true)
                .putBoolean("show_file_manager", true).commit();
        return LauncherTestSupport.startHome();
    }

    private View openFileManager(HomeActivity home) {
        LauncherTestSupport.dockCell(home, "File Manager").performClick();
        idle();
        assertTrue(AppUtils.fileManagerDialog.isShowing());
        return AppUtils.fileManagerDialog.getWindow().getDecorView();
    }

    /** The names on the file manager's rows, in order. */
    private static List<String> rows(View root) {
        List<String> out = new ArrayList<>();
        for (LinearLayout row : findAll(root, LinearLayout.class)) {
            if (row.isFocusable() && row.getChildCount() == 2 && row.getChildAt(1) instanceof LinearLayout) {
                out.add(((TextView) ((LinearLayout) row.getChildAt(1)).getChildAt(0)).getText().toString());
            }
        }
        return out;
    }

    private static String detail(View root, String name) {
        View row = findText(root, name);
        return ((TextView) ((ViewGroup) row.getParent()).getChildAt(1)).getText().toString();
    }

    private static void longPress(View root, String name) {
        View view = findText(root, name);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    @Test
    public void allAppsDialog_taskbarButtonListsCardsOpensHidesAndBackLeavesTheHiddenView() {
        installApp("com.netflix.ninja", "Netflix");
        installApp("com.fptplay.tv", "FPT Play");
        HomeActivity home = home();
        View button = null;
        for (int i = 0; i < home.taskbar.getChildCount(); i++) {
            if ("T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng".equals(home.taskbar.getChildAt(i).getContentDescription())) button = home.taskbar.getChildAt(i);
        }
        button.performClick();
        idle();
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        findText(root, "\u229e T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng  (4)");
        assertEquals(View.GONE, findAll(root, Button.class).get(0).getVisibility());

        // Hold OK (long press) on a card: its menu; hiding takes the card away and shows the toggle.
        longPress(root, "Netflix");
        View menu = latestDialog().getWindow().getDecorView();
        assertTrue(shows(menu, "M\u1edf Netflix") && shows(menu, "Ghim l\u00ean thanh dock") && shows(menu, "G\u1ee1 c\u00e0i \u0111\u1eb7t"));
        clickText(menu, "\u1ea8n \u1ee9ng d\u1ee5ng");
        assertEquals("\u0110\u00e3 \u1ea9n: Netflix", ShadowToast.getTextOfLatestToast());
        findText(root, "\u229e T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng  (3)");
        assertFalse(shows(root, "Netflix"));
        clickText(root, "\ud83d\udc41 \u0110\u00e3 \u1ea9n (1)");
        findText(root, "\ud83d\udc41 \u1ee8ng d\u1ee5ng \u0111\u00e3 \u1ea9n  (1)");
        findText(root, "Netflix");
        findText(root, "\u2190 T\u1ea5t c\u1ea3");
        // Back first leaves the hidden view, then closes the dialog.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());
        findText(root, "\u229e T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng  (3)");

        clickText(root, "FPT Play");
        assertFalse(dialog.isShowing());
        assertEquals("com.fptplay.tv", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        // The card menu pins an app to the home dock (once) and asks the system to uninstall one.
        button.performClick();
        idle();
        View grid = latestDialog().getWindow().getDecorView();
        longPress(grid, "FPT Play");
        clickText(latestDialog().getWindow().getDecorView(), "Ghim l\u00ean thanh dock");
        assertEquals("\u0110\u00e3 th\u00eam \"FPT Play\" v\u00e0o dock", ShadowToast.getTextOfLatestToast());
        assertEquals("com.fptplay.tv", LauncherPrefs.getInstance(home).getDock().get(0).category);
        LauncherTestSupport.dockCell(home, "FPT Play");
        longPress(grid, "FPT Play");
        clickText(latestDialog().getWindow().getDecorView(), "Ghim l\u00ean thanh dock");
        assertEquals(home.getString(R.string.already_in_dock), ShadowToast.getTextOfLatestToast());
        longPress(grid, "FPT Play");
        clickText(latestDialog().getWindow().getDecorView(), "G\u1ee1 c\u00e0i \u0111\u1eb7t");
        Intent delete = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_DELETE.equals(delete.getAction())) delete = shadowOf(home).getNextStartedActivity();
        assertEquals("package:com.fptplay.tv", delete.getDataString());
    }

    @Test
    public void fileManager_dockCellBrowsesFoldersFirstAndBackGoesUpThenCloses() throws Exception {
        write(new File(storage, "Download"), "ghi-chu.txt", 104);
        write(new File(storage, "Movies"), "clip.mp4", 3 * 1024 * 1024);
        new File(storage, "Tr\u1ed1ng").mkdirs();
        write(storage, "b\u00e0i-h\u00e1t.mp3", 2048);
        write(storage, "App.apk", 10);
        write(storage, ".nomedia", 1);
        View root = openFileManager(home());
        findText(root, "\ud83d\udcc1 Qu\u1ea3n l\u00fd t\u1ec7p");
        findText(root, storage.getAbsolutePath());
        assertEquals(Arrays.asList("Download", "Movies", "App.apk", "b\u00e0i-h\u00e1t.mp3"), rows(root));
        assertEquals("1 m\u1ee5c", detail(root, "Download"));
        assertEquals("2.0 KB", detail(root, "b\u00e0i-h\u00e1t.mp3"));
        assertEquals("10 B", detail(root, "App.apk"));
        // With all-files access there is no button asking for it.
        assertEquals(View.GONE, findText(root, "\ud83d\udd13 C\u1ea5p quy\u1ec1n truy c\u1eadp t\u1ec7p").getVisibility());

        clickText(root, "\ud83d\udc41 Hi\u1ec7n th\u01b0 m\u1ee5c tr\u1ed1ng");
        assertEquals(Arrays.asList("Download", "Movies", "Tr\u1ed1ng", "App.apk", "b\u00e0i-h\u00e1t.mp3"), rows(root));
        findText(root, "\ud83d\ude48 \u1ea8n th\u01b0 m\u1ee5c tr\u1ed1ng");

        clickText(root, "Movies");
        findText(root, new File(storage, "Movies").getAbsolutePath());
        assertEquals(Arrays.asList(".. (Th\u01b0 m\u1ee5c ch\u00ednh)", "clip.mp4"), rows(root));
        assertEquals("3.0 MB", detail(root, "clip.mp4"));
        clickText(root, ".. (Th\u01b0 m\u1ee5c ch\u00ednh)");
        clickText(root, "Tr\u1ed1ng");
        findText(root, "Th\u01b0 m\u1ee5c tr\u1ed1ng");

        Dialog dialog = AppUtils.fileManagerDialog;
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
        findText(root, storage.getAbsolutePath());
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        assertNull(AppUtils.fileManagerDialog);
    }

    @Test
    public void fileManager_withoutAllFilesAccessOffersTheSystemScreenAndRereadsOnReturn() throws Exception {
        noAllFilesAccess();
        HomeActivity home = home();
        View root = openFileManager(home);
        Button access = (Button) findText(root, "\ud83d\udd13 C\u1ea5p quy\u1ec1n truy c\u1eadp t\u1ec7p");
        assertEquals(View.VISIBLE, access.getVisibility());
        access.performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());

        // Access granted and a file copied meanwhile: back in the dialog, the list is read again.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        write(storage, "m\u1edbi.txt", 5);
        AppUtils.fileManagerDialog.onWindowFocusChanged(true);
        assertEquals(View.GONE, access.getVisibility());
        assertEquals(Arrays.asList("m\u1edbi.txt"), rows(root));
    }

    @Test
    public void renameAndDelete_holdOkOnARowOffersBothAndTheListFollows() throws Exception {
        write(new File(storage, "Download"), "ghi-chu.txt", 104);
        File old = write(new File(storage, "Photos/2023"), "a.jpg", 10);
        View root = openFileManager(home());

        longPress(root, "Download");
        View menu = latestDialog().getWindow().getDecorView();
        findText(menu, "Download");
        clickText(menu, "\u0110\u1ed5i t\u00ean");
        AlertDialog rename = (AlertDialog) latestDialog();
        EditText name = findAll(rename.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("Download", name.getText().toString());
        name.setText("a/b");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("T\u00ean kh\u00f4ng h\u1ee3p l\u1ec7", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isShowing());
        longPress(root, "Download");
        clickText(latestDialog().getWindow().getDecorView(), "\u0110\u1ed5i t\u00ean");
        rename = (AlertDialog) latestDialog();
        name = findAll(rename.getWindow().getDecorView(), EditText.class).get(0);
        name.setText("  T\u1ea3i v\u1ec1 ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("\u0110\u00e3 \u0111\u1ed5i t\u00ean", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "T\u1ea3i v\u1ec1/ghi-chu.txt").isFile());
        assertEquals(Arrays.asList("Photos", "T\u1ea3i v\u1ec1"), rows(root));

        // Deleting a folder takes everything in it, after a confirmation.
        longPress(root, "Photos");
        clickText(latestDialog().getWindow().getDecorView(), "X\u00f3a");
        AlertDialog confirm = (AlertDialog) latestDialog();
        findText(confirm.getWindow().getDecorView(), "B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a \"Photos\" kh\u00f4ng?");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("\u0110\u00e3 x\u00f3a Photos", ShadowToast.getTextOfLatestToast());
        assertFalse(old.getParentFile().getParentFile().exists());
        assertEquals(Arrays.asList("T\u1ea3i v\u1ec1"), rows(root));
    }

    @Test
    public void openWithAnotherApp_fileRowSendsAContentUriTheOtherAppCanRead() throws Exception {
        File note = write(new File(storage, "Download"), "ghi-chu.txt", 0);
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("Xin ch\u00e0o".getBytes(StandardCharsets.UTF_8));
        }
        write(new File(storage, "Download"), "tv.apk", 20);
        HomeActivity home = home();
        View root = openFileManager(home);
        clickText(root, "Download");
        clickText(root, "ghi-chu.txt");
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("Xin ch\u00e0o", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        clickText(root, "tv.apk");
        assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());

        // Gone before it was opened: the user is told, nothing starts.
        shadowOf(app).checkActivities(true);
        clickText(root, "ghi-chu.txt");
        assertEquals("Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c file: ghi-chu.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewer_photosAndVideosOfTheFolderDrivenByTheRemote() throws Exception {
        File dir = new File(storage, "Pictures");
        byte[] jpeg;
        try (InputStream in = app.getAssets().open("walls/halong_bay.jpg")) {
            jpeg = in.readAllBytes();
        }
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(write(dir, name, 0))) {
                out.write(jpeg);
            }
        }
        File clip = write(dir, "c.mp4", 100);
        write(dir, "ghi-chu.txt", 5);
        View files = openFileManager(home());
        clickText(files, "Pictures");
        clickText(files, "b.jpg");

        VideoPlayerDialog viewer = (VideoPlayerDialog) AppUtils.alertDialog;
        assertTrue(viewer.isShowing());
        View root = viewer.getWindow().getDecorView();
        findText(root, "b.jpg");
        findText(root, "2 / 3");
        ImageView image = findAll(root, ImageView.class).get(0);
        VideoView video = findAll(root, VideoView.class).get(0);
        assertTrue(image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
        TextView counter = findText(root, "2 / 3");

        // The panels hide 4.5 s after they were shown; then left/right step through the folder.
        ShadowLooper.idleMainLooper(4600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, ((View) counter.getParent()).getVisibility());
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
        findText(root, "a.jpg");
        assertEquals(View.VISIBLE, ((View) counter.getParent()).getVisibility());
        clickText(root, "\u23ee Tr\u01b0\u1edbc");
        assertEquals("wraps to the last", "3 / 3", counter.getText().toString());

        // The video plays; with the panels hidden the remote seeks and pauses.
        ShadowVideoView player = shadowOf(video);
        assertEquals(clip.getAbsolutePath(), player.getVideoPath());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        player.setDuration(60000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(clip.getAbsolutePath());
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        ShadowLooper.idleMainLooper(4600, TimeUnit.MILLISECONDS);
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(viewer, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(20000, video.getCurrentPosition());
        press(viewer, KeyEvent.KEYCODE_MEDIA_REWIND);
        press(viewer, KeyEvent.KEYCODE_MEDIA_REWIND);
        press(viewer, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("stops at the start", 0, video.getCurrentPosition());
        ShadowLooper.idleMainLooper(4600, TimeUnit.MILLISECONDS);
        press(viewer, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video.isPlaying());
        findText(root, "\u25b6 Ph\u00e1t");

        press(viewer, KeyEvent.KEYCODE_BACK);
        assertFalse(viewer.isShowing());
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertNull(AppUtils.alertDialog);
        assertTrue(AppUtils.fileManagerDialog.isShowing());
    }
}
