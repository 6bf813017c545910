/*
 * Restyles one color swatch on the dock style screen each time it gains or loses focus. Mode 0
 * passes the activity's current color, and any other mode passes its bar color.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.velrivio.launcher.DockStyleActivity;

public final class DockFocusListener implements View.OnFocusChangeListener {
    private final DockStyleActivity activity;
    private final TextView view;
    private final int index;
    private final int mode;

    public DockFocusListener(DockStyleActivity activity, TextView view, int n, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.index = n;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                // The color is read when focus changes, not stored at construction, so a swatch
                // always shows the activity's latest choice.
                activity.styleSwatch(this.view, this.index, activity.color, hasFocus);
                break;
            default:
                activity.styleSwatch(this.view, this.index, this.activity.barColor, hasFocus);
                break;
        }
    }
}
