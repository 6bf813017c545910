/*
 * Focus listener that restyles one channel picker button as it gains or loses focus. Index selects
 * the button: 0 up, 1 down, 2 show, 3 hide, 4 dock, and 5 or any other value the row button. The
 * middle argument is computed from channelsShown or separateRow at the time focus changes. Show
 * and row pass the flag directly, while hide and dock pass it negated.
 */
package app.ui;

public final class ChannelPickerFocusListener implements android.view.View.OnFocusChangeListener {
    public final int index;
    public final com.velrivio.launcher.ChannelPickerActivity activity;

    public ChannelPickerFocusListener(com.velrivio.launcher.ChannelPickerActivity activity, int index) { this.index = index; this.activity = activity; }

    @Override
    public final void onFocusChange(android.view.View v, boolean hasFocus) {
        switch (index) {
            case 0: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.upButton, false, hasFocus); break;
            case 1: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.downButton, false, hasFocus); break;
            case 2: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.showButton, activity.channelsShown, hasFocus); break;
            case 3: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.hideButton, !activity.channelsShown, hasFocus); break;
            case 4: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.dockButton, !activity.separateRow, hasFocus); break;
            default: com.velrivio.launcher.ChannelPickerActivity.styleButton(activity.rowButton, activity.separateRow, hasFocus); break;
        }
    }
}
