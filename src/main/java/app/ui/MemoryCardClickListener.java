/*
 * Handles a tap on one card of a matching grid whose state lives in one-element and per-card
 * arrays shared by every card's listener. The first card of a pair stores its index in firstPick,
 * and the second counts a move and compares the two card strings. A match marks both cards as
 * matched. At six matches it locks input, shows a final status and posts an ActionTask after 1400
 * ms. A miss locks input and posts a BackgroundTask3 with the first index after 650 ms.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class MemoryCardClickListener
implements View.OnClickListener {
    /**
     * This flag is shared by all cards, and while it is true every click is ignored. It is set
     * before each delayed task, so no third card can be turned while the task waits.
     */
    public final boolean[] inputLocked;
    public final boolean[] revealed;
    public final int index;
    public final boolean[] matched;
    public final Button cardButton;
    public final List values;
    public final Activity activity;
    /**
     * Holds the index of the first card turned in the open pair, or -1 when no pair is open. The
     * test is firstPick < 0, so any negative value counts as empty.
     */
    public final int[] firstPick;
    public final int[] moveCount;
    public final int[] matchCount;
    public final TextView statusView;
    public final Handler handler;
    public final Button[] cardButtons;
    public final LinearLayout layout;
    public final Runnable nextRoundTask;

    public MemoryCardClickListener(boolean[] inputLocked, boolean[] revealed, int index, boolean[] matched, Button cardButton, ArrayList values, Activity activity, int[] firstPick, int[] moveCount, int[] matchCount, Button[] cardButtons, TextView statusView, Handler handler, LinearLayout layout, Runnable nextRoundTask) {
        this.inputLocked = inputLocked;
        this.revealed = revealed;
        this.index = index;
        this.matched = matched;
        this.cardButton = cardButton;
        this.values = values;
        this.activity = activity;
        this.firstPick = firstPick;
        this.moveCount = moveCount;
        this.matchCount = matchCount;
        this.cardButtons = cardButtons;
        this.statusView = statusView;
        this.handler = handler;
        this.layout = layout;
        this.nextRoundTask = nextRoundTask;
    }

    @Override
    public final void onClick(View view) {
        boolean[] flags = this.inputLocked;
        // Returning for an already revealed card means tapping the same card twice can never pair
        // it with itself.
        if (flags[0] || this.revealed[this.index] || this.matched[this.index]) {
            return;
        }
        this.revealed[this.index] = true;
        CharSequence charSequence = (String)this.values.get(this.index);
        // enlarge the part before the first line break
        int newlineIndex = ((String)charSequence).indexOf(10);
        if (newlineIndex > 0) {
            SpannableString spannable = new SpannableString(charSequence);
            // For the value "A\nB", newlineIndex is 1, so only "A" is drawn 2.2 times larger. With
            // no break (-1), or with a break at index 0, the text stays plain.
            spannable.setSpan(new RelativeSizeSpan(2.2f), 0, newlineIndex, 33);
            charSequence = spannable;
        }
        this.cardButton.setText(charSequence);
        boolean focused = this.cardButton.isFocused();
        // The card is styled as revealed but not yet matched; the last argument becomes true only
        // once a pair is found.
        AppUtils.styleStateButton(this.activity, this.cardButton, focused, true, false);
        int firstIndex = this.firstPick[0];
        if (firstIndex < 0) {
            this.firstPick[0] = this.index;
            return;
        }
        // The pick is cleared before comparing, so the next click starts a new pair whatever the
        // outcome.
        this.firstPick[0] = -1;
        int[] counter = this.moveCount;
        counter[0] = counter[0] + 1;
        // Cards match only when their whole strings are equal, including any text after the line
        // break.
        if (((String)this.values.get(firstIndex)).equals(this.values.get(this.index))) {
            flags = this.matched;
            flags[firstIndex] = true;
            flags[this.index] = true;
            counter = this.matchCount;
            counter[0] = counter[0] + 1;
            focused = this.cardButtons[firstIndex].isFocused();
            AppUtils.styleStateButton(this.activity, this.cardButtons[firstIndex], focused, true, true);
            focused = this.cardButton.isFocused();
            AppUtils.styleStateButton(this.activity, this.cardButton, focused, true, true);
            // The target of 6 is fixed here, so a round ends only after six pairs are matched.
            if (this.matchCount[0] == 6) {
                this.inputLocked[0] = true;
                this.statusView.setText("\uD83C\uDF89 Ho\u00e0n th\u00e0nh sau " + this.moveCount[0] + " l\u01b0\u1ee3t! \u0110ang t\u1ea1o v\u00e1n m\u1edbi...");
                this.handler.postDelayed(new ActionTask(this, 9), 1400L);
                return;
            }
            this.statusView.setText("\u0110\u00e3 t\u00ecm: " + this.matchCount[0] + "/6 \u00b7 L\u01b0\u1ee3t: " + this.moveCount[0]);
            return;
        }
        // On a miss both cards stay revealed and input stays locked until the delayed
        // BackgroundTask3 runs. That task is handed this listener and firstIndex.
        this.inputLocked[0] = true;
        this.statusView.setText("\u0110\u00e3 t\u00ecm: " + this.matchCount[0] + "/6 \u00b7 L\u01b0\u1ee3t: " + this.moveCount[0]);
        this.handler.postDelayed(new BackgroundTask3(this, firstIndex, 1), 650L);
    }
}
