/*
 * Restyles a clock option button when its focus changes, marking it selected when its index
 * matches the activity's current choice. Mode 0 compares against iosFont and labels the button
 * from IOS_FONTS; any other mode uses dateFormat and DATE_FORMATS.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockOptionFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final int index;
    public final Button button;
    public final ClockStyleActivity activity;

    public ClockOptionFocusListener(ClockStyleActivity activity, Button button, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        boolean selected;
        int mode = this.mode;
        Button button = this.button;
        int index = this.index;
        ClockStyleActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The current selection is read at focus time, so it reflects any click made since
                // the listener was created. index must be a valid position in the array used for
                // that mode.
                selected = (index == activity.iosFont);
                ClockStyleActivity.setChoiceButton(button, selected, ClockStyleActivity.IOS_FONTS[index], focused);
                break;
            default:
                selected = (index == activity.dateFormat);
                ClockStyleActivity.setChoiceButton(button, selected, ClockStyleActivity.DATE_FORMATS[index], focused);
                break;
        }
    }
}
