/*
 * Wraps a StringCallback so that a result first dismisses its dialog and is then passed on.
 * Results that arrive after the activity starts finishing, or after the dialog has closed, are
 * dropped. Because dismissing makes isShowing false, the inner callback runs at most once for each
 * time the dialog is shown.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;

public final class DismissingCallback implements StringCallback {
    public final Activity activity;
    public final Dialog dialog;
    public final StringCallback callback;

    public DismissingCallback(Activity activity, Dialog dialog, MultiCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override public void onResult(String value) {
        if (activity.isFinishing() || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        callback.onResult(value);
    }
}
