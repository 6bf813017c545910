/*
 * Serves a phone-facing HTML upload page and stores one raw POST body per request on external
 * storage. `mode` picks the page wording and the storage rules: 2 is for video, 1 is for any file,
 * and other values are for images only. `handleUpload` expects a stream already positioned at the
 * body. It reads exactly the declared length, sanitises the name, picks a folder, and writes the
 * file. It then triggers a media scan and answers with JSON. Every UI change goes through a
 * main-looper `Handler`, so the handling thread never touches views directly.
 */
package app.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import com.velrivio.launcher.WallpaperActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Locale;

public final class UploadServer {
    public final Context context;
    public final DownloadProgressHolder callback;
    public final int mode;
    /**
     * True for modes 1 and 2. It raises the size cap and routes files to folders by extension
     * instead of always using Pictures.
     */
    public final boolean fileMode;
    public volatile boolean running;
    public ServerSocket serverSocket;
    /**
     * Incremented once per fully written upload and passed to the UI runnable as a running total.
     */
    public int savedCount;
    public String lastFileName;
    public final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

    public UploadServer(WallpaperActivity activity, DownloadProgressHolder callback, int mode) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        this.mode = mode;
        this.fileMode = mode == 1 || mode == 2;
    }

    /**
     * The embedded script sends the chosen files one at a time as raw request bodies to
     * `/upload?name=...`, awaiting each before starting the next. It counts 2xx replies as
     * successes and, on failure, shows the `error` field of the JSON body that `sendResponse`
     * produces.
     */
    public final String buildPage() {
        boolean z = this.mode == 2;
        boolean z2 = this.mode == 1;
        String title = z ? "Gửi video làm hình nền lên VieTV" : z2 ? "Gửi file lên VieTV" : "Gửi ảnh nền lên VieTV";
        String lead = z
                ? "Chọn <b>Video</b> (MP4, MKV, WebM...) từ điện thoại để lưu vào thư mục <b>Movies</b> trên TV."
                : z2
                ? "Chọn <b>Hình ảnh, Video, APK, Ebook</b> (EPUB, PDF, TXT...) từ điện thoại để gửi lên TV."
                : "Chọn một hoặc nhiều ảnh từ điện thoại để lưu vào thư mục <b>Pictures</b> trên TV.";
        // Any-file mode has no `accept` attribute, so the phone's picker is not filtered.
        String accept = z ? " accept='video/*'" : z2 ? "" : " accept='image/*'";
        String buttonText = z ? "Gửi video lên TV" : z2 ? "Gửi file lên TV" : "Gửi ảnh lên TV";
        // `doneHint` is JavaScript source, not plain text. It is spliced inside parentheses in the
        // script and reads that script's `ok` and `inp` variables.
        String doneHint = z
                    ? "'Hoàn tất! Đã gửi '+ok+'/'+inp.files.length+' video lên TV.'"
                    : z2
                    ? "'Hoàn tất! Đã gửi '+ok+'/'+inp.files.length+' file lên TV.'"
                    : "'Hoàn tất! Đã gửi '+ok+'/'+inp.files.length+' ảnh vào Pictures của TV.'";
        return "<!DOCTYPE html><html lang='vi'><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + title + "</title><style>"
                + "body{font-family:system-ui,-apple-system,sans-serif;background:#0d1424;color:#fff;margin:0;padding:24px;display:flex;justify-content:center}"
                + ".card{width:100%;max-width:420px;background:#162038;border:1px solid #2b3a5c;border-radius:16px;padding:22px;box-sizing:border-box}"
                + "h2{margin:0 0 8px;font-size:20px}p{margin:0 0 18px;color:#b8c4e0;font-size:14px;line-height:1.4}"
                + "input[type=file]{width:100%;padding:12px;background:#0d1424;border:1px dashed #4a6294;border-radius:10px;color:#fff;box-sizing:border-box;margin-bottom:14px}"
                + "button{width:100%;padding:13px;border:none;border-radius:10px;background:#2f80ed;color:#fff;font-size:16px;font-weight:600;cursor:pointer}"
                + "button:disabled{opacity:.5}#st{margin-top:14px;font-size:14px;color:#8be9fd;word-break:break-word}"
                + "</style></head><body><div class='card'><h2>" + title + "</h2><p>" + lead + "</p>"
                + "<input id='f' type='file'" + accept + " multiple>"
                + "<button id='b' onclick='send()'>" + buttonText + "</button>"
                + "<div id='st'></div><script>"
                + "async function send(){var inp=document.getElementById('f'),st=document.getElementById('st'),btn=document.getElementById('b');"
                + "if(!inp.files.length){st.textContent='Vui lòng chọn ít nhất 1 file.';return;}"
                + "btn.disabled=true;var ok=0;var errMsg='';"
                + "for(var i=0;i<inp.files.length;i++){var file=inp.files[i];"
                + "var r=await new Promise(function(res){var x=new XMLHttpRequest();"
                + "x.open('POST','/upload?name='+encodeURIComponent(file.name),true);"
                + "x.upload.onprogress=function(e){if(e.lengthComputable){var p=Math.round(e.loaded*100/e.total);"
                + "st.textContent='Đang gửi ('+(i+1)+'/'+inp.files.length+'): '+file.name+' — '+p+'%';}};"
                + "x.onload=function(){res({ok:x.status>=200&&x.status<300,text:x.responseText});};"
                + "x.onerror=function(){res({ok:false,err:'Lỗi kết nối'});};x.send(file);});"
                + "if(r.ok){ok++;}else{try{var j=JSON.parse(r.text);if(j.error)errMsg=j.error;}catch(e){if(r.err)errMsg=r.err;}}}"
                + "st.textContent=ok>0?(" + doneHint + "):('Gửi thất bại: '+(errMsg||'Không ghi được vào TV'));"
                + "btn.disabled=false;inp.value='';}"
                + "</script></div></body></html>";
    }

    // Reads one LF-terminated line (CR dropped); null at end of stream with nothing read.
    public static String readLine(BufferedInputStream in) throws IOException {
        // Bytes are buffered and decoded once, so multi-byte UTF-8 characters are not split. A
        // blank `\r\n` line yields "" rather than null, which tells the end of the headers apart
        // from end of stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') bos.write(c);
        }
        if (c == -1 && bos.size() == 0) return null;
        return new String(bos.toByteArray(), "UTF-8");
    }

    public static void sendResponse(OutputStream out, String status, String body) throws IOException {
        // `Content-Length` counts UTF-8 bytes, not characters, so replies with accented text still
        // have the correct length.
        byte[] data = body.getBytes("UTF-8");
        String headers = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + data.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(headers.getBytes("US-ASCII"));
        out.write(data);
    }

    /**
     * Precondition: `in` sits at the first body byte, `path` still includes its query string, and
     * `contentLength` comes from the request header. The method writes exactly one response on
     * every return path except when an `IOException` is rethrown.
     */
    public final void handleUpload(BufferedInputStream in, OutputStream out, String path, long contentLength) throws IOException {
        android.os.Handler handler = this.handler;
        boolean fileMode = this.fileMode;
        // The cap is 512 MiB in file modes and 40 MiB for images. A zero or negative length is
        // rejected before any file is created.
        long maxSize = fileMode ? 512L * 1024L * 1024L : 40L * 1024L * 1024L;
        if (contentLength <= 0 || contentLength > maxSize) {
            sendResponse(out, "400 Bad Request", "{\"ok\":false,\"error\":\"Kích thước file không hợp lệ\"}");
            return;
        }
        String fileName = null;
        int q = path.indexOf('?');
        if (q >= 0) {
            String query = path.substring(q + 1);
            // The first `name=` parameter wins. `eq > 0` skips parts that start with `=` or
            // contain none.
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && "name".equals(part.substring(0, eq))) {
                    fileName = part.substring(eq + 1);
                    break;
                }
            }
        }
        if (fileName == null || fileName.length() == 0) {
            fileName = fileMode ? ("file_" + System.currentTimeMillis()) : ("wall_" + System.currentTimeMillis() + ".jpg");
        }
        try {
            // If decoding fails, the raw text is kept. `URLDecoder` also turns `+` into a space,
            // which the character filter below then turns into `_`.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (Exception ignored) {
        }
        // Only the text after the last slash of either kind survives. For example, `a/b\c.jpg`
        // becomes `c.jpg`.
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (slash >= 0) fileName = fileName.substring(slash + 1);
        // Every character outside ASCII letters, digits, `.`, `_` and `-` becomes `_`. For
        // example, `my photo (1).png` becomes `my_photo__1_.png`.
        fileName = fileName.replaceAll("[^a-zA-Z0-9._-]", "_");
        // Names left empty or starting with a dot, such as `..`, are replaced with a generated
        // timestamp name.
        if (fileName.length() == 0 || fileName.startsWith(".")) {
            fileName = fileMode ? ("file_" + System.currentTimeMillis()) : ("wall_" + System.currentTimeMillis() + ".jpg");
        }
        // In image mode, a name that `AppUtils.isImageFile` rejects gets `.jpg` appended.
        if (!fileMode && !AppUtils.isImageFile(fileName)) {
            fileName = fileName + ".jpg";
        }
        File destDir;
        if (fileMode) {
            // The name is lowercased with `Locale.US` only for matching, so `.MP4` routes to
            // Movies while the stored name keeps its case. Anything that matches no group lands in
            // Download.
            String nameLower = fileName.toLowerCase(Locale.US);
            if (AppUtils.isImageFile(nameLower) || nameLower.endsWith(".gif")) {
                destDir = AppUtils.getPicturesDirectory();
            } else if (nameLower.endsWith(".mp4") || nameLower.endsWith(".mkv") || nameLower.endsWith(".avi")
                    || nameLower.endsWith(".mov") || nameLower.endsWith(".webm") || nameLower.endsWith(".ts")
                    || nameLower.endsWith(".m4v") || nameLower.endsWith(".flv")) {
                destDir = new File(Environment.getExternalStorageDirectory(), "Movies");
            } else if (AppUtils.isDocumentFile(nameLower) || nameLower.endsWith(".mobi") || nameLower.endsWith(".azw3")) {
                destDir = new File(Environment.getExternalStorageDirectory(), "Documents");
            } else {
                destDir = new File(Environment.getExternalStorageDirectory(), "Download");
            }
        } else {
            destDir = AppUtils.getPicturesDirectory();
        }
        // The result of `mkdirs` is not checked. A failure surfaces when the output stream is
        // opened below.
        if (!destDir.exists()) destDir.mkdirs();
        File outFile = new File(destDir, fileName);
        // On a name clash, milliseconds are inserted before the extension, so `cat.jpg` becomes
        // `cat_<millis>.jpg`. With `extPos > 0`, a dotless or dot-leading name gets the suffix at
        // its end.
        if (outFile.exists()) {
            int extPos = fileName.lastIndexOf('.');
            String base = extPos > 0 ? fileName.substring(0, extPos) : fileName;
            String ext = extPos > 0 ? fileName.substring(extPos) : "";
            outFile = new File(destDir, base + "_" + System.currentTimeMillis() + ext);
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outFile);
        } catch (IOException e) {
            String msg = e.getMessage() != null ? e.getMessage()
                    : ("Không ghi được file vào " + destDir.getName());
            final String toast = "Không lưu được file: " + msg;
            handler.post(new ActionRunnable2(this, toast, 8));
            sendResponse(out, "500 Internal Server Error",
                    "{\"ok\":false,\"error\":\"" + msg.replace("\"", "'") + "\"}");
            return;
        }
        byte[] buf = new byte[16384];
        long total = contentLength;
        long done = 0;
        String displayName = outFile.getName();
        // A 0% update is posted before the first read so the UI shows the file right away.
        handler.post(new DownloadProgressUpdater(this, displayName, 0, total, 0));
        int lastPct = -1;
        long lastUiAt = 0;
        try {
            while (total > 0) {
                // Each read asks for at most the remaining declared bytes, so nothing past the
                // body is consumed. The int cast is safe because the value never exceeds 16384.
                int read = in.read(buf, 0, (int) Math.min(buf.length, total));
                // End of stream before the declared length leaves `total > 0`, which is handled
                // after the loop.
                if (read < 0) break;
                fos.write(buf, 0, read);
                total -= read;
                done += read;
                // `done * 100` is computed in long, so it cannot overflow even at the 512 MiB cap.
                int pct = (int) Math.min(100, done * 100 / contentLength);
                long now = System.currentTimeMillis();
                // Updates are throttled. One is posted only when the percentage changed and it is
                // 100, at least 120 ms passed, or it jumped by 2 or more. For example, after
                // posting 40% at 1000 ms, 41% at 1050 ms is skipped and 42% at 1090 ms is posted.
                if (pct != lastPct && (pct == 100 || now - lastUiAt >= 120 || pct - lastPct >= 2)) {
                    lastPct = pct;
                    lastUiAt = now;
                    handler.post(new DownloadProgressUpdater(this, displayName, done, contentLength, lastPct));
                }
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            outFile.delete();
            throw e;
        }
        // A body shorter than declared deletes the partial file and answers 400.
        if (total > 0) {
            outFile.delete();
            sendResponse(out, "400 Bad Request", "{\"ok\":false,\"error\":\"Tải lên chưa hoàn tất\"}");
            return;
        }
        // The scan lets gallery and media apps see the new file. A scan failure is ignored because
        // the file is already saved.
        try {
            MediaScannerConnection.scanFile(context, new String[]{outFile.getAbsolutePath()}, null, null);
        } catch (Exception ignored) {
        }
        savedCount++;
        handler.post(new UiUpdateRunnable(this, outFile, savedCount, 0));
        // The name is already sanitised. Stripping quotes here keeps both JSON values well-formed.
        sendResponse(out, "200 OK", "{\"ok\":true,\"name\":\"" + outFile.getName().replace("\"", "")
                + "\",\"folder\":\"" + destDir.getName().replace("\"", "") + "\"}");
    }
}
