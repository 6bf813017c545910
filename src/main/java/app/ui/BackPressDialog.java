/*
 * A dialog that shares a one-element refresh-runnable holder and a one-element show-hidden flag
 * with the code that builds it, so the holder can be filled in after construction. Back first
 * leaves the hidden view by clearing the flag and re-running the refresh, and it only closes the
 * dialog once the flag is already clear. Regaining window focus clears AppUtils.appList and
 * re-runs the refresh.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public final class BackPressDialog extends Dialog {
    public final Runnable[] refreshTask;
    public final boolean[] showHidden;

    public BackPressDialog(Context context, Runnable[] runnables, boolean[] flags) {
        super(context);
        this.refreshTask = runnables;
        this.showHidden = flags;
    }

    @Override // android.app.Dialog
    public final void onBackPressed() {
        boolean[] flags = this.showHidden;
        if (flags[0]) {
            flags[0] = false;
            Runnable runnable = this.refreshTask[0];
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Runnable runnable = this.refreshTask[0];
            if (runnable != null) {
                AppUtils.appList = null;
                runnable.run();
            }
        }
    }
}
