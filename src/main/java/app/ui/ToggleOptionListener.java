/*
 * Click handler for a checkbox-like Button. Each click flips checked[position], rewrites the text
 * as a state prefix plus labels[position], and restyles the button through UiHelper.styleButton.
 * Each listener touches only its own position in the arrays it is given.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

public final class ToggleOptionListener
implements View.OnClickListener {
    public final boolean[] checked;
    public final int position;
    public final Button button;
    public final String[] labels;

    public ToggleOptionListener(boolean[] checked, int position, Button button, String[] labels) {
        this.checked = checked;
        this.position = position;
        this.button = button;
        this.labels = labels;
    }

    @Override
    public final void onClick(View view) {
        boolean[] flags = this.checked;
        int pos = this.position;
        int slot = pos;
        flags[slot] = !flags[slot];
        // The first prefix is used when the flag is now true and the second when it is false.
        String prefix = (slot = this.checked[this.position] ? 1 : 0) != 0 ? "\u2713  " : "\u25cb  ";
        CharSequence text = new StringBuilder().append(prefix).append(this.labels[this.position]).toString();
        Button target = this.button;
        target.setText(text);
        boolean[] states = this.checked;
        slot = this.position;
        int state = states[slot] ? 1 : 0;
        boolean focused = this.button.isFocused();
        // State and focus are read after the toggle, so the style always matches the new value.
        UiHelper.styleButton(this.button, state != 0, focused, 10.0f);
    }
}
