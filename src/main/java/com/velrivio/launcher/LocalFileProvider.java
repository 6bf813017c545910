/*
 * Maps local files to content URIs under one authority and serves them back. uriForFile puts the
 * absolute path in the "p" query parameter, and fileFromUri reads it back for openFile and query,
 * which both fail when the file is absent or is a directory. getType takes the MIME type from the
 * path's extension through mimeTypeFor, and insert, delete and update change nothing.
 */
package com.velrivio.launcher;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;

/**
 * Serves local files (APK installs, video/image playback) as content:// URIs.
 * The file path travels as the "p" query parameter; files are opened
 * read-only.
 */
public class LocalFileProvider extends ContentProvider {

    private static final String AUTHORITY = "com.velrivio.launcher.files";

    /** Build a content:// URI that serves the given local file. */
    public static Uri uriForFile(java.io.File file) {
        // The path is added as a query parameter, so it is encoded into the URI here and decoded
        // again by getQueryParameter in fileFromUri and getType.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .path("file")
                .appendQueryParameter("p", file.getAbsolutePath())
                .build();
    }

    @Override public boolean onCreate() { return true; }

    /**
     * Throws FileNotFoundException for a null URI, a missing or empty "p" parameter, a path that
     * does not exist, or one that names a directory, so callers receive only existing regular
     * files.
     */
    public static java.io.File fileFromUri(Uri uri) throws FileNotFoundException {
        String path = uri != null ? uri.getQueryParameter("p") : null;
        if (path == null || path.isEmpty()) throw new FileNotFoundException("Missing path");
        java.io.File f = new java.io.File(path);
        if (!f.exists() || !f.isFile()) throw new FileNotFoundException("Not found: " + path);
        return f;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        java.io.File f = fileFromUri(uri);
        // The requested mode is not consulted; the descriptor is opened read-only whatever mode is
        // asked for.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return mimeTypeFor(uri != null ? uri.getQueryParameter("p") : null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            java.io.File f = fileFromUri(uri);
            // With no projection, the cursor carries the display name and size columns defined by
            // OpenableColumns.
            String[] cols = projection != null
                    ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                // Requested columns other than display name and size stay null in the single row.
                if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) row[i] = f.getName();
                else if (OpenableColumns.SIZE.equals(cols[i])) row[i] = f.length();
            }
            c.addRow(row);
            return c;
        } catch (FileNotFoundException e) {
            // A URI that fileFromUri rejects yields a null cursor rather than an exception.
            return null;
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

    /** MIME type by extension. */
    public static String mimeTypeFor(String path) {
        String p = path == null ? "" : path.toLowerCase(java.util.Locale.ROOT);
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".mp4") || p.endsWith(".m4v")) return "video/mp4";
        if (p.endsWith(".mkv")) return "video/x-matroska";
        if (p.endsWith(".webm")) return "video/webm";
        if (p.endsWith(".avi")) return "video/x-msvideo";
        if (p.endsWith(".mov")) return "video/quicktime";
        if (p.endsWith(".ts")) return "video/mp2t";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".flac")) return "audio/flac";
        if (p.endsWith(".m4a") || p.endsWith(".aac")) return "audio/mp4";
        if (p.endsWith(".ogg")) return "audio/ogg";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".bmp")) return "image/bmp";
        return "*/*";
    }
}
