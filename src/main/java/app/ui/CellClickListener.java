/*
 * Handles a tap on one board cell in a game against the computer. Cells hold 0 for empty, 1 for
 * the player and 2 for the computer. The player's mark is placed and checked for a win or a full
 * board. The computer then takes the empty cell with the highest weighted score and the same
 * checks run again. Each cell has its own listener, and all of them mutate the same board, button
 * grid and one-element gameOver flag.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class CellClickListener implements android.view.View.OnClickListener {
    /**
     * A one-element array, so setting index 0 ends the game for every cell's listener at once.
     */
    public final boolean[] gameOver;
    public final int[][] board;
    public final int row;
    public final int col;
    public final Button cellButton;
    public final Activity activity;
    public final TextView statusView;
    public final Button[][] cellButtons;

    public CellClickListener(boolean[] gameOver, int[][] board, int row, int col, Button cellButton, Activity activity, TextView statusView, Button[][] cellButtons) {
        this.gameOver = gameOver;
        this.board = board;
        this.row = row;
        this.col = col;
        this.cellButton = cellButton;
        this.activity = activity;
        this.statusView = statusView;
        this.cellButtons = cellButtons;
    }

    @Override
    public final void onClick(View view) {
        // Taps after the game ends, or on a cell already taken, do nothing, so a mark is never
        // overwritten.
        if (this.gameOver[0] || this.board[this.row][this.col] != 0) {
            return;
        }
        this.board[this.row][this.col] = 1;
        this.cellButton.setText("X");
        AppUtils.styleActionButton(this.activity, this.cellButton, this.cellButton.isFocused(), 1);
        if (AppUtils.hasFiveInRow(this.board, this.row, this.col, 1)) {
            this.gameOver[0] = true;
            this.statusView.setText("\uD83C\uDF89 B\u1EA1n th\u1EAFng!");
            return;
        }
        // Running this check before the search means the computer only searches a board that still
        // has an empty cell.
        boolean isFull = true;
        for (int[] row : this.board) {
            for (int cell : row) {
                if (cell == 0) {
                    isFull = false;
                    break;
                }
            }
            if (!isFull) break;
        }
        if (isFull) {
            this.gameOver[0] = true;
            this.statusView.setText("H\u00f2a!");
            return;
        }
        // Computer move: pick the empty cell with the best weighted score for both players
        int gridSize = this.board.length;
        // The centre cell is the fallback if no empty cell scores above -1.
        int[] bestMove = new int[]{gridSize / 2, gridSize / 2};
        int bestScore = -1;
        for (int r = 0; r < gridSize; ++r) {
            for (int c = 0; c < gridSize; ++c) {
                if (this.board[r][c] != 0) continue;
                // The mark-2 score counts double. For example, a mark-1 score of 3 and a mark-2
                // score of 4 give 3 + 8 = 11.
                int defense = AppUtils.scorePosition(this.board, r, c, 2) * 2;
                int score = AppUtils.scorePosition(this.board, r, c, 1) + defense;
                // The strict comparison keeps the first best cell in row-by-row order when scores
                // tie.
                if (score <= bestScore) continue;
                bestScore = score;
                bestMove = new int[]{r, c};
            }
        }
        this.board[bestMove[0]][bestMove[1]] = 2;
        this.cellButtons[bestMove[0]][bestMove[1]].setText("O");
        AppUtils.styleActionButton(this.activity, this.cellButtons[bestMove[0]][bestMove[1]],
                this.cellButtons[bestMove[0]][bestMove[1]].isFocused(), 2);
        if (AppUtils.hasFiveInRow(this.board, bestMove[0], bestMove[1], 2)) {
            this.gameOver[0] = true;
            this.statusView.setText("\uD83E\uDD16 M\u00E1y th\u1EAFng!");
            return;
        }
        // This repeats the full-board check after the computer's move.
        boolean isFull2 = true;
        for (int[] row : this.board) {
            for (int cell : row) {
                if (cell == 0) {
                    isFull2 = false;
                    break;
                }
            }
            if (!isFull2) break;
        }
        if (isFull2) {
            this.gameOver[0] = true;
            this.statusView.setText("H\u00f2a!");
            return;
        }
        this.statusView.setText("L\u01B0\u1EE3t b\u1EA1n (X)");
    }
}
