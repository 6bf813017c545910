/*
 * Restyles a button whenever its focus changes, using the selected flag fixed at construction, the
 * live focus state and size 10.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class ButtonFocusListener4 implements View.OnFocusChangeListener {
    public final int action;
    public final Button button;
    public final boolean flag;

    public ButtonFocusListener4(Button button, boolean z, int i) {
        this.action = i;
        this.button = button;
        this.flag = z;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.action;
        Button button = this.button;
        boolean z2 = this.flag;
        // The switch has only a default branch, so every action value produces the same styling.
        switch (i) {
            default:
                UiHelper.styleButton(button, z2, z, 10.0f);
                return;
        }
    }
}
