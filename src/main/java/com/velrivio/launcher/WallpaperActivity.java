/*
 * Runs a launcher screen for choosing the home wallpaper: one of three built-in scenic images, a
 * single picked image or video, or a rotating random folder. onCreate first loads the saved
 * choices from LauncherPrefs into the public fields, then builds the views, then calls
 * refreshStatus and refreshPreview, which redraw the status texts and the DockView preview from
 * those fields. Pick results from onActivityResult change only the fields, never the preferences.
 * Settings are written only by applySettings when saving. onBackPressed compares the fields with
 * the stored preferences to decide whether to warn about unsaved changes.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.ui.ActionClickListener2;
import app.ui.ActionRunnable;
import app.ui.ActionTask;
import app.ui.ActivityTask;
import app.ui.AnimatedScrollView;
import app.ui.AppUtils;
import app.ui.ViewFocusListener;
import app.ui.DockView;
import app.ui.FocusChangeListener;
import app.ui.LauncherPrefs;
import app.ui.UiHelper;
import app.ui.ViewUtils;
import app.ui.WallpaperClickListener;
import app.ui.WallpaperImportTask;
import app.ui.WindowHelper;

public class WallpaperActivity extends Activity {

    /**
     * Request codes compared in onActivityResult; each selects which field set a returned Uri
     * updates.
     */
    private static final int REQUEST_PICK_WALLPAPER = 51;
    private static final int REQUEST_PICK_FOLDER = 52;
    private static final int REQUEST_PICK_VIDEO_WALL = 53;

    /**
     * Indexed by transitionIndex, so its four entries must line up with the 0..3 range that
     * applySettings accepts for "wall_transition".
     */
    public static final String[] TRANSITION_NAMES = {"Mờ dần", "Thu phóng", "Trượt ngang", "Không"};
    /**
     * Allowed rotation intervals in seconds, in ascending order; stepIndex depends on that order
     * to move to a neighbouring value.
     */
    public static final int[] ROTATE_OPTIONS = {15, 30, 60, 120, 180, 300, 600, 900, 1800, 3600};

    public DockView previewView;
    public TextView imageStatusView;
    public TextView videoStatusView;
    public TextView randomStatusView;
    public TextView picturesStatusView;
    public TextView durationView;
    public Button[] transitionButtons;
    public Button saveButton;
    /**
     * Built-in wallpaper cards and their labels, added in the same order as the slot index, so
     * position i in either list matches builtinIndex i.
     */
    public final ArrayList<View> thumbnailCards = new ArrayList<>();
    public final ArrayList<TextView> thumbnailLabels = new ArrayList<>();

    public LauncherPrefs settings;
    public int builtinIndex;
    public int transitionIndex;
    public int rotateSeconds;
    public boolean randomEnabled;
    public String randomFolder;
    public String randomFolderPath;
    public String wallpaperPath;
    public Uri wallpaperUri;
    /**
     * True when the pending or chosen wallpaper came from the video picker; refreshStatus and
     * refreshPreview then treat it as video even if the path has no video extension.
     */
    public boolean videoSource;
    /**
     * Set before the import thread starts; while true, applySettings and onBackPressed return at
     * once, so a second save or a back press cannot interrupt the import.
     */
    public boolean applying;

    /**
     * Snaps current to the nearest ROTATE_OPTIONS entry, moves by direction and clamps to the
     * ends. For current 45, 30 and 60 are both 15 away, and the strict less-than keeps the earlier
     * one, 30 at index 1. A direction of +1 then gives index 2, so the result is 60. For current
     * 3600 with +1 the index stays at 9, and the result is 3600.
     */
    public static int stepIndex(int current, int direction) {
        int best = 0;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; i < ROTATE_OPTIONS.length; i++) {
            int diff = Math.abs(ROTATE_OPTIONS[i] - current);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        int next = Math.max(0, Math.min(ROTATE_OPTIONS.length - 1, best + direction));
        return ROTATE_OPTIONS[next];
    }

    // Làm mới trạng thái khi một tệp bị xóa (null = kiểm tra lại tất cả)
    public static void onFileRemoved(WallpaperActivity activity, String path) {
        // The random preview file is re-picked only when the removed file was the one shown, or
        // when everything is being rechecked. If random mode is off, the value is cleared.
        if (path == null || path.equals(activity.randomFolderPath)) {
            activity.randomFolderPath = activity.randomEnabled
                    ? AppUtils.pickRandomMediaPath(null, activity.randomFolder, null)
                    : null;
        }
        // A fixed wallpaper is dropped from the fields and the preferences only when it was the
        // removed file and no longer exists on disk. Random mode leaves wallpaperPath untouched.
        if ((path == null || path.equals(activity.wallpaperPath)) && !activity.randomEnabled
                && activity.wallpaperUri == null
                && activity.wallpaperPath != null && !new File(activity.wallpaperPath).exists()) {
            activity.wallpaperPath = null;
            activity.settings.setWallpaper(null);
        }
        activity.refreshStatus();
        activity.refreshPreview();
    }

    /**
     * Saves the current choices and closes the screen. The branches are tried in priority order:
     * random folder first, then a picked Uri that still needs importing, then an existing file
     * path, then the built-in image as the fallback. The transition and interval are written first
     * in every case.
     */
    public static void applySettings(WallpaperActivity activity) {
        // A save is already importing in the background, so repeated presses are ignored.
        if (activity.applying) {
            return;
        }
        LauncherPrefs prefsHolder = activity.settings;
        int transition = activity.transitionIndex;
        // Chỉ số hiệu ứng không hợp lệ thì dùng "Trượt ngang"
        int safeTransition = transition < 0 || transition >= 4 ? 2 : transition;
        ViewUtils.putInt(prefsHolder.prefs, "wall_transition", safeTransition);
        LauncherPrefs rotatePrefs = activity.settings;
        // The rotate value is passed with 15 and 3600, the two ends of ROTATE_OPTIONS, before
        // being stored.
        int rotate = ViewUtils.clamp(rotatePrefs, 3600, activity.rotateSeconds, 15);
        ViewUtils.putInt(rotatePrefs.prefs, "wall_rotate_seconds", rotate);
        if (activity.randomEnabled) {
            String folder = activity.randomFolder;
            SharedPreferences prefs = activity.settings.prefs;
            // A null folder removes the key instead of storing null, so later reads fall back to
            // their default.
            if (folder == null) {
                prefs.edit().remove("wall_folder").apply();
            } else {
                prefs.edit().putString("wall_folder", folder).apply();
            }
            ViewUtils.putBoolean(activity.settings.prefs, "wall_auto", true);
            LauncherPrefs seedPrefs = activity.settings;
            // Incrementing "wall_seed" makes each random save store a different value than the
            // previous one, even when the folder and interval are unchanged.
            int seed = seedPrefs.prefs.getInt("wall_seed", 0) + 1;
            seedPrefs.prefs.edit().putInt("wall_seed", seed).apply();
            AppUtils.showToast(activity, "Đã lưu hình nền ngẫu nhiên");
            activity.finish();
            return;
        }
        Uri uri = activity.wallpaperUri;
        if (uri != null) {
            // Sao chép nội dung đã chọn ở luồng nền
            activity.applying = true;
            boolean video = activity.videoSource;
            new Thread(new WallpaperImportTask(activity, video, uri)).start();
        } else if (activity.wallpaperPath != null && new File(activity.wallpaperPath).exists()) {
            // A path that still exists on disk needs no copying and is stored as it is. Its file
            // name decides whether the toast mentions video.
            activity.settings.setWallpaper(activity.wallpaperPath);
            ViewUtils.putBoolean(activity.settings.prefs, "wall_auto", false);
            AppUtils.showToast(activity,
                    AppUtils.isVideoFileName(activity.wallpaperPath)
                            ? "Đã đổi hình nền video (tắt tiếng)"
                            : "Đã đổi hình nền");
            activity.finish();
        } else {
            // Fallback when nothing real is chosen: the built-in index is passed with the bounds 0
            // and 2 and stored with commit(), which writes synchronously before finish(), while
            // the same edit clears "wall_auto" and the stored wallpaper path.
            LauncherPrefs builtinPrefs = activity.settings;
            int builtin = ViewUtils.clamp(builtinPrefs, 2, activity.builtinIndex, 0);
            builtinPrefs.prefs.edit().putBoolean("wall_auto", false).remove("wallpaper")
                    .putInt("wall_builtin", builtin).commit();
            int index = activity.builtinIndex;
            AppUtils.showToast(activity, "Đã đổi hình nền: "
                    + AppUtils.WALLPAPER_TITLES[index >= 0 && index < 3 ? index : 0]);
            activity.finish();
        }
    }

    /**
     * Whole minutes are shown once seconds reach 60, and integer division drops the remainder. For
     * example, 90 gives "1 phút" and 45 gives "45 giây".
     */
    public static String formatInterval(int seconds) {
        if (seconds < 60) {
            return seconds + " giây";
        }
        return (seconds / 60) + " phút";
    }

    /**
     * Lists only the plain image files directly inside the Pictures directory, without subfolders.
     * listFiles returns null when the directory is missing or unreadable, and that case yields an
     * empty list instead of an error.
     */
    public static ArrayList<File> listPictureFiles() {
        ArrayList<File> result = new ArrayList<>();
        File[] files = AppUtils.getPicturesDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && AppUtils.isImageFile(file.getName())) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * A picked Uri counts as a real wallpaper without any existence check, because it is not a
     * local file until imported. A path counts only while the file exists.
     */
    public final boolean hasRealWallpaper() {
        return wallpaperUri != null || (wallpaperPath != null && new File(wallpaperPath).exists());
    }

    /**
     * Builds a rounded, translucent, bordered vertical card with scaled padding and a bottom gap,
     * used as the container for each settings group.
     */
    public final LinearLayout buildSection() {
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);

        android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
        cardBg.setCornerRadius(AppUtils.toScaledPx(this, 14));
        cardBg.setColor(0x16FFFFFF);
        cardBg.setStroke(AppUtils.dpToPx(this, 1), 0x33FFFFFF);
        section.setBackground(cardBg);
        section.setPadding(
                AppUtils.toScaledPx(this, 16),
                AppUtils.toScaledPx(this, 12),
                AppUtils.toScaledPx(this, 16),
                AppUtils.toScaledPx(this, 12));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppUtils.toScaledPx(this, 10);
        section.setLayoutParams(params);
        return section;
    }

    /**
     * Builds a white title whose text size is multiplied by the UI scale, so titles grow with the
     * other scaled views.
     */
    public final android.widget.TextView buildSectionTitle(String text) {
        android.widget.TextView title = new android.widget.TextView(this);
        title.setText(text);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(15 * AppUtils.getUiScale(this));
        return title;
    }

    /**
     * Builds a focusable, clickable row with a title and the given status view under it. The
     * status view is added here, so each status TextView can belong to only one row.
     */
    public final LinearLayout buildRow(String title, android.widget.TextView status, WallpaperClickListener listener) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundResource(R.drawable.row_bg);
        row.setPadding(
                AppUtils.toScaledPx(this, 16),
                AppUtils.toScaledPx(this, 10),
                AppUtils.toScaledPx(this, 16),
                AppUtils.toScaledPx(this, 10));
        row.setFocusable(true);
        row.setClickable(true);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = AppUtils.toScaledPx(this, 8);
        row.setLayoutParams(rowParams);

        row.addView(buildSectionTitle(title));
        row.addView(status);
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * Builds a narrow square-ish button of fixed scaled width, used for the minus and plus
     * interval controls. It gets its own focus listener and button styling.
     */
    public final Button buildIconButton(String label, WallpaperClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(17 * AppUtils.getUiScale(this));
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(AppUtils.toScaledPx(this, 44));
        button.setMinHeight(AppUtils.toScaledPx(this, 38));
        UiHelper.styleButton(button, false, false, 10);
        button.setOnFocusChangeListener(new ViewFocusListener(this, button, 6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                AppUtils.toScaledPx(this, 44),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.toScaledPx(this, 4), 0, AppUtils.toScaledPx(this, 4), 0);
        button.setLayoutParams(params);
        button.setFocusable(true);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Builds the dim, small status text shown under each row title. Its text is filled in later by
     * refreshStatus.
     */
    public final TextView buildSubText() {
        TextView text = new TextView(this);
        text.setTextColor(0x99FFFFFF);
        text.setTextSize(12f * AppUtils.getUiScale(this));
        text.setPadding(0, AppUtils.toScaledPx(this, 2), 0, 0);
        return text;
    }

    /**
     * Redraws every status view from the current fields without reading preferences, so it must
     * run after any field change. Views that may not exist yet are checked for null first.
     */
    public final void refreshStatus() {
        // A built-in card is marked as selected only when neither random mode nor a real wallpaper
        // overrides it.
        boolean wallOnlyMode = !randomEnabled && !hasRealWallpaper();
        int active = getResources().getColor(R.color.accent);
        for (int i = 0; i < thumbnailLabels.size(); i++) {
            boolean selected = wallOnlyMode && i == builtinIndex;
            TextView label = thumbnailLabels.get(i);
            // Titles are looked up with an index limited to 0..2, so extra labels would reuse the
            // first title instead of going out of bounds.
            String title = AppUtils.WALLPAPER_TITLES[i < 0 || i >= 3 ? 0 : i];
            label.setText(selected ? "✓ " + title : title);
            label.setTextColor(selected ? active : 0xFFFFFFFF);
        }

        // A video counts as active only when it would actually be used, which means random mode is
        // off and a real wallpaper exists. The video flag from the picker or a video file
        // extension then decides it.
        boolean activeVideo = !randomEnabled && hasRealWallpaper() && (videoSource
                || (wallpaperPath != null && AppUtils.isVideoFileName(wallpaperPath)));
        if (!randomEnabled && hasRealWallpaper() && !activeVideo) {
            // A picked Uri may have no usable path, so a generic name is shown in that case.
            String imageName = wallpaperPath != null ? new File(wallpaperPath).getName() : "Ảnh đã chọn";
            imageStatusView.setText("✓ Đang chọn: " + imageName);
            imageStatusView.setTextColor(active);
        } else {
            imageStatusView.setText("Chọn 1 ảnh từ bộ nhớ TV để xem trước");
            imageStatusView.setTextColor(0x99FFFFFF);
        }
        if (videoStatusView != null) {
            if (activeVideo) {
                String videoName = wallpaperPath != null ? new File(wallpaperPath).getName() : "Video đã chọn";
                videoStatusView.setText("✓ Đang dùng video (tắt tiếng): " + videoName);
                videoStatusView.setTextColor(active);
            } else {
                videoStatusView.setText("Chọn video (.mp4, .mkv...) phát lặp tắt tiếng làm hình nền");
                videoStatusView.setTextColor(0x99FFFFFF);
            }
        }
        if (transitionButtons != null) {
            for (int i = 0; i < transitionButtons.length; i++) {
                if (transitionButtons[i] != null) {
                    transitionButtons[i].setText((transitionIndex == i ? "✓ " : "") + TRANSITION_NAMES[i]);
                    // The focus state is passed again so that restyling the selected button does
                    // not remove the highlight from the button that has focus.
                    UiHelper.styleButton(transitionButtons[i], transitionIndex == i, transitionButtons[i].isFocused(), 10);
                }
            }
        }
        if (durationView != null) {
            durationView.setText(formatInterval(rotateSeconds));
        }
        if (picturesStatusView != null) {
            // The Pictures directory is listed again on every refresh, so the count stays current
            // after files are sent or deleted.
            int count = listPictureFiles().size();
            picturesStatusView.setText(count > 0
                    ? "Hiện có " + count + " ảnh trong Pictures · bấm để xem và xóa"
                    : "Thư mục Pictures hiện chưa có ảnh nào");
        }

        // A folder path whose last name part is empty, such as the root "/", gives an empty name,
        // which is replaced by a readable label.
        String folderLabel = new File(randomFolder).getName();
        if (folderLabel.isEmpty()) {
            folderLabel = "gốc";
        }
        int imageCount = AppUtils.collectCandidateFiles(randomFolder).size();
        String intervalText = formatInterval(rotateSeconds);
        if (randomEnabled) {
            randomStatusView.setText("✓ Đang bật · Tự load từ " + folderLabel + " (" + imageCount + " ảnh) · Đổi mỗi " + intervalText);
            randomStatusView.setTextColor(active);
        } else {
            randomStatusView.setText("Bấm để bật · Tự load từ " + folderLabel + " (" + imageCount + " ảnh) mỗi " + intervalText);
            randomStatusView.setTextColor(0x99FFFFFF);
        }
    }

    /**
     * Chooses the preview in the same priority as applySettings: random folder, then a real picked
     * wallpaper, then the built-in image. This keeps what is previewed equal to what would be
     * saved.
     */
    public final void refreshPreview() {
        if (randomEnabled) {
            if (randomFolderPath != null) {
                previewView.loadWallpaperFile(randomFolderPath);
                // Random picks may be content URIs instead of file paths, and taking a file name
                // from those would be meaningless, so a generic label is shown.
                String sourceName = randomFolderPath.startsWith("content://")
                        ? "Ảnh trong thư viện TV"
                        : new File(randomFolderPath).getName();
                previewView.setFooterText("Ngẫu nhiên · " + sourceName);
            } else {
                // An empty random folder falls back to the built-in image, and the footer says so.
                previewView.loadSolidWallpaper(builtinIndex);
                previewView.setFooterText("Ngẫu nhiên · dùng ảnh mặc định (thư mục trống)");
            }
            return;
        }
        if (hasRealWallpaper()) {
            // wallpaperPath can be null here when only a Uri was picked.
            boolean contentPick = wallpaperUri != null && "content".equals(wallpaperUri.getScheme());
            previewView.loadWallpaperFile(contentPick ? wallpaperUri.toString() : wallpaperPath);
            String wallpaperName = !contentPick && wallpaperPath != null ? new File(wallpaperPath).getName() : "Đã chọn";
            boolean previewVideo = videoSource || (wallpaperPath != null && AppUtils.isVideoFileName(wallpaperPath));
            previewView.setFooterText((previewVideo ? "Video tắt tiếng · " : "Ảnh cố định · ") + wallpaperName);
            return;
        }
        previewView.loadSolidWallpaper(builtinIndex);
        previewView.setFooterText("Danh lam 4K · " + AppUtils.WALLPAPER_TITLES[
                builtinIndex < 0 || builtinIndex >= 3 ? 0 : builtinIndex]);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored settings are copied into the fields before any view is built, and the views read
        // them only through refreshStatus and refreshPreview at the end of this method.
        WindowHelper.wrapActivityCallback(this);
        settings = LauncherPrefs.getInstance(this);
        randomEnabled = settings.prefs.getBoolean("wall_auto", false);
        builtinIndex = settings.getWallBuiltin();
        wallpaperPath = settings.prefs.getString("wallpaper", null);
        randomFolder = settings.getWallFolder();
        transitionIndex = settings.getWallTransition();
        rotateSeconds = settings.getWallRotateSeconds();
        // A sample file for the random preview is picked only when random mode is already on;
        // otherwise the field stays null.
        if (randomEnabled) {
            randomFolderPath = AppUtils.pickRandomMediaPath(null, randomFolder, null);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.glass_screen_bg);
        layout.setPadding(
                AppUtils.dpToPx(this, 32),
                AppUtils.dpToPx(this, 20),
                AppUtils.dpToPx(this, 32),
                AppUtils.dpToPx(this, 20));

        android.widget.TextView title = new android.widget.TextView(this);
        ViewUtils.setTextStyle(title, "Hình nền", 0xFFFFFFFF, 26);
        layout.addView(title);

        android.widget.TextView subtitle = new android.widget.TextView(this);
        subtitle.setText("Chọn hình nền mặc định, ảnh cố định hoặc thư mục ngẫu nhiên — xem trước trực tiếp bên trái");
        subtitle.setTextColor(0x99FFFFFF);
        subtitle.setTextSize(13);
        subtitle.setPadding(0, AppUtils.dpToPx(this, 2), 0, AppUtils.dpToPx(this, 14));
        layout.addView(subtitle);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 1 with zero height gives the horizontal content area all the vertical space left
        // under the title and subtitle.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(content);

        previewView = new DockView(this);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The preview sits on the left and the settings scroll on the right, taking the remaining
        // width through weight 1.
        previewParams.setMarginEnd(AppUtils.dpToPx(this, 24));
        previewView.setLayoutParams(previewParams);
        content.addView(previewView);

        AnimatedScrollView scroll = new AnimatedScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setFillViewport(false);
        scroll.setFocusable(false);
        scroll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.setPadding(0, 0, AppUtils.toScaledPx(this, 6), AppUtils.toScaledPx(this, 10));
        scroll.addView(scrollContent);

        LinearLayout starterSection = buildSection();
        android.widget.TextView starterTitle = buildSectionTitle("Danh lam thắng cảnh Việt Nam");
        starterTitle.setPadding(0, 0, 0, AppUtils.dpToPx(this, 6));
        starterSection.addView(starterTitle);
        LinearLayout cardRow = new LinearLayout(this);
        cardRow.setOrientation(LinearLayout.HORIZONTAL);
        // Creates three equal-width built-in wallpaper cards. Each slot index is captured in a
        // final variable for its click listener and thumbnail task.
        for (int i = 0; i < 3; i++) {
            if (0 + i >= 3) {
                View filler = new View(this);
                filler.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
                cardRow.addView(filler);
                continue;
            }
            final int slotIndex = 0 + i;
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(
                    AppUtils.dpToPx(this, 4), AppUtils.dpToPx(this, 4),
                    AppUtils.dpToPx(this, 4), AppUtils.dpToPx(this, 5));
            card.setBackgroundResource(R.drawable.row_bg);
            card.setFocusable(true);
            card.setClickable(true);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            if (i < 2) {
                cardParams.setMarginEnd(AppUtils.dpToPx(this, 6));
            }
            card.setLayoutParams(cardParams);

            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            android.graphics.drawable.GradientDrawable thumbBg = new android.graphics.drawable.GradientDrawable();
            thumbBg.setCornerRadius(AppUtils.toScaledPx(this, 10));
            thumbBg.setColor(0x33000000);
            thumb.setBackground(thumbBg);
            thumb.setClipToOutline(true);
            thumb.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.toScaledPx(this, 56)));
            card.addView(thumb);
            // Each thumbnail is loaded on its own background thread with the slot index and a
            // 360dp size, so building the layout does not wait for images.
            new Thread(new ActivityTask(this, slotIndex, AppUtils.dpToPx(this, 360), thumb, 1)).start();

            TextView label = new TextView(this);
            label.setTextSize(12f * AppUtils.getUiScale(this));
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setPadding(0, AppUtils.toScaledPx(this, 4), 0, 0);
            card.addView(label);

            card.setOnClickListener(new ActionClickListener2(this, slotIndex, 0));
            thumbnailCards.add(card);
            thumbnailLabels.add(label);
            cardRow.addView(card);
        }
        starterSection.addView(cardRow);
        scrollContent.addView(starterSection);

        // Each status view is created inline and stored in its field at the same time, so
        // refreshStatus can update the text later. Every row gets its own WallpaperClickListener
        // code.
        scrollContent.addView(buildRow("Cố định 1 hình", imageStatusView = buildSubText(),
                new WallpaperClickListener(this, 3)));
        scrollContent.addView(buildRow("Video làm hình nền (tắt tiếng)", videoStatusView = buildSubText(),
                new WallpaperClickListener(this, 4)));
        TextView uploadSubText = buildSubText();
        uploadSubText.setText("Quét mã QR bằng điện thoại để gửi ảnh vào thư mục Pictures");
        scrollContent.addView(buildRow("Gửi ảnh từ điện thoại qua Wi-Fi (QR)", uploadSubText,
                new WallpaperClickListener(this, 5)));
        scrollContent.addView(buildRow("Quản lý ảnh thư mục Pictures", picturesStatusView = buildSubText(),
                new WallpaperClickListener(this, 6)));
        scrollContent.addView(buildRow("Hình ảnh ngẫu nhiên", randomStatusView = buildSubText(),
                new WallpaperClickListener(this, 7)));
        // Ẩn tùy chọn ảnh ngẫu nhiên
        scrollContent.getChildAt(scrollContent.getChildCount() - 1).setVisibility(View.GONE);

        LinearLayout transitionSection = buildSection();
        transitionSection.addView(buildSectionTitle("Hiệu ứng đổi hình nền"));
        LinearLayout transitionRow = new LinearLayout(this);
        transitionRow.setOrientation(LinearLayout.HORIZONTAL);
        transitionRow.setPadding(0, AppUtils.toScaledPx(this, 6), 0, 0);
        // The transition buttons are created and listed in TRANSITION_NAMES order, so index i in
        // transitionButtons matches transitionIndex i. The whole section is then hidden.
        transitionButtons = new Button[4];
        for (int i = 0; i < 4; i++) {
            Button button = new Button(this);
            button.setText(TRANSITION_NAMES[i]);
            button.setAllCaps(false);
            button.setSingleLine(true);
            button.setTextSize(13 * AppUtils.getUiScale(this));
            button.setMinHeight(AppUtils.toScaledPx(this, 38));
            button.setPadding(
                    AppUtils.toScaledPx(this, 8),
                    AppUtils.toScaledPx(this, 6),
                    AppUtils.toScaledPx(this, 8),
                    AppUtils.toScaledPx(this, 6));
            button.setFocusable(true);
            final int slot = i;
            button.setOnClickListener(new ActionClickListener2(this, slot, 1));
            button.setOnFocusChangeListener(new FocusChangeListener(this, button, slot, 3));
            transitionButtons[slot] = button;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            if (i < 3) {
                buttonParams.setMarginEnd(AppUtils.toScaledPx(this, 6));
            }
            transitionRow.addView(button, buttonParams);
        }
        transitionSection.addView(transitionRow);
        // Hidden, yet transitionButtons still exists, so refreshStatus keeps styling the buttons
        // and the saved transition value is still written.
        transitionSection.setVisibility(View.GONE);
        scrollContent.addView(transitionSection);

        LinearLayout durationSection = buildSection();
        LinearLayout durationRow = new LinearLayout(this);
        durationRow.setOrientation(LinearLayout.HORIZONTAL);
        durationRow.setGravity(Gravity.CENTER_VERTICAL);
        android.widget.TextView durationTitle = buildSectionTitle("Thời gian đổi hình nền");
        durationTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        durationRow.addView(durationTitle);
        durationView = new TextView(this);
        durationView.setTextColor(0xFFFFFFFF);
        durationView.setTextSize(15 * AppUtils.getUiScale(this));
        durationView.setGravity(Gravity.CENTER);
        durationView.setMinWidth(AppUtils.toScaledPx(this, 76));
        // Minus and plus use listener codes 0 and 1, and durationView between them shows the
        // interval through formatInterval. This section is hidden too.
        Button minus = buildIconButton("−", new WallpaperClickListener(this, 0));
        Button plus = buildIconButton("+", new WallpaperClickListener(this, 1));
        durationRow.addView(minus);
        durationRow.addView(durationView);
        durationRow.addView(plus);
        durationSection.addView(durationRow);
        durationSection.setVisibility(View.GONE);
        scrollContent.addView(durationSection);

        // Nút Lưu
        LinearLayout applyRow = new LinearLayout(this);
        applyRow.setOrientation(LinearLayout.HORIZONTAL);
        applyRow.setPadding(0, AppUtils.dpToPx(this, 4), 0, 0);
        // Listener code 2 is used only by the save button.
        View.OnClickListener applyListener = new WallpaperClickListener(this, 2);
        saveButton = new Button(this);
        saveButton.setText("Lưu");
        saveButton.setAllCaps(false);
        saveButton.setTextSize(15 * AppUtils.getUiScale(this));
        saveButton.setTextColor(0xFFFFFFFF);
        saveButton.setMinHeight(AppUtils.toScaledPx(this, 44));
        saveButton.setPadding(
                AppUtils.toScaledPx(this, 14),
                AppUtils.toScaledPx(this, 10),
                AppUtils.toScaledPx(this, 14),
                AppUtils.toScaledPx(this, 10));
        saveButton.setFocusable(true);
        UiHelper.styleButton(saveButton, true, false, 12);
        saveButton.setOnFocusChangeListener(new ViewFocusListener(this, saveButton, 2));
        saveButton.setOnClickListener(applyListener);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        applyRow.addView(saveButton);
        scrollContent.addView(applyRow);

        content.addView(scroll);
        setContentView(layout);
        UiHelper.animateViewIn(layout);
        // The first card is handed to an ActionRunnable through post, so it runs after the layout
        // has been attached and laid out.
        if (!thumbnailCards.isEmpty()) {
            View firstThumb = thumbnailCards.get(0);
            firstThumb.post(new ActionRunnable(this, firstThumb, 14));
        }
        // Called last because both methods write to views that exist only after the layout above
        // is built.
        refreshStatus();
        refreshPreview();
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while an import runs, so the screen cannot close before the import task
        // finishes.
        if (applying) {
            return;
        }
        // Every field is compared with its stored value. A non-null wallpaperUri always counts as
        // unsaved, because a picked Uri is written to preferences only after it has been imported
        // on save.
        boolean dirty = wallpaperUri != null || randomEnabled != settings.prefs.getBoolean("wall_auto", false)
                || builtinIndex != settings.getWallBuiltin()
                || !TextUtils.equals(wallpaperPath, settings.prefs.getString("wallpaper", null))
                || !TextUtils.equals(randomFolder, settings.getWallFolder())
                || transitionIndex != settings.getWallTransition()
                || rotateSeconds != settings.getWallRotateSeconds();
        if (dirty) {
            AppUtils.showUnsavedChangesDialog(this, new ActionTask(this, 21));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, and results without data or a Uri, leave all fields unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_FOLDER) {
            // The folder is taken from the Uri path. An empty or null path is ignored, so a failed
            // pick does not enable random mode.
            String picked = data.getData().getPath();
            if (picked != null && picked.length() != 0) {
                randomFolder = picked;
                randomEnabled = true;
                randomFolderPath = AppUtils.pickRandomMediaPath(null, picked, null);
                refreshStatus();
                refreshPreview();
            }
            return;
        }
        if (requestCode == REQUEST_PICK_WALLPAPER) {
            Uri pickedUri = data.getData();
            // The Uri is kept for importing on save. Its path is also stored, though it may not be
            // an existing file, so hasRealWallpaper counts this choice through the Uri.
            wallpaperUri = pickedUri;
            videoSource = false;
            wallpaperPath = pickedUri.getPath();
            randomEnabled = false;
            refreshStatus();
            refreshPreview();
            return;
        }
        if (requestCode == REQUEST_PICK_VIDEO_WALL) {
            Uri videoUri = data.getData();
            videoSource = true;
            if ("file".equals(videoUri.getScheme()) && videoUri.getPath() != null
                    && new File(videoUri.getPath()).exists()) {
                wallpaperUri = null;
                wallpaperPath = videoUri.getPath();
            } else {
                wallpaperUri = videoUri;
                wallpaperPath = videoUri.getPath();
            }
            // Picking a single image or video always turns random mode off, so the fixed choice
            // takes priority in both the preview and the save.
            randomEnabled = false;
            refreshStatus();
            refreshPreview();
        }
    }
}
