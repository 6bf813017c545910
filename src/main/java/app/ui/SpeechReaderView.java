/*
 * Serves two roles. A static keypad handler builds a four-digit PIN and, on a match, swaps the PIN
 * panel for the content panel. As a PlaybackCallback for speech, it saves the reading position,
 * highlights the paragraph being spoken and posts a follow-up action to the scroll view. Fields
 * are stored as Object and cast where they are used, so each method relies on what the
 * constructor's caller passed in.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SpeechReaderView implements PlaybackCallback {
    /**
     * Maps each speech segment index to a paragraph index in the text.
     */
    public final Object segments;
    public final Object store;

    public final Object dataHolder; //StringBuilder

    public final Object pinCode; //String
    public TextView statusText;
    /**
     * Slot 0 is the paragraph currently highlighted; a value outside the list range means none is
     * highlighted.
     */
    public Object highlightIndex; //int[]
    public Object reader; //ChannelItem
    public TextView actionView;
    public ViewGroup panelView; //ViewGroup
    public KeyEvent.Callback activityView; //Callback

    public SpeechReaderView(ArrayList arrayList, LauncherPrefs launcherPrefs, AppItem appItem, ChannelItem directories, ArrayList fullPath, int[] iArr, Activity activity, ScrollView scrollView, TextView textView, Button button) {
        this.segments = arrayList;
        this.store = launcherPrefs;
        this.dataHolder = appItem;
        this.reader = directories;
        this.pinCode = fullPath;
        this.highlightIndex = iArr;
        this.activityView = activity;
        this.panelView = scrollView;
        this.statusText = textView;
        this.actionView = button;
    }

    /**
     * Every key clears the message line first. The dot display is redrawn at the end for every key
     * except a correct OK, which returns early.
     */
    public static void handleKey(SpeechReaderView pinDialogHolder, String str) {
        pinDialogHolder.actionView.setText("");
        // The delete key clears the whole entry, not just one digit.
        if (str.equals("Xóa")) {
            ((StringBuilder) pinDialogHolder.dataHolder).setLength(0);
        } else if (str.equals("OK")) {
            // A match needs exactly four digits equal to the stored code, and the entry is cleared
            // whether or not it matches.
            if (((StringBuilder) pinDialogHolder.dataHolder).length() == 4 && ((StringBuilder) pinDialogHolder.dataHolder).toString().equals((String) pinDialogHolder.pinCode)) {
                ((StringBuilder) pinDialogHolder.dataHolder).setLength(0);
                ((LinearLayout) pinDialogHolder.activityView).setVisibility(View.GONE);
                ((LinearLayout) pinDialogHolder.panelView).setVisibility(View.VISIBLE);
                // Focus goes to the first child of the revealed panel so that remote navigation
                // can start there.
                if (((LinearLayout) pinDialogHolder.panelView).getChildCount() > 0) {
                    ((LinearLayout) pinDialogHolder.panelView).getChildAt(0).requestFocus();
                    return;
                }
                return;
            }
            ((StringBuilder) pinDialogHolder.dataHolder).setLength(0);
            // A wrong code falls through to the redraw, which then shows four empty dots.
            pinDialogHolder.actionView.setText("Sai mã PIN");
        } else if (((StringBuilder) pinDialogHolder.dataHolder).length() < 4) {
            ((StringBuilder) pinDialogHolder.dataHolder).append(str);
        }
        // Digits past the fourth are dropped by the length check, so at most four dots are ever
        // filled.
        pinDialogHolder.statusText.setText(buildPinDots(((StringBuilder) pinDialogHolder.dataHolder).length()));
    }

    /**
     * Draws four slots separated by single spaces and fills the first i of them; i = 2 gives "● ●
     * ○ ○". Any i of 4 or more fills all four, and 0 or less fills none.
     */
    public static String buildPinDots(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i2 = 0; i2 < 4; i2++) {
            if (i2 > 0) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(i2 < i ? '●' : '○');
        }
        return stringBuilder.toString();
    }

    @Override
    public final void onVoiceMissing() {
        this.actionView.setText("🔊 Đọc");
        this.statusText.setText("Máy chưa có giọng đọc tiếng Việt");
    }

    @Override
    public final void onSegmentStart(int i) {
        // Out-of-range segment indices are ignored entirely, including the position save.
        if (i >= 0 && i < ((List) this.segments).size()) {
            // The paragraph index, not the segment index, is saved as the ebook position for this
            // file's absolute path.
            int intValue = ((Integer) ((List) this.segments).get(i)).intValue();
            // A PDF keeps its page number under that key (PageNavigator), so reading it aloud
            // does not overwrite it.
            if (!((ChannelItem) this.reader).selected) ((LauncherPrefs) this.store).setEbookPosition(((AppItem) this.dataHolder).file.getAbsolutePath(), intValue);
            // Highlighting is skipped while reader.selected is set, or when the paragraph index
            // falls outside the list of paragraph views.
            if (!((ChannelItem) this.reader).selected && intValue >= 0 && intValue < ((List) this.pinCode).size()) {
                // The old highlight is cleared only if its stored index is still within the list.
                if (((int[]) this.highlightIndex)[0] >= 0 && ((int[]) this.highlightIndex)[0] < ((List) this.pinCode).size()) {
                    ((TextView) ((List) this.pinCode).get(((int[]) this.highlightIndex)[0])).setBackground(null);
                }
                ((int[]) this.highlightIndex)[0] = intValue;
                TextView textView = (TextView) ((List) this.pinCode).get(intValue);
                // A rounded background with a thin border marks the paragraph being read.
                android.graphics.drawable.GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(AppUtils.dpToPx((Activity) this.activityView, 6.0f));
                gradientDrawable.setColor(0xffe4dcc8);
                gradientDrawable.setStroke(AppUtils.dpToPx((Activity) this.activityView, 1.0f), 0xffd6d0c4);
                // After the background is set, an action for this view is posted to the scroll
                // view's queue, so it runs after the current pass.
                textView.setBackground(gradientDrawable);
                ((ScrollView) this.panelView).post(new ActionRunnable2(this, textView, 21));
            }
            // The count shown is one-based, and the total comes from reader.items with a minimum
            // of 1; paragraph index 4 with 10 items reads 5/10.
            this.statusText.setText("Đang đọc đoạn " + (intValue + 1) + "/" + Math.max(1, ((ChannelItem) this.reader).items.size()) + "…");
        }
    }

    @Override
    public final void onFinished() {
        this.actionView.setText("🔊 Đọc");
        this.statusText.setText("Đã đọc xong");
    }
}
