package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.startHomePromptsAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.ActionClickListener3;
import app.ui.CellClickListener;
import app.ui.MemoryCardClickListener;
import app.ui.TetrisView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The games dialog from the dock: the picker, Caro against the computer, falling blocks, memory cards and the dice game. */
@RunWith(RobolectricTestRunner.class)
public class ToolsGamesTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static Dialog openGames() {
        HomeActivity home = startHomePromptsAnswered();
        LauncherTestSupport.dockCell(home, "Trò chơi").performClick();
        idle();
        return latestDialog();
    }

    static Dialog openGame(String card) {
        Dialog games = openGames();
        clickText(games.getWindow().getDecorView(), card);
        return games;
    }

    static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The 81 Caro cells, row by row, through their click listeners. */
    static List<CellClickListener> cells(Dialog games) {
        List<CellClickListener> out = new ArrayList<>();
        for (Button button : findAll(games.getWindow().getDecorView(), Button.class)) {
            View.OnClickListener listener = Shadows.shadowOf(button).getOnClickListener();
            if (listener instanceof CellClickListener) out.add((CellClickListener) listener);
        }
        return out;
    }

    static int count(int[][] board, int mark) {
        int n = 0;
        for (int[] row : board) for (int cell : row) if (cell == mark) n++;
        return n;
    }

    /** Sets a position on the board as if it had been played (the model and the marks shown). */
    static void position(CellClickListener any, int mark, int... rowCols) {
        for (int i = 0; i < rowCols.length; i += 2) {
            any.board[rowCols[i]][rowCols[i + 1]] = mark;
            any.cellButtons[rowCols[i]][rowCols[i + 1]].setText(mark == 1 ? "X" : "O");
        }
    }

    /** The dice game's bet button of a symbol (its first line). */
    static Button bet(View root, String symbol) {
        for (Button button : findAll(root, Button.class)) {
            if (button.getText().toString().startsWith(symbol + "\n")) return button;
        }
        throw new AssertionError("no bet button " + symbol);
    }

    static TetrisView tetris(Dialog games) {
        return findAll(games.getWindow().getDecorView(), TetrisView.class).get(0);
    }

    @Test
    public void pickerOpensEachGameAndBackReturnsToIt() {
        Dialog games = openGames();
        View root = games.getWindow().getDecorView();
        findText(root, "🎮 Trò chơi giải trí");
        String[] cards = {"Cờ Caro", "Xếp hình (Tetris)", "Lật hình tìm cặp", "Bầu Cua"};
        String[] screens = {"Lượt bạn (X)", "Điểm: 0", "Đã tìm: 0/6 · Lượt: 0", "Xu hiện có: 1000"};
        for (int i = 0; i < cards.length; i++) {
            clickText(root, cards[i]);
            findText(root, screens[i]);
            if (i % 2 == 0) clickText(root, "← Trò chơi");
            else press(games, KeyEvent.KEYCODE_BACK);
            findText(root, "🎮 Trò chơi giải trí");
            assertTrue(games.isShowing());
        }
        press(games, KeyEvent.KEYCODE_BACK);
        assertFalse(games.isShowing());
    }

    @Test
    public void caroAgainstTheComputer() {
        Dialog games = openGame("Cờ Caro");
        List<CellClickListener> cells = cells(games);
        assertEquals(81, cells.size());
        CellClickListener centre = cells.get(40);
        assertTrue(centre.cellButton.isFocused());
        centre.cellButton.performClick();
        assertEquals("X", centre.cellButton.getText().toString());
        assertEquals(1, count(centre.board, 1));
        assertEquals(1, count(centre.board, 2));
        int o = 0;
        for (CellClickListener cell : cells) {
            if (cell.board[cell.row][cell.col] == 2) {
                assertEquals("O", cell.cellButton.getText().toString());
                assertTrue("next to the X", Math.abs(cell.row - 4) <= 1 && Math.abs(cell.col - 4) <= 1);
                o++;
            }
        }
        assertEquals(1, o);
        findText(games.getWindow().getDecorView(), "Lượt bạn (X)");

        // A taken cell cannot be played again; a new game clears the board.
        centre.cellButton.performClick();
        assertEquals(2, count(centre.board, 1) + count(centre.board, 2));
        clickText(games.getWindow().getDecorView(), "↻ Chơi lại");
        assertEquals(0, count(centre.board, 1) + count(centre.board, 2));
        assertEquals("", centre.cellButton.getText().toString());
    }

    @Test
    public void caroFiveInARowWinsAndComputerPrefersWinningOverBlocking() {
        Dialog games = openGame("Cờ Caro");
        View root = games.getWindow().getDecorView();
        List<CellClickListener> cells = cells(games);
        CellClickListener any = cells.get(0);

        // The player's fifth X on a diagonal wins, and the board then takes no more moves.
        position(any, 1, 0, 0, 1, 1, 2, 2, 3, 3);
        position(any, 2, 8, 0, 8, 1, 8, 2);
        cells.get(4 * 9 + 4).cellButton.performClick();
        findText(root, "🎉 Bạn thắng!");
        cells.get(5 * 9 + 5).cellButton.performClick();
        assertEquals(0, any.board[5][5]);

        // With an open four of X on the board, the computer still completes its own five.
        clickText(root, "↻ Chơi lại");
        position(any, 2, 8, 0, 8, 1, 8, 2, 8, 3);
        position(any, 1, 0, 1, 0, 2, 0, 3);
        cells.get(4).cellButton.performClick();
        findText(root, "🤖 Máy thắng!");
        assertEquals(2, any.board[8][4]);

        // Otherwise it blocks the player's four.
        clickText(root, "↻ Chơi lại");
        position(any, 1, 4, 1, 4, 2, 4, 3);
        position(any, 2, 0, 8, 8, 8);
        cells.get(4 * 9 + 4).cellButton.performClick();
        assertTrue(any.board[4][0] == 2 || any.board[4][5] == 2);
        findText(root, "Lượt bạn (X)");

        // Filling the last cell without five in a row is a draw.
        clickText(root, "↻ Chơi lại");
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (r != 8 || c != 8) position(any, 1 + ((c + 2 * r) / 2) % 2, r, c);
            }
        }
        cells.get(80).cellButton.performClick();
        findText(root, "Hòa!");
    }

    @Test
    public void fallingBlocksMoveWithTheRemoteAndStopWhenLeft() {
        Dialog games = openGame("Xếp hình (Tetris)");
        TetrisView board = tetris(games);
        assertTrue(board.hasFocus());
        assertEquals(0, board.shapeY);
        later(600);
        assertEquals(1, board.shapeY);
        later(520);
        assertEquals(2, board.shapeY);
        int x = board.shapeX;
        press(games, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(x - 1, board.shapeX);
        press(games, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(games, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(x + 1, board.shapeX);
        press(games, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, board.shapeY);
        int[][] shape = board.shape;
        press(games, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(shape[0].length, board.shape.length);
        assertEquals(shape.length, board.shape[0].length);

        // Leaving the game stops its fall.
        clickText(games.getWindow().getDecorView(), "← Trò chơi");
        int y = board.shapeY;
        later(3000);
        assertEquals(y, board.shapeY);
    }

    @Test
    public void fullLinesClearForPointsAndGameOverStopsUntilReplay() {
        Dialog games = openGame("Xếp hình (Tetris)");
        View root = games.getWindow().getDecorView();
        TetrisView board = tetris(games);
        int color = 0xFF123456;
        for (int c = 0; c < 6; c++) board.board[17][c] = color;
        board.board[16][0] = 0xFF654321;
        board.shape = new int[][] {{1, 1, 1, 1}};
        board.shapeX = 6;
        board.shapeY = 16;
        press(games, KeyEvent.KEYCODE_DPAD_DOWN);
        press(games, KeyEvent.KEYCODE_DPAD_DOWN);
        findText(root, "Điểm: 100");
        assertEquals(0xFF654321, board.board[17][0]);
        for (int c = 1; c < 10; c++) assertEquals(0, board.board[17][c]);

        for (int r = 16; r < 18; r++) for (int c = 0; c < 9; c++) board.board[r][c] = color;
        board.shape = new int[][] {{1}, {1}, {1}, {1}};
        board.shapeX = 9;
        board.shapeY = 14;
        press(games, KeyEvent.KEYCODE_DPAD_DOWN);
        findText(root, "Điểm: 500");
        assertEquals(0, board.board[17][0]);

        // A piece that cannot enter the board ends the game; keys and the fall stop.
        for (int r = 2; r < 18; r++) board.board[r][4] = board.board[r][5] = color;
        board.shape = new int[][] {{1, 1}, {1, 1}};
        board.shapeX = 4;
        board.shapeY = 0;
        press(games, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(board.gameOver);
        findText(root, "Game Over! Điểm: 500");
        int x = board.shapeX;
        press(games, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(x, board.shapeX);

        clickText(root, "↻ Chơi lại");
        findText(root, "Điểm: 0");
        assertFalse(board.gameOver);
        assertEquals(0, board.board[17][4]);
        later(1200);
        assertTrue("the new piece falls", board.shapeY >= 1);
    }

    @Test
    public void memoryCardsPairUpAndANewRoundFollows() {
        Dialog games = openGame("Lật hình tìm cặp");
        View root = games.getWindow().getDecorView();
        List<MemoryCardClickListener> cards = new ArrayList<>();
        for (Button button : findAll(root, Button.class)) {
            View.OnClickListener listener = Shadows.shadowOf(button).getOnClickListener();
            if (listener instanceof MemoryCardClickListener) cards.add((MemoryCardClickListener) listener);
        }
        assertEquals(12, cards.size());
        List<?> faces = cards.get(0).values;
        int other = 1;
        while (faces.get(other).equals(faces.get(0))) other++;

        // A miss shows both faces, blocks a third card, then turns both back.
        cards.get(0).cardButton.performClick();
        cards.get(0).cardButton.performClick();
        cards.get(other).cardButton.performClick();
        findText(root, "Đã tìm: 0/6 · Lượt: 1");
        assertTrue(cards.get(0).cardButton.getText().toString().contains(((String) faces.get(0)).split("\n")[1]));
        int third = other == 1 ? 2 : 1;
        cards.get(third).cardButton.performClick();
        assertEquals("?", cards.get(third).cardButton.getText().toString());
        later(650);
        assertEquals("?", cards.get(0).cardButton.getText().toString());
        assertEquals("?", cards.get(other).cardButton.getText().toString());

        for (int i = 0; i < 12; i++) {
            for (int j = i + 1; j < 12; j++) {
                if (faces.get(i).equals(faces.get(j))) {
                    cards.get(i).cardButton.performClick();
                    cards.get(j).cardButton.performClick();
                }
            }
        }
        findText(root, "🎉 Hoàn thành sau 7 lượt! Đang tạo ván mới...");
        later(1400);
        findText(root, "Đã tìm: 0/6 · Lượt: 0");
        for (Button button : findAll(root, Button.class)) {
            if (Shadows.shadowOf(button).getOnClickListener() instanceof MemoryCardClickListener) {
                assertEquals("?", button.getText().toString());
            }
        }
    }

    @Test
    public void dicePayoutLossAndRefillWhenBroke() {
        Dialog games = openGame("Bầu Cua");
        View root = games.getWindow().getDecorView();
        ActionClickListener3 spin = (ActionClickListener3) Shadows.shadowOf(findText(root, "🎲 Xóc & Mở")).getOnClickListener();
        TextView coinLabel = findText(root, "Xu hiện có: 1000");
        clickText(root, "🎲 Xóc & Mở");
        assertEquals("Hãy bấm vào linh vật để đặt cược (100 Xu/lần)", ShadowToast.getTextOfLatestToast());
        int[] rolls = {1, 1, 4};
        Random dice = new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return rolls[next++ % 3];
            }
        };
        ActionClickListener3 loaded = new ActionClickListener3((boolean[]) spin.target, (int[]) spin.items, spin.activity,
                (android.os.Handler) spin.positions, dice, spin.statusView, (String[]) spin.dataSource, (Button[]) spin.aux,
                (int[]) spin.state, coinLabel);

        // 300 on the crab (two hits) pays 900; 100 on the fish is lost.
        for (int i = 0; i < 3; i++) bet(root, "🦀 Cua").performClick();
        bet(root, "🐟 Cá").performClick();
        findText(root, "Xu hiện có: 600");
        loaded.onClick(null);
        later(8 * 85);
        assertEquals("🦀 Cua   |   🦀 Cua   |   🐓 Gà", spin.statusView.getText().toString());
        assertEquals("🎉 Chúc mừng! Thắng +900 Xu · Xu: 1500", coinLabel.getText().toString());

        // Refunds return the bets; betting everything and losing refills the purse to 1000.
        bet(root, "🐓 Gà").performClick();
        clickText(root, "Đặt lại cược");
        findText(root, "Xu hiện có: 1500");
        for (int i = 0; i < 16; i++) bet(root, "🦌 Nai").performClick();
        assertEquals("Không đủ Xu để đặt thêm!", ShadowToast.getTextOfLatestToast());
        loaded.onClick(null);
        later(8 * 85);
        assertEquals("😢 Thua rồi! Thử lại nhé · Xu: 0", coinLabel.getText().toString());
        bet(root, "🍐 Bầu").performClick();
        findText(root, "Xu hiện có: 900");
    }
}
