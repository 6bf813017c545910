/*
 * Reacts to a dialog being cancelled in one of two ways chosen by kind. Kind 0 treats the target
 * as a one-element boolean array and sets its flag. Any other kind runs the target as a Runnable,
 * and a null Runnable makes cancelling do nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelAction implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelAction(Object activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                boolean[] flag = (boolean[]) this.target;
                flag[0] = true;
                break;
            default:
                Runnable action = (Runnable) this.target;
                if (action != null) {
                    action.run();
                    break;
                }
                break;
        }
    }
}
