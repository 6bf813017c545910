/*
 * Restyles a layout and its five text views each time focus changes, passing the focus flag to
 * AppUtils.applyThemeColors.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LayoutFocusListener implements View.OnFocusChangeListener {
    public final Activity activity;
    public final LinearLayout layout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView valueView;
    public final TextView detailView;
    public final TextView footerView;

    public LayoutFocusListener(Activity activity, LinearLayout layout, TextView titleView, TextView subtitleView,
            TextView valueView, TextView detailView, TextView footerView) {
        this.activity = activity;
        this.layout = layout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.detailView = detailView;
        this.footerView = footerView;
    }

    /**
     * The view argument is ignored; the stored layout and text views are restyled no matter which
     * view reports the change.
     */
    @Override public void onFocusChange(View ignored, boolean focused) {
        AppUtils.applyThemeColors(activity, layout, titleView, subtitleView, valueView, detailView, footerView, focused);
    }
}
