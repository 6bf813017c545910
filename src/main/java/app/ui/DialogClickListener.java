/*
 * Handles the confirm button for one of two dialogs, chosen by the constructor that built it. Mode
 * 0 deletes a file or folder through AppUtils.deleteRecursively, shows a toast with the result,
 * and runs the refresh callback only on success. Mode 1 saves the kids time limit, turns kids mode
 * on or off from a checkbox, starts or stops KidsGuardService to match, and rebuilds the settings
 * page. The branch casts the three untyped fields back, so what each field holds depends on mode.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.velrivio.launcher.KidsGuardService;
import com.velrivio.launcher.SettingsActivity;

import java.io.File;
import java.io.Serializable;

/** Dialog button handler: deletes a file, or applies the kids mode settings. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Serializable payload;
    public final KeyEvent.Callback target;
    public final Object extra;

    public DialogClickListener(Activity activity, File file, Runnable refresh) {
        // The file goes in payload, the activity that shows toasts in target, and the refresh
        // callback in extra.
        this.mode = 0; payload = file; target = activity; extra = refresh;
    }

    public DialogClickListener(SettingsActivity activity, int[] selectedLimit, CheckBox status) {
        // The settings activity goes in extra, the selection array in payload and the checkbox in
        // target; every mode except 0 takes the kids branch.
        this.mode = 1; extra = activity; payload = selectedLimit; target = status;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
                switch (mode) {
                        case 0: {
                                        File file = (File) payload;
                                        // The refresh callback runs only after a successful
                                        // delete; a failure shows only a toast.
                                        if (AppUtils.deleteRecursively(file)) {
                                                        AppUtils.showToast((Activity) target, "Đã xóa " + file.getName());
                                                        ((Runnable) extra).run();
                                        } else {
                                                        AppUtils.showToast((Activity) target, "Không xóa được (thiếu quyền hoặc đang sử dụng)");
                                        }
                                        break;
                        }
                        default: {
                                        SettingsActivity activity = (SettingsActivity) extra;
                                        LauncherPrefs settings = activity.settings;
                                        int[] selected = (int[]) payload;
                                        // The limit is clamped to 15..480 before saving, so 10
                                        // becomes 15 and 600 becomes 480; selected must hold at
                                        // least one element.
                                        settings.prefs.edit().putInt("kids_limit", Math.max(15, Math.min(480, selected[0]))).apply();
                                        CheckBox status = (CheckBox) target;
                                        // When kids mode is turned on, setKidsOn also resets the
                                        // day's usage.
                                        activity.settings.setKidsOn(status.isChecked());
                                        if (status.isChecked()) {
                                                        // Start the guard service; failures are ignored.
                                                        KidsGuardService.start(activity);
                                                        // Ask for the overlay permission if it is missing
                                                        if (!AppUtils.hasOverlayPermission(activity))
                                                                        activity.showLockPermissionDialog();
                                        } else {
                                                        // Unchecking stops the guard service; any failure is
                                                        // ignored.
                                                        try { activity.stopService(new Intent(activity, KidsGuardService.class)); }
                                                        catch (Exception ignored) {}
                                        }
                                        // The page is rebuilt last, so it shows the values just
                                        // saved.
                                        activity.rebuildPage();
                                        break;
                        }
                }
    }
}
