/*
 * Restyles one toggle button on the dock style screen when its focus changes. It is marked
 * selected when its index equals the activity's current focus effect (mode 0) or border style (any
 * other mode).
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.DockStyleActivity;

public final class DockButtonFocusListener implements View.OnFocusChangeListener {
    private final DockStyleActivity activity;
    private final Button button;
    private final int index;
    private final int mode;

    public DockButtonFocusListener(DockStyleActivity activity, Button button, int n, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.index = n;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                // The comparison is made when focus changes, so after another option is picked,
                // the old button redraws as unselected the next time its own focus changes.
                DockStyleActivity.styleToggle(this.button, this.activity.focusEffect == this.index, hasFocus);
                break;
            default:
                DockStyleActivity.styleToggle(this.button, this.activity.borderStyle == this.index, hasFocus);
                break;
        }
    }
}
