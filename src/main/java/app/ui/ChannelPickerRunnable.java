/*
 * Task for the channel picker: action 0 moves focus to the show button, and any other action saves
 * the channels with the flag true.
 */
package app.ui;

import com.velrivio.launcher.ChannelPickerActivity;

public final class ChannelPickerRunnable implements Runnable {
    public final int action;
    public final ChannelPickerActivity activity;


    public ChannelPickerRunnable(ChannelPickerActivity channelPickerActivity, int i) {
        this.action = i;
        this.activity = channelPickerActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        ChannelPickerActivity channelPickerActivity = this.activity;
        switch (i) {
            case 0:
                // The finishing check skips focusing a view of an activity that is already
                // closing.
                if (!channelPickerActivity.isFinishing()) {
                    channelPickerActivity.showButton.requestFocus();
                    return;
                }
                return;
            default:
                channelPickerActivity.saveChannels(true);
        }
    }
}
