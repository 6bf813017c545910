/*
 * Runs one of several settings actions on a SettingsActivity, chosen by actionId. The actions
 * rebuild the page, open system settings screens with fallbacks, toggle preferences, switch
 * sections, pick a voice-search target app, or send shell commands through connectLocalAdb.
 * Actions that change a preference call rebuildPage afterwards so the page shows the new value.
 * Any id not listed, including negatives and ids above 14, falls to the default and switches to
 * the dock_utils section.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.velrivio.launcher.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class SettingsAction2 implements Runnable {
    public final int actionId;
    public final SettingsActivity activity;

    public SettingsAction2(SettingsActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int id = this.actionId;
        SettingsActivity activity = this.activity;
        switch (id) {
            case 0:
                // The rebuild is skipped when the activity is already finishing, since this may
                // run after it starts closing.
                if (activity.isFinishing()) break;
                activity.rebuildPage();
                break;
            case 1:
                // The flag is stored before launching, so it is recorded even if both launches
                // fail.
                activity.settings.setAccessibilityPrompted(true);
                // The specific screen is tried first, then the general settings screen, and a
                // toast is shown only if both throw.
                try {
                    activity.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Exception e2) {
                        AppUtils.showToast(activity, "Không mở được Cài đặt Trợ năng");
                    }
                }
                break;
            case 2:
                SettingsActivity.openHomeSettings(activity);
                break;
            case 3:
                SettingsActivity.showAdbSetupDialog(activity);
                break;
            case 4:
                try {
                    activity.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Exception e2) {
                        AppUtils.showToast(activity, "Không mở được Tùy chọn nhà phát triển");
                    }
                }
                break;
            case 5:
                // This toggles the current value and writes it straight to the preference key. For
                // example, a stored true becomes false.
                boolean shouldBlock = !activity.settings.isBlockSystemScreensaver();
                activity.settings.prefs.edit().putBoolean("block_system_screensaver", shouldBlock).apply();
                activity.rebuildPage();
                AppUtils.showToast(activity, shouldBlock ? "Đã bật: Ưu tiên màn hình chờ Lumora" : "Đã tắt: Cho phép màn hình chờ hệ thống");
                break;
            case 6:
                // Actions are tried in order. The first startActivity that does not throw returns
                // from run, which skips the toast.
                String[] actions = new String[]{"android.settings.DREAM_SETTINGS", "android.settings.DISPLAY_SETTINGS", "android.settings.SETTINGS"};
                for (String action : actions) {
                    try {
                        Intent intent = new Intent(action);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        continue;
                    }
                }
                AppUtils.showToast(activity, "Không mở được cài đặt màn hình chờ của TV");
                break;
            case 7:
                activity.finish();
                break;
            case 8:
                activity.settings.prefs.edit().putBoolean("voice_search_enabled", true).apply();
                AppUtils.showToast(activity, "Đã bật tìm kiếm giọng nói Lumora");
                activity.rebuildPage();
                break;
            case 9:
                // Stores an empty package name. Case 10 compares each app against this stored
                // value, so no app gets the ✓ marker afterwards.
                activity.settings.setVoiceYoutubePkg("");
                AppUtils.showToast(activity, "Đã đặt YouTube tìm kiếm: Tự động");
                activity.rebuildPage();
                break;
            case 10:
                // A null value is guarded and the value is trimmed, so surrounding whitespace does
                // not stop the match that picks the ✓ marker.
                String selectedYouTube = activity.settings.prefs.getString("voice_youtube_pkg", "");
                String trimmed = "";
                if (selectedYouTube != null) {
                    trimmed = selectedYouTube.trim();
                }
                List<AppEntry> launchableApps = AppUtils.getLaunchableApps(activity);
                ArrayList<OptionItem> options = new ArrayList<OptionItem>();
                for (AppEntry app : launchableApps) {
                    // Entries that are null or have an empty package name are left out of the
                    // menu.
                    if (app == null || TextUtils.isEmpty((CharSequence)app.packageName)) continue;
                    String marker = app.packageName.equals(trimmed) ? "✓" : "•";
                    // The checked flag is always false here; the current choice is shown only by
                    // the title marker. Each row runs an ActionRunnable built with the app entry
                    // and id 9.
                    options.add(new OptionItem(marker, app.label + "  (" + app.packageName + ")", false, new ActionRunnable(activity, app, 9)));
                }
                UiHelper.showMenuDialog(activity, "Chọn ứng dụng đích", options, null);
                break;
            case 11:
                String myPkg = activity.getPackageName();
                activity.settings.prefs.edit().putBoolean("voice_search_enabled", true).apply();
                // The voice preference is enabled first. The command joins three shell commands
                // with semicolons and appends this app's package name.
                SettingsActivity.connectLocalAdb(activity, "settings put secure assistant " + myPkg + "/.VoiceSearchActivity; settings delete secure voice_interaction_service; cmd role add-role-holder --user 0 android.app.role.ASSISTANT " + myPkg, "Đã gán phím Micro remote cho Lumora Launcher");
                break;
            case 12:
                String myPkgForPermission = activity.getPackageName();
                activity.settings.prefs.edit().putBoolean("voice_search_enabled", false).apply();
                // This reverses case 11. It disables the preference, points the assistant settings
                // at the named component, and removes this package from the assistant role.
                SettingsActivity.connectLocalAdb(activity, "settings put secure assistant com.google.android.katniss/.search.serviceapi.KatnissVoiceInteractionService; settings put secure voice_interaction_service com.google.android.katniss/.search.serviceapi.KatnissVoiceInteractionService; cmd role remove-role-holder --user 0 android.app.role.ASSISTANT " + myPkgForPermission, "Đã trả phím Micro remote về Google Assistant");
                break;
            case 13:
                // The section changes before the rebuild, so the rebuilt page shows the new
                // section.
                activity.section = "wallpaper_screensaver";
                activity.rebuildPage();
                break;
            case 14:
                activity.section = "clock_quotes";
                activity.rebuildPage();
                break;
            default:
                activity.section = "dock_utils";
                activity.rebuildPage();
                break;
        }
    }
}
