/*
 * Runs the given action on a long press and always returns true. The event is consumed, so no
 * click follows, even when the action is null.
 */
package app.ui;

import android.view.View;

public final class RunnableLongClickListener implements View.OnLongClickListener {
    public final Runnable action;

    public RunnableLongClickListener(ActionRunnable action) {
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.action != null) {
            this.action.run();
        }
        return true;
    }
}
