/*
 * A click listener with two behaviours, chosen by which constructor built it; each constructor
 * stores its arguments in untyped fields and sets kind. In kind 0 it toggles text-to-speech
 * reading of a book. If the player is active it stops playback; otherwise it finds the first chunk
 * at or past the saved position and hands the player a copy of the text list. In kind 1 it starts
 * a betting round once at least one bet is placed. A shared one-element flag array blocks repeats,
 * and the round's work is posted to a Handler.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Fields change meaning with kind: button holds a Button in kind 0 but a Random in kind 1, and
 * positions holds chunk start indices in kind 0 but a Handler in kind 1.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object items;
    public final Activity activity;
    public final Object button;
    public final TextView statusView;
    public final Object dataSource;
    public final Object aux;
    public final Object state;
    public final Object positions;
    public final Object callback;

    /**
     * arrayList2 is read as Integer chunk start positions, scanned in list order. The first entry
     * whose value reaches the saved position decides where reading starts.
     */
    public ActionClickListener3( TtsPlayer ttsPlayer,  ArrayList arrayList,  Activity activity,  Button button,  TextView textView,  LauncherPrefs launcherPrefs,  AppItem appItem,  ChannelItem channelItem,  ArrayList arrayList2,  SpeechReaderView speechReaderView) {
        this.kind = 0;
        this.target = ttsPlayer;
        this.items = arrayList;
        this.activity = activity;
        this.button = button;
        this.statusView = textView;
        this.dataSource = launcherPrefs;
        this.aux = appItem;
        this.state = channelItem;
        this.positions = arrayList2;
        this.callback = speechReaderView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.positions;
        Activity activity = this.activity;
        Object obj2 = this.items;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                TtsPlayer ttsPlayer = (TtsPlayer) obj3;
                // With no player the click does nothing at all.
                if (ttsPlayer != null) {
                    List list = (List) obj2;
                    // An empty text list only shows a toast, and the button and status text stay
                    // unchanged.
                    if (list.isEmpty()) {
                        AppUtils.showToast(activity, "S\u00e1ch n\u00e0y kh\u00f4ng c\u00f3 v\u0103n b\u1ea3n \u0111\u1ec3 \u0111\u1ecdc b\u1eb1ng gi\u1ecdng n\u00f3i");
                    } else {
                        // Reading starts at chunk 0 unless a valid saved position moves it
                        // forward.
                        int i2 = 0;
                        boolean z = ttsPlayer.active;
                        TextView textView = this.statusView;
                        Object obj4 = this.button;
                        // While the player is active, the click acts as pause and resets the
                        // button and status text.
                        if (z) {
                            ttsPlayer.stopPlayback();
                            ((Button) obj4).setText("\ud83d\udd0a \u0110\u1ecdc");
                            textView.setText("\u0110\u00e3 t\u1ea1m d\u1eebng \u0111\u1ecdc");
                        } else {
                            // Start from the first chunk at or after the saved reading position.
                            int ebookPosition = ((LauncherPrefs) this.dataSource).getEbookPosition(((AppItem) this.aux).file.getAbsolutePath());
                            // The saved position is used only when it is above 0 and below the
                            // state's item count; otherwise reading starts at 0. Example: position
                            // 120 with positions [0, 50, 130, 200] stops at index 2, since 130 >=
                            // 120. If no entry reaches the position, the start index stays 0.
                            if (ebookPosition > 0 && ebookPosition < ((ChannelItem) this.state).items.size()) {
                                int i3 = 0;
                                while (true) {
                                    List list2 = (List) obj;
                                    if (i3 >= list2.size()) {
                                        break;
                                    } else if (((Integer) list2.get(i3)).intValue() >= ebookPosition) {
                                        i2 = i3;
                                        break;
                                    } else {
                                        i3++;
                                    }
                                }
                            }
                            // The player gets a fresh ArrayList copy, not the listener's own list,
                            // along with the start index and the reader view as playback callback.
                            ttsPlayer.speakList(new ArrayList(list), i2, (PlaybackCallback) this.callback);
                            ((Button) obj4).setText("\u23f8 D\u1eebng");
                            textView.setText("\u0110ang chu\u1ea9n b\u1ecb gi\u1ecdng \u0111\u1ecdc\u2026");
                        }
                    }
                }
                return;
            default:
                // In kind 1, target is a one-element flag array shared with the round's code.
                // While it is true a round is running, so clicks are ignored.
                boolean[] zArr = (boolean[]) obj3;
                if (!zArr[0]) {
                    int i4 = 0;
                    // Sums every bet amount in items; a total of 0 means nothing is wagered yet,
                    // so a hint toast is shown instead of starting.
                    for (int i5 : (int[]) obj2) {
                        i4 += i5;
                    }
                    if (i4 == 0) {
                        AppUtils.showToast(activity, "H\u00e3y b\u1ea5m v\u00e0o linh v\u1eadt \u0111\u1ec3 \u0111\u1eb7t c\u01b0\u1ee3c (100 Xu/l\u1ea7n)");
                    } else {
                        // The flag is set before posting, so a second click that lands before the
                        // posted runnable runs cannot start another round.
                        zArr[0] = true;
                        ((Handler) obj).post(new ActionRunnable2(this, new int[]{0}, 23));
                    }
                }
                return;
        }
    }

    /**
     * In this constructor the Handler goes into positions and the Random into button, which is why
     * onClick reads the Handler from positions.
     */
    public ActionClickListener3( boolean[] zArr,  int[] iArr,  Activity activity,  Handler handler,  Random random,  TextView textView,  String[] strArr,  Button[] buttonArr,  int[] iArr2,  TextView textView2) {
        this.kind = 1;
        this.target = zArr;
        this.items = iArr;
        this.activity = activity;
        this.positions = handler;
        this.button = random;
        this.statusView = textView;
        this.dataSource = strArr;
        this.aux = buttonArr;
        this.state = iArr2;
        this.callback = textView2;
    }
}
