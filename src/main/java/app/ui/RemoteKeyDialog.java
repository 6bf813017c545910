/*
 * Dialog that intercepts remote keys, with behaviour set by the constructor. The two-argument
 * constructor makes a full-screen dialog that HOME closes. The other makes a plain dialog that
 * turns search and assistant keys into the pending voice task.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class RemoteKeyDialog extends Dialog {
    public final int kind;

    public RemoteKeyDialog(Context context, int ignored) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.kind = 0;
    }

    public RemoteKeyDialog(Context context) {
        super(context);
        this.kind = 1;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode;
        switch (kind) {
            case 0:
                // HOME is consumed on both down and up, so it never reaches default handling, and
                // only the up event dismisses.
                if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            default:
                keyCode = event.getKeyCode();
                if (keyCode != KeyEvent.KEYCODE_SEARCH
                        && keyCode != KeyEvent.KEYCODE_ASSIST
                        && keyCode != KeyEvent.KEYCODE_VOICE_ASSIST) {
                    return super.dispatchKeyEvent(event);
                }
                // Acting only on up makes one press post the task once. When pendingTask is null,
                // the key is still consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Runnable pending = VoiceCommandHelper.pendingTask;
                    if (pending != null) VoiceCommandHelper.mainHandler.post(pending);
                }
                return true;
        }
    }
}
