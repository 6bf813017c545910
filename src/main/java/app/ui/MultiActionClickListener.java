/*
 * Dispatches one dialog button press to one of several actions, chosen by actionId, and casts the
 * untyped target to whatever that action needs. Ids 0 and 1 reset the info or quote style screens.
 * Id 2 opens system developer settings, 3 closes an activity, 4 runs a callback and 5 deletes
 * wallpaper files. Any other id serves a wallpaper add dialog. Each id must be paired with a
 * target of the matching type, or the cast throws ClassCastException when the button is pressed.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.velrivio.launcher.InfoStyleActivity;
import com.velrivio.launcher.MediaImagePickerActivity;
import com.velrivio.launcher.QuoteStyleActivity;
import com.velrivio.launcher.SettingsActivity;
import com.velrivio.launcher.WallpaperActivity;

import java.io.File;
import java.util.List;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed at construction, so one listener instance always
     * performs the same action.
     */
    public final int actionId;
    public final Object target;

    public MultiActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.actionId) {
            case 0:
                InfoStyleActivity infoStyleActivity = (InfoStyleActivity) target;
                infoStyleActivity.resetToDefaults();
                return;
            case 1:
                QuoteStyleActivity quoteStyleActivity = (QuoteStyleActivity) target;
                // Clearing the custom text and returning to mode 0 restores the quote defaults.
                // The labels and preview are then redrawn so the screen matches the new state.
                quoteStyleActivity.customQuote = "";
                quoteStyleActivity.quoteMode = 0;
                quoteStyleActivity.refreshLabels();
                quoteStyleActivity.refreshPreview();
                return;
            case 2:
                // If no activity handles developer settings, startActivity throws and the general
                // settings screen is tried instead. A second failure is swallowed so the click
                // never crashes.
                try {
                    ((SettingsActivity) ((SupportDialogCallback) target).holder)
                            .startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                } catch (Exception e) {
                    try {
                        ((SettingsActivity) ((SupportDialogCallback) target).holder).startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 3:
                ((Activity) target).finish();
                return;
            case 4:
                Runnable runnable = (Runnable) target;
                // A null target is allowed and makes the press a no-op.
                if (runnable != null) runnable.run();
                return;
            case 5:
                DialogChoiceListener dialogChoiceListener = (DialogChoiceListener) target;
                List<File> fileList = (List<File>) dialogChoiceListener.secondArg;
                // Only successful deletes are counted, so with three files of which one cannot be
                // removed, the toast reports 2.
                int deleteCount = 0;
                for (File file : fileList) {
                    if (file.delete()) {
                        deleteCount++;
                    }
                }
                Object obj = dialogChoiceListener.firstArg;
                // The selection is refreshed after deleting so the screen stops referring to
                // removed files.
                WallpaperActivity.onFileRemoved((WallpaperActivity) obj, null);
                AppUtils.showToast((WallpaperActivity) obj, "Đã xóa " + deleteCount + " ảnh");
                return;
            default:
                // which is the chosen dialog item: 0 opens the upload dialog, and any other index
                // opens the media picker in video mode.
                if (which == 0) {
                    WallpaperClickListener wallpaper = (WallpaperClickListener) target;
                    WallpaperActivity activity = wallpaper.activity;
                    MultiCallback multiCallback = new MultiCallback(this, 5);
                    // The upload dialog is shown only while the activity can still display it;
                    // otherwise the press does nothing.
                    if (activity != null && !activity.isFinishing()) {
                        AppUtils.showWifiUploadDialog(activity, 2, null, multiCallback);
                    }
                } else {
                    WallpaperClickListener wallpaper = (WallpaperClickListener) target;
                    Intent intent = new Intent(wallpaper.activity, MediaImagePickerActivity.class);
                    intent.putExtra("video", true);
                    // The picked result comes back to the activity's onActivityResult under
                    // request code 53.
                    wallpaper.activity.startActivityForResult(intent, 53);
                }
        }
    }
}
