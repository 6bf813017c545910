/*
 * Moves focus to the given button when run. Both kind values lead to the same requestFocus call,
 * so kind does not change the behaviour.
 */
package app.ui;

import android.widget.Button;

public final class FocusRequester implements Runnable {
    public final int kind;
    public final Button button;

    public FocusRequester(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.button.requestFocus();
                break;
            default:
                this.button.requestFocus();
                break;
        }
    }
}
