/*
 * Restyles its button through ChannelPickerActivity.styleButton each time its focus changes.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.ChannelPickerActivity;

/**
 * Restyles a channel picker button when its focus changes.
 */
public final class ChannelFocusListener2 implements View.OnFocusChangeListener {
    public final int index;
    public final ChannelPickerActivity activity;
    public final Button button;

    public ChannelFocusListener2(ChannelPickerActivity activity, Button button, int index) {
        this.index = index;
        this.activity = activity;
        this.button = button;
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
                // Both branches make the same call, with false and the new focus state, so index
                // does not change the result.
                switch (index) {
                        case 0:
                                ChannelPickerActivity.styleButton(button, false, hasFocus);
                                return;
                        default:
                                ChannelPickerActivity.styleButton(button, false, hasFocus);
                                return;
                }
    }
}
