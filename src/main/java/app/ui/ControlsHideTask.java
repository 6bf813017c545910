/*
 * Hides the media viewer's top and bottom control panels and clears the shared shown flag.
 * AutoHideRunnable posts it 4.5 s after the last key press, and the viewer dialog then treats keys
 * as player shortcuts again until the panels come back.
 */
package app.ui;

import android.view.View;

public final class ControlsHideTask implements Runnable {
    public final boolean[] shown;
    public final View top;
    public final View bottom;

    public ControlsHideTask(boolean[] shown, View top, View bottom) {
        this.shown = shown;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public final void run() {
        shown[0] = false;
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
    }
}
