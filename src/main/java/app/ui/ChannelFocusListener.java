/*
 * Restyles a channel picker button on focus change, using a selected flag fixed at construction.
 * Action 0 uses the picker's own styleButton, and every other action uses UiHelper.styleButton at
 * size 12.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.ChannelPickerActivity;

public final class ChannelFocusListener implements View.OnFocusChangeListener {
    public final ChannelPickerActivity activity;
    public final int action;
    /**
     * Captured once, so the styling does not follow later selection changes.
     */
    public final boolean flag;
    public final Button button;

    public ChannelFocusListener(ChannelPickerActivity channelPickerActivity, Button button, boolean z, int i) {
        this.action = i;
        this.activity = channelPickerActivity;
        this.button = button;
        this.flag = z;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.action;
        boolean z2 = this.flag;
        Button button = this.button;
        switch (i) {
            case 0:
                ChannelPickerActivity.styleButton(button, z2, z);
                return;
            default:
                UiHelper.styleButton(button, z2, z, 12.0f);
        }
    }
}
