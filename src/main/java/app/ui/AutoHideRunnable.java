/*
 * Shows the top and bottom control panels and restarts their auto-hide timer each time it runs.
 * The hide action sits in runnables[0] and the shown flag in shown[0]. Both are one-element
 * arrays, so other code can read or replace them after construction.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class AutoHideRunnable implements Runnable {
    public final Handler handler;
    public final Runnable[] runnables;
    public final boolean[] shown;
    public final LinearLayout panelTop;
    public final LinearLayout panelBottom;
    public final FrameLayout overlay;
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final Button button4;
    public final Button button5;
    public final Button button6;
    public final Button button7;
    public final Runnable onHide;

    public AutoHideRunnable(Handler handler, Runnable[] callbacks, boolean[] flags, LinearLayout top, LinearLayout bottom,
                     FrameLayout overlay, Button button1, Button button2, Button button3, Button button4, Button button5,
                     Button button6, Button button7, MultiActionRunnable onHide) {
        this.handler = handler;
        this.runnables = callbacks;
        this.shown = flags;
        this.panelTop = top;
        this.panelBottom = bottom;
        this.overlay = overlay;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.onHide = onHide;
    }

    @Override
    public final void run() {
        // Removing the pending hide before reposting it means repeated calls push the hide back:
        // calls at 0 ms and 3000 ms hide the panels at 7500 ms, not at 4500 ms.
        this.handler.removeCallbacks(this.runnables[0]);
        this.shown[0] = true;
        this.panelTop.setVisibility(View.VISIBLE);
        this.panelBottom.setVisibility(View.VISIBLE);
        // Posted to the overlay's queue with this object, so kind 17 runs after the current work
        // and has access to these fields.
        this.overlay.post(new ActionTask(this, 17));
        this.handler.postDelayed(this.runnables[0], 4500L);
    }
}
