package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.ui.LauncherPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-book library the dock's reader opens: the books found in Documents. */
@RunWith(RobolectricTestRunner.class)
public class NetLibraryTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private static File book(String path, int bytes) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Documents"), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static View openLibrary() {
        HomeActivity home = LauncherTestSupport.startHome();
        LauncherTestSupport.dockCell(home, "Máy đọc sách").performClick();
        idle();
        View library = latestDialog().getWindow().getDecorView();
        findText(library, "Thư viện sách điện tử");
        return library;
    }

    private static List<String> texts(View root) {
        return findAll(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void ebookLibrary_listsDocumentsBooksSortedWithSizeAndReadingMark() throws Exception {
        File kieu = book("Truyen Kieu.epub", 3 * 1024);
        book("Co tich/Tam Cam.txt", 100);
        book("a/b/c/Bi mat.FB2", 2048 * 1024);
        book("a/b/c/d/Qua sau.txt", 10);
        book("Ghi chu.docx", 10);
        book(".an/Bi an.pdf", 10);
        LauncherPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setEbookPosition(kieu.getAbsolutePath(), 4);

        List<String> shown = texts(openLibrary());
        List<String> titles = shown.stream().filter(t -> t.equals("Bi mat") || t.equals("Tam Cam") || t.equals("Truyen Kieu")
                || t.contains("Qua sau") || t.contains("Ghi chu") || t.contains("Bi an")).collect(Collectors.toList());
        assertEquals(List.of("Bi mat", "Tam Cam", "Truyen Kieu"), titles);
        assertTrue(shown.contains("FB2") && shown.contains("TXT") && shown.contains("EPUB"));
        assertTrue(shown.contains("2.0 MB"));
        assertTrue(shown.contains("1 KB"));
        assertTrue(shown.contains("3 KB · Đang đọc dở (mục 5)"));
    }

    @Test
    public void ebookLibrary_emptyAsksForFileAccessOrForBooks() {
        // The device's shared storage, for which all-files access is asked.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated/0");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        View library = openLibrary();
        findText(library, "chưa được cấp quyền đọc tệp");
        clickExact(library, "🔓 Cấp quyền đọc thư mục Documents");
        Intent settings = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(settings.getAction())) {
            settings = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("package:com.velrivio.launcher", settings.getDataString());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        clickExact(library, "↻ Quét lại");
        findText(library, "Chưa tìm thấy sách nào trong thư mục Documents");
    }
}
