/*
 * One focus listener shared by several screens, where mode decides what first and second hold and
 * how the view is restyled. The objects are stored untyped and cast per mode, so pairing the wrong
 * objects with a mode fails only when focus changes.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivio.launcher.HomeActivity;

public final class ViewFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * Fits modes where first is an Activity and second is a View, such as 4 and 5. Modes 2 and the
     * default use only second.
     */
    public ViewFocusListener(Activity activity, View view, int mode) {
        this.mode = mode;
        this.first = activity;
        this.second = view;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        int mode = this.mode;
        Object first = this.first;
        Object second = this.second;
        switch (mode) {
            case 0:
                GradientDrawable drawable = (GradientDrawable) second;
                // Mode 0: second is the GradientDrawable itself, and its stroke goes from 1dp to
                // 2dp when focused.
                drawable.setStroke(AppUtils.dpToPx((Activity) first, focused ? 2.0f : 1.0f), focused ? -10443270 : 1157627903);
                break;
            case 1:
                // Mode 1: first is a WebView and second a one-element flag. When focus arrives and
                // the flag is set, the page script moves focus to the first link inside .grid,
                // unless a link already has focus.
                if (focused && ((boolean[]) second)[0]) {
                    ((WebView) first).evaluateJavascript("if(!document.activeElement||document.activeElement.tagName!=='A'){var a=document.querySelector('.grid a');if(a)a.focus();}", null);
                }
                break;
            case 2:
                UiHelper.styleButton((Button) second, true, focused, 12.0f);
                break;
            case 3:
                // Mode 3 reads the selectable state from first[0] at each focus change, so
                // flipping that flag elsewhere takes effect at the next one.
                UiHelper.styleButton((Button) second, ((boolean[]) first)[0], focused, 10.0f);
                break;
            // Modes 4 and 5 restyle the view through their own helper and then scale it, to 1.12
            // over 120 ms and to 1.07 over 130 ms, returning to 1.0 on blur.
            case 4:
                ((HomeActivity) first).styleTaskbarButton((ImageView) second, focused);
                view.animate().scaleX(focused ? 1.12f : 1.0f).scaleY(focused ? 1.12f : 1.0f).setDuration(120).start();
                break;
            case 5:
                AppUtils.applyCardStyle((Activity) first, (LinearLayout) second, focused);
                view.animate().scaleX(focused ? 1.07f : 1.0f).scaleY(focused ? 1.07f : 1.0f).setDuration(130).start();
                break;
            default:
                UiHelper.styleButton((Button) second, false, focused, 10.0f);
                break;
        }
    }

    // Takes its two objects in the opposite order to the other constructor
    public ViewFocusListener(Object second, Object first, int mode) {
        this.mode = mode;
        this.second = second;
        this.first = first;
    }
}
