/*
 * Applies a swatch chosen in the clock-style picker. It stores value in the colour field picked by
 * mode, refreshes the matching swatch row with its palette and names, and then redraws the
 * preview.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockOptionClickListener implements View.OnClickListener {
    public final ClockStyleActivity activity;
    /**
     * Colour to apply, passed unchanged to both the activity field and updateSwatches.
     */
    public final int value;
    // 0 = clock text color, 1 = clock bg color, otherwise quote color
    public final int mode;

    public ClockOptionClickListener(ClockStyleActivity activity, int mode, int value) {
        this.activity = activity;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
            if (mode == 0) {
                activity.clockColor = value;
                activity.updateSwatches(activity.textColorHint, activity.textColorViews, value,
                    ClockStyleActivity.TEXT_COLORS, ClockStyleActivity.TEXT_COLOR_NAMES);
            } else if (mode == 1) {
                activity.clockBgColor = value;
                activity.updateSwatches(activity.bgColorHint, activity.bgColorViews, value,
                    ClockStyleActivity.BG_COLORS, ClockStyleActivity.BG_COLOR_NAMES);
            } else {
                activity.quoteColor = value;
                // The quote colour has no hint or swatch views of its own, so null is passed for
                // both while the text palette is still supplied.
                activity.updateSwatches(null, null, value,
                    ClockStyleActivity.TEXT_COLORS, ClockStyleActivity.TEXT_COLOR_NAMES);
            }
            activity.applyToPreview();
        }
    }
