/*
 * Dismiss listener whose behaviour is chosen by kind. Kind 0 cancels a pending Runnable on a
 * Handler. Any other value clears the shared active-dialog slot and runs a queued follow-up task
 * once.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DismissCallback(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            default:
                // The slot is only cleared while it still points at this dialog, so a newer dialog
                // stored there is kept.
                if (AppUtils.activeDialog2 == (Dialog) target)
                    AppUtils.activeDialog2 = null;

                // chạy việc đang chờ sau khi dialog đóng, rồi xoá nó
                Runnable[] afterTasks = (Runnable[]) payload;
                if (afterTasks[0] != null) {
                    afterTasks[0].run();
                    // Emptying the slot after running stops the same task from running again on a
                    // later dismiss.
                    afterTasks[0] = null;
                }
                break;
            // Here target must be a Handler and payload the Runnable to cancel.
            case 0:
                ((Handler) target).removeCallbacks((Runnable) payload);
                break;
        }
    }
}
