/*
 * Restyles a two-state button on each focus change using the values at the same index in two
 * boolean arrays.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class ToggleFocusListener implements View.OnFocusChangeListener {

    public final boolean[] flags;
    public final int index;
    public final boolean[] otherFlags;
    public final Activity activity;
    public final Button button;

    public ToggleFocusListener(Activity activity, Button button, boolean[] flags, int index, boolean[] otherFlags) {
        this.activity = activity;
        this.button = button;
        this.flags = flags;
        this.index = index;
        this.otherFlags = otherFlags;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // The arrays are held by reference, so changes made to them elsewhere appear at the next
        // focus change. index must be in range for both arrays.
        AppUtils.styleStateButton(activity, button, focused, flags[index], otherFlags[index]);
    }
}
