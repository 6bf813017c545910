/*
 * Requests focus for the given layout when run; every value of kind leads to the same requestFocus
 * call, so kind does not change the result.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class FocusRunnable2 implements Runnable {
    public final int kind;
    public final View view;

    public FocusRunnable2(LinearLayout layout, int kind) {
        this.kind = kind;
        this.view = layout;
    }

    @Override public void run() {
        switch (kind) {
            case 0:
                view.requestFocus();
                return;
            case 1:
                view.requestFocus();
                return;
            default:
                view.requestFocus();
                return;
        }
    }
}
