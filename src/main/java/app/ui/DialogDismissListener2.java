/*
 * Each kind is bound to one static dialog field in AppUtils: 0 is the file manager, 1 is
 * fullscreen, and any other value is the news list.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

// Clears the matching shared dialog reference once that dialog is dismissed.
public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Dialog dialog;

    public DialogDismissListener2(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                // The identity check leaves the field alone when it already points at another
                // dialog, so dismissing an older dialog never clears a newer one's reference.
                if (AppUtils.fileManagerDialog == dialog) AppUtils.fileManagerDialog = null;
                break;
            case 1:
                if (AppUtils.overlayDialog == dialog) AppUtils.overlayDialog = null;
                break;
            default:
                if (AppUtils.newsDialog == dialog) AppUtils.newsDialog = null;
                break;
        }
    }
}
