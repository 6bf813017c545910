package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.noAllFilesAccess;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking an image, a video or a folder from the TV's storage with the remote. */
@RunWith(RobolectricTestRunner.class)
public class AppsPickerTest {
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

    private void mayRead() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    private MediaImagePickerActivity open(Intent extras) {
        return LauncherTestSupport.start(MediaImagePickerActivity.class,
                new Intent(extras).setClass(app, MediaImagePickerActivity.class));
    }

    private static List<String> names(MediaImagePickerActivity picker) {
        List<String> out = new ArrayList<>();
        for (File f : picker.entries) out.add(f.getName());
        return out;
    }

    /** Moves the selection to the entry with this name and presses OK on it. */
    private static void ok(MediaImagePickerActivity picker, String name) {
        int position = names(picker).indexOf(name);
        assertTrue(name + " in " + names(picker), position >= 0);
        picker.gridView.setSelection(position);
        press(picker, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static Uri result(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getData();
    }

    @Test
    public void pickImage_foldersFirstThenPicturesByNameAndOkOpensFolderOrReturnsThePicture() throws Exception {
        mayRead();
        File pictures = new File(storage, "Pictures");
        File beach = write(new File(pictures, "Bi\u1ec3n"), "s\u00f3ng.JPG", 3);
        write(new File(pictures, "Albums"), "a.png", 3);
        write(new File(pictures, ".thumbnails"), "t.jpg", 3);
        write(pictures, "\u0111\u00eam.png", 3);
        write(pictures, "B\u00e3o.webp", 3);
        write(pictures, "an.jpg", 3);
        write(pictures, "ghi-chu.txt", 3);
        write(pictures, ".an.jpg", 3);

        // The wallpaper screen starts the picker at a folder of its choice.
        MediaImagePickerActivity picker = open(new Intent().putExtra("start", pictures.getAbsolutePath()));
        assertEquals(Arrays.asList(storage.getName(), "Albums", "Bi\u1ec3n", "an.jpg", "B\u00e3o.webp", "\u0111\u00eam.png"), names(picker));
        assertEquals(".. (l\u00ean tr\u00ean)", ((TextView) ((android.view.ViewGroup) picker.adapter.getView(0, null, picker.gridView)).getChildAt(1)).getText().toString());
        assertEquals(pictures.getAbsolutePath(), picker.pathView.getText().toString());
        assertEquals("3 \u1ea3nh \u00b7 d\u00f9ng ph\u00edm OK \u0111\u1ec3 ch\u1ecdn ho\u1eb7c m\u1edf th\u01b0 m\u1ee5c", picker.hintView.getText().toString());

        ok(picker, "Bi\u1ec3n");
        assertEquals(Arrays.asList("Pictures", "s\u00f3ng.JPG"), names(picker));
        ok(picker, "s\u00f3ng.JPG");
        assertEquals(Uri.fromFile(beach), result(picker));
    }

    @Test
    public void pickVideo_startsInMoviesAndListsOnlyVideos() throws Exception {
        mayRead();
        File movies = new File(storage, "Movies");
        File clip = write(movies, "clip.mkv", 3);
        write(movies, "poster.jpg", 3);
        write(movies, "phim.MP4", 3);

        MediaImagePickerActivity picker = open(new Intent().putExtra("video", true));
        assertEquals(movies, picker.currentDir);
        assertEquals(Arrays.asList(storage.getName(), "clip.mkv", "phim.MP4"), names(picker));
        assertEquals("2 video \u00b7 d\u00f9ng ph\u00edm OK \u0111\u1ec3 ch\u1ecdn ho\u1eb7c m\u1edf th\u01b0 m\u1ee5c", picker.hintView.getText().toString());
        picker.adapter.getView(1, null, picker.gridView).performClick();
        assertEquals(Uri.fromFile(clip), result(picker));

        // An empty folder says where to copy videos.
        clip.delete();
        new File(movies, "phim.MP4").delete();
        MediaImagePickerActivity empty = open(new Intent().putExtra("video", true));
        assertTrue(empty.hintView.getText().toString().startsWith("Ch\u01b0a c\u00f3 video \u1edf \u0111\u00e2y."));
    }

    @Test
    public void pickFolder_menuReturnsTheOpenFolderAndAPictureReturnsItsFolder() throws Exception {
        mayRead();
        File trips = new File(storage, "Pictures/Du l\u1ecbch");
        write(trips, "h\u1ed9i-an.jpg", 3);
        MediaImagePickerActivity picker = open(new Intent().putExtra("mode", "folder").putExtra("start", trips.getParent()));
        assertEquals("Nh\u1ea5n MENU \u0111\u1ec3 d\u00f9ng th\u01b0 m\u1ee5c \u0111ang m\u1edf \u00b7 OK \u0111\u1ec3 v\u00e0o th\u01b0 m\u1ee5c ho\u1eb7c ch\u1ecdn th\u01b0 m\u1ee5c c\u1ee7a \u1ea3nh",
                picker.hintView.getText().toString());
        ok(picker, "Du l\u1ecbch");
        ok(picker, "h\u1ed9i-an.jpg");
        assertEquals(Uri.fromFile(trips), result(picker));

        MediaImagePickerActivity second = open(new Intent().putExtra("mode", "folder").putExtra("start", trips.getAbsolutePath()));
        press(second, KeyEvent.KEYCODE_MENU);
        assertEquals(Uri.fromFile(trips), result(second));
    }

    @Test
    public void withoutStoragePermission_asksWithCode71ThenExplainsAndMenuOrHeldOkOpenSettings() throws Exception {
        noAllFilesAccess();
        write(new File(storage, "Download"), "a.jpg", 3);
        MediaImagePickerActivity picker = open(new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(71, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        assertTrue(picker.entries.isEmpty());
        shadowOf(picker).clearNextStartedActivities();

        picker.onRequestPermissionsResult(71, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("Ch\u01b0a c\u00f3 quy\u1ec1n \u0111\u1ecdc b\u1ed9 nh\u1edb TV. Gi\u1eef ph\u00edm OK \u0111\u1ec3 m\u1edf c\u00e0i \u0111\u1eb7t quy\u1ec1n.", picker.hintView.getText().toString());
        press(picker, KeyEvent.KEYCODE_MENU);
        Intent settings = shadowOf(picker).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Holding OK (third repeat) opens the same screen.
        for (int repeat = 0; repeat <= 3; repeat++) {
            picker.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
            if (repeat < 3) assertEquals(null, shadowOf(picker).getNextStartedActivity());
        }
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(picker).getNextStartedActivity().getAction());

        // Granted in the dialog: the folder is read.
        mayRead();
        picker.onRequestPermissionsResult(71, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(Arrays.asList(storage.getName(), "a.jpg"), names(picker));
        assertFalse(picker.isFinishing());
    }
}
