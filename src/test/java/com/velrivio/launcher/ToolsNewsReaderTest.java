package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.READ;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.settled;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.spoken;
import static com.velrivio.launcher.LauncherTestSupport.startHomePromptsAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.FeedItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The news article reader opened from the home news list: header, picture, full text, paging and read-aloud. */
@RunWith(RobolectricTestRunner.class)
public class ToolsNewsReaderTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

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
        HomeActivity home = startHomePromptsAnswered();
        Dialog reader = openArticle(home, 0);
        List<FeedItem> news = home.prefs.getNews();
        View root = reader.getWindow().getDecorView();
        FeedItem first = news.get(0);
        findText(root, "TIN TỨC • " + AppUtils.getNewsSource(first).toUpperCase(Locale.ROOT));
        TextView title = findText(root, first.title);
        TextView summary = findText(root, first.description);
        findText(root, "Bấm ▲ ▼ để cuộn đọc · Bấm 🔊 để nghe");
        ImageView picture = findAll(root, ImageView.class).get(0);
        runUntil("the article's picture", () -> picture.getDrawable() != null, 10000);
        assertEquals(View.VISIBLE, ((View) picture.getParent()).getVisibility());
        List<String> text = articleText(first.title);
        runUntil("the full article", () -> shows(root, text.get(text.size() - 1)), 10000);
        assertFalse(shows(root, "Đang tải toàn bài viết"));
        for (String paragraph : text) findText(root, paragraph);
        assertEquals(1, findAll(root, TextView.class).stream().filter(v -> v.getText().toString().contains(first.description)).count());

        // Reading aloud marks the title, then the summary, as each is spoken, and reads to the end.
        int before = StandIns.web().requests().size();
        clickText(root, READ);
        findText(root, "⏸ Tạm dừng");
        runUntil("the title read", () -> title.getBackground() != null, 10000);
        assertNull(summary.getBackground());
        runUntil("the summary read", () -> summary.getBackground() != null, 10000);
        assertNull(title.getBackground());
        runUntil("the end of the article", () -> shows(root, "Đã đọc xong"), 20000);
        List<String> parts = spoken(before);
        assertEquals(first.title, parts.get(0));
        assertTrue(String.join(" ", parts).contains(text.get(text.size() - 1)));
        assertEquals(1, Collections.frequency(parts, first.description));

        // The next page turns in like a book page (240 ms) and starts without a mark.
        findText(root, "Bài sau ▶").performClick();
        findText(root, news.get(1).title);
        View page = (View) title.getParent();
        assertEquals(-14f, page.getRotationY(), 0.01f);
        idle();
        assertEquals(0f, page.getRotationY(), 0.01f);
        assertNull(title.getBackground());
        List<String> next = articleText(news.get(1).title);
        runUntil("the next article", () -> shows(root, next.get(0)), 10000);
        assertFalse(shows(root, text.get(0)));
        clickText(root, "◀ Bài trước");
        findText(root, first.title);

        // Back closes the reader and stops the voice.
        clickText(root, READ);
        assertTrue(home.ebookReader.active);
        press(reader, KeyEvent.KEYCODE_BACK);
        assertFalse(reader.isShowing());
        assertFalse(home.ebookReader.active);
    }

    @Test
    public void pausedReadingResumesOnTheSameArticleOnlyAndHomeKeyCloses() throws Exception {
        HomeActivity home = startHomePromptsAnswered();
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

        press(reader, KeyEvent.KEYCODE_HOME);
        assertFalse(reader.isShowing());
        assertFalse(home.ebookReader.active);
    }
}
