/*
 * Handles clicks on the channel picker buttons by index. Each click changes one field on the
 * activity and calls refreshControls, except index 1, which saves the channels.
 */
package app.ui;

public final class ChannelPickerClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final com.velrivio.launcher.ChannelPickerActivity activity;

    public ChannelPickerClickListener(com.velrivio.launcher.ChannelPickerActivity activity, int index) { this.index = index; this.activity = activity; }

    @Override
    public final void onClick(android.view.View v) {
        switch (index) {
            // The row offset moves in steps of 6 within -12..180. The decrease is in the default
            // branch, so it runs for index 6 or any unlisted index.
            case 0: activity.rowOffset = Math.min(180, activity.rowOffset + 6); activity.refreshControls(); break;
            case 1: activity.saveChannels(true); break;
            case 2: activity.channelsShown = true; activity.refreshControls(); break;
            case 3: activity.channelsShown = false; activity.refreshControls(); break;
            case 4: activity.separateRow = false; activity.refreshControls(); break;
            case 5: activity.separateRow = true; activity.refreshControls(); break;
            default: activity.rowOffset = Math.max(-12, activity.rowOffset - 6); activity.refreshControls(); break;
        }
    }
}
