/*
 * Restyles dock style buttons on focus change. Type 0 is for the layout and shape choice buttons:
 * it calls styleToggle and works out whether this button is the current choice by comparing it
 * with the activity's buttons. Any other type restyles the button through styleButton.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.DockStyleActivity;

public final class DockButtonFocusListener2 implements android.view.View.OnFocusChangeListener {
    public final int type;
    public final DockStyleActivity activity;
    public final Button button;

    public DockButtonFocusListener2(DockStyleActivity dockStyleActivity, Button button, int i) {
        this.type = i;
        this.activity = dockStyleActivity;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0:
                DockStyleActivity dockStyleActivity = this.activity;
                // The horizontal button counts as selected for every mode except 1, and the curved
                // button only for mode 1. Shapes 0, 1 and 2 match the square, rect and circle
                // buttons, and a button that matches none of them is treated as unselected.
                DockStyleActivity.styleToggle(this.button, this.button == dockStyleActivity.horizontalButton ? dockStyleActivity.mode != 1 : this.button == dockStyleActivity.curvedButton ? dockStyleActivity.mode == 1 : this.button == dockStyleActivity.squareButton ? dockStyleActivity.shape == 0 : this.button == dockStyleActivity.rectButton ? dockStyleActivity.shape == 1 : this.button == dockStyleActivity.circleButton && dockStyleActivity.shape == 2, hasFocus);
                break;
            default:
                int[] colors = DockStyleActivity.colorValues;
                this.activity.styleButton(this.button, hasFocus);
                break;
        }
    }
}
