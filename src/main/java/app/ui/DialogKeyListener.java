/*
 * Closes its dialog on the key-down of Back, Home or Escape and returns true to consume that key.
 * All other keys return false, so the dialog handles them as usual.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

// Dismisses the dialog on Back, Home or Escape.
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Dialog dialog;

    public DialogKeyListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        switch (kind) {
            default:
                // Any nonzero kind casts the dialog to AlertDialog before dismissing but otherwise
                // acts like kind 0. Acting only on ACTION_DOWN keeps the matching key-up from
                // triggering a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                    ((AlertDialog) dialog).dismiss();
                    return true;
                }
                return false;
            case 0:
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                    dialog.dismiss();
                    return true;
                }
                return false;
        }
    }
}
