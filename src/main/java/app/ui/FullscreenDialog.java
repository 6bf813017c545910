/*
 * A full-screen dialog that intercepts the Home and Back keys. Home dismisses it. Back runs a
 * one-time pending action and then a final action, but only while canDismiss[0] is true. All three
 * fields are one-element arrays, so the creator can change them after construction.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class FullscreenDialog extends Dialog {
    public final boolean[] canDismiss;
    public final Runnable[] pendingActions;
    public final Runnable[] finalActions;

    public FullscreenDialog(Context context, boolean[] canDismiss, Runnable[] pendingActions, Runnable[] finalActions) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.canDismiss = canDismiss;
        this.pendingActions = pendingActions;
        this.finalActions = finalActions;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Key code 3 is Home and action 1 is key-up. The dialog dismisses only on release, but
        // both the press and the release are consumed.
        if (keyEvent.getKeyCode() == 3) {
            if (keyEvent.getAction() == 1) {
                this.dismiss();
            }
            return true;
        }
        // Back (code 4) acts only on release while canDismiss[0] is true. Otherwise the event goes
        // to the superclass handler.
        if (keyEvent.getKeyCode() == 4 && keyEvent.getAction() == 1 && this.canDismiss[0]) {
            if (this.pendingActions[0] != null) {
                this.pendingActions[0].run();
                // Clearing the slot makes the pending action run at most once. finalActions[0]
                // runs on every qualifying Back press and must not be null.
                this.pendingActions[0] = null;
            }
            this.finalActions[0].run();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }
}
