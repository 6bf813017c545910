/*
 * Writes its index into one ClockStyleActivity setting chosen by mode, refreshes that option
 * group's buttons, then redraws the preview. Mode 0 sets the font, 1 the date format, 2 the clock
 * style, and any other value the alignment.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockOptionClickListener2 implements View.OnClickListener {

    public final int mode;
    public final int index;
    public final ClockStyleActivity activity;

    public ClockOptionClickListener2(ClockStyleActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        int index = this.index;
        ClockStyleActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The field is assigned before the buttons are refreshed, so the update methods
                // already see the new selection.
                activity.iosFont = index;
                activity.updateIosFontButtons();
                activity.applyToPreview();
                break;
            case 1:
                activity.dateFormat = index;
                activity.updateDateFormatButtons();
                activity.applyToPreview();
                break;
            // Choosing a clock style also hides the background-colour and iOS sections (8 is
            // View.GONE), each only if it exists, before the preview is redrawn.
            case 2:
                activity.clockStyle = index;
                activity.updateStyleButtons();
                if (activity.bgColorSection != null) {
                    activity.bgColorSection.setVisibility(View.GONE);
                }
                if (activity.iosSection != null) {
                    activity.iosSection.setVisibility(View.GONE);
                }
                activity.applyToPreview();
                break;
            default:
                activity.clockAlign = index;
                activity.updateAlignButtons();
                activity.applyToPreview();
                break;
        }
    }
}
