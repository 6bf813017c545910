/*
 * Reacts to focus changes on launcher tiles. The shown constructor always sets mode 1, so the
 * default branch restyles a menu row through UiHelper.styleMenuItem, using the row's checked state
 * and the new focus. In mode 0, the fields are read as a dock entry and the home screen; the
 * focused entry's name is stored as the selected package and the dock tile's ring is animated.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.HomeActivity;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Object context;
    public final View target;
    public final TextView label;
    public final Object source;

    public FocusChangeHandler(LinearLayout linearLayout, ImageView imageView, TextView textView, OptionItem menuItem) {
        mode = 1;
        this.context = linearLayout;
        this.target = imageView;
        this.label = textView;
        this.source = menuItem;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        switch (mode) {
            case 0:
                if (isFocused) {
                    HomeActivity homeActivity = (HomeActivity) source;
                    NameEntry dockPackageEntry = (NameEntry) context;
                    homeActivity.selectedPackage = dockPackageEntry.displayName();
                    homeActivity.prefs.getClass();
                }
                HomeActivity.animateDockFocus((HomeActivity) source, view, (ProgressRingView) target, label, isFocused);
                return;
            default:
                // Runs on both gaining and losing focus, so the row also returns to its unfocused
                // look.
                UiHelper.styleMenuItem(view.getContext(), (LinearLayout) context, (ImageView) target, label, ((OptionItem) source).checked, isFocused, true);
                return;
        }
    }
}
