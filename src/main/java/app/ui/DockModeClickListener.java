/*
 * Handles clicks on dock style options. mode chooses which DockStyleActivity setting is written (0
 * for the icon color, 1 for the focus effect, 2 for the border style, anything else for the bar
 * color) and index is the chosen option. Every mode then calls refreshViews and then
 * applyToPreview, so the option views and the preview stay in step.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.DockStyleActivity;

public final class DockModeClickListener implements View.OnClickListener {
    public final int mode;
    public final DockStyleActivity activity;
    public final int index;

    public DockModeClickListener(final DockStyleActivity activity, final int index, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(final View view) {
        int mode = this.mode;
        DockStyleActivity activity = this.activity;
        int index = this.index;
        switch (mode) {
            case 0: {
                // Mode 0 and the default mode look up index in colorValues, so index must be
                // inside that array. Modes 1 and 2 store index as it is.
                activity.color = DockStyleActivity.colorValues[index];
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 1: {
                activity.focusEffect = index;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 2: {
                activity.borderStyle = index;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            default: {
                activity.barColor = DockStyleActivity.colorValues[index];
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
        }
    }
}
