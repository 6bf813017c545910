/*
 * A full-screen dialog that runs the Runnable in slot 0 of the shared array each time its window
 * gains focus; the slot is read at that moment, so a callback stored after construction is used,
 * and an empty slot is skipped.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public final class FocusCallbackDialog extends Dialog {
    public final Runnable[] focusCallbacks;

    public FocusCallbackDialog(Context context, Runnable[] callbacks) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.focusCallbacks = callbacks;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Runnable runnable = this.focusCallbacks[0];
            if (runnable != null) runnable.run();
        }
    }
}
