/*
 * A canvas-drawn Tetris board. board is an 18×10 grid in which 0 means empty and any other value
 * is the color of a settled cell. The falling piece lives apart from the grid (shape, shapeX,
 * shapeY, color) and is copied into board only when it can no longer move down. step advances the
 * piece one row, keys move, rotate or drop it, and reset clears everything. Every state change
 * calls invalidate, and onDraw paints the settled cells and then the live piece.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public final class TetrisView extends View {
    public static final int[][][] SHAPES;
    private static final int COLS = 10;
    public static final int[] COLORS;
    private static final int ROWS = 18;
    /**
     * Indexed [row][col], with row 0 at the top.
     */
    public final int[][] board;
    public final TextView scoreView;
    public final Random random;
    public final Handler handler;
    public final Paint paint;
    /**
     * Bound to this view with mode 2. This class creates it but never posts it.
     */
    public final AutoRepeatRunnable invalidateTask;
    public int[][] shape;
    public int shapeX;
    public int shapeY;
    public int score;
    public int color;
    public boolean gameOver;

    public TetrisView(final Activity activity, final TextView scoreView) {
        super(activity);
        this.board = new int[18][10];
        this.random = new Random();
        this.handler = new Handler(Looper.getMainLooper());
        this.paint = new Paint(1);
        this.invalidateTask = new AutoRepeatRunnable(this, 2);
        this.scoreView = scoreView;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.reset();
    }

    /**
     * Returns false if any filled cell would fall outside the columns, below the last row, or on
     * an occupied cell. Cells above the top (a negative row) only have their column checked. For
     * example, the 1×4 bar at n = 7 puts its last cell in column 10 and fails.
     */
    public final boolean fits(final int[][] array, final int n, final int n2) {
        int n3 = 0;
        while (true) {
            while (n3 < array.length) {
                for (int i = 0; i < array[n3].length; ++i) {
                    int n4;
                    if (array[n3][i] != 0 && ((n4 = n + i) < 0 || n4 >= COLS || n2 + n3 >= ROWS || n2 + n3 >= 0 && this.board[n2 + n3][n4] != 0)) {
                        return false;
                    }
                }
                ++n3;
            }
            return true;
        }
    }

    public final void reset() {
        for (int i = 0; i < ROWS; ++i) {
            for (int j = 0; j < COLS; ++j) {
                this.board[i][j] = 0;
            }
        }
        this.score = 0;
        this.gameOver = false;
        this.scoreView.setText("Điểm: 0");
        this.spawn();
        this.invalidate();
        // Restarts the fall loop, which stops re-posting itself once a game is over.
        this.post(new AutoRepeatRunnable(this, 1));
    }

    public final void spawn() {
        final int nextInt = this.random.nextInt(7);
        this.shape = SHAPES[nextInt];
        this.color = COLORS[nextInt];
        this.shapeY = 0;
        // Centers the piece: a 4-wide bar gets x = 3 (columns 3–6), and a 3-wide piece gets x = 4.
        this.shapeX = 5 - this.shape[0].length / 2;
        // If the new piece already overlaps, the game ends. shape stays set, but onDraw hides it
        // and onKeyDown ignores moves.
        if (!this.fits(this.shape, this.shapeX, this.shapeY)) {
            this.gameOver = true;
            this.scoreView.setText("Game Over! Điểm: " + this.score);
        }
    }

    public final void step() {
        if (this.fits(this.shape, this.shapeX, this.shapeY + 1)) {
            ++this.shapeY;
        } else {
            // Locks the piece into the grid, skipping any cell outside rows 0–17.
            for (int i = 0; i < this.shape.length; ++i) {
                for (int j = 0; j < this.shape[i].length; ++j) {
                    if (this.shape[i][j] != 0 && this.shapeY + i >= 0 && this.shapeY + i < ROWS) {
                        this.board[this.shapeY + i][this.shapeX + j] = this.color;
                    }
                }
            }
            int n = 0;
            // Scans from the bottom up. A full row is removed by copying each row above down one
            // place and adding an empty top row. ++k then checks the same index again, because it
            // now holds the row that used to sit above.
            for (int k = ROWS - 1; k >= 0; --k) {
                int n2 = 1;
                for (int l = 0; l < COLS; ++l) {
                    if (this.board[k][l] == 0) {
                        n2 = 0;
                        break;
                    }
                }
                if (n2 != 0) {
                    ++n;
                    for (int n3 = k; n3 > 0; --n3) {
                        this.board[n3] = this.board[n3 - 1].clone();
                    }
                    this.board[0] = new int[COLS];
                    ++k;
                }
            }
            if (n > 0) {
                // Scoring grows with the square of the lines cleared: 1 line gives 100, 2 give
                // 400, and 4 give 1600.
                this.score += n * n * 100;
                this.scoreView.setText("Điểm: " + this.score);
            }
            this.spawn();
        }
        this.invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        this.paint.setColor(-15459539);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) width, (float) height), 16.0f, 16.0f, this.paint);
        // Cell size comes from the actual view size, so the grid stretches to whatever the layout
        // gives it.
        final float n = width / 10.0f;
        final float n2 = height / 18.0f;
        this.paint.setColor(419430399);
        this.paint.setStrokeWidth(1.0f);
        for (int i = 0; i < ROWS; ++i) {
            for (int j = 0; j < COLS; ++j) {
                if (this.board[i][j] != 0) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(this.board[i][j]);
                    canvas.drawRoundRect(new RectF((float) j * n + 2.0f, (float) i * n2 + 2.0f, (float) (j + 1) * n - 2.0f, (float) (i + 1) * n2 - 2.0f), 4.0f, 4.0f, this.paint);
                }
            }
        }
        if (this.shape != null && !this.gameOver) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.color);
            for (int k = 0; k < this.shape.length; ++k) {
                for (int l = 0; l < this.shape[k].length; ++l) {
                    if (this.shape[k][l] != 0) {
                        canvas.drawRoundRect(new RectF((float) (this.shapeX + l) * n + 2.0f, (float) (this.shapeY + k) * n2 + 2.0f, (float) (this.shapeX + l + 1) * n - 2.0f, (float) (this.shapeY + k + 1) * n2 - 2.0f), 4.0f, 4.0f, this.paint);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        if (this.gameOver) {
            // After game over every key goes to default handling, so BACK and similar keys still
            // work.
            return super.onKeyDown(n, keyEvent);
        }
        // Key 21 is DPAD_LEFT and 22 is DPAD_RIGHT. When a move is blocked, the check falls
        // through, and since neither key rotates, it ends in super.onKeyDown.
        if (n == 21 && this.fits(this.shape, this.shapeX - 1, this.shapeY)) {
            --this.shapeX;
            this.invalidate();
            return true;
        }
        if (n == 22 && this.fits(this.shape, this.shapeX + 1, this.shapeY)) {
            ++this.shapeX;
            this.invalidate();
            return true;
        }
        // DPAD_DOWN drops the piece one row through step, which can lock it in place.
        if (n == 20) {
            this.step();
            return true;
        }
        // Only DPAD_UP (19), DPAD_CENTER (23) and ENTER (66) rotate.
        if (n != 19 && n != 23 && n != 66) {
            return super.onKeyDown(n, keyEvent);
        }
        // Rotates by swapping dimensions: cell (i, j) moves to (j, rows−1−i). For example,
        // {{0,1,0},{1,1,1}} becomes {{1,0},{1,1},{1,0}}.
        final int[][] array = new int[this.shape[0].length][this.shape.length];
        for (int i = 0; i < this.shape.length; ++i) {
            for (int j = 0; j < this.shape[0].length; ++j) {
                array[j][this.shape.length - 1 - i] = this.shape[i][j];
            }
        }
        // If the turned shape does not fit at the same x and y, no shifted position is tried and
        // the piece keeps its old shape. The key is still consumed.
        if (this.fits(array, this.shapeX, this.shapeY)) {
            this.shape = array;
            this.invalidate();
        }
        return true;
    }

    static {
        // There are seven shapes, and each one's color is at the same index in COLORS, since spawn
        // uses one random index for both.
        SHAPES = new int[][][] {{{1, 1, 1, 1}}, {{1, 1}, {1, 1}}, {{0, 1, 0}, {1, 1, 1}}, {{1, 0, 0}, {1, 1, 1}}, {{0, 0, 1}, {1, 1, 1}}, {{0, 1, 1}, {1, 1, 0}}, {{1, 1, 0}, {0, 1, 1}}};
        COLORS = new int[] {-14043402, -13784, -5552196, -36797, -12409355, -10044566, -1092784};
    }
}
