/*
 * Prepares a full-screen web dialog once it has been shown. It stretches the window to fill the
 * screen and makes it able to take keyboard input. It then runs the ready callback and queues a
 * follow-up ActionTask on the web view. The show callback is the point where the dialog has a
 * window to adjust, so all of this waits until then.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    private final Runnable onReady;
    private final int mode;
    public final View webView;
    public final Activity activity;

    public DialogShowListener(FullscreenWebDialog dialog, Runnable onReady, WebView webView,
                              Activity activity) {
        this.mode = 0;
        this.dialog = dialog;
        this.onReady = onReady;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                if (dialog.getWindow() != null) {
                    // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen
                    // whatever size its theme would give it.
                    dialog.getWindow().setLayout(-1, -1);
                    // Clearing both flags lets the window take focus and lets an input method
                    // attach to it, so text fields in the page can bring up the keyboard.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // Resizing with the keyboard keeps the focused field above the keyboard
                    // instead of under it.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                // onReady finishes before the post, so ActionTask 0 runs on a later pass of the
                // message loop, after the window has been sized and the callback has returned.
                onReady.run();
                ((WebView) webView).post(new ActionTask(this, 0));
                break;
            default:
                DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
                AlertDialog alertDialog = (AlertDialog) dialog;
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setLayout((int) (((float) displayMetrics.widthPixels) * 0.86f), -2);
                }
                ((Button) webView).requestFocus();
                onReady.run();
                break;
        }
    }
}
