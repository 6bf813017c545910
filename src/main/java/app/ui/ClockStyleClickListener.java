/*
 * Each instance changes one ClockStyleActivity setting, chosen by index. Values move in steps of 5
 * and are clamped: clock size 60–180, weather size 60–150, transparency 0–90 and length 70–160.
 * After each change the matching label and the preview are refreshed. Index 7 saves the settings,
 * and any other unlisted index lowers the clock size.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.ClockStyleActivity;

public final class ClockStyleClickListener implements View.OnClickListener {
    public final int index;
    public final ClockStyleActivity activity;

    public ClockStyleClickListener(ClockStyleActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0://clockSize +=5
                // The clamp caps the result. For example, 178 + 5 = 183 is stored as 180.
                activity.clockSize = Math.min(180, activity.clockSize + 5);
                activity.updateSizeLabel();
                activity.applyToPreview();
                break;
            case 1:
                activity.weatherSize = Math.max(60, activity.weatherSize - 5);
                activity.updateWeatherSizeLabel();
                activity.applyToPreview();
                break;
            case 2:
                activity.weatherSize = Math.min(150, activity.weatherSize + 5);
                activity.updateWeatherSizeLabel();
                activity.applyToPreview();
                break;
            case 3:
                // For example, a value of 3 gives max(0, -2), which is stored as 0.
                activity.clockTransparency = Math.max(0, activity.clockTransparency - 5);
                activity.updateTransparencyLabel();
                activity.applyToPreview();
                break;
            case 4:
                activity.clockTransparency = Math.min(90, activity.clockTransparency + 5);
                activity.updateTransparencyLabel();
                activity.applyToPreview();
                break;
            case 5:
                activity.clockLength = Math.max(70, activity.clockLength - 5);
                activity.updateLengthLabel();
                activity.applyToPreview();
                break;
            case 6:
                activity.clockLength = Math.min(160, activity.clockLength + 5);
                activity.updateLengthLabel();
                activity.applyToPreview();
                break;
            case 7:
                // This only saves; no label or preview is refreshed.
                ClockStyleActivity.saveSettings(activity);
                break;
            default:
                activity.clockSize = Math.max(60, activity.clockSize - 5);
                activity.updateSizeLabel();
                activity.applyToPreview();
                break;
        }
    }
}
