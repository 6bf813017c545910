package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.READ;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.dialogView;
import static com.velrivio.launcher.LauncherTestSupport.docs;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.openBook;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.settled;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.spoken;
import static com.velrivio.launcher.LauncherTestSupport.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import app.stubs.StandIns;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Reading a book aloud: cloud voice with the paragraph followed on screen, pause and resume, the device voice as fallback. */
@RunWith(RobolectricTestRunner.class)
public class ToolsReadAloudTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** The MP3 parts the cloud voice downloads play for 300 ms of the looper's clock each. */
    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void cloudBack() {
        StandIns.web().fail("translate.google.com", 0);
    }

    @Test
    public void readsBookAloudFollowingTheParagraphAndResumesWherePaused() throws Exception {
        writeBook("doc.txt", "Câu một.\n\nCâu hai.\n\nCâu ba.\n\nCâu bốn.");
        HomeActivity home = openBook("doc");
        View root = dialogView();
        int before = StandIns.web().requests().size();
        clickText(root, READ);
        findText(root, "⏸ Dừng");
        runUntil("second paragraph", () -> shows(root, "Đang đọc đoạn 2/4…"), 10000);
        TextView first = findText(root, "Câu một.");
        TextView second = findText(root, "Câu hai.");
        assertNull(first.getBackground());
        assertNotNull(second.getBackground());
        String path = docs("doc.txt").getAbsolutePath();
        assertEquals(1, home.prefs.getEbookPosition(path));

        clickText(root, "⏸ Dừng");
        findText(root, "Đã tạm dừng đọc");
        assertTrue(home.ebookReader.queue.size() == 4 && !home.ebookReader.active);
        int paused = settled();
        assertEquals("Câu một.", spoken(before).get(0));

        // Resuming starts at the saved paragraph and reads to the end.
        clickText(root, READ);
        runUntil("the end", () -> shows(root, "Đã đọc xong"), 10000);
        findText(root, READ);
        assertEquals(List.of("Câu hai.", "Câu ba.", "Câu bốn."), spoken(paused));
        assertEquals(3, home.prefs.getEbookPosition(path));
    }

    @Test
    public void longParagraphIsSpokenInShortPartsInOrder() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 12; i++) text.append("Câu thứ ").append(i).append(" kể về một ngày mưa dài trên phố cũ, ");
        text.append("hết.");
        writeBook("dai.txt", text.toString());
        openBook("dai");
        View root = dialogView();
        int before = StandIns.web().requests().size();
        clickText(root, READ);
        runUntil("the end", () -> shows(root, "Đã đọc xong"), 15000);
        List<String> parts = spoken(before);
        assertTrue(parts.toString(), parts.size() >= 3);
        for (String part : parts) assertTrue(part, part.length() <= 175);
        assertEquals(text.toString().replace(" ", ""), String.join("", parts).replace(" ", ""));
    }

    @Test
    public void withoutCloudVoiceTheDeviceVoiceReadsOrTheReaderSaysThereIsNone() throws Exception {
        writeBook("doc.txt", "Một.\n\nHai.\n\nBa.");
        HomeActivity home = openBook("doc");
        ShadowTextToSpeech engine = Shadows.shadowOf(home.ebookReader.tts);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StandIns.web().fail("translate.google.com", 503);
        View root = dialogView();
        clickText(root, READ);
        runUntil("no voice", () -> shows(root, "Máy chưa có giọng đọc tiếng Việt"), 10000);
        findText(root, READ);
        assertTrue(engine.getSpokenTextList().isEmpty());

        // Once the engine has a Vietnamese voice it reads from the part the cloud could not fetch.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi", "VN"));
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        clickText(root, READ);
        runUntil("the device voice", () -> engine.getSpokenTextList().size() == 3, 10000);
        assertEquals(List.of("Một.", "Hai.", "Ba."), engine.getSpokenTextList());
        engine.getUtteranceProgressListener().onStart("2");
        idle();
        findText(root, "Đang đọc đoạn 3/3…");
        engine.getUtteranceProgressListener().onDone("2");
        idle();
        findText(root, "Đã đọc xong");
    }
}
