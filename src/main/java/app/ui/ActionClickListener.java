/*
 * Handles clicks for three separate actions chosen by mode: moving coins from six slots into a
 * balance, deleting a wallpaper file listed in a dialog, and starting an automatic location
 * lookup. The five Object fields are cast differently in each mode, so a caller must pass objects
 * of the types that the matching branch expects. The location result comes back to MultiCallback
 * kind 6, which reads this listener's fields again.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.WallpaperActivity;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object container;
    public final Object dialogRef;
    public final Object owner;

    public ActionClickListener(Object target, Object extra, Object owner, Object dialogRef, Object container, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        // This constructor stores its owner argument in container and its container argument in
        // owner.
        this.container = owner;
        this.dialogRef = dialogRef;
        this.owner = container;
    }

    public ActionClickListener(WallpaperActivity activity, File file, LinearLayout container, LinearLayout dialogView, AlertDialog dialog) {
        this.mode = 1;
        this.owner = activity;
        this.target = file;
        this.extra = container;
        this.container = dialogView;
        this.dialogRef = dialog;
    }

    @Override
    public final void onClick(View source) {
        int index;
        switch (this.mode) {
            case 0:
                index = 0;
                // Mode 0 needs at least six entries in extra, container and dialogRef; e.g.
                // balance 10 with slots {3,0,5,0,0,2} ends as balance 20, every slot 0 and every
                // button relabelled with a count of 0.
                while (index < 6) {
                    final int[] savedCoins = (int[]) this.target;
                    savedCoins[0] = savedCoins[0] + ((int[]) this.extra)[index];
                    ((int[]) this.extra)[index] = 0;
                    ((Button[]) this.container)[index].setText(AppUtils.formatTitleWithChapter(((String[]) this.dialogRef)[index], 0));
                    index++;
                }
                ((TextView) this.owner).setText("Xu hiện có: " + ((int[]) this.target)[0]);
                return;
            case 1:
                File file = (File) this.target;
                String filePath = file.getAbsolutePath();
                // The row leaves the list only when delete returns true; once the list has no
                // children left the dialog is dismissed, since nothing remains to delete.
                if (file.delete()) {
                    ((LinearLayout) this.extra).removeView((LinearLayout) this.container);
                    WallpaperActivity.onFileRemoved((WallpaperActivity) this.owner, filePath);
                    AppUtils.showToast((WallpaperActivity) this.owner, "Đã xóa " + file.getName());
                    if (((LinearLayout) this.extra).getChildCount() == 0) {
                        ((AlertDialog) this.dialogRef).dismiss();
                    }
                } else {
                    AppUtils.showToast((WallpaperActivity) this.owner, "Không xóa được " + file.getName());
                }
                return;
            default:
                AppUtils.showToast((Activity) this.target, "Đang định vị vị trí tự động...");
                // The kind 6 callback casts target back to an Activity, extra to a Dialog,
                // container to LauncherPrefs, and dialogRef and owner to Runnables.
                AppUtils.checkNetworkAsync((Activity) this.target, new MultiCallback(this, 6));
                return;
        }
    }


}
