/*
 * Restyles a button through UiHelper.styleButton with 10dp corners whenever it gains or loses
 * focus.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class ButtonFocusListener6 implements View.OnFocusChangeListener {

    public final int mode;
    public final Button button;

    public ButtonFocusListener6(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        int mode = this.mode;
        Button target = this.button;
        // Mode 0 treats the button as not selectable; any other mode value treats it as
        // selectable.
        switch (mode) {
            case 0:
                UiHelper.styleButton(target, false, focused, 10.0f);
                break;
            default:
                UiHelper.styleButton(target, true, focused, 10.0f);
                break;
        }
    }
}
