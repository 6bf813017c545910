/*
 * Restyles a settings button on every focus change, in one of two modes fixed by the constructor:
 * a clock alignment choice on ClockStyleActivity, or a toggle on SettingsActivity.
 */
package app.ui;

import android.app.Activity;
import android.widget.Button;

import com.velrivio.launcher.ClockStyleActivity;
import com.velrivio.launcher.SettingsActivity;

import java.io.Serializable;

public final class SettingsFocusListener implements android.view.View.OnFocusChangeListener {
    public final int mode;
    public final Activity activity;
    public final Button button;
    public final int index;
    /**
     * Typed Serializable because it holds either the option label String or the shared boolean[]
     * of toggle states, and both are Serializable.
     */
    public final Serializable payload;

    public SettingsFocusListener(ClockStyleActivity activity, Button button, int position, String option) {
        this.mode = 0;
        this.activity = activity;
        this.button = button;
        this.index = position;
        this.payload = option;
    }

    public SettingsFocusListener(SettingsActivity activity, Button button, boolean[] checked, int position) {
        this.mode = 1;
        this.activity = activity;
        this.button = button;
        this.payload = checked;
        this.index = position;
    }

    @Override
    public final void onFocusChange(android.view.View view, boolean focused) {
        if (this.mode == 0) {
            String text = (String) this.payload;
            Button target = this.button;
            // Selected means this button's index equals the activity's clockAlign as it stands at
            // focus time.
            boolean alignCenter = ((ClockStyleActivity) this.activity).clockAlign == this.index;
            ClockStyleActivity.setChoiceButton(target, alignCenter, text, focused);
        } else {
            // The state is read from the shared array on each focus change, so a change to
            // checked[index] shows on the next one.
            UiHelper.styleButton(this.button, ((boolean[]) this.payload)[this.index], focused, 10.0F);
        }
    }


}
