/*
 * When Back is released on a dialog and consumed[0] is set, this stops the player if there is one
 * and runs actions[0]. The arrays let the creator change both values after the listener is built.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyHandler implements DialogInterface.OnKeyListener {
    public final boolean[] consumed;
    public final TtsPlayer owner;
    public final Runnable[] actions;

    public BackKeyHandler(boolean[] consumed, TtsPlayer owner, Runnable[] actions) {
        this.consumed = consumed;
        this.owner = owner;
        this.actions = actions;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so the down event passes through; returning true consumes the
        // key instead of letting the dialog handle Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (consumed[0]) {
                if (owner != null) {
                    owner.stopPlayback();
                }
                actions[0].run();
                return true;
            }
        }
        return false;
    }
}
