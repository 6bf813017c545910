package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.content;
import static com.velrivio.launcher.LauncherTestSupport.dialogView;
import static com.velrivio.launcher.LauncherTestSupport.dialogWith;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.phonePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the QR upload page that takes pictures, videos and other files from a phone. */
@RunWith(RobolectricTestRunner.class)
public class NetUploadTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private WallpaperActivity wallpaper;

    @Before
    public void setUp() {
        wallpaper = LauncherTestSupport.start(WallpaperActivity.class, null);
    }

    /** Opens an upload dialog from a wallpaper-screen row; returns the port its QR address names. */
    private int openUpload(String row) {
        clickText(wallpaper.getWindow().getDecorView(), row);
        return phonePort(dialogView());
    }

    /** The video upload: the row offers "send by QR" or "pick a stored video". */
    private int openVideoUpload() {
        clickText(wallpaper.getWindow().getDecorView(), "Video làm hình nền (tắt tiếng)");
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) latestDialog()).clickOnItem(0);
        idle();
        return phonePort(dialogView());
    }

    /**
     * The phone's request: a head with the given Content-Length, then the body bytes (fewer than
     * announced when the phone gives up early). Returns the TV's whole reply.
     */
    private static String phone(int port, String head, long length, byte[] body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            OutputStream out = socket.getOutputStream();
            out.write((head + " HTTP/1.1\r\nHost: tv\r\nContent-Length: " + length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String upload(int port, String name, byte[] body) throws Exception {
        return phone(port, "POST /upload?name=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), body.length, body);
    }

    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void uploadRules_namesSanitisedSizesCheckedFoldersByType() throws Exception {
        int port = openUpload("Gửi ảnh từ điện thoại qua Wi-Fi (QR)");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        byte[] one = {1, 2, 3};
        // Only the last path part is kept, and anything but letters, digits, "._-" becomes "_".
        assertTrue(upload(port, "../../data/Ảnh Hội An.JPG", one).contains("\"name\":\"_nh_H_i_An.JPG\""));
        assertTrue(new File(pictures, "_nh_H_i_An.JPG").isFile());
        // Picture mode keeps pictures: other names get ".jpg"; a hidden name gets a made-up one.
        assertTrue(upload(port, "anh-cuoi", one).contains("\"name\":\"anh-cuoi.jpg\""));
        assertTrue(upload(port, ".profile", one).matches("(?s).*\"name\":\"wall_\\d+\\.jpg\".*"));
        // The same name again does not overwrite the first file.
        String again = upload(port, "anh-cuoi.jpg", new byte[] {9});
        assertTrue(again, again.matches("(?s).*\"name\":\"anh-cuoi_\\d+\\.jpg\".*"));
        assertEquals(3, new File(pictures, "anh-cuoi.jpg").length());

        assertTrue(phone(port, "POST /upload?name=a.jpg", 0, new byte[0]).startsWith("HTTP/1.1 400"));
        String tooBig = phone(port, "POST /upload?name=a.jpg", 40L * 1024 * 1024 + 1, new byte[0]);
        assertTrue(tooBig, tooBig.startsWith("HTTP/1.1 400") && tooBig.contains("Kích thước file không hợp lệ"));
        String cut = phone(port, "POST /upload?name=nua.jpg", 1000, new byte[10]);
        assertTrue(cut, cut.startsWith("HTTP/1.1 400") && cut.contains("Tải lên chưa hoàn tất"));
        assertFalse(new File(pictures, "nua.jpg").exists());
        assertTrue(phone(port, "DELETE /upload", 0, new byte[0]).startsWith("HTTP/1.1 404"));
        clickExact(latestDialog().getWindow().getDecorView(), "Đóng");

        // The video upload takes any file, sorted into folders by type, and allows bigger files.
        int files = openVideoUpload();
        assertTrue(upload(files, "so tay.pdf", one).contains("\"folder\":\"Documents\""));
        assertTrue(new File(folder("Documents"), "so_tay.pdf").isFile());
        assertTrue(upload(files, "meo.png", one).contains("\"folder\":\"Pictures\""));
        assertTrue(upload(files, "tv-app.apk", one).contains("\"name\":\"tv-app.apk\",\"folder\":\"Download\""));
        assertTrue(upload(files, "clip", one).matches("(?s).*\"name\":\"clip\",\"folder\":\"Download\".*"));
        String bigFile = phone(files, "POST /upload?name=phim.mkv", 40L * 1024 * 1024 + 1, new byte[10]);
        assertTrue(bigFile, bigFile.contains("Tải lên chưa hoàn tất"));

        // A plain file where the Movies folder should be: the save fails, the phone gets a 500, the TV says why.
        assertTrue(folder("Movies").delete() && folder("Movies").createNewFile());
        String failed = upload(files, "phim.mp4", one);
        idle();
        String saveFailed = "Không lưu được file: ";
        String reason = findText(content(dialogWith(saveFailed)), saveFailed).getText().toString().substring(saveFailed.length());
        assertTrue(reason, reason.contains("phim.mp4"));
        assertTrue(failed, failed.startsWith("HTTP/1.1 500")
                && failed.endsWith("\r\n\r\n{\"ok\":false,\"error\":\"" + reason + "\"}"));
    }
}
