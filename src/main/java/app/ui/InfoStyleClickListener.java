/*
 * Handles button clicks on the info panel style screen, choosing the action from an index given at
 * construction. Most indices nudge one numeric setting on the activity by a fixed step, clamp it,
 * then call refreshLabels and pushPreview, in that order. Other indices toggle flags, pick a
 * display style, reset defaults or save.
 */
package app.ui;

public final class InfoStyleClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final com.velrivio.launcher.InfoStyleActivity activity;

    public InfoStyleClickListener(com.velrivio.launcher.InfoStyleActivity activity, int index) { this.index = index; this.activity = activity; }

    @Override
    public final void onClick(android.view.View v) {
        switch (index) {
            // Offsets move in steps of 16; Y is kept within -100..340, so 330 + 16 becomes 340.
            case 0: activity.offsetY = Math.max(-100, activity.offsetY - 16); activity.refreshLabels(); activity.pushPreview(); break;
            case 1: activity.offsetY = Math.min(340, activity.offsetY + 16); activity.refreshLabels(); activity.pushPreview(); break;
            // Scale moves in steps of 10 and stays within 60..160.
            case 2: activity.scalePercent = Math.max(60, activity.scalePercent - 10); activity.refreshLabels(); activity.pushPreview(); break;
            case 3: activity.scalePercent = Math.min(160, activity.scalePercent + 10); activity.refreshLabels(); activity.pushPreview(); break;
            case 4: activity.transparency = Math.max(0, activity.transparency - 10); activity.refreshLabels(); activity.pushPreview(); break;
            case 5: activity.transparency = Math.min(100, activity.transparency + 10); activity.refreshLabels(); activity.pushPreview(); break;
            // Java matches case labels whatever their order, so this default runs for index 6 and
            // any unlisted index. It shifts X right, capped at 300.
            default: activity.offsetX = Math.min(300, activity.offsetX + 16); activity.refreshLabels(); activity.pushPreview(); break;
            case 7:
        // Resets rightMargin, both offsets, scale and transparency together, then refreshes and
        // previews like the other cases before showing the toast.
        activity.rightMargin = 0;
        activity.offsetX = 0;
        activity.offsetY = 0;
        activity.scalePercent = 90;
        activity.transparency = 90;
        activity.refreshLabels();
        activity.pushPreview();
        AppUtils.showToast(activity, "Đã đặt lại vị trí & kích thước mặc định");
        break;
            // Saves only, without refreshing labels or the preview.
            case 8: com.velrivio.launcher.InfoStyleActivity.saveSettings(activity); break;
            case 9: activity.infoPanelEnabled = true; activity.refreshLabels(); activity.pushPreview(); break;
            case 10: activity.infoPanelEnabled = false; activity.refreshLabels(); activity.pushPreview(); break;
            case 11: activity.showPrices = true; activity.refreshLabels(); activity.pushPreview(); break;
            case 12: activity.showPrices = false; activity.refreshLabels(); activity.pushPreview(); break;
            case 13: activity.displayStyle = 0; activity.refreshLabels(); activity.pushPreview(); break;
            case 14: activity.displayStyle = 1; activity.refreshLabels(); activity.pushPreview(); break;
            // X has an asymmetric range: -450 here against 300 on the right.
            case 15: activity.offsetX = Math.max(-450, activity.offsetX - 16); activity.refreshLabels(); activity.pushPreview(); break;
        }
    }
}
