/*
 * Moves focus to a dialog's button when run, but only while the dialog is still showing. All four
 * kind branches do the same thing, so kind does not change the result.
 */
package app.ui;

import android.app.Dialog;
import android.widget.Button;

public final class DialogFocusRunnable implements Runnable {
    public final int kind;
    public final Dialog dialog;
    public final Button button;

    public DialogFocusRunnable(Dialog dialog, Button button, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.button = button;
    }

    @Override public void run() {
        switch (kind) {
            case 0:
                // This check matters when the runnable runs later than it was scheduled: if the
                // dialog was dismissed in between, the focus request is skipped.
                if (dialog.isShowing()) {
                    button.requestFocus();
                }
                return;
            case 1:
                if (dialog.isShowing()) {
                    button.requestFocus();
                }
                return;
            case 2:
                if (dialog.isShowing()) {
                    button.requestFocus();
                }
                return;
            default:
                if (dialog.isShowing()) {
                    button.requestFocus();
                }
                return;
        }
    }
}
