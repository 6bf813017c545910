/*
 * Runnable that requests focus on the first button in the array; both modes do the same thing, and
 * the array must hold at least one button.
 */
package app.ui;

import android.widget.Button;

public final class FocusRunnable implements Runnable {
    public final Button[] buttons;
    public final int mode;

    public FocusRunnable(Button[] buttons, int mode) {
        this.mode = mode;
        this.buttons = buttons;
    }

    @Override
    public void run() {
            switch (mode) {
                case 0:
                    buttons[0].requestFocus();
                    break;
                default:
                    buttons[0].requestFocus();
                    break;
            }
        }
    }
