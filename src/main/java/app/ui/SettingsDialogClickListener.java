/*
 * Dialog button handler for two SettingsActivity prompts. Mode 0 sets kids usage back to 0, stamps
 * today's date key, rebuilds the page and shows a confirmation toast. Any other mode opens the
 * system overlay-permission screen for this package, and shows a toast if that screen cannot be
 * started.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velrivio.launcher.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settings;
    public final int mode;

    public SettingsDialogClickListener(SettingsActivity settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
            switch (mode) {
                case 0:
                    // Both keys are written in one editor, so they land together; apply writes to
                    // disk in the background, and the in-memory values are visible at once to
                    // rebuildPage.
                    settings.settings.prefs.edit().putInt("kids_used", 0).putInt("kids_day", LauncherPrefs.todayDateKey()).apply();
                    settings.rebuildPage();
                    AppUtils.showToast(settings, "Đã đặt lại");
                    break;
                default:
                    try {
                        settings.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + settings.getPackageName())));
                    } catch (Exception e) {
                        AppUtils.showToast(settings, "Không mở được cài đặt quyền");
                    }
                    break;
            }
        }
    }
