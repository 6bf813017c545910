package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.app;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.dialogView;
import static com.velrivio.launcher.LauncherTestSupport.installApp;
import static com.velrivio.launcher.LauncherTestSupport.prefs;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.returningUser;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import app.ui.NameEntry;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The home screen's result steps for custom icons and the wallpaper when a picture cannot be read. */
@RunWith(RobolectricTestRunner.class)
public class ToolsInfoTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    @Test
    public void unreadablePictureOrCancelledPickerLeavesTheIconAndBadWallpaperShowsTheFallback() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String pkg = "com.example.movies";
        installApp(pkg, "Phim");
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hong.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        returningUser(app(pkg, "Phim"));
        prefs().edit().putString("wallpaper", broken.getAbsolutePath()).commit();
        HomeActivity home = startHome();

        runUntil("the fallback background", () -> home.fallbackBackground.getVisibility() == View.VISIBLE
                && home.wallpaperView.getVisibility() == View.GONE, 10000);
        assertNull(home.wallpaperSource);

        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            LauncherTestSupport.dockCell(home, "Phim").requestFocus();
            press(home, KeyEvent.KEYCODE_MENU);
            clickText(dialogView(), "Đổi icon");
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
            Shadows.shadowOf(home).receiveResult(pick.intent, result, result == Activity.RESULT_OK ? new Intent().setData(Uri.fromFile(broken)) : null);
            if (result == Activity.RESULT_OK) {
                runUntil("the refusal", () -> "Không đọc được ảnh".equals(ShadowToast.getTextOfLatestToast()), 10000);
            } else {
                assertNull(home.prefs.prefs.getString("pending_icon", null));
            }
            NameEntry entry = home.prefs.getDock().get(0);
            assertNull(entry.source);
            assertFalse(entry.selected);
        }
    }
}
