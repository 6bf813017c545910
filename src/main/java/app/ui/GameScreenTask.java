/*
 * Builds one of two mini-game screens inside the shared container, chosen by step: 0 builds a
 * Tetris board with a score label and a controls hint, and any other value builds a Bầu Cua
 * betting board with six bet buttons, a dice result box, a spin button and a reset button. Both
 * branches set flags[0], clear the container, and publish a follow-up task in startTasks[0] for
 * the caller to run later. The betting state (coin balance, per-symbol bets, buttons, spin flag)
 * lives in small arrays that are handed to several listeners, so all of them read and change the
 * same values.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.R;

import java.util.Random;

/**
 * Implemented as a Runnable so it can be posted or run later. The step field picks the screen, and
 * every array field is a shared one-element holder that this task writes into.
 */
public final class GameScreenTask implements Runnable {
    public final int step;
    public final boolean[] flags;
    public final Activity activity;
    public final FrameLayout container;
    public final Runnable[] retryTasks;
    public final Runnable[] startTasks;

    public GameScreenTask(boolean[] flags, Activity activity, FrameLayout container, Runnable[] retryTasks, Runnable[] startTasks, int step) {
        this.step = step;
        this.flags = flags;
        this.activity = activity;
        this.container = container;
        this.retryTasks = retryTasks;
        this.startTasks = startTasks;
    }

    public final void run() {
        // Copies the fields into locals before building. Only step 0 is special, so every other
        // value falls through to the default betting screen.
        int step = this.step;
        Runnable[] startTasks = this.startTasks;
        Runnable[] retryTasks = this.retryTasks;
        Activity activity = this.activity;
        ViewGroup container = this.container;
        boolean[] flags = this.flags;
        switch (step) {
            case 0:
                // Both branches set this flag the same way before any view is built.
                flags[0] = true;
                // Clears the container so the new screen replaces whatever was shown instead of
                // stacking under it.
                container.removeAllViews();

                TextView tvScore = new TextView(activity);
                tvScore.setText("Điểm: 0");
                LinearLayout root = new LinearLayout(activity);
                // The toolbar sits above the game panel.
                root.setOrientation(LinearLayout.VERTICAL);
                root.setPadding(AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 18), AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 18));
                // This is a one-element holder because the toolbar's reset action (ActionTask case
                // 8) has to be created before the TetrisView exists. It is filled a few lines
                // below, and case 8 checks for null, so a press before then does nothing.
                TetrisView[] tetrisWrapper = new TetrisView[1];
                View toolbar = AppUtils.createToolbar(activity, "🧱 Xếp hình (Tetris)", tvScore, retryTasks, new ActionTask(tetrisWrapper, 8));
                root.addView(toolbar);
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.HORIZONTAL);
                panel.setGravity(Gravity.CENTER);
                // Width MATCH_PARENT, height 0 with weight 1, so the panel takes all the height
                // left under the toolbar.
                panel.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
                TetrisView tetrisView = new TetrisView(activity, tvScore);
                tetrisWrapper[0] = tetrisView;
                // The board is a fixed 260 by 440 dp. TetrisView splits this into 10 columns and
                // 18 rows, which gives cells of 26 dp by about 24.4 dp.
                panel.addView(tetrisView, new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 260), AppUtils.dpToPx(activity, 440)));
                TextView hint = new TextView(activity);
                hint.setText("Điều khiển:\n\n◀ ▶ : Di chuyển\nOK / ▲ : Xoay khối\n▼ : Rơi nhanh\nBACK : Quay lại");
                hint.setTextColor(-855638017);
                hint.setTextSize(15.0F);
                hint.setLineSpacing(0.0F, 1.25F);
                hint.setPadding(AppUtils.dpToPx(activity, 28), 0, 0, 0);
                panel.addView(hint);
                root.addView(panel);
                container.addView(root);
                // AutoRepeatRunnable mode 0 is only stored for the caller. Mode 1 is posted on the
                // view itself, so it runs after the view is attached.
                startTasks[0] = new AutoRepeatRunnable(tetrisView, 0);
                tetrisView.post(new AutoRepeatRunnable(tetrisView, 1));
                return;
            default:
                flags[0] = true;
                container.removeAllViews();

                // The index into this array is the same index used by bets, betButtons and the 2×3
                // button grid.
                String[] symbols = {"🍐 Bầu", "🦀 Cua", "🦐 Tôm", "🐟 Cá", "🐓 Gà", "🦌 Nai"};
                int[] bets = new int[6];
                // The balance is kept in a one-element array so every bet, reset and spin listener
                // changes the same value, which starts at 1000.
                int[] coinsRef = {1000};
                Button[] betButtons = new Button[6];
                TextView coinView = new TextView(activity);
                coinView.setText("Xu hiện có: 1000");
                LinearLayout game = new LinearLayout(activity);
                game.setOrientation(LinearLayout.VERTICAL);
                game.setPadding(AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 18), AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 18));

                View title = AppUtils.createToolbar(activity, "🎲 Bầu Cua Tôm Cá", coinView, retryTasks, new MultiActionRunnable(coinsRef, bets, betButtons, symbols, coinView, 3));
                game.addView(title);
                TextView resultBox = new TextView(activity);
                // Shows three placeholder faces until the first spin fills in real results.
                resultBox.setText(AppUtils.buildSeparatedTitle("❓", "❓", "❓"));
                resultBox.setTextColor(-1);
                resultBox.setTextSize(24.0F);
                resultBox.setTypeface(Typeface.DEFAULT_BOLD);
                resultBox.setGravity(Gravity.CENTER);
                resultBox.setMinHeight(AppUtils.dpToPx(activity, 78));
                resultBox.setPadding(AppUtils.dpToPx(activity, 16), AppUtils.dpToPx(activity, 14), AppUtils.dpToPx(activity, 16), AppUtils.dpToPx(activity, 14));
                GradientDrawable resultBg = new GradientDrawable();
                resultBg.setCornerRadius(AppUtils.dpToPx(activity, 16));
                resultBg.setColor(687865855);
                resultBg.setStroke(AppUtils.dpToPx(activity, 1), 1157627903);
                resultBox.setBackground(resultBg);
                LinearLayout.LayoutParams resultLp = new LinearLayout.LayoutParams(-1, -2);
                resultLp.bottomMargin = AppUtils.dpToPx(activity, 6);
                game.addView(resultBox, resultLp);
                LinearLayout grid = new LinearLayout(activity);
                grid.setOrientation(LinearLayout.VERTICAL);
                grid.setGravity(Gravity.CENTER);
                grid.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
                // Builds two rows of three buttons, where index1 = row*3 + col. For example, row
                // 1, col 2 gives 5, the last symbol.
                for (int row = 0; row < 2; ++row) {
                    int col = 0;
                    LinearLayout rowLayout = new LinearLayout(activity);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER);
                    while (col < 3) {
                        int index1 = row * 3 + col;
                        Button b = new Button(activity);
                        b.setAllCaps(false);
                        // Each label is built with 0, the same starting value that every slot in
                        // bets holds.
                        b.setText(AppUtils.formatTitleWithChapter(symbols[index1], 0));
                        b.setTextSize(15.0F);
                        b.setIncludeFontPadding(false);
                        b.setPadding(AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 4));
                        b.setLineSpacing(0.0F, 1.05F);
                        b.setTextColor(-1);
                        b.setFocusable(true);
                        b.setBackgroundResource(R.drawable.row_bg);
                        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(activity, 108), 1.0F);
                        btnLp.setMargins(AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 8));
                        b.setLayoutParams(btnLp);
                        // Each listener gets its own index plus the shared coin and bet arrays, so
                        // a click only changes its own slot and the shared balance.
                        CoinPurchaseClickListener coinClick = new CoinPurchaseClickListener(coinsRef, activity, bets, index1, b, symbols, coinView);
                        b.setOnClickListener(coinClick);
                        // Buttons are kept here so the spin, reset and toolbar actions can relabel
                        // them later.
                        betButtons[index1] = b;
                        rowLayout.addView(b);
                        ++col;
                    }
                    grid.addView(rowLayout);
                }
                game.addView(grid);
                LinearLayout bottom = new LinearLayout(activity);
                bottom.setOrientation(LinearLayout.HORIZONTAL);
                bottom.setGravity(Gravity.CENTER);
                bottom.setPadding(0, AppUtils.dpToPx(activity, 8), 0, 0);
                // Main-looper handler used by the spin listener. The task stored in startTasks[0]
                // below is ActionTask case 10, which clears every pending callback and message on
                // this handler.
                Handler handler = new Handler(Looper.getMainLooper());
                Random rand = new Random();
                // A one-element flag shared with the spin listener.
                boolean[] isSpinning = new boolean[]{false};
                View spinBtn = AppUtils.createRowButton(activity, "🎲 Xóc & Mở", new ActionClickListener3(isSpinning, bets, activity, handler, rand, resultBox, symbols, betButtons, coinsRef, coinView));
                LinearLayout.LayoutParams spinLp = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 220), AppUtils.dpToPx(activity, 46));
                spinLp.setMarginEnd(AppUtils.dpToPx(activity, 14));
                spinBtn.setLayoutParams(spinLp);
                Button resetBtn = AppUtils.createRowButton(activity, "Đặt lại cược", new ActionClickListener(coinsRef, bets, betButtons, symbols, coinView, 0));
                bottom.addView(spinBtn);
                bottom.addView(resetBtn);
                game.addView(bottom);
                container.addView(game);
                startTasks[0] = new ActionTask(handler, 10);
                // Posted rather than called directly, so the focus request runs once the first bet
                // button is attached.
                betButtons[0].post(new FocusRunnable(betButtons, 1));
                return;
        }
    }
}
