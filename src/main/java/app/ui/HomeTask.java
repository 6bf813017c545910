/*
 * Runnable that carries out one home-screen action chosen by an integer code, so a single class
 * can be posted to handlers, run on the UI thread or used as a callback. Codes 6 and 13 repost
 * this same instance on the activity's handler to form periodic loops, every 45 seconds and every
 * 20 seconds. Code 1 moves work to the UI thread by wrapping itself in ActionTask 11. Branches
 * that may run after a delay check isFinishing first, so they do nothing once the activity is
 * closing.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;

import com.velrivio.launcher.ChannelPickerActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.SettingsActivity;

import java.util.Iterator;

public final class HomeTask implements Runnable {
    public final HomeActivity activity;
    public final int action;

    public HomeTask(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                activity.startFirstIntent(new Intent[]{settingsIntent});
                break;
            case 1:
                // Nothing is done directly here; the ActionTask is handed to runOnUiThread, so
                // whatever thread ran code 1 never touches views.
                activity.runOnUiThread(new ActionTask(this, 11));
                break;
            case 2:
                HomeActivity.startScreensaver(activity);
                break;
            case 3:
                // Does nothing if a screensaver is already active or the activity is closing. Code
                // 2, by contrast, starts one without any check.
                if (!activity.isFinishing() && !activity.screensaverActive) {
                    HomeActivity.startScreensaver(activity);
                    break;
                }
                break;
            case 4:
                if (!activity.isFinishing()) {
                    HomeActivity home = this.activity;
                    ActionTask task = new ActionTask(this, 12);
                    // The ActionTask with code 12 is given to the confirm dialog as its action, so
                    // the dialog decides whether it runs.
                    home.showConfirmDialog("Đặt VieTV làm Launcher mặc định", "Bạn có muốn cấp quyền đặt VieTV làm màn hình chính mặc định khi bấm nút HOME không?\n\n💡 Nếu TV không cho thay đổi launcher mặc định, bạn có thể dùng \"Đặt launcher mặc định qua ADB\" hoặc \"Ghi đè launcher mặc định (Trợ năng)\" trong Cài đặt.", "Để sau", "Đặt mặc định", task);
                    break;
                }
                break;
            case 6:
                // The keep-awake loop continues only while the screensaver is active and the
                // block-system-screensaver preference is on. Once either is false, the task stops
                // reposting itself and the loop ends.
                if (!activity.isFinishing() && activity.screensaverActive && activity.prefs.isBlockSystemScreensaver()) {
                    activity.setKeepScreenOn(true);
                    activity.updateMediaSession();
                    activity.resumeWallpaperIfNeeded();
                    // Reposting every 45000 ms keeps the screen-on flag, media session and
                    // wallpaper refreshed for as long as the condition holds.
                    activity.handler.postDelayed(this, 45000L);
                    break;
                }
                break;
            case 7:
                activity.showHomeMenu();
                break;
            case 9:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 10:
                HomeActivity.openSystemSettings(activity);
                break;
            case 11:
                // Takes the first channel group that actually has items. Null groups and empty
                // groups are skipped, and if none qualify nothing changes.
                Iterator groups = AppUtils.listTvChannels(activity).iterator();
                MediaGroup selectedGroup = null;
                while (groups.hasNext()) {
                    MediaGroup group = (MediaGroup) groups.next();
                    if (group != null && group.items != null && !group.items.isEmpty()) {
                        selectedGroup = group;
                        break;
                    }
                }
                if (selectedGroup != null) {
                    Iterator dockItems = activity.prefs.getDock().iterator();
                    while (dockItems.hasNext()) {
                        // Returning as soon as any dock entry is a channel item means top channels
                        // are applied only to a dock that has none yet, so repeated runs never add
                        // them twice.
                        if (HomeActivity.isChannelItem((NameEntry) dockItems.next())) {
                            return;
                        }
                    }
                    HomeActivity.applyTopChannels(activity, selectedGroup, LauncherPrefs.dateKeyFromCalendar());
                    break;
                }
                break;
            case 12:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("folder", "system"));
                break;
            case 13:
                activity.applyDateLine();
                activity.updateKidsLock();
                activity.refreshWeather(false);
                activity.refreshPrices();
                activity.refreshNews();
                // News rotates only when at least 120000 ms have passed since the last item was
                // shown, even though the rest of the refresh runs every cycle. For example, a run
                // 100 s after newsShownAt leaves the news unchanged, and the next run at 120 s
                // shows a new item.
                if (System.currentTimeMillis() - activity.newsShownAt >= 120000L) {
                    activity.showRandomNews(activity.prefs.getNews());
                }
                // The repost is unconditional, so this loop runs until the callback is removed
                // from the handler.
                activity.handler.postDelayed(this, 20000L);
                break;
            case 15:
                if (!activity.isFinishing()) {
                    activity.refreshDock();
                    break;
                }
                break;
            case 16:
                break;
            case 17:
                if (activity.ebookReader == null) {
                    // The TTS player is created on first use and kept on the activity, so later
                    // runs reuse the same instance.
                    activity.ebookReader = new TtsPlayer(activity);
                }
                AppUtils.showNoticePopup(activity, activity.ebookReader);
                break;
            case 18:
                AppUtils.showBrowserDialog(activity);
                break;
            case 19:
                AppUtils.showOverlayDialog(activity);
                break;
            case 20:
                AppUtils.showFileManager(activity);
                break;
            case 21:
                activity.startActivity(new Intent(activity, ChannelPickerActivity.class));
                break;
            case 22:
                AppUtils.showWorldClock(activity);
                break;
            case 23:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 24:
                HomeActivity.openSystemSettings(activity);
                break;
            case 25:
                // getVisibility() == 0 is View.VISIBLE, so focus moves only when the all-apps bar
                // exists and is on screen.
                if (activity.allAppsBar != null && activity.allAppsBar.getVisibility() == 0) {
                    activity.allAppsBar.requestFocus();
                    break;
                }
                break;
            default:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
        }
    }
}
