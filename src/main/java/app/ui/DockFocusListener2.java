/*
 * Restyles one of four dock toggle buttons when its focus changes. It passes the button, whether
 * its option is currently selected, and the focus state to DockStyleActivity.styleToggle. The type
 * chosen at construction picks the button: 0 show-bar, 1 hide-bar, 2 show-labels, and anything
 * else hide-labels.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.DockStyleActivity;

public final class DockFocusListener2 implements android.view.View.OnFocusChangeListener {
    public final int type;
    public final DockStyleActivity activity;

    public DockFocusListener2(DockStyleActivity dockStyleActivity, int i) {
        this.type = i;
        this.activity = dockStyleActivity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0:
                DockStyleActivity.styleToggle(this.activity.showBarButton, this.activity.barBackground, hasFocus);
                break;
            case 1:
                // A hide button counts as selected when its flag is false, so exactly one button
                // of each show/hide pair reads as selected.
                DockStyleActivity.styleToggle(this.activity.hideBarButton, this.activity.barBackground ^ true, hasFocus);
                break;
            case 2:
                DockStyleActivity.styleToggle(this.activity.showLabelsButton, this.activity.showLabels, hasFocus);
                break;
            default:
                DockStyleActivity.styleToggle(this.activity.hideLabelsButton, this.activity.showLabels ^ true, hasFocus);
                break;
        }
    }
}
