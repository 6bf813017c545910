/*
 * Runs one of three jobs, chosen by the constructor through the type field, and casts the stored
 * fields back to their real types in run. Type 0 turns typed text into a URL, shows a connecting
 * status, disables the button, and hands the work to a DownloadTask on a new thread. Type 1 reads
 * a book file into a ChannelItem according to its extension and passes the result to
 * ActionRunnable2 on the UI thread. Type 2 refreshes the video position, duration, progress and
 * play/pause label, and reposts itself every 500 ms while both shared flags stay true.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class DeferredTask implements Runnable {
    // 0: open a URL or code, 1: load a book file, 2: update video playback controls
    public final int type;
    /**
     * The fields hold different objects per type. For example, host is the Activity for types 0
     * and 1 but the VideoView for type 2, so every cast in run must match the constructor that was
     * used.
     */
    public final Object source;
    public final Object state;
    public final KeyEvent.Callback host;
    public final View statusView;
    public final Object progress;
    public final Object control;
    public final Object extra;
    public final Object handle;

    /**
     * Type 1 constructor. run itself uses only the item and host; the dialog, layout, prefs, TTS
     * player and arrays reach ActionRunnable2 through this task.
     */
    public DeferredTask(Activity activity, Dialog dialog, LinearLayout linearLayout, AppItem appItem, TtsPlayer ttsPlayer, LauncherPrefs launcherPrefs, Runnable[] runnables, boolean[] flags) {
        this.type = 1;
        this.source = appItem;
        this.host = activity;
        this.handle = dialog;
        this.state = flags;
        this.statusView = linearLayout;
        this.progress = launcherPrefs;
        this.control = ttsPlayer;
        this.extra = runnables;
    }

    public DeferredTask(EditText editText, Activity activity, TextView textView, ProgressBar progressBar, Button button, WebView webView, EditText editText2, Dialog dialog) {
        this.type = 0;
        this.source = editText;
        this.host = activity;
        this.statusView = textView;
        this.progress = progressBar;
        this.control = button;
        this.extra = webView;
        this.state = editText2;
        this.handle = dialog;
    }

    /**
     * Type 2 constructor. active and prepared are one-element flags, and handler is the Handler
     * the task reposts itself on.
     */
    public DeferredTask(boolean[] active, boolean[] prepared, VideoView videoView, TextView textView, TextView textView2, ProgressBar progressBar, Button button, Handler handler) {
        this.type = 2;
        this.source = active;
        this.state = prepared;
        this.host = videoView;
        this.statusView = textView;
        this.extra = textView2;
        this.progress = progressBar;
        this.control = button;
        this.handle = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        Object handle = this.handle;
        Object state = this.state;
        Object statusView = this.statusView;
        Object host = this.host;
        Object source = this.source;
        switch (i) {
            case 0:
                String trim = ((EditText) source).getText().toString();
                if (trim != null) {
                    trim = trim.trim();
                    if (!trim.isEmpty()) {
                        if (!trim.contains("://") && !trim.contains(".") && !trim.contains(" ") && !trim.contains("/")) {
                            trim = "https://aftv.news/".concat(trim);
                        } else if (!trim.startsWith("http://") && !trim.startsWith("https://")) {
                            trim = "https://".concat(trim);
                        }
                    } else {
                        trim = "";
                    }
                }
                String str = trim;
                // Empty or whitespace-only input ends up as an empty string, which shows a toast
                // and stops before anything else is touched.
                if (str == null || str.isEmpty()) {
                    AppUtils.showToast((Activity) host, "Vui lòng nhập URL hoặc mã code");
                    return;
                }
                TextView textView = (TextView) statusView;
                textView.setVisibility(View.VISIBLE);
                textView.setText("Đang kết nối: ".concat(str));
                ProgressBar progressBar = (ProgressBar) this.progress;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                Button button = (Button) this.control;
                // Disabling the button blocks a second submission while the download thread runs.
                // The button, progress bar and status view are all passed to DownloadTask.
                button.setEnabled(false);
                // The main-looper Handler gives the background thread a way to post work back to
                // the UI thread.
                new Thread(new DownloadTask(str, new Handler(Looper.getMainLooper()), (Activity) host, (Dialog) handle, (EditText) state, (WebView) this.extra, progressBar, textView, button)).start();
                return;
            case 1:
                AppItem appItem = (AppItem) source;
                ChannelItem channelItem = new ChannelItem();
                ArrayList arrayList = channelItem.items;
                channelItem.title = appItem.title;
                // Lower-casing with Locale.US lets PDF match pdf without depending on the device
                // locale's case rules.
                String lowerCase = appItem.extension.toLowerCase(Locale.US);
                try {
                    boolean equals = "epub".equals(lowerCase);
                    File file = appItem.file;
                    // The epub, pdf and fb2 readers receive the whole ChannelItem. The html, rtf
                    // and plain-text paths only append paragraphs to its items list, and any
                    // unrecognised extension is read as plain text.
                    if (equals) {
                        AppUtils.readEpub(file, channelItem);
                    } else if ("pdf".equals(lowerCase)) {
                        AppUtils.readPdf(file, channelItem);
                    } else if ("fb2".equals(lowerCase)) {
                        AppUtils.readFb2Book(file, channelItem);
                    } else if ("html".equals(lowerCase) || "htm".equals(lowerCase)) {
                        AppUtils.extractHtmlText(AppUtils.readFileAsString(file), arrayList);
                    } else if ("rtf".equals(lowerCase)) {
                        AppUtils.splitParagraphs(AppUtils.stripRtf(AppUtils.readFileAsString(file)), arrayList);
                    } else {
                        AppUtils.splitParagraphs(AppUtils.readFileAsString(file), arrayList);
                    }
                } catch (Exception e) {
                    // A read failure becomes one error line appended after any lines already
                    // parsed, so a ChannelItem is still handed on instead of the exception
                    // escaping run.
                    channelItem.items.add("Không thể đọc tệp sách: " + e.getMessage());
                }
                ((Activity) host).runOnUiThread(new ActionRunnable2(this, channelItem, 19));
                return;
            default:
                // The update runs only while both flags are true. Once either flag is cleared, the
                // task stops reposting itself and the polling loop ends.
                if (((boolean[]) source)[0] && ((boolean[]) state)[0]) {
                    try {
                        int currentPosition = ((VideoView) host).getCurrentPosition();
                        int duration = ((VideoView) host).getDuration();
                        // Progress is in thousandths and is computed in long to avoid int
                        // overflow: a position of 90000 ms in a 360000 ms video gives
                        // 90000*1000/360000 = 250. A duration that is not positive skips the text
                        // and bar updates but still refreshes the button.
                        if (duration > 0) {
                            ((TextView) statusView).setText(AppUtils.formatDuration(currentPosition));
                            ((TextView) this.extra).setText(AppUtils.formatDuration(duration));
                            ((ProgressBar) this.progress).setProgress((int) ((((long) currentPosition) * 1000) / ((long) duration)));
                        }
                        ((Button) this.control).setText(((VideoView) host).isPlaying() ? "⏸ Tạm dừng" : "▶ Phát");
                    } catch (Exception ignored) {
                    }
                    ((Handler) handle).postDelayed(this, 500);
                    // Any exception from the player is ignored above, so this repost still happens
                    // and the next poll runs 500 ms later.
                    return;
                }
                return;
        }
    }
}
