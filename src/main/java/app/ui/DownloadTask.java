/*
 * Worker of the browser's downloader dialog, run on its own thread. It opens the typed URL or
 * short code, following redirects by hand (so an http to https hop is followed too). When the
 * link ends on a web page, the final URL goes back to ActionRunnable2 with code 11 to be opened
 * in the browser. Any other answer is a file: it is saved in the app's download folder with
 * progress shown in the dialog (ProgressUpdater), then opened (BackgroundTask mode 3). A failed
 * connection is posted with code 12, a failed file download with code 13.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class DownloadTask implements Runnable {
    public final String url;
    public final Handler handler;
    public final Activity activity;
    public final Dialog dialog;
    public final EditText urlInput;
    public final WebView webView;
    public final ProgressBar progress;
    public final TextView statusView;
    public final Button actionButton;

    public DownloadTask(String url, Handler handler, Activity activity, Dialog dialog, EditText urlInput, WebView webView,
            ProgressBar progress, TextView statusView, Button actionButton) {
        this.url = url;
        this.handler = handler;
        this.activity = activity;
        this.dialog = dialog;
        this.urlInput = urlInput;
        this.webView = webView;
        this.progress = progress;
        this.statusView = statusView;
        this.actionButton = actionButton;
    }

    @Override
    public final void run() {
        String current = url;
        HttpURLConnection connection;
        try {
            // At most 8 redirects are followed; a redirect without a Location header ends the chain.
            int hops = 0;
            while (true) {
                connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && hops < 8) {
                    connection.disconnect();
                    current = new URL(new URL(current), location).toString();
                    hops++;
                    continue;
                }
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code);
                }
                break;
            }
        } catch (Exception e) {
            handler.post(new ActionRunnable2(this, e, 12));
            return;
        }
        String mime = connection.getContentType();
        String disposition = connection.getHeaderField("Content-Disposition");
        String type = mime == null ? "" : mime.toLowerCase(Locale.US);
        boolean attachment = disposition != null && disposition.toLowerCase(Locale.US).startsWith("attachment");
        if (!attachment && (type.startsWith("text/html") || type.contains("xhtml"))) {
            connection.disconnect();
            handler.post(new ActionRunnable2(this, current, 11));
            return;
        }
        int semicolon = type.indexOf(';');
        String fileName = URLUtil.guessFileName(current, disposition, semicolon >= 0 ? type.substring(0, semicolon).trim() : type);
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(activity.getFilesDir(), "downloads");
        }
        File file = new File(folder, fileName);
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Không tạo được thư mục " + folder.getAbsolutePath());
            }
            long total = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                long shown = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // One progress update per percent, or per 256 KB when the size is unknown.
                    long step = total > 0 ? done * 100 / total : done / 262144;
                    if (step != shown) {
                        shown = step;
                        handler.post(new ProgressUpdater(total, progress, done, statusView, fileName));
                    }
                }
                handler.post(new ProgressUpdater(total > 0 ? total : 0, progress, done, statusView, "✓ Đã tải xong " + fileName));
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            file.delete();
            handler.post(new ActionRunnable2(this, e, 13));
            return;
        }
        handler.post(new BackgroundTask(file, null, null, activity, 3));
    }
}
