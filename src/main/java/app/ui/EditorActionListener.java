/*
 * Runs a stored action when the soft keyboard reports Go or Done, or when an Enter key-down event
 * arrives, and marks the event as handled.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int mode;
    public final Runnable action;

    public EditorActionListener(Runnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean result;
        int mode = this.mode;
        Runnable action = this.action;
        switch (mode) {
            case 0:
                // actionId 2 and 6 are IME_ACTION_GO and IME_ACTION_DONE, 66 is KEYCODE_ENTER and
                // action 0 is ACTION_DOWN, so an Enter key-up does not run the action a second
                // time. Returning false leaves the event to default handling.
                if (actionId != 2 && actionId != 6 && (event == null || event.getKeyCode() != 66 || event.getAction() != 0)) {
                    result = false;
                } else {
                    action.run();
                    result = true;
                }
                return result;
            // This branch repeats case 0 exactly, so the mode value never changes the result.
            default:
                if (actionId != 2 && actionId != 6 && (event == null || event.getKeyCode() != 66 || event.getAction() != 0)) {
                    result = false;
                } else {
                    action.run();
                    result = true;
                }
                return result;
        }
    }
}
