/*
 * Pairs a progress ring view with its text label and a mutable AppEntry slot that stays null until
 * assigned.
 */
package app.ui;

import android.widget.TextView;

public final class ItemHolder {
    public AppEntry pendingItem;
    public final TextView label;
    public final ProgressRingView source;

    public ItemHolder(ProgressRingView holder, TextView label) {
        this.source = holder;
        this.label = label;
    }
}
