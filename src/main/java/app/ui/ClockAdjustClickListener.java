/*
 * Steps a ClockStyleActivity offset by 10 per click and then refreshes the margin label and the
 * preview. Mode 0 lowers it to a floor of 0, and any other mode raises it to a cap of 200. Because
 * the constructor always sets primary to true, only dateMargin changes. Example: 195 + 10 gives
 * 200, and a further click stays at 200; 5 − 10 gives 0.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockAdjustClickListener implements View.OnClickListener {
    public final ClockStyleActivity activity;
    // true = primary margin (dateMargin), false = quote offset (quoteOffset)
    public final boolean primary;
    public final int mode;

    public ClockAdjustClickListener(ClockStyleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = true;
    }

    @Override
    public void onClick(View v) {
            switch (mode) {
                case 0:
                    if (primary) activity.dateMargin = Math.max(0, activity.dateMargin - 10);
                    else activity.quoteOffset = Math.max(0, activity.quoteOffset - 10);
                    activity.updateDateMarginLabel();
                    activity.applyToPreview();
                    break;
                default:
                    if (primary) activity.dateMargin = Math.min(200, activity.dateMargin + 10);
                    else activity.quoteOffset = Math.min(200, activity.quoteOffset + 10);
                    activity.updateDateMarginLabel();
                    activity.applyToPreview();
                    break;
            }
        }
    }
