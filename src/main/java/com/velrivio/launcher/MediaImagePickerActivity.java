/*
 * Lets the user browse the device's storage on a grid and return a chosen image, video or folder
 * as the activity result. onCreate reads the "mode", "video" and "start" extras and wires the
 * grid. It then either lists at once or asks for storage permission first, and
 * onRequestPermissionsResult resumes the listing once access is given. loadEntries fills entries,
 * with uriByFile pairing entries to MediaStore URIs when a folder cannot be listed. openEntry
 * either descends into a folder by calling loadEntries again or finishes with the result. The MENU
 * key and a held OK key reach the permission settings while access is missing.
 */
package com.velrivio.launcher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.ui.AppUtils;
import app.ui.BitmapCache2;
import app.ui.FileNameComparator;
import app.ui.ItemClickHandler;
import app.ui.KeyDispatcher;
import app.ui.PermissionHelper;
import app.ui.PickerAdapter;
import app.ui.WindowHelper;

/**
 * Lets the user pick an image, a video or a folder from the TV's storage,
 * starting from an optional folder.
 */
public class MediaImagePickerActivity extends Activity {
    /**
     * Matched by isImageName against the end of a lowercased file name.
     */
    public static final String[] IMAGE_EXTENSIONS =
            {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    public TextView hintView;
    public TextView pathView;
    public GridView gridView;
    public PickerAdapter adapter;
    public final ArrayList<File> entries = new ArrayList<>();
    /**
     * Filled only by the MediaStore fallback, so openEntry can return a content URI for entries
     * whose path cannot be read directly; it is cleared together with entries on every load.
     */
    public final HashMap<File, Uri> uriByFile = new HashMap<>();
    public final BitmapCache2 pickerOrder = new BitmapCache2();
    public File currentDir;
    /**
     * Set when the "mode" extra equals "folder"; the result is then a folder rather than a file.
     */
    public boolean folderMode;
    /**
     * Selects video files, the video MediaStore collection and the video read permission instead
     * of their image counterparts.
     */
    public boolean videoMode;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        WindowHelper.wrapActivityCallback(this);
        setContentView(R.layout.activity_picker);
        folderMode = "folder".equals(getIntent().getStringExtra("mode"));
        videoMode = getIntent().getBooleanExtra("video", false);
        // Optional folder to start browsing from.
        String start = getIntent().getStringExtra("start");
        // A start folder that is not a readable directory is ignored, which leaves currentDir null
        // so that loadEntries picks a default.
        if (start != null) {
            File d = new File(start);
            if (d.isDirectory() && d.canRead()) currentDir = d;
        }
        hintView = findViewById(R.id.hint);
        pathView = findViewById(R.id.pathText);
        gridView = findViewById(R.id.grid);
        gridView.setSelector(android.R.color.transparent);
        adapter = new PickerAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ItemClickHandler(this, 1));
        gridView.setOnKeyListener(new KeyDispatcher(this, 2));
        if (hasStoragePermission()) loadEntries();
        else requestStoragePermissions();
    }

    private void requestStoragePermissions() {
        // Before Android M, hasStoragePermission already returns true, so onCreate never reaches
        // this call there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        ArrayList<String> need = new ArrayList<>();
        if (PermissionHelper.checkReadExternalStorage(this) != PackageManager.PERMISSION_GRANTED)
            need.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // From API 33, the media permission that matches videoMode is requested along with the
        // legacy read permission.
        if (Build.VERSION.SDK_INT >= 33) {
            String p = videoMode ? Manifest.permission.READ_MEDIA_VIDEO
                    : Manifest.permission.READ_MEDIA_IMAGES;
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) need.add(p);
        }
        // When every needed permission is already granted, listing starts at once instead of
        // waiting for a result.
        if (!need.isEmpty())
            PermissionHelper.requestPermissions(this,
                    need.toArray(new String[0]));
        else
            loadEntries();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 71 is handled here; any other result goes to the superclass alone.
        if (requestCode == 71) {
            if (hasStoragePermission()) loadEntries();
            else hintView.setText(
                    "Chưa có quyền đọc bộ nhớ TV. Giữ phím OK để mở cài đặt quyền.");
        }
    }

    /**
     * Access counts as granted if any one of these holds: a version before M, all-files access
     * from Android R, the legacy read permission, or, from Tiramisu, the media permission that
     * matches videoMode.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                android.os.Environment.isExternalStorageManager()) return true;
        if (PermissionHelper.checkReadExternalStorage(this) == PackageManager.PERMISSION_GRANTED) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (videoMode && PermissionHelper.checkReadMediaVideo(this) == PackageManager.PERMISSION_GRANTED) return true;
            if (!videoMode && PermissionHelper.checkReadMediaImages(this) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    public void openPermissionSettings() {
        // On Android R and later without all-files access, the all-files screen for this package
        // is tried first. If that screen cannot open, or the access is already held, the app
        // details screen opens instead, and a toast reports when that also fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                !android.os.Environment.isExternalStorageManager()) {
            try {
                startActivity(new Intent(
                        android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
                return;
            } catch (Exception ignored) { }
        }
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName())));
        } catch (Exception e) {
            AppUtils.showToast(this, "Không mở được cài đặt quyền");
        }
    }

    public void loadEntries() {
        // Defaults apply only when no folder is set. Video mode tries Movies; any other mode, or
        // an unusable Movies, falls back to Download; an unusable Download falls back to the
        // storage root, preferring Android/wallpapers inside it. Missing Movies and Download
        // folders are created.
        if (currentDir == null) {
            if (videoMode) {
                currentDir = new File(Environment.getExternalStorageDirectory(), "Movies");
                if (!currentDir.exists()) currentDir.mkdirs();
            }
            if (!videoMode || !currentDir.isDirectory() || !currentDir.canRead()) {
                currentDir = new File(Environment.getExternalStorageDirectory(), "Download");
                if (!currentDir.exists()) currentDir.mkdirs();
                if (!currentDir.isDirectory() || !currentDir.canRead()) {
                    currentDir = Environment.getExternalStorageDirectory();
                    File preferred = new File(currentDir, "Android/wallpapers");
                    if (preferred.isDirectory() && preferred.canRead()) currentDir = preferred;
                }
            }
        }
        entries.clear();
        uriByFile.clear();
        pathView.setText(currentDir.getAbsolutePath());

        File[] listed = null;
        try { listed = currentDir.listFiles(); } catch (Exception ignored) { }
        // listFiles returns null when the folder cannot be read; folder mode then only shows the
        // no-access hint over an empty grid.
        if (listed == null) {
            if (folderMode) {
                hintView.setText("Không đọc được thư mục này. Giữ phím OK để mở cài đặt quyền.");
                adapter.notifyDataSetChanged();
                if (!entries.isEmpty()) { gridView.setSelection(0); gridView.requestFocus(); }
                return;
            }
            // Directory not listable: fall back to the MediaStore collection.
            Uri collection = videoMode
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor c = null;
            try {
                // Rows come newest first by modification date, and the cursor is closed in the
                // finally block on every path.
                c = getContentResolver().query(collection, new String[]{
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATA
                }, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                if (c == null) {
                    hintView.setText("Không đọc được thư mục này. Giữ phím OK để mở cài đặt quyền.");
                    adapter.notifyDataSetChanged();
                    if (!entries.isEmpty()) {
                        gridView.setSelection(0);
                        gridView.requestFocus();
                    }
                    return;
                }
                int idCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                // The display name and data columns may be absent, so their indexes are checked
                // against -1 below, while the id column is required.
                int nameCol = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int pathCol = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                while (c.moveToNext()) {
                    long id = c.getLong(idCol);
                    Uri itemUri = Uri.withAppendedPath(collection, String.valueOf(id));
                    String path = pathCol >= 0 ? c.getString(pathCol) : null;
                    String name = nameCol >= 0 ? c.getString(nameCol) : null;
                    // An entry stands for the row's file path when there is one, else its display
                    // name, else a made-up name: a video row with id 17 and neither column becomes
                    // "video_17.mp4" and maps to the collection URI ending in /17.
                    File fakeFile = path != null && path.length() > 0
                            ? new File(path)
                            : new File(name != null ? name
                            : ((videoMode ? "video_" : "image_") + id + (videoMode ? ".mp4" : ".jpg")));
                    entries.add(fakeFile);
                    uriByFile.put(fakeFile, itemUri);
                }
                // Only a non-empty library replaces the listing; an empty cursor or an exception
                // leads to the no-access hint below.
                if (!entries.isEmpty()) {
                    pathView.setText(videoMode ? "Thư viện video trên TV" : "Thư viện ảnh trên TV");
                    hintView.setText(entries.size() + (videoMode ? " video" : " ảnh") + " · dùng phím OK để chọn");
                    adapter.notifyDataSetChanged();
                    if (!entries.isEmpty()) {
                        gridView.setSelection(0);
                        gridView.requestFocus();
                    }
                    gridView.setSelection(0);
                    gridView.requestFocus();
                    return;
                }
            } catch (Exception ignored) {
                // fall through to the no-read message below
            } finally {
                if (c != null) c.close();
            }
            hintView.setText("Không đọc được thư mục này. Giữ phím OK để mở cài đặt quyền.");
            adapter.notifyDataSetChanged();
            if (!entries.isEmpty()) {
                gridView.setSelection(0);
                gridView.requestFocus();
            }
            return;
        }
        ArrayList<File> dirs = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        for (File f : listed) {
            String n = f.getName();
            // Names starting with a dot are skipped as hidden entries.
            if (n.startsWith(".")) continue;
            if (f.isDirectory()) dirs.add(f);
            else if (videoMode ? AppUtils.isVideoFileName(n) : isImageName(n)) files.add(f);
        }
        // Folders and media are sorted separately with a Vietnamese collator, so folders always
        // come before files and after the parent entry.
        Collator collator = Collator.getInstance(new Locale("vi", "VN"));
        Collections.sort(dirs, new FileNameComparator(collator));
        Collections.sort(files, new FileNameComparator(collator));
        File parent = currentDir.getParentFile();
        // The parent entry is offered only when the folder has a parent and that parent is
        // readable.
        if (parent != null && parent.canRead()) entries.add(parent);
        entries.addAll(dirs);
        entries.addAll(files);
        // mediaStart counts media files only, and they all sit at the end of entries.
        int mediaStart = files.size();
        if (folderMode) {
            hintView.setText(
                    "Nhấn MENU để dùng thư mục đang mở · OK để vào thư mục hoặc chọn thư mục của ảnh");
        } else if (mediaStart == 0) {
            hintView.setText(videoMode
                    ? "Chưa có video ở đây. Chép video (.mp4/.mkv) vào thư mục Movies hoặc Download rồi mở lại."
                    : "Chưa có ảnh ở đây. Chép ảnh (jpg/png) vào thư mục Pictures hoặc Download rồi mở lại.");
        } else {
            hintView.setText(mediaStart + (videoMode
                    ? " video · dùng phím OK để chọn hoặc mở thư mục"
                    : " ảnh · dùng phím OK để chọn hoặc mở thư mục"));
        }
        adapter.notifyDataSetChanged();
        if (!entries.isEmpty()) {
            gridView.setSelection(0);
            gridView.requestFocus();
        }
        // The selection ends on the first media file: a parent, three folders and five files make
        // nine entries, and 9 - 5 = 4 selects the first file; with no media, the first item is
        // selected.
        gridView.setSelection(mediaStart > 0 ? entries.size() - mediaStart : 0);
        // Put focus on the grid so d-pad can reach any tile.
        gridView.requestFocus();
    }

    public static void openEntry(MediaImagePickerActivity a, File f) {
        if (f.isDirectory()) {
            a.currentDir = f;
            a.loadEntries();
            return;
        }
        Intent data = new Intent();
        Uri mediaUri = a.uriByFile.get(f);
        // A MediaStore entry whose path cannot be read is returned as its content URI; otherwise a
        // file URI is returned, and in folder mode it points to the chosen file's parent folder.
        if (!a.folderMode && mediaUri != null && !f.canRead()) data.setData(mediaUri);
        else data.setData(Uri.fromFile(a.folderMode ? f.getParentFile() : f));
        a.setResult(RESULT_OK, data);
        a.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first MENU press, not its auto-repeats, opens permission settings while access is
        // missing; with access in folder mode, it returns the folder currently shown.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            if (!hasStoragePermission()) {
                openPermissionSettings();
                return true;
            }
            if (folderMode && currentDir != null) {
                File d = currentDir;
                if (d != null) {
                Intent data = new Intent();
                data.setData(Uri.fromFile(d));
                setResult(RESULT_OK, data);
                finish();
                }
                return true;
            }
        }
        // An empty grid takes no focus, so a held OK reaches the activity instead of KeyDispatcher.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && event.getRepeatCount() >= 3 && !hasStoragePermission()) {
            // A held key repeats, so a repeat count of at least three means OK is being held; it
            // leads to settings only while access is missing.
            openPermissionSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean isImageName(String name) {
        // Locale.US keeps the lowercasing independent of the device language, so "PHOTO.JPG"
        // matches ".jpg".
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) if (lower.endsWith(ext)) return true;
        return false;
    }
}
