/*
 * Once the AlertDialog appears, resizes its window relative to the screen, then posts ActionTask
 * code 2 on the given button.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrivio.launcher.ChannelPickerActivity;

// ════════ Listener setting dialog size after showing ════════
public final class DialogSizeListener implements DialogInterface.OnShowListener {
    public final ChannelPickerActivity activity;
    public final AlertDialog dialog;
    public final View button;

    public DialogSizeListener(ChannelPickerActivity activity, AlertDialog dialog, Button focusButton) {
        this.activity = activity;
        this.dialog = dialog;
        this.button = focusButton;
    }

    @Override
    public final void onShow(DialogInterface d) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Window w = dialog.getWindow();
        // A null window keeps its default size. Otherwise a 1920x1080 screen gives a 1190x864
        // dialog.
        if (w != null)
            w.setLayout((int) (metrics.widthPixels * 0.62f), (int) (metrics.heightPixels * 0.8f));
        // Posting defers the task to a later message rather than running it inside onShow.
        if (button != null)
            button.post(new ActionTask(this, 2));
    }
}
