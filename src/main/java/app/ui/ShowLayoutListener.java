/*
 * When the dialog appears, stretches its window to MATCH_PARENT in both directions and runs the
 * first callback, which is read from the array only at show time.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

public final class ShowLayoutListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    public final Runnable[] callbacks;

    public ShowLayoutListener(FullscreenDialog dialog, Runnable[] callbacks) {
        this.dialog = dialog;
        this.callbacks = callbacks;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setLayout(-1, -1);
        }
        this.callbacks[0].run();
    }
}
