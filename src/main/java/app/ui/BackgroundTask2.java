/*
 * One Runnable for many small jobs, chosen by mode. The three untyped slots target, extra and
 * third take their meaning from the mode. Worker modes (3, 10, 11, 15, 16, 17, 19, 20) do
 * blocking network or file work and hand the result back to the UI thread, through the Handler
 * in extra or runOnUiThread, as an ActionRunnable2, ActionTask, ActionRunnable or BackgroundTask2;
 * the result's consumer sits in third for the Handler modes. UI modes (0, 1, 2, 6, 12, 13, 14,
 * 21, 22) touch views and expect the main thread: 0 to 2 deliver WeatherLoader results, 6
 * scrolls a book to its saved paragraph, 12 shows the weather city, 13 opens and 14 pins an app
 * from the all-apps menu, 21 and 22 report a browser download's progress and end.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.LocalFileProvider;
import com.velrivio.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask2 implements Runnable {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object third;

    public BackgroundTask2(Object target, Object extra, Object third, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.third = third;
    }

    /** Same slots as the four-argument form; the last argument is not used. */
    public BackgroundTask2(Object target, Object extra, Object third, int mode, int unused) {
        this(target, extra, third, mode);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
            case 1: {
                // A forecast list from WeatherLoader: a non-empty list is drawn, anything else
                // shows the loader's message.
                ForecastRenderer renderer = (ForecastRenderer) ((WeatherLoader) target).payload;
                List list = (List) extra;
                if (list != null && !list.isEmpty()) {
                    renderer.showList(list);
                } else {
                    renderer.showError((String) third);
                }
                return;
            }
            case 2: {
                // Current weather "temp|min|max|code" gets the fetch time appended, so the stored
                // value has the five fields HomeActivity reads.
                HomeCallbacks callbacks = (HomeCallbacks) ((WeatherLoader) target).payload;
                if (extra == null) {
                    callbacks.onError((String) third);
                    return;
                }
                HomeActivity home = callbacks.activity;
                if (home.isFinishing()) return;
                home.prefs.prefs.edit().putString("weather", extra + "|" + System.currentTimeMillis()).apply();
                home.applyWeatherUi();
                return;
            }
            case 3: {
                AllAppsActivity activity = (AllAppsActivity) target;
                String path = null;
                try {
                    path = AppUtils.copyImageFromUri(activity, (Uri) third, (String) extra);
                } catch (Exception ignored) {
                }
                activity.runOnUiThread(new ActionRunnable2(this, path, 9));
                return;
            }
            case 6: {
                ScrollView scroll = (ScrollView) target;
                int top = ((View) extra).getTop() - AppUtils.dpToPx((Activity) third, 8);
                scroll.scrollTo(0, Math.max(0, top));
                return;
            }
            case 10: {
                // A dock icon URL is saved to its file; the dock redraws only after a complete copy.
                HomeActivity home = (HomeActivity) target;
                File file = (File) third;
                byte[] data = readUrl((String) extra);
                if (data == null || data.length == 0) return;
                File part = new File(file.getPath() + ".part");
                try {
                    FileOutputStream out = new FileOutputStream(part);
                    try { out.write(data); } finally { out.close(); }
                    if (!part.renameTo(file)) return;
                } catch (Exception e) {
                    part.delete();
                    return;
                }
                home.runOnUiThread(new ActionTask(this, 15));
                return;
            }
            case 11: {
                // Place search by name through the Open-Meteo geocoding API; results are places
                // with the coordinates in x and y.
                Handler handler = (Handler) extra;
                try {
                    JSONObject json = AppUtils.fetchWithHttpFallback("https://geocoding-api.open-meteo.com/v1/search?name="
                            + URLEncoder.encode((String) target, "UTF-8") + "&count=10&language=vi&format=json", "TVHome/1.0");
                    ArrayList places = new ArrayList();
                    JSONArray results = json.optJSONArray("results");
                    for (int i = 0; results != null && i < results.length(); i++) {
                        JSONObject r = results.getJSONObject(i);
                        String name = r.optString("name", "");
                        String region = r.optString("admin1", r.optString("country", ""));
                        String label = region.length() > 0 && !region.equals(name) ? name + ", " + region : name;
                        places.add(AppUtils.makePlace(r.getDouble("latitude"), r.getDouble("longitude"), label, ""));
                    }
                    handler.post(new ActionRunnable2(this, places, 2));
                } catch (Exception e) {
                    handler.post(new ActionRunnable2(this, e, 3));
                }
                return;
            }
            case 12:
                ((TextView) target).setText("📍 " + ((LauncherPrefs) extra).getCity());
                return;
            case 13: {
                ((Dialog) target).dismiss();
                AppUtils.launchApp((Activity) extra, (AppEntry) third);
                return;
            }
            case 14: {
                Activity activity = (Activity) target;
                LauncherPrefs prefs = (LauncherPrefs) extra;
                AppEntry app = (AppEntry) third;
                if (!AppUtils.pinToDock(activity, prefs, app)) {
                    ArrayList<NameEntry> dock = prefs.getDock();
                    for (NameEntry existing : dock) {
                        if (app.packageName.equals(existing.category) && String.valueOf(app.className).equals(existing.name)) {
                            AppUtils.showToast(activity, activity.getString(R.string.already_in_dock));
                            return;
                        }
                    }
                    String savedIcon = prefs.prefs.getString("app_icon_" + app.packageName, null);
                    NameEntry entry = new NameEntry(app.packageName, app.className, app.label, savedIcon);
                    entry.selected = savedIcon != null;
                    dock.add(0, entry);
                    prefs.saveDock(dock);
                    AppUtils.showToast(activity, "Đã thêm \"" + app.label + "\" vào dock");
                }
                if (activity instanceof HomeActivity) ((HomeActivity) activity).refreshDock();
                return;
            }
            case 15: {
                // News: up to 15 items from each feed, in source order.
                ArrayList news = new ArrayList();
                for (Object source : (List) target) {
                    FeedParser.parseFeed((String) source, 15, news);
                }
                ((Handler) extra).post(new ActionRunnable2(this, news, 4));
                return;
            }
            case 16: {
                // Article text: the page's paragraphs up to the first comment or footer marker,
                // less the lead (class "description"), which the reader shows as the summary.
                ArrayList paragraphs = new ArrayList();
                String html = target == null ? null : FeedParser.fetchUrl((String) target);
                if (html != null) {
                    for (String marker : FeedParser.SKIP_MARKERS) {
                        int cut = html.indexOf(marker);
                        if (cut > 0) html = html.substring(0, cut);
                    }
                    Matcher matcher = FeedParser.PARAGRAPH_PATTERN.matcher(html);
                    while (matcher.find()) {
                        String text = FeedParser.stripHtml(matcher.group(2));
                        if (text.length() > 1 && !matcher.group(1).contains("description")) paragraphs.add(text);
                    }
                }
                ((Handler) extra).post(new ActionRunnable2(this, paragraphs, 5));
                return;
            }
            case 17: {
                // A news picture, decoded at most 640 px wide so it fits the shared cache.
                Bitmap bitmap = decodeSampled(readUrl((String) target), null, 640);
                if (bitmap != null) FeedParser.imageCache.put(target, bitmap);
                ((Handler) extra).post(new ActionRunnable2(this, bitmap, 6));
                return;
            }
            case 19: {
                // A thumbnail for the Pictures list: a frame for videos, a small decode for images.
                File file = (File) extra;
                Bitmap bitmap;
                if (AppUtils.isVideoFileName(file.getName())) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                } else {
                    bitmap = decodeSampled(null, file.getAbsolutePath(), 240);
                }
                if (bitmap != null) ((Activity) target).runOnUiThread(new ActionRunnable(this, bitmap, 13));
                return;
            }
            case 20: {
                // A download from the browser into file (extra); third holds the dialog's
                // {activity, dialog, status, progress bar}. Closing the dialog cancels it.
                Object[] ui = (Object[]) third;
                Activity activity = (Activity) ui[0];
                Dialog dialog = (Dialog) ui[1];
                File file = (File) extra;
                File part = new File(file.getPath() + ".part");
                HttpURLConnection connection = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    connection = AppUtils.openTrustedConnection(new URL((String) target));
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "TVHome/1.0");
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
                    long total = -1;
                    try {
                        total = Long.parseLong(connection.getHeaderField("Content-Length"));
                    } catch (Exception ignored) {
                    }
                    input = connection.getInputStream();
                    output = new FileOutputStream(part);
                    byte[] buffer = new byte[16384];
                    long done = 0;
                    long lastPost = 0;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        if (!dialog.isShowing()) throw new IOException("Đã hủy");
                        output.write(buffer, 0, read);
                        done += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastPost >= 250) {
                            lastPost = now;
                            activity.runOnUiThread(new BackgroundTask2(ui, done, total, 21));
                        }
                    }
                    output.close();
                    output = null;
                    if (!part.renameTo(file)) throw new IOException("Không lưu được tệp");
                    activity.runOnUiThread(new BackgroundTask2(ui, file, null, 22));
                } catch (Exception e) {
                    part.delete();
                    activity.runOnUiThread(new BackgroundTask2(ui, null, e.getMessage() != null ? e.getMessage() : e.toString(), 22));
                } finally {
                    try {
                        if (input != null) input.close();
                        if (output != null) output.close();
                    } catch (Exception ignored) {
                    }
                    if (connection != null) connection.disconnect();
                }
                return;
            }
            case 21: {
                // Download progress: bytes so far in extra, the total (or -1) in third.
                Object[] ui = (Object[]) target;
                if (!((Dialog) ui[1]).isShowing()) return;
                long done = (Long) extra;
                long total = (Long) third;
                ProgressBar bar = (ProgressBar) ui[3];
                bar.setIndeterminate(total <= 0);
                if (total > 0) bar.setProgress((int) (done * 100 / total));
                ((TextView) ui[2]).setText(String.format(Locale.US, "Đang tải: %.1f / %s MB", done / 1048576f,
                        total > 0 ? String.format(Locale.US, "%.1f", total / 1048576f) : "?"));
                return;
            }
            case 22: {
                // Download end: the file in extra, or null with the error in third.
                Object[] ui = (Object[]) target;
                Activity activity = (Activity) ui[0];
                Dialog dialog = (Dialog) ui[1];
                if (activity.isFinishing() || !dialog.isShowing()) return;
                if (extra == null) {
                    ((ProgressBar) ui[3]).setVisibility(View.GONE);
                    TextView status = (TextView) ui[2];
                    status.setText("Tải xuống thất bại: " + third);
                    status.setTextColor(0xFFEF5350);
                    return;
                }
                dialog.dismiss();
                File file = (File) extra;
                String mime = LocalFileProvider.mimeTypeFor(file.getName());
                String known = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppUtils.getFileExtensionUpper(file.getName()).toLowerCase(Locale.US));
                if ("*/*".equals(mime) && known != null) mime = known;
                boolean apk = mime.startsWith("application/vnd.android");
                new AlertDialog.Builder(activity).setTitle("Đã tải xong")
                        .setMessage(file.getName() + "\n" + file.getParent())
                        .setPositiveButton(apk ? "Cài đặt" : "Mở", new FileOpenListener(true, file, activity, mime))
                        .setNegativeButton("Đóng", null).show();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Downloads a URL's body through TtsPlayer.downloadBytes; null on any failure or a status
     * other than 200.
     */
    static byte[] readUrl(String url) {
        try {
            return TtsPlayer.downloadBytes(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes bytes (or, when null, the file at path) scaled down by powers of two to maxWidth. */
    static Bitmap decodeSampled(byte[] data, String path, int maxWidth) {
        if (data == null && path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) BitmapFactory.decodeByteArray(data, 0, data.length, options);
        else BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(path, options);
    }
}
