/*
 * Runs the Runnable held in a shared one-element array when clicked. The slot is read at click
 * time, so whatever the creator stored there last runs; an empty slot does nothing. The mode only
 * tells the creators apart (1 book reader back, 2 library rescan, 4 voice retry).
 */
package app.ui;

import android.view.View;

public final class RunnablesClickListener implements View.OnClickListener {
    public final int mode;
    public final Runnable[] slot;

    public RunnablesClickListener(int mode, Runnable[] slot) {
        this.mode = mode;
        this.slot = slot;
    }

    @Override
    public final void onClick(View view) {
        Runnable runnable = slot[0];
        if (runnable != null) {
            runnable.run();
        }
    }
}
