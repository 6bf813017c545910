/*
 * Shows text-to-speech progress in a scrolling list of views. indexList maps segment numbers to
 * positions in viewList, and selection[0] holds the highlighted position, or -1 for none.
 * onSegmentStart moves the highlight to the segment's view, and for positions 2 and up posts
 * ActionRunnable with code 6 to the scroll view. onFinished clears the highlight and resets the
 * button label and status. onVoiceMissing disables the action button and says the device has no
 * Vietnamese voice.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ReadingController implements PlaybackCallback {
    public final List indexList;
    public final List viewList;
    public final int[] selection;
    public final Activity activity;
    public final ScrollView scrollView;
    public final TextView statusView;
    public final Button actionButton;

    public ReadingController(ArrayList indexList, ArrayList viewList, int[] activeIndex, Activity activity, ScrollView scrollView,
            TextView statusView, Button controlButton) {
        this.indexList = indexList;
        this.viewList = viewList;
        this.selection = activeIndex;
        this.activity = activity;
        this.scrollView = scrollView;
        this.statusView = statusView;
        this.actionButton = controlButton;
    }

    @Override public void onVoiceMissing() {
        statusView.setText("Máy chưa có giọng đọc tiếng Việt");
        actionButton.setEnabled(false);
    }

    @Override public void onSegmentStart(int index) {
        // Segment numbers outside indexList are ignored and leave the highlight unchanged.
        if (index < 0 || index >= indexList.size()) {
            return;
        }
        // Only the segment number is range-checked; the value stored in indexList must be a valid
        // position in viewList.
        int targetIndex = ((Integer) indexList.get(index)).intValue();
        View target = (View) viewList.get(targetIndex);
        // Clears the previous highlight first so only one view is highlighted; the range check
        // skips this when selection[0] is -1.
        if (selection[0] >= 0 && selection[0] < viewList.size()) {
            ((View) viewList.get(selection[0])).setBackground(null);
        }
        selection[0] = targetIndex;
        // A new drawable is made for every segment, with a 6dp corner radius converted through
        // dpToPx.
        GradientDrawable selectedBackground = new GradientDrawable();
        selectedBackground.setColor(0xffe4dcc8);
        selectedBackground.setCornerRadius(AppUtils.dpToPx(activity, 6f));
        target.setBackground(selectedBackground);
        // The first two views, at positions 0 and 1, never cause a post to the scroll view.
        if (targetIndex >= 2) {
            scrollView.post(new ActionRunnable(this, target, 6));
        }
        statusView.setText("Đang đọc…");
    }

    @Override public void onFinished() {
        if (selection[0] >= 0 && selection[0] < viewList.size()) {
            ((View) viewList.get(selection[0])).setBackground(null);
        }
        // -1 marks that nothing is highlighted, and the range checks in both methods treat it that
        // way.
        selection[0] = -1;
        actionButton.setText("🔊 Đọc");
        statusView.setText("Đã đọc xong");
    }
}
