/*
 * Runs one of many small jobs, chosen by a kind code, on a target and a payload fixed at
 * construction. Most kinds take the result of earlier work and apply it to views or preferences: a
 * settings fetch, place search, news feed, article text, prices, downloads, icons, bitmaps, ebook
 * pages and rendered PDF pages. Most UI kinds first check that the owning activity is not
 * finishing and, where a dialog is involved, that it is still showing, so late results are
 * dropped. A few kinds chain further work: kind 14 serves one HTTP connection and posts kind 15 to
 * the server's handler, kind 16 and kind 23 re-post themselves until they finish, and kind 27
 * copies an image then hands kind 26 to the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.DockStyleActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.SettingsActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What target and payload hold depends entirely on kind; each case casts them to the types it
 * expects, so a runnable built with a mismatched kind fails with ClassCastException when run.
 */
public final class ActionRunnable2 implements Runnable {
    /**
     * Selects the case in run(); 0 to 23 and 25 to 28 have their own cases, and any other value,
     * including 24, falls to the default branch, which treats target as a HomeTask3.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Takes the callback first but stores it as payload, so callers pass (payload, target, kind)
     * here rather than (target, payload, kind) as in the other constructor.
     */
    public ActionRunnable2(KeyEvent.Callback view, Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = view;
    }

    public ActionRunnable2(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case returns at once, so exactly one job runs per call.
        switch (kind) {
            case 0: {
                // FetchTask success: the callback's holder is the SettingsActivity and its
                // callback field is the message to show.
                SupportDialogCallback state = ((FetchTask) target).callback;
                if (!((SettingsActivity) state.holder).isFinishing()) {
                    AppUtils.showToast((SettingsActivity) state.holder, (String) state.callback);
                    SettingsActivity settings = (SettingsActivity) state.holder;
                    // The page is rebuilt only after the toast, and neither happens once the
                    // activity is finishing.
                    settings.rebuildPage();
                }
                return;
            }
            case 1: {
                String message = ((Exception) payload).getMessage();
                SupportDialogCallback state = ((FetchTask) target).callback;
                // A null or empty exception message is replaced by a fixed default text, so the
                // dialog never shows a bare "Lỗi: " line.
                if (message == null || message.length() <= 0) {
                    message = "Không kết nối được ADB nội bộ";
                }
                if (!((SettingsActivity) state.holder).isFinishing()) {
                    // The positive button reuses the same callback state through
                    // MultiActionClickListener kind 2; the negative button has no listener, so it
                    // only closes the dialog.
                    new AlertDialog.Builder((SettingsActivity) state.holder)
                            .setTitle("Chưa kết nối được ADB nội bộ")
                            .setMessage("Lỗi: " + message
                                    + "\n\nHãy vào Cài đặt TV → Tùy chọn nhà phát triển → bật Gỡ lỗi USB (hoặc Gỡ lỗi qua mạng), rồi thử lại và bấm 'Luôn cho phép' khi TV hỏi.")
                            .setPositiveButton("Mở Cài đặt", new MultiActionClickListener(state, 2))
                            .setNegativeButton("Đóng", null).show();
                }
                return;
            }
            case 2: {
                // Place-search results arrive as a List of DataRecord; the MultiCallback's target
                // is the search dialog state that owns the dialog, activity and result container.
                MultiCallback callback = (MultiCallback) ((BackgroundTask2) target).third;
                List results = (List) payload;
                LocationClickListener search = (LocationClickListener) callback.target;
                // Results that come back after the dialog closed or the activity began finishing
                // are discarded.
                if (search.dialog.isShowing() && !search.activity.isFinishing()) {
                    ((LinearLayout) search.container).removeAllViews();
                    // An empty result list shows one message row instead of leaving the container
                    // blank.
                    if (results.isEmpty()) {
                        TextView empty = new TextView(search.activity);
                        empty.setText("Không tìm thấy địa điểm phù hợp.");
                        empty.setTextColor(0xCCFFFFFF);
                        // Padding is 8 dp at the start and 12 dp on top, with no padding on the
                        // other sides.
                        empty.setPadding(AppUtils.dpToPx(search.activity, 8), AppUtils.dpToPx(search.activity, 12), 0, 0);
                        ((LinearLayout) search.container).addView(empty);
                    } else {
                        for (DataRecord place : (List<DataRecord>) results) {
                            View item = AppUtils.createMenuButton(search.activity, place.label);
                            // Each row's listener gets both the shared callback and its own place,
                            // so a click knows which record was chosen.
                            item.setOnClickListener(new CancelClickListener(callback, place, 14));
                            ((LinearLayout) search.container).addView(item);
                        }
                    }
                }
                return;
            }
            case 3: {
                MultiCallback callback = (MultiCallback) ((BackgroundTask2) target).third;
                Throwable error = (Exception) payload;
                // A null exception message becomes a fixed search-error text before it reaches
                // onError.
                callback.onError(error.getMessage() != null ? error.getMessage() : "Lỗi tìm kiếm");
                return;
            }
            case 4: {
                SupportDialogCallback request = (SupportDialogCallback) ((BackgroundTask2) target).third;
                List news = (List) payload;
                // The cache is written only for a non-empty list, so a failed or empty fetch keeps
                // the previously saved news.
                if (!((HomeActivity) request.holder).isFinishing() && news != null && !news.isEmpty()) {
                    LauncherPrefs launcherPrefs = ((HomeActivity) request.holder).prefs;
                    String source = (String) request.callback;
                    // Each item becomes a JSON object with short keys t, d, l, i and p; optional
                    // fields that are null are left out rather than stored as nulls.
                    JSONArray array = new JSONArray();
                    for (FeedItem item : (List<FeedItem>) news) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("t", item.title);
                            if (item.description != null) object.put("d", item.description);
                            if (item.link != null) object.put("l", item.link);
                            if (item.imageUrl != null) object.put("i", item.imageUrl);
                            if (item.pubDate != null) object.put("p", item.pubDate);
                            array.put(object);
                        } catch (Exception ignored) {
                        }
                    }
                    // Saves the JSON array, the source name (with a fixed default when none was
                    // given) and the fetch time in milliseconds in one edit.
                    launcherPrefs.prefs.edit().putString("news", array.toString())
                            .putString("news_src", source == null ? "vnexpress-tuoitre" : source)
                            .putLong("news_at", System.currentTimeMillis()).apply();
                    ((HomeActivity) request.holder).showRandomNews(news);
                }
                return;
            }
            case 5: {
                DialogState reader = (DialogState) ((BackgroundTask2) target).third;
                List paragraphs = (List) payload;
                // The text is applied only if the article it was loaded for is still the selected
                // one: itemCount is compared with selection[0], so if the selection moved from 3
                // to 4 during loading, the result for 3 is dropped.
                if (!reader.activity.isFinishing() && reader.dialog.isShowing() && reader.itemCount == reader.selection[0]) {
                    // Removes the loading status view before the paragraphs replace it.
                    reader.layout.removeView(reader.statusView);
                    if (paragraphs.isEmpty()) {
                        TextView empty = new TextView(reader.activity);
                        empty.setText("Không tải được toàn bài viết. Nội dung tóm tắt đang được đọc.");
                        empty.setTextSize(16);
                        empty.setTypeface(Typeface.SERIF);
                        empty.setTextColor(0xFF5B5F63);
                        reader.layout.addView(empty);
                    } else {
                        // Remembers the chunk count before this batch, so the chunks appended
                        // below are exactly the sublist from start to the end.
                        int start = reader.indexList.size();
                        for (String text : (List<String>) paragraphs) {
                            Activity activity = reader.activity;
                            TextView paragraphView = new TextView(activity);
                            paragraphView.setText(text);
                            paragraphView.setTextSize(19);
                            paragraphView.setTypeface(Typeface.SERIF);
                            paragraphView.setTextColor(0xFF1B1D1E);
                            paragraphView.setLineSpacing(0, 1.32f);
                            paragraphView.setPadding(AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 6),
                                    AppUtils.dpToPx(activity, 6), AppUtils.dpToPx(activity, 10));
                            // Each paragraph view starts transparent and fades in over 200 ms.
                            paragraphView.setAlpha(0);
                            // The paragraph's index is its position in viewList, taken before it
                            // is added, and is passed to splitIntoChunks with the text.
                            int paragraphIndex = reader.viewList.size();
                            reader.viewList.add(paragraphView);
                            reader.layout.addView(paragraphView);
                            paragraphView.animate().alpha(1).setDuration(200L).start();
                            AppUtils.splitIntoChunks(reader.indexList, reader.labelList, text, paragraphIndex);
                        }
                        // While reading aloud, queue the newly loaded chunks onto the running speech
                        if (reader.flags[0]) {
                            // Copies the sublist, because a subList is a live view of indexList
                            // and later structural changes to indexList would invalidate it.
                            List added = new ArrayList<>(reader.indexList.subList(start, reader.indexList.size()));
                            if (!added.isEmpty()) {
                                TtsPlayer player = reader.state;
                                if (player.active) {
                                    if (!added.isEmpty()) {
                                        int from;
                                        // The start position is read and the new chunks appended
                                        // under the queue's lock, so from is the queue index of
                                        // the first chunk of this batch.
                                        synchronized (player.queue) {
                                            from = player.queue.size();
                                            player.queue.addAll(added);
                                        }
                                        if (player.autoAdvance) {
                                            if (!player.active && player.callback != null) {
                                                int session = ++player.generation;
                                                player.currentIndex = from;
                                                player.active = true;
                                                new Thread(new BitmapTask(player, from, session, 1), "NewsCloudTts").start();
                                            }
                                        } else if (player.vietnameseReady) {
                                            if (player.active) {
                                                // Queues every chunk from the first new one to the
                                                // current end with QUEUE_ADD, so they play after
                                                // speech already in progress; each utterance id is
                                                // the chunk's queue index.
                                                for (; from < player.queue.size(); from++) {
                                                    player.tts.speak(player.queue.get(from), TextToSpeech.QUEUE_ADD, null,
                                                            String.valueOf(from));
                                                }
                                            } else if (player.callback != null) {
                                                player.speakFrom(from);
                                            }
                                        }
                                    }
                                } else {
                                    // When the player is not active, speech starts over the whole
                                    // chunk list, but at index start, so reading begins with the
                                    // first newly loaded chunk.
                                    player.speakList(new ArrayList<>(reader.indexList), start, reader.listener);
                                    reader.titleView.setText("Đang đọc…");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Hands the decoded bitmap to the BitmapLoadCallback held in the task.
            case 6:
                ((BitmapLoadCallback) ((BackgroundTask2) target).third).applyBitmap((Bitmap) payload);
                return;
            case 7: {
                // Price fetch result: the SupportDialogCallback carries the first price in
                // callback and the second in holder, and either may be null.
                HomeCallbacks callback = (HomeCallbacks) ((ActionRunnable) target).first;
                SupportDialogCallback prices = (SupportDialogCallback) payload;
                HomeActivity home = callback.activity;
                // The loading flag is cleared before the finishing check, so it is reset even when
                // the result itself is discarded.
                home.pricesLoading = false;
                if (!home.isFinishing()) {
                    String saved = home.prefs.prefs.getString("prices", null);
                    String firstPrice = (String) prices.callback;
                    String secondPrice = (String) prices.holder;
                    // Fall back to the last saved values for any price that failed to load
                    if (saved != null) {
                        // The saved value has the form first|second|time; the -1 limit keeps empty
                        // fields, so "|x|t" still splits into three parts and the length check
                        // stays meaningful.
                        String[] parts = saved.split("\\|", -1);
                        if (parts.length >= 2) {
                            if (firstPrice == null) {
                                firstPrice = parts[0];
                            }
                            if (secondPrice == null) {
                                secondPrice = parts[1];
                            }
                        }
                    }
                    // With no fresh value and no saved fallback for either price, nothing is
                    // written and the UI is left as is.
                    if (firstPrice != null || secondPrice != null) {
                        LauncherPrefs launcherPrefs = home.prefs;
                        // A missing price is stored as "-", followed by the current time; for
                        // example a fresh first price of 75 with no second price and nothing saved
                        // gives "75|-|" plus the time in milliseconds.
                        String value = (firstPrice == null ? "-" : firstPrice) + "|"
                                + (secondPrice == null ? "-" : secondPrice) + "|" + System.currentTimeMillis();
                        launcherPrefs.prefs.edit().putString("prices", value).apply();
                        home.applyPriceUi();
                    }
                }
                return;
            }
            case 8: {
                // The upload server may have no progress holder attached, in which case the error
                // is not shown anywhere.
                DownloadProgressHolder holder = ((UploadServer) target).callback;
                if (holder != null) {
                    String message = (String) payload;
                    // Hides the progress bar and shows the error text in red, only while the
                    // dialog is up and the activity alive.
                    if (holder.dialog.isShowing() && !holder.activity.isFinishing()) {
                        holder.progressBar.setVisibility(View.GONE);
                        TextView status = holder.statusView;
                        status.setText(message);
                        status.setTextColor(0xFFEF5350);
                    }
                }
                return;
            }
            case 9: {
                String iconPath = (String) payload;
                // A null path means the picked image could not be copied, so only an error toast
                // is shown.
                if (iconPath == null) {
                    AppUtils.showToast((AllAppsActivity) ((BackgroundTask2) target).target, "Không đọc được ảnh");
                } else {
                    BackgroundTask2 request = (BackgroundTask2) target;
                    AllAppsActivity activity = (AllAppsActivity) request.target;
                    // request.extra identifies the app; the icon is stored, the label updated and
                    // the grid adapter notified so the grid redraws with the new icon.
                    activity.appStore.setAppIcon((String) request.extra, iconPath);
                    activity.setAppLabel((String) request.extra, iconPath, true);
                    activity.gridAdapter.notifyDataSetChanged();
                    AppUtils.showToast(activity, "Đã đổi hình icon");
                }
                return;
            }
            case 10: {
                // The typed text is trimmed; empty input does nothing, otherwise toBrowsableUrl
                // turns it into the address to load.
                String input = ((EditText) payload).getText().toString().trim();
                if (!input.isEmpty()) {
                    String url = AppUtils.toBrowsableUrl(input);
                    WebView webView = (WebView) target;
                    webView.loadUrl(url);
                    webView.requestFocus();
                }
                return;
            }
            case 11: {
                DownloadTask task = (DownloadTask) target;
                // Loads the chosen URL into the browser: closes the dialog if open, copies the URL
                // into the address field, then loads it and gives the WebView focus.
                if (!task.activity.isFinishing()) {
                    Dialog dialog = task.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        task.dialog.dismiss();
                    }
                    // The input is cast as an EditText but only its TextView setText is used.
                    TextView urlView = (EditText) task.urlInput;
                    String url = (String) payload;
                    urlView.setText(url);
                    ((WebView) task.webView).loadUrl(url);
                    ((WebView) task.webView).requestFocus();
                }
                return;
            }
            case 12: {
                DownloadTask task = (DownloadTask) target;
                // On a failed download the progress indicator is hidden, the error is shown, and
                // the action button is re-enabled so the user can try again.
                if (!task.activity.isFinishing()) {
                    task.progress.setVisibility(View.GONE);
                    task.statusView.setText("Lỗi: " + ((Exception) payload).getMessage());
                    ((Button) task.actionButton).setEnabled(true);
                }
                return;
            }
            case 13: {
                DownloadTask task = (DownloadTask) target;
                // Failure path that dismisses the progress dialog and reports the exception
                // message in a toast.
                if (!task.activity.isFinishing()) {
                    if (task.dialog.isShowing()) {
                        task.dialog.dismiss();
                    }
                    AppUtils.showToast(task.activity, "Tải thất bại: " + ((Exception) payload).getMessage());
                }
                return;
            }
            case 14: {
                // Serve the remote-open page, or open the URL sent to /open?url=...
                HttpServer server = (HttpServer) ((ActionTask) target).target;
                Socket socket = (Socket) payload;
                try {
                    // A 10-second read timeout keeps a stalled client from blocking this thread;
                    // the timeout exception lands in the catch below, which closes the socket.
                    socket.setSoTimeout(10000);
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    // A null request line means the client closed before sending anything, so the
                    // socket is just closed.
                    String requestLine = HttpServer.readLine(in);
                    if (requestLine != null) {
                        String header;
                        // Reads and discards header lines up to the blank line that ends them, or
                        // until the stream ends.
                        do {
                            header = HttpServer.readLine(in);
                        } while (header != null && !header.isEmpty());
                        // The path is the second space-separated token, as in "GET /open?url=a
                        // HTTP/1.1"; a request line with no second token is treated as "/".
                        String[] parts = requestLine.split(" ");
                        String path;
                        if (parts.length > 1) {
                            path = parts[1];
                        } else {
                            path = "/";
                        }
                        // Any path beginning with /open is an open request; every other path gets
                        // the HTML form.
                        if (path.startsWith("/open")) {
                            String url = null;
                            int queryStart = path.indexOf('?');
                            if (queryStart >= 0) {
                                // Walks the query parameters split on '&' and takes the first
                                // whose name is exactly url; for "/open?x=1&url=a%20b" the result
                                // is "a b".
                                for (String param : path.substring(queryStart + 1).split("&")) {
                                    int eq = param.indexOf('=');
                                    if (eq > 0 && "url".equals(param.substring(0, eq))) {
                                        try {
                                            url = URLDecoder.decode(param.substring(eq + 1), "UTF-8");
                                        } catch (Exception e) {
                                            url = param.substring(eq + 1);
                                        }
                                        break;
                                    }
                                }
                            }
                            // The JSON reply is always ok:true, even when no usable url was given.
                            HttpServer.writeResponse(out, "application/json; charset=UTF-8", "{\"ok\":true}");
                            if (url != null && !url.trim().isEmpty()) {
                                // A blank or missing url is ignored; otherwise opening is handed
                                // to the server's handler as kind 15, so onResult runs on that
                                // handler's thread rather than this socket thread.
                                server.handler.post(new ActionRunnable2(server, url, 15));
                            }
                        } else {
                            // The form's script sends the typed value to /open?url= encoded with
                            // encodeURIComponent, which the branch above decodes.
                            HttpServer.writeResponse(out, "text/html; charset=UTF-8",
                                    "<!DOCTYPE html><html lang='vi'><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>Mở web trên VieTV</title><style>body{font-family:system-ui,sans-serif;background:#0d1424;color:#fff;margin:0;padding:24px;display:flex;justify-content:center}.c{width:100%;max-width:420px;background:#162038;border:1px solid #2b3a5c;border-radius:16px;padding:22px;box-sizing:border-box}h2{margin:0 0 8px;font-size:20px}p{margin:0 0 16px;color:#b8c4e0;font-size:14px}input{width:100%;padding:12px;border-radius:10px;border:1px solid #4a6294;background:#0d1424;color:#fff;font-size:16px;box-sizing:border-box;margin-bottom:12px}button{width:100%;padding:13px;border:none;border-radius:10px;background:#2f80ed;color:#fff;font-size:16px;font-weight:600;cursor:pointer}#st{margin-top:12px;font-size:14px;color:#8be9fd}</style></head><body><div class='c'><h2>Mở trang web trên TV</h2><p>Dán link hoặc nhập từ khóa tìm kiếm để mở ngay trên trình duyệt TV.</p><input id='u' type='text' placeholder='https://... hoặc từ khóa' autofocus><button onclick='go()'>Mở trên TV</button><div id='st'></div><script>async function go(){var v=document.getElementById('u').value.trim();if(!v)return;await fetch('/open?url='+encodeURIComponent(v));document.getElementById('st').textContent='✓ Đã gửi lên TV!';}</script></div></body></html>");
                        }
                        out.flush();
                        socket.close();
                        return;
                    }
                    socket.close();
                } catch (Exception e) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 15:
                ((HttpServer) target).host.onResult(((String) payload).trim());
                return;
            case 16:
                // Timer tick; if the timer was cancelled in the meantime this does nothing and
                // does not re-post itself.
                if (TonePlayer.timerActive) {
                    // Time left until the deadline in milliseconds; zero or below means the timer
                    // has expired.
                    long remaining = TonePlayer.deadlineMillis - System.currentTimeMillis();
                    if (remaining <= 0L) {
                        TonePlayer.timerActive = false;
                        TonePlayer.durationMillis = 0L;
                        TonePlayer.stopTask = null;
                        Activity activity = (Activity) payload;
                        Context context = (Context) target;
                        // Any tone still playing is stopped before the alarm track is built.
                        TonePlayer.stopTone();
                        // Ring the alarm track; fall back to a short tone if it cannot play
                        boolean ringing;
                        // Labelled block: every failure path breaks out with ringing false, and
                        // only a track that initialized and started reaches ringing true.
                        ring: {
                            try {
                                AudioTrack track = TonePlayer.buildTone();
                                // A track that did not reach the initialized state is released and
                                // the short fallback tone is used instead.
                                if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                                    track.release();
                                    ringing = false;
                                    break ring;
                                }
                                TonePlayer.track = track;
                                track.play();
                            } catch (Exception e) {
                                ringing = false;
                                break ring;
                            }
                            try {
                                // Posts a CleanupRunnable kind 0 to the main handler 30 seconds
                                // after the alarm starts and keeps it in TonePlayer.pauseTask.
                                CleanupRunnable stopTask = TonePlayer.pauseTask = new CleanupRunnable(0);
                                TonePlayer.mainHandler.postDelayed(stopTask, 30000L);
                            } catch (Exception ignored) {
                            }
                            ringing = true;
                        }
                        if (!ringing) {
                            try {
                                // Fallback: a 1.5-second alert tone on the music stream at volume
                                // 95, with the generator released after the same 1.5 seconds.
                                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 95);
                                tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1500);
                                TonePlayer.mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tone.release();
                                    }
                                }, 1500L);
                            } catch (Exception ignored) {
                            }
                        }
                        // A non-cancelable dialog is shown when a live activity is available;
                        // otherwise the alert falls back to a toast on the context.
                        if (activity != null && !activity.isFinishing()) {
                            new AlertDialog.Builder(activity).setTitle("⏰ Hết giờ hẹn!")
                                    .setMessage("Bộ đếm thời gian trên VieTV Launcher đã kết thúc.")
                                    .setCancelable(false).setPositiveButton("Tắt chuông", new ConfirmClickListener()).show();
                        } else {
                            AppUtils.showToast(context, "⏰ Hết giờ hẹn!");
                        }
                    } else {
                        // Re-checks at most every second, and exactly at the deadline when it is
                        // closer: 4200 ms left waits 1000 ms, 350 ms left waits 350 ms.
                        TonePlayer.mainHandler.postDelayed(this, Math.min(1000L, remaining));
                    }
                }
                return;
            case 17:
                // Moves focus to the given button unless the activity is finishing.
                if (!((DockStyleActivity) target).isFinishing()) {
                    ((Button) payload).requestFocus();
                }
                return;
            case 18: {
                BackgroundTask loader = (BackgroundTask) target;
                // The loaded bitmap is set only while the activity is alive and the dialog still
                // showing.
                if (!((Activity) loader.second).isFinishing() && ((Dialog) loader.third).isShowing()) {
                    ((ImageView) loader.fourth).setImageBitmap((Bitmap) payload);
                }
                return;
            }
            case 19: {
                DeferredTask task = (DeferredTask) target;
                // Builds the reading view for a loaded book only if the activity is alive, the
                // dialog is showing and the shared flag in task.state is still true.
                if (!((Activity) task.host).isFinishing() && ((Dialog) task.handle).isShowing() && ((boolean[]) task.state)[0]) {
                    Activity activity = (Activity) task.host;
                    Dialog dialog = (Dialog) task.handle;
                    ViewGroup container = (LinearLayout) task.statusView;
                    LauncherPrefs launcherPrefs = (LauncherPrefs) task.progress;
                    TtsPlayer player = (TtsPlayer) task.control;
                    AppItem book = (AppItem) task.source;
                    ChannelItem content = (ChannelItem) payload;
                    Runnable[] backActions = (Runnable[]) task.extra;
                    // Everything in the container is replaced: top bar, heading, scrolling body,
                    // optional page bar and footer.
                    container.removeAllViews();
                    LinearLayout bar = new LinearLayout(activity);
                    bar.setOrientation(LinearLayout.HORIZONTAL);
                    bar.setGravity(Gravity.CENTER_VERTICAL);
                    Button backBtn = AppUtils.createButton(activity, "← Thư viện");
                    LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    backLp.setMarginEnd(AppUtils.dpToPx(activity, 12));
                    backBtn.setLayoutParams(backLp);
                    // The back button runs the shared Runnable array through
                    // RunnablesClickListener kind 1.
                    backBtn.setOnClickListener(new RunnablesClickListener(1, backActions));
                    bar.addView(backBtn);
                    TextView titleBar = new TextView(activity);
                    // Shows the book's extension plus the content path when there is one, on one
                    // line cut off at the end; weight 1 gives it all leftover width in the bar.
                    titleBar.setText(book.extension + (content.path != null ? " · " + content.path : ""));
                    titleBar.setTextSize(13);
                    titleBar.setTextColor(0xFF5B5F63);
                    titleBar.setTypeface(Typeface.SERIF);
                    titleBar.setSingleLine(true);
                    titleBar.setEllipsize(TextUtils.TruncateAt.END);
                    titleBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    bar.addView(titleBar);
                    // Font size in sp read via getClampedInt with 19, 30 and 15, kept in a
                    // one-element array so both font buttons can change it.
                    int[] fontRef = {ViewUtils.getClampedInt(launcherPrefs.prefs, "ebook_font_sp", 19, 30, 15)};
                    // Shared with both font listeners and filled later with the paragraph views;
                    // for a PDF it stays empty.
                    ArrayList<TextView> viewList = new ArrayList<>();
                    // content.selected marks a PDF, which gets no font buttons because its pages
                    // are shown as images.
                    if (!content.selected) {
                        Button minusBtn = AppUtils.createButton(activity, "A-");
                        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mLp.setMarginEnd(AppUtils.dpToPx(activity, 6));
                        minusBtn.setLayoutParams(mLp);
                        minusBtn.setOnClickListener(new FontSizeListener(fontRef, launcherPrefs, viewList, 0));
                        bar.addView(minusBtn);
                        Button plusBtn = AppUtils.createButton(activity, "A+");
                        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pLp.setMarginEnd(AppUtils.dpToPx(activity, 10));
                        plusBtn.setLayoutParams(pLp);
                        plusBtn.setOnClickListener(new FontSizeListener(fontRef, launcherPrefs, viewList, 1));
                        bar.addView(plusBtn);
                    }
                    Button readBtn = AppUtils.createButton(activity, "🔊 Đọc");
                    bar.addView(readBtn);
                    container.addView(bar);
                    TextView heading = new TextView(activity);
                    String bookTitle = content.title;
                    // Falls back to the book's own title when the content has none.
                    heading.setText(bookTitle == null ? book.title : bookTitle);
                    heading.setTextSize(22);
                    heading.setTextColor(0xFF1B1D1E);
                    heading.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    heading.setPadding(AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 8),
                            AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 8));
                    container.addView(heading);
                    container.addView(AppUtils.createDividerView(activity));
                    ScrollView scroll = new ScrollView(activity);
                    LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                    scrollLp.topMargin = AppUtils.dpToPx(activity, 8);
                    scrollLp.bottomMargin = AppUtils.dpToPx(activity, 8);
                    scroll.setLayoutParams(scrollLp);
                    scroll.setVerticalScrollBarEnabled(true);
                    // The scroll view is made focusable so it can take key focus for the up and
                    // down scrolling the footer describes.
                    scroll.setFocusable(true);
                    scroll.setFocusableInTouchMode(true);
                    scroll.setSmoothScrollingEnabled(true);
                    LinearLayout inner = new LinearLayout(activity);
                    inner.setOrientation(LinearLayout.VERTICAL);
                    inner.setPadding(AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 6),
                            AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 12));
                    scroll.addView(inner);
                    container.addView(scroll);
                    container.addView(AppUtils.createDividerView(activity));
                    TextView footer = new TextView(activity);
                    footer.setTextSize(13);
                    footer.setTextColor(0xFF5B5F63);
                    footer.setTypeface(Typeface.SERIF);
                    footer.setPadding(0, AppUtils.dpToPx(activity, 8), 0, 0);
                    container.addView(footer);
                    // Split each paragraph into speech chunks of at most 240 characters,
                    // preferring a cut after punctuation, then after a space
                    ArrayList<String> chunkList = new ArrayList<>();
                    ArrayList<Integer> indexList = new ArrayList<>();
                    List<String> paragraphs = content.items;
                    // chunkList and indexList grow together, so chunk i always comes from
                    // paragraph indexList.get(i); null and empty paragraphs are skipped but still
                    // count in idx.
                    for (int idx = 0; idx < paragraphs.size(); idx++) {
                        String raw = paragraphs.get(idx);
                        if (!TextUtils.isEmpty(raw)) {
                            String remaining = raw.trim();
                            // Cut points are searched from 240 down to 121: first after one of . !
                            // ? ; or a comma, then after a space, otherwise a hard cut at 240; for
                            // 300 characters with a comma as the 200th, the chunks are 200 and 100
                            // characters long.
                            while (remaining.length() > 240) {
                                int point = 240;
                                while (point > 120) {
                                    char c = remaining.charAt(point - 1);
                                    if (c == '.' || c == '!' || c == '?' || c == ';' || c == ',') {
                                        break;
                                    }
                                    point--;
                                }
                                if (point <= 120) {
                                    point = 240;
                                    while (point > 120 && remaining.charAt(point - 1) != ' ') {
                                        point--;
                                    }
                                    if (point <= 120) {
                                        point = 240;
                                    }
                                }
                                chunkList.add(remaining.substring(0, point).trim());
                                indexList.add(idx);
                                remaining = remaining.substring(point).trim();
                            }
                            // A paragraph of only whitespace trims to empty and adds no chunk.
                            if (!remaining.isEmpty()) {
                                chunkList.add(remaining);
                                indexList.add(idx);
                            }
                        }
                    }
                    boolean isPdf = content.selected;
                    File bookFile = book.file;
                    if (isPdf) {
                        int[] pdfPage = new int[1];
                        // The page count is at least 1, and the saved page is clamped into
                        // 0..pageCount-1; with 10 pages a saved 12 becomes 9 and a saved -1
                        // becomes 0.
                        int pageCount = Math.max(1, content.position);
                        pdfPage[0] = Math.min(pageCount - 1,
                                Math.max(0, launcherPrefs.getEbookPosition(bookFile.getAbsolutePath())));
                        ImageView imgView = new ImageView(activity);
                        imgView.setAdjustViewBounds(true);
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        inner.addView(imgView);
                        LinearLayout navBar = new LinearLayout(activity);
                        navBar.setOrientation(LinearLayout.HORIZONTAL);
                        navBar.setGravity(Gravity.CENTER);
                        navBar.setPadding(0, AppUtils.dpToPx(activity, 8), 0, AppUtils.dpToPx(activity, 8));
                        Button prevPageBtn = AppUtils.createButton(activity, "◀ Trang trước");
                        TextView pageLabel = new TextView(activity);
                        pageLabel.setTextColor(0xFF1B1D1E);
                        pageLabel.setTypeface(Typeface.SERIF, Typeface.BOLD);
                        pageLabel.setTextSize(14);
                        pageLabel.setPadding(AppUtils.dpToPx(activity, 18), 0, AppUtils.dpToPx(activity, 18), 0);
                        Button nextPageBtn = AppUtils.createButton(activity, "Trang sau ▶");
                        navBar.addView(prevPageBtn);
                        navBar.addView(pageLabel);
                        navBar.addView(nextPageBtn);
                        // The page bar is inserted just above the footer rather than at the end of
                        // the container.
                        container.addView(navBar, container.indexOfChild(footer));
                        PageNavigator page = new PageNavigator(pdfPage, launcherPrefs, book, pageLabel, pageCount,
                                prevPageBtn, nextPageBtn, activity, dialog, imgView, scroll);
                        // The one-element pdfPage array is shared by both page buttons and the
                        // PageNavigator, so each sees page changes made by the others.
                        prevPageBtn.setOnClickListener(new CancelClickListener(pdfPage, page, 3, 0));
                        nextPageBtn.setOnClickListener(new CounterClickListener2(pdfPage, pageCount, page));
                        // Shows the starting page straight away.
                        page.run();
                        // An empty chunk list means no text was extracted, so the footer tells the
                        // user the PDF is image-only.
                        footer.setText(chunkList.isEmpty()
                                ? "PDF dạng ảnh · Bấm Trang trước/sau để chuyển trang · Back về thư viện"
                                : "Bấm Trang trước/sau để lật trang · Bấm 🔊 Đọc để nghe nội dung");
                    } else {
                        if (paragraphs.isEmpty()) {
                            TextView empty = new TextView(activity);
                            empty.setText("Tệp sách không có nội dung văn bản đọc được.");
                            empty.setTextSize(17);
                            empty.setTextColor(0xFF5B5F63);
                            empty.setTypeface(Typeface.SERIF);
                            inner.addView(empty);
                        } else {
                            // One view per paragraph, empty ones included, so a viewList index
                            // equals the paragraph index stored in indexList.
                            for (String line : paragraphs) {
                                TextView tv = new TextView(activity);
                                tv.setText(line);
                                tv.setTextSize(fontRef[0]);
                                tv.setTextColor(0xFF1B1D1E);
                                tv.setTypeface(Typeface.SERIF);
                                tv.setLineSpacing(0, 1.38f);
                                tv.setPadding(AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 6),
                                        AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 10));
                                viewList.add(tv);
                                inner.addView(tv);
                            }
                            int saved = launcherPrefs.getEbookPosition(bookFile.getAbsolutePath());
                            // Position 0 is already the top, and out-of-range values are ignored;
                            // the scroll to the saved paragraph is deferred with scroll.post
                            // because the new views are not laid out yet.
                            if (saved > 0 && saved < viewList.size()) {
                                View savedView = viewList.get(saved);
                                scroll.post(new BackgroundTask2(scroll, savedView, activity, 6, 0));
                            }
                        }
                        footer.setText("Bấm ▲ ▼ để cuộn đọc · Bấm 🔊 Đọc để nghe bằng giọng nói · Back về thư viện");
                    }
                    // Starts at -1 and is shared with the SpeechReaderView, which receives the
                    // chunk-to-paragraph map, the paragraph views and the scroll view.
                    int[] currentIndex = {-1};
                    SpeechReaderView tracker = new SpeechReaderView(indexList, launcherPrefs, book, content, viewList,
                            currentIndex, activity, scroll, footer, readBtn);
                    // The read button gets the player, the chunk text and the tracker, so speech
                    // can map each chunk back to its paragraph.
                    readBtn.setOnClickListener(new ActionClickListener3(player, chunkList, activity,
                            readBtn, footer, launcherPrefs, book, content, indexList, tracker));
                    scroll.post(new ActionTask(scroll, 6));
                    return;
                }
                return;
            }
            case 20: {
                Bitmap pageBitmap = (Bitmap) payload;
                // A null bitmap from a failed render leaves the current page image as it is.
                if (pageBitmap != null) {
                    BackgroundTask3 task = (BackgroundTask3) target;
                    PageNavigator navigator = (PageNavigator) task.target;
                    // Renders finish in any order: only the page now turned to is shown.
                    if (!navigator.activity.isFinishing() && navigator.dialog.isShowing() && task.index == navigator.pageIndex[0]) {
                        navigator.pageImage.setImageBitmap(pageBitmap);
                        // A new page is shown from its top rather than at the previous page's
                        // scroll offset.
                        navigator.scrollView.scrollTo(0, 0);
                    }
                }
                return;
            }
            case 21: {
                SpeechReaderView tracker = (SpeechReaderView) target;
                ((ScrollView) tracker.panelView).smoothScrollTo(0,
                        Math.max(0, ((TextView) payload).getTop() - AppUtils.dpToPx((Activity) tracker.activityView, 12)));
                return;
            }
            case 22:
                // Focuses the given view only while the file-list dialog is still open.
                if (((FileListRefresher) target).dialog.isShowing()) {
                    ((View) payload).requestFocus();
                }
                return;
            case 23:
                rollDice();
                return;
            case 25: {
                HomeActivity home = (HomeActivity) target;
                // Both long-press fields are updated before the action runs, so the action already
                // sees the pending runnable cleared and the long press marked handled.
                home.pendingRunnable = null;
                home.longPressHandled = true;
                ((Runnable) payload).run();
                return;
            }
            case 26:
                applyPendingIcon();
                return;
            case 27: {
                Activity activity = (HomeActivity) target;
                // Copies the picked image and posts kind 26 to the UI thread with this runnable as
                // target, because kind 26 reads the HomeActivity from its target's own target.
                String iconPath = AppUtils.copyImageFromUri(activity, (Uri) payload, "icon");
                activity.runOnUiThread(new ActionRunnable2(this, iconPath, 26));
                return;
            }
            case 28: {
                ActivityTask task = (ActivityTask) target;
                // Sets the wallpaper from the task's activity and its string payload with the
                // decoded bitmap.
                HomeActivity.setWallpaperBitmap((HomeActivity) task.activity, (String) task.payload, (Bitmap) payload);
                return;
            }
            default:
                applyBitmapIcon();
                return;
        }
    }

    /**
     * One frame of the three-dice roll: target is the game listener, holding the Random, the
     * handler, six face names that nextInt(6) indexes, the bets per side, the side buttons and the
     * coin balance.
     */
    private void rollDice() {
        ActionClickListener3 dice = (ActionClickListener3) target;
        int d1 = ((Random) dice.button).nextInt(6);
        int d2 = ((Random) dice.button).nextInt(6);
        int d3 = ((Random) dice.button).nextInt(6);
        dice.statusView.setText(AppUtils.buildSeparatedTitle(((String[]) dice.dataSource)[d1],
                ((String[]) dice.dataSource)[d2], ((String[]) dice.dataSource)[d3]));
        // payload is a frame counter; starting from 0 the roll shows 8 faces, re-posting every 85
        // ms, and settles on the 8th.
        if (++((int[]) payload)[0] < 8) {
            ((Handler) dice.positions).postDelayed(this, 85L);
        } else {
            // Counts how many of the three dice show each face.
            int[] counts = new int[6];
            counts[d1]++;
            counts[d2]++;
            counts[d3]++;
            int bonus = 0;
            for (int side = 0; side < 6; side++) {
                if (((int[]) dice.items)[side] > 0 && counts[side] > 0) {
                    // A side with a bet and at least one matching die pays bet × (matches + 1): a
                    // bet of 10 on a face shown twice pays 30; sides with no match pay nothing.
                    bonus += ((int[]) dice.items)[side] * (counts[side] + 1);
                }
                ((int[]) dice.items)[side] = 0;
                ((Button[]) dice.aux)[side].setText(AppUtils.formatTitleWithChapter(((String[]) dice.dataSource)[side], 0));
            }
            ((int[]) dice.state)[0] += bonus;
            if (bonus > 0) {
                ((TextView) dice.callback).setTextColor(0xFF81C784);
                ((TextView) dice.callback).setText("🎉 Chúc mừng! Thắng +" + bonus + " Xu · Xu: " + ((int[]) dice.state)[0]);
                AppUtils.showToast(dice.activity, "🎉 Chúc mừng! Bạn thắng +" + bonus + " Xu!");
            } else {
                ((TextView) dice.callback).setTextColor(0xFFEF5350);
                ((TextView) dice.callback).setText("😢 Thua rồi! Thử lại nhé · Xu: " + ((int[]) dice.state)[0]);
                AppUtils.showToast(dice.activity, "😢 Thua rồi! Chúc bạn may mắn ván sau");
            }
            int xu = ((int[]) dice.state)[0];
            // A balance of zero or less is refilled to 1000 so play can continue.
            if (xu <= 0) {
                ((int[]) dice.state)[0] = 1000;
            }
            ((boolean[]) dice.target)[0] = false;
        }
    }

    private void applyPendingIcon() {
        // target is the kind-27 runnable; its own target is the HomeActivity whose dock holds the
        // icon being changed.
        HomeActivity home = (HomeActivity) ((ActionRunnable2) target).target;
        String path = (String) payload;
        // The pending_icon preference names the dock entry to change; with nothing pending the
        // call returns without any message.
        String pending = home.prefs.prefs.getString("pending_icon", null);
        if (pending == null) return;
        if (path != null) {
            ArrayList<NameEntry> dock = home.prefs.getDock();
            boolean found = false;
            Iterator<NameEntry> it = dock.iterator();
            while (it.hasNext()) {
                NameEntry entry = it.next();
                // The first dock entry whose display name matches receives the new image path and
                // has its selected flag set.
                if (entry.displayName().equals(pending)) {
                    entry.source = path;
                    entry.selected = true;
                    found = true;
                    break;
                }
            }
            // The pending name is cleared whether or not an entry matched, so it cannot match a
            // later image.
            home.prefs.prefs.edit().putString("pending_icon", null).apply();
            if (found) {
                home.prefs.saveDock(dock);
                // The drawable cache is cleared before the dock refresh, so the dock is drawn from
                // the new image path.
                home.drawableCache.clear();
                home.refreshDock();
                AppUtils.showToast(home, "Đã đổi hình icon");
            } else {
                AppUtils.showToast(home, "Không tìm thấy icon cần đổi");
            }
        } else {
            AppUtils.showToast(home, "Không đọc được ảnh");
        }
    }

    /**
     * Default kind: sets the wallpaper from the HomeTask3's activity and name with the bitmap
     * payload.
     */
    private void applyBitmapIcon() {
        HomeTask3 task = (HomeTask3) target;
        HomeActivity.setWallpaperBitmap(task.activity, task.name, (Bitmap) payload);
    }
}
