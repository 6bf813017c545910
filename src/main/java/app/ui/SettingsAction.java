/*
 * Runs the action behind one row of the settings screen, chosen by code. Folder codes switch the
 * page to a section; toggle codes flip a home-screen preference and rebuild the page; editor codes
 * open the style screens; the rest open the dialogs and menus of the screensaver delay, taskbar,
 * kids lock, launcher override, ADB setup, launcher restore and voice search.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.ChannelPickerActivity;
import com.velrivio.launcher.ClockStyleActivity;
import com.velrivio.launcher.DockStyleActivity;
import com.velrivio.launcher.InfoStyleActivity;
import com.velrivio.launcher.QuoteStyleActivity;
import com.velrivio.launcher.R;
import com.velrivio.launcher.SettingsActivity;
import com.velrivio.launcher.VieTvAccessibilityService;
import com.velrivio.launcher.WallpaperActivity;

import java.util.ArrayList;
import java.util.List;

public final class SettingsAction implements Runnable {
    /** Screensaver delays offered in seconds; 0 turns the screensaver off. */
    public static final int[] SCREENSAVER_SECONDS = {0, 30, 60, 120, 300, 600, 900, 1800};
    public static final String[] SCREENSAVER_LABELS = {"Tắt", "30 giây", "1 phút", "2 phút", "5 phút", "10 phút", "15 phút", "30 phút"};
    /** Taskbar icon ids in the order of the dialog rows after the two bar toggles. */
    public static final String[] TASKBAR_IDS = {"input", "wifi", "settings", "apps"};

    public final int code;
    public final SettingsActivity activity;

    public SettingsAction(SettingsActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        LauncherPrefs settings = activity.settings;
        switch (code) {
            case 2:
                openSection("system");
                break;
            case 3:
                AppUtils.showDonateDialog(activity, new SettingsAction2(activity, 0));
                break;
            case 4:
                openSection("appearance");
                break;
            case 5:
                openSection("channels_apps");
                break;
            case 6:
                openSection("kids");
                break;
            case 7:
                showVoiceMenu();
                break;
            case 8: {
                boolean show = !settings.prefs.getBoolean("show_browser", true);
                ViewUtils.putBoolean(settings.prefs, "show_browser", show);
                activity.rebuildPage();
                AppUtils.showToast(activity, show ? "Đã hiện Trình duyệt trên thanh dock" : "Đã ẩn Trình duyệt khỏi thanh dock");
                break;
            }
            case 9: {
                boolean show = !settings.prefs.getBoolean("show_file_manager", false);
                ViewUtils.putBoolean(settings.prefs, "show_file_manager", show);
                activity.rebuildPage();
                AppUtils.showToast(activity, show ? "Đã hiện File Manager trên thanh dock" : "Đã ẩn File Manager khỏi thanh dock");
                break;
            }
            case 12:
                showKidsDialog();
                break;
            case 13:
                new SettingsActionHandler(activity, 0).invoke();
                break;
            case 14:
                new AlertDialog.Builder(activity)
                        .setTitle("Đặt lại thời gian đã xem")
                        .setMessage("Đặt thời gian đã xem hôm nay về 0 phút?")
                        .setPositiveButton("Đặt lại", new SettingsDialogClickListener(activity, 0))
                        .setNegativeButton("Hủy", null)
                        .show();
                break;
            case 15:
                activity.showLockPermissionDialog();
                break;
            case 16:
                SettingsActivity.openHomeSettings(activity);
                break;
            case 17:
                showOverrideMenu();
                break;
            case 18:
                SettingsActivity.showAdbSetupDialog(activity);
                break;
            case 19:
                showRestoreMenu();
                break;
            case 21:
                activity.startActivity(new Intent(activity, WallpaperActivity.class));
                break;
            case 22:
                showScreensaverMenu();
                break;
            case 23:
                activity.startActivity(new Intent(activity, ClockStyleActivity.class));
                break;
            case 24:
                activity.startActivity(new Intent(activity, QuoteStyleActivity.class));
                break;
            case 25:
                activity.startActivity(new Intent(activity, DockStyleActivity.class));
                break;
            case 26:
                showTaskbarDialog();
                break;
            case 27: {
                boolean show = !settings.prefs.getBoolean("show_bottom_all_apps", false);
                ViewUtils.putBoolean(settings.prefs, "show_bottom_all_apps", show);
                activity.rebuildPage();
                AppUtils.showToast(activity, show ? "Đã bật nút Tất cả ứng dụng cuối trang" : "Đã ẩn nút Tất cả ứng dụng cuối trang");
                break;
            }
            case 28:
                activity.startActivity(new Intent(activity, ChannelPickerActivity.class));
                break;
            case 29:
                activity.startActivity(new Intent(activity, InfoStyleActivity.class));
                break;
            default:
                break;
        }
    }

    /** Switches the page to a section; BACK returns to the folder menu. */
    private void openSection(String section) {
        activity.section = section;
        activity.rebuildPage();
    }

    private void showScreensaverMenu() {
        LauncherPrefs settings = activity.settings;
        int current = Math.max(0, settings.prefs.getInt("screensaver_seconds", 120));
        ArrayList<OptionItem> items = new ArrayList<>();
        for (int i = 0; i < SCREENSAVER_SECONDS.length; i++) {
            String label = SCREENSAVER_LABELS[i];
            items.add(new OptionItem(current == SCREENSAVER_SECONDS[i] ? "✓" : "\ud83c\udf19",
                    i == 0 ? "Tắt màn hình chờ" : "Sau " + label, current == SCREENSAVER_SECONDS[i],
                    new UiUpdateRunnable(activity, label, SCREENSAVER_SECONDS[i], 4)));
        }
        boolean block = settings.isBlockSystemScreensaver();
        items.add(new OptionItem(block ? "✓" : "○", "Ưu tiên màn hình chờ launcher", block, new SettingsAction2(activity, 5)));
        items.add(new OptionItem("⚙", "Mở cài đặt màn hình chờ của TV", false, new SettingsAction2(activity, 6)));
        UiHelper.showMenuDialog(activity, "Màn hình chờ", items, null);
    }

    private void showOverrideMenu() {
        boolean override = activity.settings.prefs.getBoolean("override_launcher_enabled", true);
        boolean serviceOn = VieTvAccessibilityService.isAccessibilityServiceEnabled(activity);
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem("\ud83d\udd01", override ? "Tạm tắt ghi đè launcher" : "Bật ghi đè launcher", override,
                new OverlayToggleRunnable(activity, override, serviceOn)));
        items.add(new OptionItem("\u267f", serviceOn ? "Cài đặt Trợ năng (đang bật)" : "Bật launcher trong Trợ năng", false,
                new SettingsAction2(activity, 1)));
        UiHelper.showMenuDialog(activity, "Ghi đè launcher mặc định", items, null);
    }

    /**
     * Offers the plain restore (override off, preference cleared, home settings opened) and, for
     * each other launcher on the TV, a restore through local ADB that makes it the home again.
     */
    private void showRestoreMenu() {
        String pkg = activity.getPackageName();
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem("\u21a9", "Tắt ghi đè và chọn lại launcher", false, new AdbCommandRunnable(activity, pkg, 2)));
        PackageManager pm = activity.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = pm.queryIntentActivities(home, 0);
        if (homes != null) {
            for (ResolveInfo info : homes) {
                ActivityInfo ai = info.activityInfo;
                if (ai == null || pkg.equals(ai.packageName)) continue;
                CharSequence label = info.loadLabel(pm);
                String name = label != null ? label.toString() : ai.packageName;
                items.add(new OptionItem("\ud83c\udfe0", "Khôi phục " + name + " (ADB)", false,
                        new MultiActionRunnable(activity, pkg, ai.packageName, ai.name, name, 5)));
            }
        }
        UiHelper.showMenuDialog(activity, "Khôi phục launcher gốc", items, null);
    }

    private void showVoiceMenu() {
        LauncherPrefs settings = activity.settings;
        boolean enabled = settings.prefs.getBoolean("voice_search_enabled", false);
        String target = settings.prefs.getString("voice_youtube_pkg", "");
        boolean auto = target == null || target.trim().isEmpty();
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem("\ud83c\udfa4", "Bật tìm kiếm giọng nói launcher", enabled, new SettingsAction2(activity, 8)));
        items.add(new OptionItem("\ud83c\udf99", "Gán phím Micro remote cho launcher (ADB)", false, new SettingsAction2(activity, 11)));
        items.add(new OptionItem("\u21a9", "Trả phím Micro về trợ lý giọng nói của TV (ADB)", false, new SettingsAction2(activity, 12)));
        items.add(new OptionItem("\u25b6", "Chọn ứng dụng tìm video", !auto, new SettingsAction2(activity, 10)));
        items.add(new OptionItem("\u2728", "Ứng dụng tìm video: Tự động", auto, new SettingsAction2(activity, 9)));
        UiHelper.showMenuDialog(activity, "Tìm kiếm giọng nói", items, null);
    }

    /** Kids lock: on/off checkbox and the daily limit stepper; OK hands both to DialogClickListener. */
    private void showKidsDialog() {
        LauncherPrefs settings = activity.settings;
        int limit = settings.prefs.getInt("kids_limit", 60);
        int[] chosen = {limit};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView label = new TextView(builder.getContext());
        label.setText(limit + " phút");
        Button minus = new Button(builder.getContext());
        minus.setText("\u2212");
        minus.setOnClickListener(new DurationClickListener(chosen, label, 0));
        Button plus = new Button(builder.getContext());
        plus.setText("+");
        plus.setOnClickListener(new DurationClickListener(chosen, label, 1));
        CheckBox status = new CheckBox(activity);
        status.setText("Bật khóa trẻ em");
        status.setChecked(settings.prefs.getBoolean("kids_on", false));
        int pad = AppUtils.dpToPx(activity, 20);
        status.setPadding(AppUtils.dpToPx(activity, 8), 0, 0, 0);
        label.setPadding(pad / 2, 0, pad / 2, 0);
        LinearLayout box = new LinearLayout(activity);
        box.setPadding(pad, AppUtils.dpToPx(activity, 8), pad, 0);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.addView(status);
        box.addView(minus);
        box.addView(label);
        box.addView(plus);
        builder.setTitle("Khóa trẻ em · giới hạn thời gian xem")
                .setView(box)
                .setPositiveButton("Lưu", new DialogClickListener(activity, chosen, status))
                .setNegativeButton("Hủy", null)
                .show();
    }

    /**
     * Taskbar: two bar toggles and one toggle per icon, each flipped by ToggleOptionListener in
     * one shared state array; Save writes them through TaskbarSaveAction case 5.
     */
    private void showTaskbarDialog() {
        LauncherPrefs settings = activity.settings;
        String[] labels = {"Hiện Taskbar góc phải", "Nền kính mờ", "Nút Nguồn vào (Input)", "Nút Wi-Fi", "Nút Cài đặt", "Nút Tất cả ứng dụng"};
        boolean[] state = new boolean[labels.length];
        state[0] = settings.prefs.getBoolean("taskbar_visible", true);
        state[1] = settings.prefs.getBoolean("taskbar_glass_bg", false);
        for (int i = 0; i < TASKBAR_IDS.length; i++) {
            state[i + 2] = settings.isTaskbarIconEnabled(TASKBAR_IDS[i]);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.dialog_glass_bg);
        int pad = AppUtils.dpToPx(activity, 22);
        root.setPadding(pad, AppUtils.dpToPx(activity, 18), pad, AppUtils.dpToPx(activity, 18));
        TextView title = new TextView(activity);
        ViewUtils.setTextStyle(title, "Thanh Taskbar góc phải", Color.WHITE, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 10));
        root.addView(title);
        Button first = null;
        for (int i = 0; i < labels.length; i++) {
            Button toggle = new Button(activity);
            toggle.setAllCaps(false);
            toggle.setTextSize(15);
            toggle.setText((state[i] ? "\u2713  " : "\u25cb  ") + labels[i]);
            UiHelper.styleButton(toggle, state[i], false, 10f);
            toggle.setOnClickListener(new ToggleOptionListener(state, i, toggle, labels));
            toggle.setOnFocusChangeListener(new SettingsFocusListener(activity, toggle, state, i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.bottomMargin = AppUtils.dpToPx(activity, 6);
            root.addView(toggle, lp);
            if (first == null) first = toggle;
        }
        LinearLayout actions = new LinearLayout(activity);
        actions.setPadding(0, AppUtils.dpToPx(activity, 8), 0, 0);
        Button save = new Button(activity);
        save.setText("Lưu");
        save.setAllCaps(false);
        UiHelper.styleButton(save, true, false, 10f);
        save.setOnFocusChangeListener(new ButtonFocusListener6(save, 1));
        // Case 5 reads the state array from the first slot and the icon ids from the second.
        save.setOnClickListener(new TaskbarSaveAction(state, TASKBAR_IDS, dialog, activity, 5));
        Button close = new Button(activity);
        close.setText("Đóng");
        close.setAllCaps(false);
        UiHelper.styleButton(close, false, false, 10f);
        close.setOnFocusChangeListener(new ButtonFocusListener6(close, 0));
        close.setOnClickListener(new DismissDialogClickListener(dialog, 12));
        LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(0, -2, 1f);
        saveLp.setMarginEnd(AppUtils.dpToPx(activity, 10));
        actions.addView(save, saveLp);
        actions.addView(close, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(actions);
        dialog.setContentView(root, new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 420), -2));
        dialog.show();
        if (first != null) first.requestFocus();
    }
}
