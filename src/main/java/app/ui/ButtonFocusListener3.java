/*
 * A focus listener that restyles a button whenever it gains or loses focus. Mode 0 uses the
 * secondary style and any other mode the outline style. The focus flag is passed straight through
 * so the style helper can draw the focused state.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class ButtonFocusListener3 implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity activity;
    public final Button button;

    public ButtonFocusListener3( Activity activity,  Button button,  int i) {
        this.mode = i;
        this.activity = activity;
        this.button = button;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange( View view,  boolean z) {
        int i = this.mode;
        Button button = this.button;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                AppUtils.styleSecondaryButton(activity, button, z);
                return;
            default:
                AppUtils.styleOutlineButton(activity, button, z);
                return;
        }
    }
}
