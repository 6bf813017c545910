/*
 * Opens one of two games inside a container when run, chosen by mode. Mode 0 builds a 9 by 9 Caro
 * board in code, and any other mode hands over to AppUtils.showMatchingGame. Both first set
 * finished[0] to true. The board's state lives in arrays created here and shared by reference with
 * the reset task and each cell's listeners, so a move made through one is seen by all.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BoardSetupRunnable implements Runnable {
    public final int mode;
    public final boolean[] finished;
    public final Activity activity;
    public final FrameLayout container;
    public final Runnable[] callbacks;

    public BoardSetupRunnable(boolean[] finished, Activity activity, FrameLayout container, Runnable[] callbacks, int mode) {
        this.mode = mode;
        this.finished = finished;
        this.activity = activity;
        this.container = container;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.finished[0] = true;
                this.container.removeAllViews();
                // Cell values start at 0 in a new array, and gameState[0] starts false.
                int[][] board = new int[9][9];
                boolean[] gameState = new boolean[]{false};
                final Button[][] cells = new Button[9][9];
                final TextView statusView = new TextView(this.activity);
                statusView.setText("Lượt bạn (X)");
                LinearLayout mainLayout = new LinearLayout(this.activity);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setPadding(AppUtils.dpToPx(this.activity, 28.0F), AppUtils.dpToPx(this.activity, 18.0F), AppUtils.dpToPx(this.activity, 28.0F), AppUtils.dpToPx(this.activity, 18.0F));
                // The toolbar's reset action is a BackgroundTask of kind 4 holding the same state,
                // board and cells.
                mainLayout.addView(AppUtils.createToolbar(this.activity, "⭕❌ Cờ Caro (5 quân thẳng)", statusView, this.callbacks, new BackgroundTask(gameState, statusView, board, cells, 4)));
                LinearLayout boardLayout = new LinearLayout(this.activity);
                boardLayout.setOrientation(LinearLayout.VERTICAL);
                boardLayout.setGravity(Gravity.CENTER);
                // Width MATCH_PARENT, height 0 and weight 1 let the board fill the height left
                // below the toolbar; the gravity centres the rows.
                boardLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
                // Each cell is 44 dp square with 2 dp margins on every side, so a row takes 9 × 48
                // = 432 dp.
                int cellSize = AppUtils.dpToPx(this.activity, 44.0F);

                int row;
                int col;
                for (row = 0; row < 9; ++row) {
                    LinearLayout rowLayout = new LinearLayout(this.activity);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER);

                    for (col = 0; col < 9; ++col) {
                        Button cell = new Button(this.activity);
                        cell.setPadding(0, 0, 0, 0);
                        cell.setTextSize(17.0F);
                        cell.setTypeface(Typeface.DEFAULT_BOLD);
                        // Drops the button's default press elevation animation so that the cells
                        // stay flat.
                        cell.setStateListAnimator(null);
                        cell.setFocusable(true);
                        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellSize, cellSize);
                        cellParams.setMargins(AppUtils.dpToPx(this.activity, 2.0F), AppUtils.dpToPx(this.activity, 2.0F), AppUtils.dpToPx(this.activity, 2.0F), AppUtils.dpToPx(this.activity, 2.0F));
                        cell.setLayoutParams(cellParams);
                        AppUtils.styleActionButton(this.activity, cell, false, 0);
                        final int r = row;
                        final int c = col;
                        cell.setOnFocusChangeListener(new ButtonFocusListener5(this.activity, cell, board, row, col));
                        cell.setOnClickListener(new CellClickListener(gameState, board, r, c, cell, this.activity, statusView, cells));
                        cells[row][col] = cell;
                        rowLayout.addView(cell);
                    }

                    boardLayout.addView(rowLayout);
                }

                mainLayout.addView(boardLayout);
                this.container.addView(mainLayout);
                // Posted on the centre cell (row 4, column 4) after the board is added, so
                // ActionTask kind 7 receives a fully filled grid.
                cells[4][4].post(new ActionTask(cells, 7));
                break;
            default:
                this.finished[0] = true;
                // Other modes delegate entirely and pass on the same container and callbacks.
                AppUtils.showMatchingGame(this.activity, this.container, this.callbacks);
        }

    }


}
