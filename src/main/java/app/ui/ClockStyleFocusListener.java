/*
 * Keeps the look of clock-style choices in step with focus. Each instance is bound to one button
 * or colour swatch on a ClockStyleActivity. When focus changes, it restyles that control as
 * selected or not by comparing its stored number with the activity's current setting. The
 * constructor that is used fixes the mode, so one class serves both kinds of control.
 */
package app.ui;

import android.widget.Button;
import android.widget.TextView;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockStyleFocusListener implements android.view.View.OnFocusChangeListener {
    public final int mode;
    public final ClockStyleActivity activity;
    public final TextView view;
    public final int index;
    public final int position;

    public ClockStyleFocusListener(ClockStyleActivity activity, Button button, int position, int index) {
        this.mode = 0;
        this.activity = activity;
        this.view = button;
        // Both constructors store their position argument in index and their index argument in
        // position, and onFocusChange reads the fields, not the argument names.
        this.index = position;
        this.position = index;
    }

    public ClockStyleFocusListener(ClockStyleActivity activity, int position, TextView view, int index) {
        this.mode = 1;
        this.activity = activity;
        this.index = position;
        this.view = view;
        this.position = index;
    }

    @Override
    public final void onFocusChange(android.view.View view, boolean hasFocus) {
        boolean selected = false;
        switch (this.mode) {
            case 0:
                ClockStyleActivity.setChoiceButton((Button) this.view, activity.clockStyle == this.index, ClockStyleActivity.OPTION_LABELS[this.position], hasFocus);
                break;
            default:
                int current;
                // In mode 1, index picks the colour setting to compare: 0 is the clock, 1 the
                // clock background, anything else the quote; e.g. index 1, position 5 and
                // clockBgColor 5 give selected true.
                if (this.index == 0) {
                    current = activity.clockColor;
                } else if (this.index == 1) {
                    current = activity.clockBgColor;
                } else {
                    current = activity.quoteColor;
                }

                if (this.position == current) {
                    selected = true;
                }
                activity.styleSwatch(this.view, this.position, selected, hasFocus);
                break;
        }
    }


}
