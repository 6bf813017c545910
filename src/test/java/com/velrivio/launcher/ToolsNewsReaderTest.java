package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.ToolsEbookTest.shows;
import static com.velrivio.launcher.ToolsReadAloudTest.settled;
import static com.velrivio.launcher.ToolsReadAloudTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import app.stubs.StandIns;
import app.ui.FeedItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The news article reader opened from the home news list: full text, paging and read-aloud. */
@RunWith(RobolectricTestRunner.class)
public class ToolsNewsReaderTest {
    static final String READ = "🔊 Đọc";

    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The paragraphs the news site stand-in serves for the article with this title. */
    static List<String> articleText(String title) throws Exception {
        for (String feed : new String[] {"vnexpress-thoi-su", "vnexpress-kinh-doanh", "tuoitre-tin-moi-nhat"}) {
            String data;
            try (InputStream in = StandIns.class.getResourceAsStream("/stubs/news/" + feed + ".txt")) {
                data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            List<String> out = null;
            for (String line : data.split("\n")) {
                if (line.startsWith("= ")) {
                    if (out != null) return out;
                    if (line.split("\t")[2].equals(title)) out = new ArrayList<>();
                } else if (out != null && !line.isEmpty()) {
                    out.add(line);
                }
            }
            if (out != null) return out;
        }
        throw new AssertionError("no article " + title);
    }

    /** One remote key press (down and up) on a dialog's window. */
    static void key(Dialog dialog, int keyCode) {
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Home screen, news list, then the article at index. */
    static Dialog openArticle(HomeActivity home, int index) {
        runUntil("news on the home screen", () -> home.prefs.getNews().size() > 2, 15000);
        home.newsLine.performClick();
        idle();
        clickText(latestDialog().getWindow().getDecorView(), home.prefs.getNews().get(index).title);
        return latestDialog();
    }

    @Test
    public void readsArticleInFullTurnsPagesAndReadsAloud() throws Exception {
        HomeActivity home = ToolsEbookTest.home();
        Dialog reader = openArticle(home, 0);
        List<FeedItem> news = home.prefs.getNews();
        View root = reader.getWindow().getDecorView();
        FeedItem first = news.get(0);
        findText(root, first.title);
        List<String> text = articleText(first.title);
        runUntil("the full article", () -> shows(root, text.get(text.size() - 1)), 10000);
        assertFalse(shows(root, "Đang tải toàn bài viết"));
        for (String paragraph : text) findText(root, paragraph);

        clickText(root, "Bài sau ▶");
        findText(root, news.get(1).title);
        List<String> next = articleText(news.get(1).title);
        runUntil("the next article", () -> shows(root, next.get(0)), 10000);
        assertFalse(shows(root, text.get(0)));
        clickText(root, "◀ Bài trước");
        findText(root, first.title);

        int before = StandIns.web().requests().size();
        runUntil("article text again", () -> shows(root, text.get(0)), 10000);
        clickText(root, READ);
        findText(root, "⏸ Tạm dừng");
        runUntil("the end of the article", () -> shows(root, "Đã đọc xong"), 20000);
        List<String> parts = spoken(before);
        assertEquals(first.title, parts.get(0));
        assertTrue(String.join(" ", parts).contains(text.get(text.size() - 1)));

        // Back closes the reader and stops the voice.
        clickText(root, READ);
        assertTrue(home.ebookReader.active);
        key(reader, KeyEvent.KEYCODE_BACK);
        assertFalse(reader.isShowing());
        assertFalse(home.ebookReader.active);
    }

    @Test
    public void pausedReadingResumesOnTheSameArticleOnlyAndHomeKeyCloses() throws Exception {
        HomeActivity home = ToolsEbookTest.home();
        Dialog reader = openArticle(home, 0);
        View root = reader.getWindow().getDecorView();
        List<FeedItem> news = home.prefs.getNews();
        List<String> text = articleText(news.get(0).title);
        runUntil("the full article", () -> shows(root, text.get(0)), 10000);
        clickText(root, READ);
        runUntil("reading the summary", () -> home.ebookReader.currentIndex >= 1, 10000);
        clickText(root, "⏸ Tạm dừng");
        findText(root, "Đã tạm dừng");
        int stoppedAt = home.ebookReader.currentIndex;
        int before = settled();
        clickText(root, READ);
        runUntil("resumed", () -> !spoken(before).isEmpty(), 10000);
        assertTrue(home.ebookReader.queue.get(stoppedAt).startsWith(spoken(before).get(0)));

        clickText(root, "⏸ Tạm dừng");
        clickText(root, "Bài sau ▶");
        int onNext = settled();
        clickText(root, READ);
        runUntil("reading the next article", () -> !spoken(onNext).isEmpty(), 10000);
        assertEquals(news.get(1).title, spoken(onNext).get(0));

        key(reader, KeyEvent.KEYCODE_HOME);
        assertFalse(reader.isShowing());
        assertFalse(home.ebookReader.active);
    }
}
