/*
 * Bundles the parts of one dialog that reads a list aloud, so they can be passed around as one
 * object. It holds the dialog and its views, the index, view and label lists, and the TtsPlayer
 * and PlaybackCallback that drive reading. selection and flags are arrays, so everyone holding
 * this object reads and changes the same stored values; the fields themselves cannot be
 * reassigned.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class DialogState {
    public final Activity activity;
    public final Dialog dialog;
    public final int itemCount;
    public final int[] selection;
    public final LinearLayout layout;
    public final TextView statusView;
    public final List indexList;
    public final List viewList;
    public final List labelList;
    public final boolean[] flags;
    public final TtsPlayer state;
    public final PlaybackCallback listener;
    public final TextView titleView;

    public DialogState(Activity activity, Dialog dialog, int itemCount, int[] selection, LinearLayout layout, TextView statusView,
            List indexList, List viewList, List labelList, boolean[] flags, TtsPlayer state,
            PlaybackCallback listener, TextView titleView) {
        this.activity = activity;
        this.dialog = dialog;
        this.itemCount = itemCount;
        this.selection = selection;
        this.layout = layout;
        this.statusView = statusView;
        this.indexList = indexList;
        this.viewList = viewList;
        this.labelList = labelList;
        this.flags = flags;
        this.state = state;
        this.listener = listener;
        this.titleView = titleView;
    }
}
