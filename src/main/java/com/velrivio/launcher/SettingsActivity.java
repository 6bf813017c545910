/*
 * Builds the launcher's settings screen entirely in code and rebuilds it whenever its state
 * changes. onCreate wraps one vertical container in a scrolling view and reads an optional
 * "folder" extra that selects a section. rebuildPage then empties that container and refills it
 * with a header, the rows for the current section, padding for an unfinished grid row, and a
 * footer. addRow places each row either as a full-width list entry or as a card in a three-column
 * grid. It shares gridRow, gridRowCount and focusRow with rebuildPage, so those fields are only
 * meaningful during one rebuild. Static helpers open the system home settings with fallbacks, show
 * an ADB setup menu, and run an ADB command on a background thread.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.ActionRunnable;
import app.ui.AdbCommandRunnable;
import app.ui.AnimatedScrollView;
import app.ui.AppUtils;
import app.ui.ButtonFocusListener6;
import app.ui.DialogChoiceListener;
import app.ui.FetchTask;
import app.ui.IconDrawable;
import app.ui.LauncherPrefs;
import app.ui.OptionItem;
import app.ui.RunnableClickListener2;
import app.ui.SettingsAction;
import app.ui.SettingsAction2;
import app.ui.SettingsActionHandler;
import app.ui.DialogActionClickListener2;
import app.ui.SettingsDialogClickListener;
import app.ui.SupportDialogCallback;
import app.ui.UiHelper;
import app.ui.ViewUtils;
import app.ui.WindowHelper;

/**
 * All page state lives in public fields that the helper objects receive through "this", so
 * rebuildPage must run again after any of the fields change.
 */
public class SettingsActivity extends Activity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Set once in onCreate, before the first rebuild. Every row summary reads from it at build
     * time, so a changed preference only shows after the next rebuildPage.
     */
    public LauncherPrefs s;
    /** The same preferences as s, under the name the helper classes read through the activity. */
    public LauncherPrefs settings;
    /**
     * The single child of the scroll view. Header, list rows, grid rows and footer are all added
     * here, and removeAllViews on it discards the whole page.
     */
    public LinearLayout rowContainer;
    /**
     * Holds the first row added during the current rebuild. It is cleared at the start of
     * rebuildPage and handed to a posted ActionRunnable at the end.
     */
    public LinearLayout focusRow;
    /**
     * Set just before the donation scan starts, so an instance starts that scan at most once.
     */
    public boolean donationPrompted;

    // Mục (folder) cài đặt đang mở; null = trang menu thư mục chính.
    public String section;

    // Chế độ bố cục: true = lưới thẻ (3 cột), false = danh sách.
    // Lấy theo cài đặt mỗi lần dựng trang, đổi bằng nút trên đầu trang.
    public boolean gridMode;
    public LinearLayout gridRow;   // hàng lưới đang gom thẻ
    /**
     * Ranges from 0 to 3. When it reaches 3, or when gridRow is null, the next grid card starts a
     * new horizontal row.
     */
    public int gridRowCount;       // số thẻ trên hàng lưới hiện tại
    // Hiện nút đổi chế độ bố cục trên đầu trang và dựng lại trang khi quay lại.
    public boolean gridToggleEnabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);

        // Must be assigned before rebuildPage, because every row builder and the donation check
        // read preferences through it.
        s = LauncherPrefs.getInstance(this);
        settings = s;

        AnimatedScrollView scroll = new AnimatedScrollView(this);
        scroll.setBackgroundResource(R.drawable.glass_screen_bg);
        rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setPadding(dp(40), dp(26), dp(40), dp(30));
        scroll.addView(rowContainer);
        // Only rowContainer is placed inside the scroll view, so all page content has to go
        // through rowContainer.
        setContentView(scroll);
        UiHelper.animateViewIn(scroll);

        // Đọc mục cài đặt cần mở (nếu có) từ Intent; null = trang menu thư mục.
        String folder = getIntent() != null ? getIntent().getStringExtra("folder") : null;
        // An empty extra is treated like a missing one, which leaves section null and shows the
        // folder menu.
        if (folder != null && !folder.isEmpty()) {
            section = folder;
        }

        // Set before the first rebuild so the header gets the layout toggle. It also makes
        // onResume rebuild the page.
        gridToggleEnabled = true;

        rebuildPage();

        // The scan only starts while donation is unverified. The flag is set first so that this
        // block cannot start it again.
        if (!donationPrompted && !s.isDonateVerified()) {
            donationPrompted = true;
            AppUtils.scanAsync(this, new SettingsActionHandler(this, 0));
        }
    }

    @Override
    public final void onResume() {
        // On first launch this runs right after onCreate, so the page is built a second time from
        // the same state. Later resumes refresh the summaries after screens opened from the rows
        // return.
        super.onResume();
        if (gridToggleEnabled) {
            rebuildPage();
        }
    }

    /**
     * Converts a density-independent value to pixels through AppUtils. Every padding, margin and
     * size on the page goes through it.
     */
    private int dp(float value) {
        return AppUtils.dpToPx(this, value);
    }

    // Dựng lại nội dung trang từ đầu — gọi khi đổi mục hoặc khi quay lại màn hình.
    public final void rebuildPage() {
        // Clears the old views and the per-build state first. Otherwise grid packing would
        // continue a row that belongs to the discarded page, and focus would target a removed
        // view.
        rowContainer.removeAllViews();
        focusRow = null;
        // The layout mode is re-read on every rebuild and defaults to grid, so a change to
        // "settings_grid" takes effect on the next rebuild.
        gridMode = s.prefs.getBoolean("settings_grid", true);
        gridRow = null;
        gridRowCount = 0;

        // A null section or an unrecognised one falls through to the generic title.
        String headerTitle;
        if ("wallpaper_screensaver".equals(section)) {
            headerTitle = "Hình nền & Màn hình chờ";
        } else if ("clock_quotes".equals(section)) {
            headerTitle = "Đồng hồ & Danh ngôn";
        } else if ("dock_utils".equals(section)) {
            headerTitle = "Thanh dock & Tiện ích";
        } else if ("appearance".equals(section)) {
            headerTitle = "Giao diện & Hiển thị";
        } else if ("channels_apps".equals(section)) {
            headerTitle = "Kênh & Tiện ích";
        } else if ("kids".equals(section)) {
            headerTitle = "Kiểm soát trẻ em";
        } else if ("system".equals(section)) {
            headerTitle = "Hệ thống & Launcher mặc định";
        } else {
            headerTitle = "Cài đặt";
        }
        String headerSubtitle;
        // The subtitle only distinguishes the folder menu from any open section. It does not
        // depend on which section is open.
        if (section == null) {
            headerSubtitle = "VieTV Launcher Stable \u00b7 ch\u1ecdn th\u01b0 m\u1ee5c c\u00e0i \u0111\u1eb7t";
        } else {
            headerSubtitle = "C\u00e0i \u0111\u1eb7t Launcher \u00b7 nh\u1ea5n BACK \u0111\u1ec3 v\u1ec1 th\u01b0 m\u1ee5c ch\u00ednh";
        }

        // Header row: title/subtitle on the left, grid-toggle button on the
        // right — so the toggle never overlaps the title text.
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, 0, 0, dp(18));

        LinearLayout headerText = new LinearLayout(this);
        headerText.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column take all the remaining width. The toggle
        // button keeps its natural width at the right edge.
        headerText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView title = new TextView(this);
        title.setText(headerTitle);
        title.setTextColor(Color.WHITE);
        title.setTextSize(30);
        headerText.addView(title);
        TextView subtitle = new TextView(this);
        subtitle.setText(headerSubtitle);
        subtitle.setTextColor(0x99FFFFFF);
        subtitle.setTextSize(14);
        subtitle.setPadding(0, dp(2), 0, 0);
        headerText.addView(subtitle);
        header.addView(headerText);

        if (gridToggleEnabled) {
            Button gridToggle = new Button(this);
            // The label names the current mode first and then the mode a click switches to.
            gridToggle.setText(gridMode ? "⊞ Lưới · Đổi sang Danh sách" : "☰ Danh sách · Đổi sang Lưới");
            gridToggle.setAllCaps(false);
            gridToggle.setTextSize(13);
            gridToggle.setTextColor(Color.WHITE);
            gridToggle.setFocusable(true);
            gridToggle.setPadding(dp(14), dp(6), dp(14), dp(6));
            UiHelper.styleButton(gridToggle, false, false, 10f);
            gridToggle.setOnFocusChangeListener(new ButtonFocusListener6(gridToggle, 0));
            gridToggle.setOnClickListener(new DialogActionClickListener2(this, 2));
            header.addView(gridToggle);
        }
        rowContainer.addView(header);

        // Each row summary is computed here from current preferences. The action object carries an
        // integer code that RunnableClickListener2 runs on click.
        if (section == null) {
            addRow("\ud83d\uddbc", "Hình nền & Màn hình chờ", "Hình nền, Màn hình chờ", new SettingsAction2(this, 13));
            addRow("\ud83d\udd52", "Đồng hồ & Danh ngôn", "Phong cách đồng hồ, Danh ngôn (Quotes)", new SettingsAction2(this, 14));
            addRow("\ud83e\udde9", "Thanh dock & Tiện ích", "Thanh dock, Giá vàng & tin tức, Danh sách kênh, Taskbar góc phải, Nút cuối trang", new SettingsAction2(this, 15));
            addRow("\ud83c\udfa8", "Giao diện & Hiển thị", "Hình nền, Thanh dock, Taskbar, Đồng hồ, Danh ngôn, Màn hình chờ", new SettingsAction(this, 4));
            addRow("\ud83d\udcfa", "Kênh & Tiện ích", "Danh sách kênh, Trình duyệt, Tìm kiếm giọng nói", new SettingsAction(this, 5));
            addRow("\ud83d\udc76", "Kiểm soát trẻ em", "Khóa trẻ em, Mã PIN, Thời gian đã xem, Khóa toàn màn hình", new SettingsAction(this, 6));
            addRow("\u2699", "Hệ thống & Launcher mặc định", "Launcher mặc định, Khôi phục launcher gốc", new SettingsAction(this, 2));
            // Nút ủng hộ chỉ hiện khi chưa được xác nhận ủng hộ.
            if (!s.isDonateVerified()) {
                addRow("\ud83d\udc96", "Ủng hộ tác giả", "Quét mã QR MoMo / Ngân hàng · tự động xác nhận & ẩn sau khi ủng hộ", new SettingsAction(this, 3));
            }
        } else if ("wallpaper_screensaver".equals(section)) {
            addWallpaperRow();
            addScreensaverRow();
        } else if ("clock_quotes".equals(section)) {
            addClockRow();
            addQuotesRow();
        } else if ("dock_utils".equals(section)) {
            addDockRow();
            addGoldNewsRow();
            // The subtitle reflects the channel-hidden flag at build time. It changes only when
            // the page is rebuilt.
            addRow("\ud83d\udcfa", "Danh sách kênh", s.isChannelsHidden() ? "Đang ẩn khỏi màn hình chính" : "Đang hiện trên dock", new SettingsAction(this, 28));
            addTaskbarRow();
            addRow("\u229e", "Nút Tất cả ứng dụng cuối trang", s.prefs.getBoolean("show_bottom_all_apps", false) ? "Đang bật · Bấm xuống cuối trang để hiện" : "Đang ẩn · Bấm để bật lại", new SettingsAction(this, 27));
        } else if ("appearance".equals(section)) {
            addWallpaperRow();
            addDockRow();
            addTaskbarRow();
            addRow("\u229e", "Nút Tất cả ứng dụng cuối trang", s.prefs.getBoolean("show_bottom_all_apps", false) ? "Đang bật · Bấm xuống cuối trang để hiện" : "Đang ẩn · Bấm để bật lại", new SettingsAction(this, 27));
            addClockRow();
            addQuotesRow();
            addGoldNewsRow();
            addScreensaverRow();
        } else if ("channels_apps".equals(section)) {
            addRow("\ud83d\udcfa", "Danh sách kênh", s.isChannelsHidden() ? "Đang ẩn khỏi màn hình chính" : "Đang hiện trên dock", new SettingsAction(this, 28));
            addRow("\ud83c\udf10", "Trình duyệt", s.prefs.getBoolean("show_browser", true) ? "Đang hiện trên thanh dock · bấm để ẩn" : "Đang ẩn khỏi thanh dock · bấm để hiện", new SettingsAction(this, 8));
            addRow("\ud83d\udcc1", "File Manager", s.prefs.getBoolean("show_file_manager", false) ? "Đang hiện trên thanh dock · bấm để ẩn" : "Đang ẩn khỏi thanh dock · bấm để hiện", new SettingsAction(this, 9));
            addRow("\ud83c\udfa4", "Tìm kiếm giọng nói", s.prefs.getBoolean("voice_search_enabled", false) ? "Đang bật · phím Micro, ứng dụng tìm video" : "Đang tắt · bấm để thiết lập", new SettingsAction(this, 7));
        } else if ("kids".equals(section)) {
            addRow("\ud83d\udc76", "Khóa trẻ em", s.prefs.getBoolean("kids_on", false) ? "Đang bật · " + s.prefs.getInt("kids_limit", 60) + " phút mỗi ngày" : "Đang tắt · thời gian không giới hạn", new SettingsAction(this, 12));
            addRow("\ud83d\udd11", "Mã PIN khóa trẻ em", "Mặc định là 0000", new SettingsAction(this, 13));
            // The daily reset is applied before "kids_used" is read, so the count shown belongs to
            // the current day. Integer division by 60 shows whole minutes: a stored 150 appears as
            // 2.
            s.resetKidsDayIfNeeded();
            int usedMin = s.prefs.getInt("kids_used", 0) / 60;
            addRow("\u23f1", "Thời gian đã xem hôm nay", "Đã xem " + usedMin + " phút hôm nay · nhấn để đặt lại", new SettingsAction(this, 14));
            boolean overlayGranted = AppUtils.hasOverlayPermission(this);
            addRow("\ud83d\udd12", "Khóa toàn màn hình", overlayGranted ? "Đã cấp quyền · khóa sẽ phủ toàn màn hình" : "Chưa cấp quyền · khóa chỉ hiện ở màn hình chính", new SettingsAction(this, 15));
        } else if ("system".equals(section)) {
            String launcherPkg;
            try {
                PackageManager pmDef = getPackageManager();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // With MATCH_DEFAULT_ONLY and no default chosen, the HOME intent resolves to the
                // system chooser in package "android". That case is therefore reported as not set
                // rather than named.
                ResolveInfo defInfo = pmDef.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (defInfo != null && defInfo.activityInfo != null) {
                    String defPkg = defInfo.activityInfo.packageName;
                    if ("android".equals(defPkg)) {
                        launcherPkg = "Chưa đặt mặc định";
                    } else {
                        CharSequence label = defInfo.loadLabel(pmDef);
                        // Falls back to the package name when the activity has no label.
                        launcherPkg = "Đang dùng: " + (label != null ? label.toString() : defInfo.activityInfo.packageName);
                    }
                } else {
                    launcherPkg = "Chọn trình khởi chạy mặc định trên TV";
                }
            } catch (Exception ignored) {
                launcherPkg = "Chọn trình khởi chạy mặc định trên TV";
            }
            addRow("\ud83c\udfe0", "Chọn launcher mặc định", launcherPkg, new SettingsAction(this, 16));

            boolean enabled = VieTvAccessibilityService.isAccessibilityServiceEnabled(this);
            String overrideSub;
            // When the accessibility service is on, the subtitle depends only on the
            // "override_launcher_enabled" flag, which defaults to true. Otherwise it depends on
            // whether this package is the resolved default home.
            if (enabled) {
                overrideSub = s.prefs.getBoolean("override_launcher_enabled", true) ? "Đang hoạt động (Trợ năng)" : "Đã bật Trợ năng · Đang tạm tắt ghi đè";
            } else {
                boolean isDefault;
                try {
                    PackageManager pm = getPackageManager();
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    ResolveInfo homeInfo = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    isDefault = homeInfo != null && homeInfo.activityInfo != null
                            && getPackageName().equals(homeInfo.activityInfo.packageName);
                } catch (Exception ignored) {
                    isDefault = false;
                }
                overrideSub = isDefault
                        ? "\u0110\u00e3 \u0111\u1eb7t l\u00e0m m\u1eb7c \u0111\u1ecbnh \u00b7 Tr\u1ee3 n\u0103ng: Ch\u01b0a b\u1eadt"
                        : "Trợ năng: Chưa bật · bấm để thiết lập";
            }
            addRow("\ud83d\udd01", "Ghi đè launcher mặc định", overrideSub, new SettingsAction(this, 17));

            addRow("\ud83d\udd0c", "Đặt launcher mặc định qua ADB", "Dùng ADB nội bộ (cổng 5555) · không cần máy tính", new SettingsAction(this, 18));

            addRow("\u21a9", "Khôi phục launcher gốc", "Tắt ghi đè và quay về trình khởi chạy gốc của TV", new SettingsAction(this, 19));
        }

        // Lấp đầy hàng lưới cuối cho đủ 3 cột.
        if (gridMode && gridRow != null) {
            while (gridRowCount > 0 && gridRowCount < 3) {
                View filler = new View(this);
                LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(0, 1, 1f);
                if (gridRowCount < 2) fillerParams.setMarginEnd(dp(12));
                gridRow.addView(filler, fillerParams);
                gridRowCount++;
            }
            gridRow = null;
            gridRowCount = 0;
        }

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setBackgroundResource(R.drawable.row_bg);
        footer.setPadding(dp(20), dp(12), dp(20), dp(12));
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.topMargin = dp(8);
        footer.setLayoutParams(fp);

        String appVer;
        try {
            // Reads the installed version name. A null or empty name, or any exception, uses the
            // literal fallback.
            appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (appVer == null || appVer.isEmpty()) appVer = "1.8";
        } catch (Exception ignored) {
            appVer = "1.8";
        }

        TextView info1 = new TextView(this);
        info1.setText("VieTV Launcher " + appVer + " (Stable) · Email: support@launcher.example");
        info1.setTextColor(0xCCFFFFFF);
        info1.setTextSize(14);
        footer.addView(info1);
        TextView info2 = new TextView(this);
        ViewUtils.setTextStyle(info2, "Nhấn BACK để về màn hình chính", 0x80FFFFFF, 12.0F);
        info2.setPadding(0, dp(4), 0, 0);
        footer.addView(info2);
        rowContainer.addView(footer);

        // The focus request is posted to the row, so it runs after rebuildPage returns and the new
        // views are attached.
        if (focusRow != null) {
            final LinearLayout target = focusRow;
            target.post(new ActionRunnable(this, target, 8));
        }
    }

    /**
     * iconText must be non-null; an empty string omits the icon. Grid mode builds a vertical card
     * with the icon above the text. List mode builds a horizontal row with the icon on the left.
     * Either way the row is focusable and clickable, and a click runs action through
     * RunnableClickListener2.
     */
    public final void addRow(String iconText, String title, String subtitle, Runnable action) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(gridMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (!gridMode) row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.row_bg);
        row.setPadding(dp(18), dp(14), dp(18), dp(14));
        row.setFocusable(true);
        row.setClickable(true);

        if (!iconText.isEmpty()) {
            ImageView icon = new ImageView(this);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int iconPad = dp(8);
            icon.setPadding(iconPad, iconPad, iconPad, iconPad);
            icon.setImageDrawable(new IconDrawable(iconText, 0));
            GradientDrawable iconBg = new GradientDrawable();
            iconBg.setCornerRadius(dp(10));
            iconBg.setColor(0x22FFFFFF);
            icon.setBackground(iconBg);
            // Grid icons are slightly larger and get a bottom margin. List icons get an end margin
            // that separates them from the text column.
            int iconSize = dp(gridMode ? 38 : 36);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(iconSize, iconSize);
            if (gridMode) {
                ip.bottomMargin = dp(8);
            } else {
                ip.setMarginEnd(dp(14));
            }
            row.addView(icon, ip);
        }

        LinearLayout text = new LinearLayout(this);
        text.setOrientation(LinearLayout.VERTICAL);
        // In a list row the text column takes the width left after the icon. In grid mode it keeps
        // its default parameters inside the vertical card.
        if (!gridMode) text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(gridMode ? 17 : 18);
        titleView.setTypeface(null, Typeface.BOLD);
        if (gridMode) {
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        text.addView(titleView);
        TextView subtitleView = new TextView(this);
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(0x99FFFFFF);
        subtitleView.setTextSize(gridMode ? 12 : 13);
        subtitleView.setPadding(0, dp(4), 0, 0);
        // Grid cards have a fixed height, so their subtitles stop at two lines with an ellipsis.
        // List rows allow three lines and grow to fit.
        subtitleView.setMaxLines(gridMode ? 2 : 3);
        if (gridMode) subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        text.addView(subtitleView);
        row.addView(text);

        row.setOnClickListener(new RunnableClickListener2(action, 13));

        // Cards are packed three per horizontal row. Each card has zero width, weight 1 and a
        // fixed 142dp height. Only the first two cards get an end margin, so three cards and two
        // gaps fill the width. The fourth card starts a new row.
        if (gridMode) {
            if (gridRow == null || gridRowCount >= 3) {
                gridRow = new LinearLayout(this);
                gridRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.bottomMargin = dp(12);
                gridRow.setLayoutParams(rp);
                rowContainer.addView(gridRow);
                gridRowCount = 0;
            }
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, dp(142), 1f);
            if (gridRowCount < 2) cp.setMarginEnd(dp(12));
            row.setLayoutParams(cp);
            gridRow.addView(row);
            gridRowCount++;
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.bottomMargin = dp(10);
            row.setLayoutParams(p);
            rowContainer.addView(row);
        }
        // The first row of the page, whether a card or a list row, becomes the one focused after
        // the rebuild.
        if (focusRow == null) focusRow = row;
    }

    // Back từ một mục quay về danh sách thư mục.
    @Override
    public final void onBackPressed() {
        // Back inside any section returns to the folder menu, even if the screen was opened
        // directly on that section through the "folder" extra. Only Back on the folder menu leaves
        // the activity.
        if (section != null) {
            section = null;
            rebuildPage();
        } else {
            super.onBackPressed();
        }
    }

    // Hộp thoại giải thích quyền hiển thị trên ứng dụng khác cho khóa toàn màn hình.
    public final void showLockPermissionDialog() {
        // The message depends on whether the overlay permission is granted now. Both versions
        // share the same buttons.
        boolean granted = AppUtils.hasOverlayPermission(this);
        final String adbCmd = "adb shell appops set com.velrivio.launcher SYSTEM_ALERT_WINDOW allow";
        String msg = granted
                ? "Đã cấp quyền hiển thị trên ứng dụng khác. Khi hết giờ, màn hình khóa sẽ phủ lên mọi ứng dụng."
                : "Khi hết giờ, màn hình khóa cần quyền hiển thị trên ứng dụng khác để phủ toàn màn hình.\n\n"
                + "Cách 1: bấm nút bên dưới và bật quyền.\n"
                + "Cách 2: chạy lệnh ADB sau trên máy tính:\n"
                + adbCmd;
        new AlertDialog.Builder(this)
                .setTitle("Khóa toàn màn hình")
                .setMessage(msg)
                .setPositiveButton("Mở cài đặt quyền", new SettingsDialogClickListener(this, 1))
                .setNeutralButton("Sao chép lệnh ADB", new DialogChoiceListener(this, adbCmd, 4))
                .setNegativeButton("Đóng", null)
                .show();
    }

    /**
     * Gives a button a fixed 48x42dp size with a start margin. It replaces any existing layout
     * parameters with LinearLayout ones, so it suits a button inside a LinearLayout.
     */
    public final void styleButton(Button button) {
        button.setTextColor(Color.WHITE);
        button.setTextSize(17);
        button.setBackgroundResource(R.drawable.row_bg);
        button.setMinWidth(dp(44));
        button.setMinHeight(dp(40));
        button.setPadding(dp(10), 0, dp(10), 0);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp(48), dp(42));
        p.setMarginStart(dp(6));
        button.setLayoutParams(p);
        button.setFocusable(true);
    }

    public final void addClockRow() {
        // Styles 1 to 3 get numbered names; 0 or any other value shows the default name. For
        // example, style 2, size 100 and transparency 20 give "Đồng hồ 2 · 100% · 20% trong suốt".
        int style = s.getClockStyle();
        String styleName;
        if (style == 3) {
            styleName = "Đồng hồ 3";
        } else if (style == 2) {
            styleName = "Đồng hồ 2";
        } else if (style == 1) {
            styleName = "Đồng hồ 1";
        } else {
            styleName = "Mặc định";
        }
        String sub = styleName + " · " + s.getClockSize() + "% · " + s.getClockTransparency() + "% trong suốt";
        addRow("\ud83d\udd52", "Phong cách đồng hồ", sub, new SettingsAction(this, 23));
    }

    public final void addWallpaperRow() {
        String wpSub;
        // Automatic rotation takes priority over a fixed image, and a fixed image takes priority
        // over the built-in set.
        if (s.prefs.getBoolean("wall_auto", false)) {
            String f = new File(s.getWallFolder()).getName();
            int sec = s.getWallRotateSeconds();
            // Periods under 60 seconds are shown in seconds. Longer ones are shown in whole
            // minutes by integer division, so 90 appears as 1 minute.
            String per = (sec < 60 ? sec + " giây" : (sec / 60) + " phút");
            // File.getName returns an empty string for a root path such as "/", and that case is
            // labelled "gốc".
            wpSub = "Ngẫu nhiên mỗi " + per + " · thư mục " + (f.length() == 0 ? "gốc" : f);
        } else if (s.prefs.getString("wallpaper", null) != null) {
            wpSub = "Đang dùng 1 ảnh cố định";
        } else {
            int b = s.getWallBuiltin();
            // Clamps the stored built-in index to 0..2 before indexing WALLPAPER_TITLES. Any
            // out-of-range value shows the first title.
            int idx = (b >= 0 && b < 3) ? b : 0;
            wpSub = "Ảnh 4K · " + AppUtils.WALLPAPER_TITLES[idx];
        }
        addRow("\ud83d\uddbc", "Hình nền", wpSub, new SettingsAction(this, 21));
    }

    public final void addQuotesRow() {
        String quoteSub;
        if (!s.isShowQuotes()) {
            quoteSub = "Đang ẩn";
        } else {
            // Only the quote size is shown. The text "Ngẫu nhiên" is fixed and does not come from
            // a preference.
            quoteSub = "Ngẫu nhiên · Cỡ " + s.getQuoteSize() + " sp";
        }
        addRow("\ud83d\udcac", "Danh ngôn (Quotes)", quoteSub, new SettingsAction(this, 24));
    }

    public final void addGoldNewsRow() {
        // When the info panel is off, the subtitle is the single "Đang ẩn" text and scale and
        // transparency are not read.
        addRow("\ud83d\udcf0", "Giá vàng & tin tức", s.isInfoPanel() ? "Góc phải · Cỡ " + s.getInfoScalePct() + "% · Trong suốt " + s.getInfoTransparency() + "%" : "Đang ẩn", new SettingsAction(this, 29));
    }

    public final void addTaskbarRow() {
        String taskbarSub;
        String[] taskbarIds = new String[] { "input", "wifi", "settings", "apps" };

        // The hidden flag, which defaults to visible, overrides the per-icon settings.
        if (!s.prefs.getBoolean("taskbar_visible", true)) {
            taskbarSub = "Đang ẩn";
        } else {
            int visibleCount = 0;
            // Counts how many of the four fixed ids are enabled. For example, three enabled icons
            // give "Đang hiện · 3/4 nút".
            for (int i = 0; i < taskbarIds.length; i++) {
                String id = taskbarIds[i];
                boolean vis = s.isTaskbarIconEnabled(id);
                if (vis) {
                    visibleCount += 1;
                }
            }
            taskbarSub = "Đang hiện · " + visibleCount + "/4 nút";
        }
        addRow("\ud83d\udd18", "Thanh Taskbar góc phải", taskbarSub, new SettingsAction(this, 26));
    }

    public final void addDockRow() {
        // The summary text comes entirely from DockStyleActivity.describeDock, which receives the
        // current dock preferences.
        addRow("\ud83e\udde9", "Giao diện thanh dock", DockStyleActivity.describeDock(0, s.getDockShape(), s.getDockSize(), s.getDockCorner(), s.getDockTransparency(), s.getDockColor()), new SettingsAction(this, 25));
    }

    public final void addScreensaverRow() {
        String subtitle;
        // Mặc định 120 giây.
        int sec = Math.max(0, s.prefs.getInt("screensaver_seconds", 120));
        String fallbackPart = s.isBlockSystemScreensaver() ? " · Ưu tiên VieTV" : "";
        if (sec <= 0) {
            subtitle = "Đang tắt" + fallbackPart;
        } else {
            String per = sec < 60 ? sec + " giây" : (sec / 60) + " phút";
            subtitle = "Sau " + per + fallbackPart;
        }
        addRow("\ud83c\udf19", "Màn hình chờ", subtitle, new SettingsAction(this, 22));
    }

    // We explicitly open the system launcher setting; if unavailable, let the user pick a home app.
    public static void openHomeSettings(SettingsActivity host) {
        // Tries three steps in order: the home settings screen, then the default-apps screen, then
        // an in-app picker. startActivity throws when no activity handles the intent, and that
        // exception moves to the next step.
        try {
            host.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (Exception primary) {
            try {
                host.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            } catch (Exception secondary) {
                PackageManager pm = host.getPackageManager();
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // Flag 0 lists every HOME activity, not only the default one. An empty or null
                // list ends with a toast and no dialog.
                List<ResolveInfo> homes = pm.queryIntentActivities(homeIntent, 0);
                if (homes == null || homes.isEmpty()) {
                    AppUtils.showToast(host, "Không tìm thấy trình khởi chạy nào");
                    return;
                }
                // labels is indexed in step with homes, so the chosen item index refers to the
                // same entry in the list given to DialogChoiceListener.
                String[] labels = new String[homes.size()];
                for (int i = 0; i < homes.size(); i++) {
                    CharSequence label = homes.get(i).loadLabel(pm);
                    labels[i] = (label != null) ? label.toString() : homes.get(i).activityInfo.packageName;
                }
                new AlertDialog.Builder(host)
                        .setTitle("Chọn launcher trên TV")
                        .setItems(labels, new DialogChoiceListener(host, homes, 3))
                        .show();
            }
        }
    }

    // Setup menu with three actions
    public static void showAdbSetupDialog(SettingsActivity activity) {
        // This app's package name is passed to both ADB runnables, so the commands they build act
        // on this launcher.
        String pkg = activity.getPackageName();

        ArrayList<OptionItem> list = new ArrayList<>();

        // Set as default home using local ADB
        list.add(new OptionItem("\ud83c\udfe0", "Đặt VieTV làm Home mặc định (ADB)", false, new AdbCommandRunnable(activity, pkg, 0)));

        // Bật trợ năng lệnh ADB
        list.add(new OptionItem("\ud83d\udd13", "Mở khóa & bật Trợ năng qua ADB (Android 13/14)", false, new AdbCommandRunnable(activity, pkg, 1)));

        // developer options shortcut
        list.add(new OptionItem("\u2699", "Mở Tùy chọn nhà phát triển (Bật Gỡ lỗi USB)", false, new SettingsAction2(activity, 4)));

        UiHelper.showMenuDialog(activity, "Đặt launcher mặc định qua ADB", list, null);
    }

    /**
     * Kết nối tới ADB nội bộ (127.0.0.1:5555) và chạy lệnh trên một luồng riêng.
     */
    public static void connectLocalAdb(SettingsActivity activity, String command, String packageName) {
        AppUtils.showToast(activity, "Đang kết nối ADB nội bộ (127.0.0.1:5555)...");

        // The task receives the application context, not the activity, and a Handler on the main
        // looper, which lets the background thread post back to the UI thread. The plain Thread is
        // not tied to the activity lifecycle.
        SupportDialogCallback callback = new SupportDialogCallback(activity, packageName);
        Context appContext = activity.getApplicationContext();

        FetchTask task = new FetchTask(appContext, command, new Handler(Looper.getMainLooper()), callback);
        new Thread(task).start();
    }

}
