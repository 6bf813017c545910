package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.dialogView;
import static com.velrivio.launcher.LauncherTestSupport.docs;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.openBook;
import static com.velrivio.launcher.LauncherTestSupport.openFromLibrary;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static com.velrivio.launcher.LauncherTestSupport.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** The e-book library and reader: each book format, the PDF page view, font size and reading position. */
@RunWith(RobolectricTestRunner.class)
public class ToolsEbookTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static File writeEpub(String name) throws IOException {
        File file = docs(name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<?xml version='1.0'?><container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                            + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf' version='2.0'>"
                            + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Dế Mèn phiêu lưu ký</dc:title><dc:creator>Tô Hoài</dc:creator></metadata>"
                            + "<manifest><item id='c2' href='text/chuong%202.xhtml' media-type='application/xhtml+xml'/>"
                            + "<item id='c1' href='text/chuong1.xhtml' media-type='application/xhtml+xml'/></manifest>"
                            + "<spine><itemref idref='c1'/><itemref idref='c2'/></spine></package>"},
                    {"OEBPS/text/chuong1.xhtml", "<html><head><title>bỏ qua</title><style>p{color:red}</style></head><body>"
                            + "<h1>Chương 1</h1><p>Tôi sống độc lập &amp; tự do.</p></body></html>"},
                    {"OEBPS/text/chuong 2.xhtml", "<html><body><h1>Chương 2</h1><p>Một hôm<br/>trời mưa.</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /** A small PDF whose page objects the PDF engine stand-in below counts. */
    static String pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n");
        return pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString();
    }

    /** The paragraph views of the open reader (the text inside its scroll view). */
    static List<String> paragraphs() {
        List<String> out = new ArrayList<>();
        for (ScrollView scroll : findAll(dialogView(), ScrollView.class)) {
            for (TextView view : findAll(scroll, TextView.class)) out.add(view.getText().toString());
        }
        return out;
    }

    @Test
    public void opensEpubBookFromLibrary() throws Exception {
        writeEpub("de-men.epub");
        openBook("de-men");
        View root = dialogView();
        assertTrue(shows(root, "EPUB · Tô Hoài"));
        findText(root, "Dế Mèn phiêu lưu ký");
        // Chapters in spine order; head, title and style text left out; entities decoded.
        assertEquals(List.of("Chương 1", "Tôi sống độc lập & tự do.", "Chương 2", "Một hôm", "trời mưa."),
                paragraphs());
        findText(root, "Bấm ▲ ▼ để cuộn đọc");
    }

    @Test
    public void opensFb2BookFromLibrary() throws Exception {
        writeBook("chien-tranh.fb2", "<?xml version='1.0' encoding='utf-8'?><FictionBook xmlns='http://www.gribuser.ru/xml/fictionbook/2.0'>"
                + "<description><title-info><author><first-name>Lev</first-name><last-name>Tolstoy</last-name></author>"
                + "<author><first-name>Khac</first-name></author><book-title>Chiến tranh và hòa bình</book-title>"
                + "<annotation><p>Tóm tắt</p></annotation></title-info></description>"
                + "<body><section><title><p>Phần I</p></title><p>Đoạn   một.</p><subtitle>* * *</subtitle>"
                + "<poem><stanza><v>Câu thơ</v></stanza></poem></section></body></FictionBook>");
        openBook("chien-tranh");
        View root = dialogView();
        assertTrue(shows(root, "FB2 · Lev Tolstoy"));
        findText(root, "Chiến tranh và hòa bình");
        assertEquals(List.of("Phần I", "Đoạn một.", "* * *", "Câu thơ"), paragraphs());
    }

    @Test
    public void opensTextMarkdownHtmlAndRtfBooks() throws Exception {
        writeBook("a-ghi-chu.txt", "\uFEFFDòng một\r\ncòn tiếp.\r\n\r\n  Đoạn hai.  \r\n");
        writeBook("b-huong-dan.md", "# Tiêu đề\nDòng A\nDòng B\n");
        writeBook("c-trang.html", "<html><head><title>x</title><script>var a = '<p>no</p>';</script></head><body>"
                + "<h2>Mục lục</h2><p>Cà phê &amp; trà&nbsp;sữa</p><ul><li>Một</li><li>Hai</li></ul></body></html>");
        writeBook("d-thu.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times New Roman;}}{\\*\\generator Word;}\\f0 Xin ch\\u224?o\\par "
                + "Gi\\'e1 50\\{\\}\\par}");
        openBook("a-ghi-chu");
        assertTrue(shows(dialogView(), "TXT"));
        assertEquals(List.of("Dòng một còn tiếp.", "Đoạn hai."), paragraphs());

        String[][] books = {
                {"b-huong-dan", "# Tiêu đề|Dòng A|Dòng B"},
                {"c-trang", "Mục lục|Cà phê & trà sữa|Một|Hai"},
                {"d-thu", "Xin chào|Giá 50{}"}};
        for (String[] book : books) {
            clickText(dialogView(), "← Thư viện");
            openFromLibrary(book[0]);
            assertEquals(book[0], List.of(book[1].split("\\|")), paragraphs());
        }
    }

    @Test
    public void unreadableBookShowsErrorLineAndRescanFindsNewBooks() throws Exception {
        writeBook("hong.epub", "not a zip");
        openBook("hong");
        List<String> text = paragraphs();
        assertEquals(1, text.size());
        assertTrue(text.get(0), text.get(0).startsWith("Không thể đọc tệp sách: "));

        clickText(dialogView(), "← Thư viện");
        writeBook("sach-moi/truyen.txt", "Ngày xưa.");
        assertFalse(shows(dialogView(), "truyen"));
        clickText(dialogView(), "↻ Quét lại");
        openFromLibrary("truyen");
        assertEquals(List.of("Ngày xưa."), paragraphs());
    }

    @Test
    public void fontSizeAndReadingPositionAreKept() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 12; i++) text.append("Đoạn ").append(i).append(".\n\n");
        writeBook("dai.txt", text.toString());
        HomeActivity home = openBook("dai");
        View root = dialogView();
        TextView first = findText(root, "Đoạn 1.");
        assertEquals(19f, first.getTextSize() / home.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        for (int i = 0; i < 8; i++) clickText(root, "A+");
        assertEquals(30, home.prefs.prefs.getInt("ebook_font_sp", 0));
        clickText(root, "A-");
        assertEquals(28, home.prefs.prefs.getInt("ebook_font_sp", 0));
        assertEquals(28f, first.getTextSize() / home.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        // A saved paragraph shows in the library and the reopened book starts with the new size.
        home.prefs.setEbookPosition(docs("dai.txt").getAbsolutePath(), 7);
        clickText(root, "← Thư viện");
        findText(dialogView(), "Đang đọc dở (mục 8)");
        openFromLibrary("dai");
        assertEquals(28f, findText(dialogView(), "Đoạn 12.").getTextSize() / home.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    @Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
    public void pdfPagesTurnAndReopenAtSavedPage() throws Exception {
        File file = writeBook("so-tay.pdf", pdf(3));
        HomeActivity home = openBook("so-tay");
        View root = dialogView();
        assertFalse("no font buttons on a PDF", shows(root, "A+"));
        findText(root, "PDF dạng ảnh");
        ImageView page = findAll(root, ImageView.class).get(0);
        runUntil("page 1", () -> page.getDrawable() != null, 5000);
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(1280, shown.getWidth());
        assertEquals(1656, shown.getHeight());
        assertEquals(PdfEngine.COLORS[0], shown.getPixel(5, 5));
        findText(root, "Trang 1 / 3");
        Button previous = (Button) findText(root, "◀ Trang trước");
        Button next = (Button) findText(root, "Trang sau ▶");
        assertFalse(previous.isEnabled());

        next.performClick();
        next.performClick();
        findText(root, "Trang 3 / 3");
        assertFalse(next.isEnabled());
        runUntil("page 3", () -> ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(5, 5) == PdfEngine.COLORS[2], 5000);
        previous.performClick();
        findText(root, "Trang 2 / 3");
        assertEquals(1, home.prefs.getEbookPosition(file.getAbsolutePath()));

        // Read aloud has no text to read in an image PDF and leaves the page key alone.
        clickText(root, "🔊 Đọc");
        assertEquals("Sách này không có văn bản để đọc bằng giọng nói",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        clickText(root, "← Thư viện");
        openFromLibrary("so-tay");
        findText(dialogView(), "Trang 2 / 3");
    }

    @Test
    @Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
    public void brokenPdfShowsErrorInsteadOfPages() throws Exception {
        writeBook("hong.pdf", "<html>not a pdf</html>");
        openBook("hong");
        View root = dialogView();
        assertFalse(shows(root, "Trang 1"));
        assertTrue(shows(root, "Không thể đọc tệp sách: file not in PDF format or corrupted"));
    }

    /**
     * The device's PDF engine (Robolectric has none): counts the file's page objects, rejects a
     * file without the PDF header as PdfRenderer does, and draws page i in COLORS[i].
     */
    @Implements(PdfRenderer.class)
    public static class PdfEngine {
        static final int[] COLORS = {0xFF112233, 0xFF445566, 0xFF778899};
        @RealObject
        private PdfRenderer renderer;
        private int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
            Matcher page = Pattern.compile("/Type /Page\\b").matcher(text);
            while (page.find()) pages++;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {renderer, index});
        }

        @Implementation
        protected void close() {
        }

        @Implements(PdfRenderer.Page.class)
        public static class Page {
            int index;

            @Implementation
            protected void __constructor__(PdfRenderer renderer, int index) {
                this.index = index;
            }

            @Implementation
            protected int getWidth() {
                return 612;
            }

            @Implementation
            protected int getHeight() {
                return 792;
            }

            @Implementation
            protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
                bitmap.eraseColor(COLORS[index]);
            }

            @Implementation
            protected void close() {
            }
        }
    }
}
