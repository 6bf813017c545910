/*
 * Click handler for a dock style editor, where kind decides which DockStyleActivity setting a
 * button changes. Most kinds step a numeric setting by a fixed amount, clamped to a range, or set
 * a choice field. They then call refreshViews followed by applyToPreview, so both the controls and
 * the preview show the new value. The label toggles only refresh the views, and kind 22 only
 * saves.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.DockStyleActivity;

public final class DockClickListener implements View.OnClickListener {
    /**
     * Fixed for each button when it is built. Kinds 0 to 26 have their own cases, and any other
     * value sets shape 2.
     */
    public final int kind;
    public final DockStyleActivity activity;

    public DockClickListener(DockStyleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        // n starts as kind and is reused in cases 23 and 24 to hold the dock position or the new
        // offset.
        int n = kind;
        DockStyleActivity activity = this.activity;
        switch (n) {
            // Shape choice: 26 sets 1, 25 sets 0, and the default case sets 2.
            case 26: {
                activity.shape = 1;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 25: {
                activity.shape = 0;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 24: {
                // The step depends on position. Position 0 raises the offset by 10 up to 200,
                // position 1 lowers it by 10 down to 0, and any other position lowers it by 10
                // down to -200. For position 1 at 5, max(0, -5) gives 0.
                n = activity.position;
                if (n == 0) {
                    activity.offsetDp = Math.min(200, activity.offsetDp + 10);
                } else if (n == 1) {
                    activity.offsetDp = Math.max(0, activity.offsetDp - 10);
                } else {
                    activity.offsetDp = Math.max(-200, activity.offsetDp - 10);
                }
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 23: {
                // For position 0 this lowers the offset by 10, but not below -10; any other
                // position raises it by 10 up to 200. For position 0 at 0 the first click gives
                // -10, and later clicks stay at -10.
                n = activity.position == 0 ? Math.max(-10, activity.offsetDp - 10) : Math.min(200, activity.offsetDp + 10);
                activity.offsetDp = n;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 22: {
                // Only saves; the views and the preview are not refreshed.
                DockStyleActivity.saveSettings(activity);
                return;
            }
            case 21: {
                // Mode choice: 21 sets 1 and 12 sets 0.
                activity.mode = 1;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 20: {
                // The label toggles change only showLabels and refresh the views; the preview is
                // left as it is.
                activity.showLabels = false;
                activity.refreshViews();
                return;
            }
            case 19: {
                activity.showLabels = true;
                activity.refreshViews();
                return;
            }
            case 18: {
                // Bar transparency moves in steps of 5 within 0–95, so 93 + 5 = 98 is clamped to
                // 95.
                activity.barTransparency = Math.min(95, activity.barTransparency + 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 17: {
                activity.barTransparency = Math.max(0, activity.barTransparency - 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 16: {
                // Bar height percent moves in steps of 5 within 10–160.
                activity.barHeightPct = Math.min(160, activity.barHeightPct + 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 15: {
                activity.barHeightPct = Math.max(10, activity.barHeightPct - 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 14: {
                // Bar width percent moves in steps of 5 within 40–100.
                activity.barWidthPct = Math.min(100, activity.barWidthPct + 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 13: {
                activity.barWidthPct = Math.max(40, activity.barWidthPct - 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 12: {
                activity.mode = 0;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 11: {
                // The glass bar is shown by 10 and hidden by 11.
                activity.barBackground = false;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 10: {
                activity.barBackground = true;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 9: {
                // Focus scale percent moves in steps of 2 within 100–125, so 124 + 2 = 126 is
                // clamped to 125.
                activity.focusScalePct = Math.min(125, activity.focusScalePct + 2);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 8: {
                activity.focusScalePct = Math.max(100, activity.focusScalePct - 2);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 7: {
                // Transparency moves in steps of 5 within 0–100.
                activity.transparency = Math.min(100, activity.transparency + 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 6: {
                activity.transparency = Math.max(0, activity.transparency - 5);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 5: {
                // Corner moves in steps of 4, and the step does not land on the cap of 50. So 48 +
                // 4 = 52 becomes 50, and the next decrease gives 46.
                activity.corner = Math.min(50, activity.corner + 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 4: {
                activity.corner = Math.max(0, activity.corner - 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 3: {
                // Gap moves in steps of 4 within 0–48.
                activity.gap = Math.min(48, activity.gap + 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 2: {
                activity.gap = Math.max(0, activity.gap - 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 1: {
                // Size moves in steps of 4 within 64–120. Each clamp only limits the direction
                // being stepped, so a value already outside the range is not pulled back by the
                // opposite button.
                activity.size = Math.min(120, activity.size + 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            case 0: {
                activity.size = Math.max(64, activity.size - 4);
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
            default: {
                activity.shape = 2;
                activity.refreshViews();
                activity.applyToPreview();
                return;
            }
        }
    }
}
