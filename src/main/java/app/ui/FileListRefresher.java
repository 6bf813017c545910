package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class FileListRefresher implements Runnable {
    public final Button rootButton;
    public final File[] rootFiles;
    public final File defaultDir;
    public final Button defaultFocus;
    public final TextView pathView;
    public final LinearLayout listLayout;
    public final ScrollView scrollView;
    public final Activity activity;
    public final Runnable[] refreshAction;
    public final boolean[] hideFolders;
    public final Dialog dialog;

    public FileListRefresher(Button button, Activity activity, File[] files, File file, TextView view, LinearLayout layout, AnimatedScrollView scrollView, Runnable[] runnables, boolean[] zs, Button button1, FocusCallbackDialog dialog) {
        this.rootButton = button;
        this.activity = activity;
        this.rootFiles = files;
        this.defaultDir = file;
        this.pathView = view;
        this.listLayout = layout;
        this.scrollView = scrollView;
        this.refreshAction = runnables;
        this.hideFolders = zs;
        this.defaultFocus = button1;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        if (this.rootButton != null) {
            this.rootButton.setVisibility(AppUtils.hasStorageAccess(activity) ? View.GONE : View.VISIBLE);
        }
        File file = this.rootFiles[0];
        File file2 = this.defaultDir;
        if (file == null || !file.exists()) {
            file = file2 != null ? file2 : activity.getFilesDir();
            this.rootFiles[0] = file;
        }
        String absolutePath = file.getAbsolutePath();
        TextView pathView = this.pathView;
        pathView.setText(absolutePath);
        LinearLayout listLayout = this.listLayout;
        listLayout.removeAllViews();
        this.scrollView.scrollTo(0, 0);
        boolean atRoot = false;
        if (file2 != null && file.getAbsolutePath().equals(file2.getAbsolutePath())) {
            atRoot = true;
        } else if (file.getParentFile() == null) {
            atRoot = true;
        }

        View firstFocusable = null;
        if (!atRoot) {
            File parent = file.getParentFile();
            String upText = ".. (Thư mục chính)";
            View upBtn = AppUtils.createRow(activity, "⬆", upText, "", true,
                new CancelClickListener(this, parent, 4), null);
            listLayout.addView(upBtn);
            firstFocusable = upBtn;
        }

        File[] files = null;
        try {
            files = file.listFiles();
        } catch (Exception ignored) {}

        ArrayList<File> items = new ArrayList<>();
        int hiddenCount = 0;

        if (files != null) {
            int len = files.length;
            int i = 0;
            while (i < len) {
                File f = files[i];
                if (f != null && !f.getName().startsWith(".")) {
                    if (f.isDirectory() && !this.hideFolders[0]) {
                        boolean isHiddenDir = false;
                        try {
                            File[] children = f.listFiles();
                            isHiddenDir = true;
                            if (children != null) {
                                for (File child : children) {
                                    if (child != null && !child.getName().startsWith(".")) {
                                        isHiddenDir = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ignored2) {}
                        if (isHiddenDir) {
                            hiddenCount++;
                            i++;
                            continue;
                        }
                    }
                    items.add(f);
                }
                i++;
            }
        }

        Collections.sort(items, new ItemComparator(this, 1));

        if (items.isEmpty()) {
            TextView emptyMsg = new TextView(activity);
            String msg = hiddenCount > 0
                ? "Không có tệp (đã ẩn " + hiddenCount + " thư mục trống)"
                : "Thư mục trống";
            emptyMsg.setText(msg);
            emptyMsg.setTextColor(0x88FFFFFF);
            emptyMsg.setTextSize(16.0f);
            emptyMsg.setGravity(Gravity.CENTER);
            emptyMsg.setPadding(0, AppUtils.dpToPx(activity, 40.0f), 0, AppUtils.dpToPx(activity, 40.0f));
            listLayout.addView(emptyMsg);
        } else {
            for (File f : items) {
                boolean isDir = f.isDirectory();
                String icon;
                String sizeText;
                if (isDir) {
                    icon = "📁";
                    sizeText = "Thư mục";
                    try {
                        String[] list = f.list();
                        int count = list != null ? list.length : 0;
                        sizeText = count + " mục";
                    } catch (Exception ignored3) {}
                } else {
                    String name = f.getName().toLowerCase(Locale.ROOT);
                    if (name.endsWith(".apk")) {
                        icon = "📦";
                    } else if (name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".avi")
                            || name.endsWith(".mov") || name.endsWith(".webm")) {
                        icon = "🎬";
                    } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                            || name.endsWith(".webp") || name.endsWith(".bmp")) {
                        icon = "🖼";
                    } else if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".flac")
                            || name.endsWith(".aac")) {
                        icon = "🎵";
                    } else {
                        icon = AppUtils.isDocumentFile(name) ? "📖" : "📄";
                    }
                    long size = f.length();
                    if (size < 1024L) {
                        sizeText = size + " B";
                    } else if (size < 1048576L) {
                        sizeText = String.format(Locale.US, "%.1f KB", size / 1024.0f);
                    } else if (size < 1073741824L) {
                        sizeText = String.format(Locale.US, "%.1f MB", size / 1048576.0f);
                    } else {
                        sizeText = String.format(Locale.US, "%.2f GB", size / 1073741824.0f);
                    }
                }
                View row = AppUtils.createRow(activity, icon, f.getName(), sizeText, isDir,
                    new FileClickListener(this, isDir, f),
                    new FileActionListener(this, f, 1));
                listLayout.addView(row);
                if (firstFocusable == null) {
                    firstFocusable = row;
                }
            }
        }

        View focusTarget = firstFocusable != null ? firstFocusable : this.defaultFocus;
        focusTarget.post(new ActionRunnable2(this, focusTarget, 22));
    }
}
