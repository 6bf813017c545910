/*
 * Runs one of three UI jobs chosen by kind, casting its untyped fields differently for each. Kind
 * 0 leaves a WebView custom view and restores the normal panel. Kind 1 is a self-rescheduling
 * clock tick that refreshes four time zones on a showing dialog. Any other kind builds the game
 * picker menu inside a frame. One-element arrays act as mutable slots shared with the code that
 * created the runnable, so a slot set or cleared here is seen there.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MiscRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object views;
    public final Object frame;
    public final Object panel;
    public final Object[] callbacks;
    public final Object webView;

    public MiscRunnable(Object target, Object views, Object frame, Object panel,
            Object[] callbacks, Object webView, int kind) {
        this.kind = kind;
        this.target = target;
        this.views = views;
        this.frame = frame;
        this.panel = panel;
        this.callbacks = callbacks;
        this.webView = webView;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 0 runs target first, before the custom view is taken down and the panel shown
            // again. Focus goes back to the WebView last.
            case 0: {
                ((Runnable) target).run();
                View[] views = (View[]) this.views;
                // views[0] is the shared custom-view slot. It is nulled after removal, so a second
                // run skips it.
                if (views[0] != null) {
                    ((FrameLayout) frame).removeView(views[0]);
                    views[0] = null;
                }
                ((FrameLayout) frame).setVisibility(View.GONE);
                ((LinearLayout) panel).setVisibility(View.VISIBLE);
                WebChromeClient.CustomViewCallback[] callbacks = (WebChromeClient.CustomViewCallback[]) this.callbacks;
                if (callbacks[0] != null) {
                    // Exceptions from the client callback are swallowed, so the slot is still
                    // cleared and focus still restored.
                    try {
                        ((WebChromeClient.CustomViewCallback[]) this.callbacks)[0].onCustomViewHidden();
                    } catch (Exception ignored) {}
                    callbacks[0] = null;
                }
                ((WebView) webView).requestFocus();
                break;
            }
            case 1:
                // The tick works only while the activity is not finishing and the dialog is
                // showing. It then runs callbacks[0] and posts itself again 500 ms later on the
                // Handler kept in the webView field. Once either check fails, nothing reposts it
                // and the loop ends.
                if (!((Activity) target).isFinishing() && ((AlertDialog) views).isShowing()) {
                    TextView[] timeViews = (TextView[]) frame;
                    TextView[] dateViews = (TextView[]) panel;
                    Date now = new Date();
                    String[][] zones2 = TonePlayer.zones;
                    // Column 2 of each TonePlayer.zones row is used as a time zone ID, with row 0
                    // as the reference. Rows 0 to 3 must exist, and both view arrays need four
                    // entries.
                    int baseOffset = TimeZone.getTimeZone(zones2[0][2]).getOffset(now.getTime());
                    for (int i = 0; i < 4; i++) {
                        TimeZone zone = TimeZone.getTimeZone(zones2[i][2]);
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        timeFormat.setTimeZone(zone);
                        timeViews[i].setText(timeFormat.format(now));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        dateFormat.setTimeZone(zone);
                        // Offsets are in milliseconds, and integer division truncates toward zero.
                        // A reference of +7h (25200000) and a zone of +9h (32400000) give 2, while
                        // a +5:30 zone gives -5400000 / 3600000 = -1.
                        int diffHours = (zone.getOffset(now.getTime()) - baseOffset) / 3600000;
                        // Row 0 is labelled as local time. The other rows show the hour
                        // difference, with a plus sign added for zero and positive values.
                        String label = i == 0 ? "Giờ địa phương" : (diffHours >= 0 ? "+" : "") + diffHours + " giờ";
                        dateViews[i].setText(dateFormat.format(now) + " · " + label);
                    }
                    ((Runnable[]) callbacks)[0].run();
                    ((Handler) webView).postDelayed(this, 500L);
                }
                break;
            default:
                boolean[] openFlag = (boolean[]) target;
                // Default kind: the shared open flag is cleared and the frame emptied before the
                // menu is rebuilt in it.
                openFlag[0] = false;
                Activity activity = (Activity) views;
                FrameLayout gameFrame = (FrameLayout) frame;
                Dialog dialog = (Dialog) panel;
                Runnable[] closeAction = (Runnable[]) callbacks;
                Runnable[] afterAction = (Runnable[]) webView;
                // A game left for the menu stops its loop first (Back does the same in the dialog).
                if (afterAction[0] != null) {
                    afterAction[0].run();
                    afterAction[0] = null;
                }
                gameFrame.removeAllViews();
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                int padding = AppUtils.dpToPx(activity, 32);
                root.setPadding(padding, AppUtils.dpToPx(activity, 24), padding, AppUtils.dpToPx(activity, 24));

                LinearLayout header = new LinearLayout(activity);
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 18));
                LinearLayout titles = new LinearLayout(activity);
                titles.setOrientation(LinearLayout.VERTICAL);
                titles.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                TextView title = new TextView(activity);
                ViewUtils.setTextStyle(title, "🎮 Trò chơi giải trí", 0xFFFFFFFF, 26.0f);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                titles.addView(title);
                TextView subtitle = new TextView(activity);
                ViewUtils.setTextStyle(subtitle, "Chọn trò chơi bên dưới · Điều khiển trực tiếp bằng remote TV", 0x99FFFFFF, 13.0f);
                subtitle.setPadding(0, AppUtils.dpToPx(activity, 3), 0, 0);
                titles.addView(subtitle);
                header.addView(titles);
                header.addView(AppUtils.createRowButton(activity, "Đóng", new DismissDialogClickListener(dialog, 6)));
                root.addView(header);

                LinearLayout row1 = new LinearLayout(activity);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                // Both rows have zero height and weight 1, so they split the height left under the
                // header equally. row2 adds a 14 dp gap above itself.
                row1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
                LinearLayout row2 = new LinearLayout(activity);
                row2.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                row2Params.topMargin = AppUtils.dpToPx(activity, 14);
                row2.setLayoutParams(row2Params);

                // Each card gets its own launcher: kinds 0 and 1 of BoardSetupRunnable and
                // GameScreenTask. All of them share the open flag, the frame and the close slot.
                // Only GameScreenTask also receives the after slot.
                LinearLayout card1 = AppUtils.createCard(activity, "⭕❌", "Cờ Caro", "Đấu trí 9×9 (5 quân thẳng hàng) với máy", 0xFF1E88E5,
                        new BoardSetupRunnable(openFlag, activity, gameFrame, closeAction, 0));
                LinearLayout card2 = AppUtils.createCard(activity, "🧱", "Xếp hình (Tetris)", "Dùng ◀ ▶ di chuyển, ▲ xoay, ▼/OK thả khối", 0xFF8E24AA,
                        new GameScreenTask(openFlag, activity, gameFrame, closeAction, afterAction, 0));
                LinearLayout card3 = AppUtils.createCard(activity, "🃏", "Lật hình tìm cặp", "Tìm đủ 6 cặp hình giống nhau nhanh nhất", 0xFF00897B,
                        new BoardSetupRunnable(openFlag, activity, gameFrame, closeAction, 1));
                LinearLayout card4 = AppUtils.createCard(activity, "🎲", "Bầu Cua", "Đặt cược 6 linh vật & xóc 3 viên xúc xắc", 0xFFE65100,
                        new GameScreenTask(openFlag, activity, gameFrame, closeAction, afterAction, 1));

                // Cards use zero width and weight 1 to split each row in half, with a 14 dp end
                // margin on the left card only.
                LinearLayout.LayoutParams card1Params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                card1Params.setMarginEnd(AppUtils.dpToPx(activity, 14));
                row1.addView(card1, card1Params);
                row1.addView(card2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                LinearLayout.LayoutParams card3Params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                card3Params.setMarginEnd(AppUtils.dpToPx(activity, 14));
                row2.addView(card3, card3Params);
                row2.addView(card4, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

                root.addView(row1);
                root.addView(row2);
                gameFrame.addView(root);
                // FocusRunnable2 is posted rather than run, so it runs on a later pass of the main
                // loop, after the new tree is in the frame.
                card1.post(new FocusRunnable2(card1, 1));
                break;
        }
    }
}
