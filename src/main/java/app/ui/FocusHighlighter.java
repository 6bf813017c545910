/*
 * Restyles a panel and its four text views whenever focus enters or leaves it. It does this by
 * passing the focus state to AppUtils.applyPanelColors, together with the activity and the views
 * captured at construction. Because the views are fixed for the listener's lifetime, one instance
 * serves exactly one panel.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FocusHighlighter implements View.OnFocusChangeListener {
    public final Activity activity;
    public final LinearLayout layout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;
    public final TextView footerView;

    public FocusHighlighter(Activity activity, LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.activity = activity;
        this.layout = linearLayout;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.detailView = textView3;
        this.footerView = textView4;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AppUtils.applyPanelColors(this.activity, this.layout, this.titleView, this.subtitleView, this.detailView, this.footerView, hasFocus);
    }
}
