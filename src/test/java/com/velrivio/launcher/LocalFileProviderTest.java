package com.velrivio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serving a local file to another app through the provider declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileProviderTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    @Test
    public void servesLocalFileThroughContentResolver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("video-bytes".getBytes(StandardCharsets.UTF_8));
        }
        Uri uri = LocalFileProvider.uriForFile(video);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velrivio.launcher.files", uri.getAuthority());

        ContentResolver resolver = app.getContentResolver();
        assertEquals("video/mp4", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("video-bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("clip.mp4", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(11L, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void missingOrAbsentPathIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri gone = LocalFileProvider.uriForFile(new File(app.getFilesDir(), "gone.apk"));
        assertNull(app.getContentResolver().query(gone, null, null, null, null));
        try {
            app.getContentResolver().openInputStream(gone);
            fail("a missing file must not open");
        } catch (FileNotFoundException expected) {
            // the provider refuses it
        }
        try {
            LocalFileProvider.fileFromUri(Uri.parse("content://com.velrivio.launcher.files/file"));
            fail("a URI without a path must be refused");
        } catch (FileNotFoundException expected) {
            // no "p" parameter
        }
        assertEquals("application/vnd.android.package-archive", LocalFileProvider.mimeTypeFor("/x/App.APK"));
        assertEquals("*/*", LocalFileProvider.mimeTypeFor(null));
    }
}
