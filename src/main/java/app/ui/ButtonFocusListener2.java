/*
 * Restyles a button on focus change through UiHelper.styleButton. kind 0 passes 8f as the last
 * argument and every other kind passes 10f; the second argument is always false.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class ButtonFocusListener2 implements View.OnFocusChangeListener {
    public final int kind;
    public final Button button;

    public ButtonFocusListener2(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override public void onFocusChange(View ignored, boolean hasFocus) {
        switch (kind) {
            case 0:
                UiHelper.styleButton(button, false, hasFocus, 8f);
                return;
            default:
                UiHelper.styleButton(button, false, hasFocus, 10f);
                return;
        }
    }
}
