/*
 * Static helpers shared by every screen of the launcher: unit conversion and toasts, dialog and
 * view builders, app and file lookups, bitmap loading, weather and location fetchers, and the
 * small network and device calls the screens make.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.pdf.PdfRenderer;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.net.ssl.HttpsURLConnection;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.LocalFileProvider;
import com.velrivio.launcher.R;
import com.velrivio.launcher.WallpaperActivity;

public final class AppUtils {

    private AppUtils() {
    }

    /** Built-in wallpapers bundled under assets/walls; WALLPAPER_TITLES holds their names. */
    public static final String[] WALLPAPER_PATHS = {"walls/danang_dragon.jpg", "walls/halong_bay.jpg",
            "walls/hoian_lanterns.jpg"};
    public static final String[] WALLPAPER_TITLES = {"Rồng Đà Nẵng", "Vịnh Hạ Long", "Phố cổ Hội An"};

    /** Density-independent pixels to whole pixels for this context's screen. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Short toast with the given text. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the home screen after settings or installed apps change: HomeTask 1, which refreshes
     * the dock on the UI thread. Set by HomeActivity.onCreate; PackageChangeReceiver runs it after
     * it edits the saved dock.
     */
    public static Runnable homeRefreshCallback;

    /** The open news list (HomeActivity.showNewsList); DialogDismissListener2 clears it. */
    public static Dialog newsDialog;
    /** The open games dialog (showOverlayDialog). */
    public static Dialog overlayDialog;
    /** Slot of an open picker dialog, closed when the home screen pauses or is reopened. */
    public static Dialog pickerDialog;

    /** Receiver that keeps the dock in step with installs and removals, registered once per process. */
    public static PackageChangeReceiver packageReceiver;

    /**
     * Called at the end of HomeActivity.onCreate. Registers PackageChangeReceiver for package
     * added/removed broadcasts on the application context, once, so the saved dock follows the
     * installed apps while the launcher runs.
     */
    public static void onHomeCreated(HomeActivity home) {
        if (packageReceiver != null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        packageReceiver = new PackageChangeReceiver();
        NotificationUtils.registerInternalReceiver(home.getApplicationContext(), packageReceiver, filter);
    }

    /** Dismisses dialog if it is showing; errors from a window that is already gone are ignored. */
    public static void dismissQuietly(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /** Closes the full-screen overlays: the media viewer and the games. */
    public static void dismissOverlays() {
        dismissQuietly(alertDialog);
        alertDialog = null;
        dismissQuietly(overlayDialog);
        overlayDialog = null;
    }

    /** Closes the small popups: the info dialog. */
    public static void dismissPopups() {
        dismissQuietly(infoDialog);
        infoDialog = null;
    }

    /** Closes the file manager. */
    public static void dismissPickers() {
        dismissQuietly(fileManagerDialog);
        fileManagerDialog = null;
    }

    /** Closes the news list. */
    public static void dismissPanels() {
        dismissQuietly(newsDialog);
        newsDialog = null;
    }

    /**
     * Square tile for a built-in dock tool: a diagonal two-colour gradient with the tool's white
     * line glyph (IconDrawable emoji style) in the middle half, rendered once into a bitmap.
     */
    public static Drawable createToolIcon(Context context, String glyph, int fromColor, int toColor) {
        int size = 256;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, size, size, fromColor, toColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, size, size, paint);
        IconDrawable icon = new IconDrawable(glyph, 1);
        icon.setBounds(size / 4, size / 4, size * 3 / 4, size * 3 / 4);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Dock tile of the e-book reader. */
    public static Drawable createEbookIcon(Context context) {
        return createToolIcon(context, "\ud83d\udcd6", 0xFFB7791F, 0xFF7B341E);
    }

    /** Dock tile of the web browser. */
    public static Drawable createBrowserIcon(Context context) {
        return createToolIcon(context, "\ud83c\udf10", 0xFF3182CE, 0xFF1A365D);
    }

    /** Dock tile of the games. */
    public static Drawable createGamesIcon(Context context) {
        return createToolIcon(context, "\ud83c\udfae", 0xFF805AD5, 0xFF322659);
    }

    /** Dock tile of the file manager. */
    public static Drawable createFilesIcon(Context context) {
        return createToolIcon(context, "\ud83d\udcc1", 0xFF38A169, 0xFF1C4532);
    }

    /**
     * TV banner of an app: the activity's banner, else the application's, else its icon; null when
     * the package is gone.
     */
    public static Drawable loadBanner(Context context, String packageName, String className) {
        if (packageName == null) return null;
        PackageManager pm = context.getPackageManager();
        try {
            if (className != null && !className.isEmpty()) {
                Drawable banner = pm.getActivityBanner(new android.content.ComponentName(packageName, className));
                if (banner != null) return banner;
            }
        } catch (Exception ignored) {
        }
        try {
            Drawable banner = pm.getApplicationBanner(packageName);
            if (banner != null) return banner;
        } catch (Exception ignored) {
        }
        return loadAppIcon(context, packageName);
    }

    /** Launcher icon of an app; null when the package is gone. */
    public static Drawable loadAppIcon(Context context, String packageName) {
        if (packageName == null) return null;
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes an image file at roughly sizePx on its longer side (power-of-two sampling, at least
     * sizePx), turned upright by its EXIF orientation. With exact set the result is scaled to
     * exactly sizePx on the longer side. Null when the file cannot be decoded. The context is not
     * needed and may be null.
     */
    public static Bitmap decodeBitmapWithOrientation(Context context, String path, int sizePx, boolean exact) {
        if (path == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (sizePx > 0 && longer / (options.inSampleSize * 2) >= sizePx) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return null;
            int degrees = 0;
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } catch (Exception ignored) {
            }
            float scale = exact && sizePx > 0 ? sizePx / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()) : 1f;
            if (degrees == 0 && scale == 1f) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            matrix.postScale(scale, scale);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) bitmap.recycle();
            return turned;
        } catch (Throwable e) {
            return null;
        }
    }

    /** True on small screens (below 470 dp tall, where HomeActivity.uiScale drops under 1). */
    public static boolean isCompactScreen(Context context) {
        return uiScale(context) < 1f;
    }

    /** True on devices the system marks as low-RAM, where dock tiles skip supersampling. */
    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * Decodes the wallpaper image at path (a file path or a content:// URI) to width pixels wide,
     * centre-cropped to the screen's aspect ratio. Null when it cannot be read.
     */
    public static Bitmap cropToAspectRatio(Context context, String path, int width) {
        if (path == null || width <= 0) return null;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float aspect = metrics.widthPixels > 0 && metrics.heightPixels > 0
                    ? metrics.widthPixels / (float) metrics.heightPixels : 16f / 9f;
            int height = Math.max(1, Math.round(width / aspect));
            Bitmap source;
            if (path.startsWith("content://")) {
                ContentResolver resolver = context.getContentResolver();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = resolver.openInputStream(Uri.parse(path));
                BitmapFactory.decodeStream(in, null, bounds);
                if (in != null) in.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (bounds.outWidth / (options.inSampleSize * 2) >= width
                        && bounds.outHeight / (options.inSampleSize * 2) >= height) options.inSampleSize *= 2;
                in = resolver.openInputStream(Uri.parse(path));
                source = BitmapFactory.decodeStream(in, null, options);
                if (in != null) in.close();
            } else {
                source = decodeBitmapWithOrientation(context, path, Math.max(width, height), false);
            }
            if (source == null) return null;
            float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            float drawWidth = source.getWidth() * scale;
            float drawHeight = source.getHeight() * scale;
            RectF target = new RectF((width - drawWidth) / 2f, (height - drawHeight) / 2f,
                    (width + drawWidth) / 2f, (height + drawHeight) / 2f);
            canvas.drawBitmap(source, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
            source.recycle();
            return out;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True when this launcher answers the HOME intent by default, or holds the HOME role (API 29+).
     */
    public static boolean isDefaultLauncher(Context context) {
        try {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null
                    && context.getPackageName().equals(info.activityInfo.packageName)) return true;
        } catch (Exception ignored) {
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                RoleManager roles = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
                return roles != null && HomeRoleHelper.isHomeRoleAvailable(roles) && HomeRoleHelper.isHomeRoleHeld(roles);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * The device's TV channels (Android TV provider, needs READ_TV_LISTINGS), grouped by the app
     * that provides them: one MediaGroup per package (title = app label, key = package) whose items
     * are Channel objects in provider order. A channel launches through its app-link intent, or its
     * provider URI when it has none; its logo is the provider's logo URI. Empty when the provider is
     * missing or access is refused.
     */
    public static List<MediaGroup> listTvChannels(Context context) {
        LinkedHashMap<String, MediaGroup> groups = new LinkedHashMap<String, MediaGroup>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI,
                    new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME,
                            TvContract.Channels.COLUMN_DISPLAY_NUMBER, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                            "package_name"}, null, null, null);
            PackageManager pm = context.getPackageManager();
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                String appLink = cursor.getString(3);
                String pkg = cursor.getString(4);
                if (pkg == null) pkg = "";
                if (name == null || name.trim().isEmpty()) name = number != null ? number : "K\u00eanh " + id;
                MediaGroup group = groups.get(pkg);
                if (group == null) {
                    String label = pkg;
                    try {
                        ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
                        CharSequence text = app.loadLabel(pm);
                        if (text != null && text.length() > 0) label = text.toString();
                    } catch (Exception ignored) {
                    }
                    group = new MediaGroup(label, pkg);
                    groups.put(pkg, group);
                }
                String uri = appLink != null && !appLink.isEmpty() ? appLink : TvContract.buildChannelUri(id).toString();
                group.items.add(new Channel(String.valueOf(id), pkg, name.trim(),
                        TvContract.buildChannelLogoUri(id).toString(), uri));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return new ArrayList<MediaGroup>(groups.values());
    }

    /**
     * Full-screen "paper" root for the home screen's reading dialogs (news list, e-book library):
     * a dark backdrop holding a light rounded sheet with padding. The sheet, where the caller adds
     * its content, is handed back in out[0].
     */
    public static LinearLayout createDialogRoot(Activity activity, LinearLayout[] out) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xF0101214);
        int margin = dpToPx(activity, 28f);
        root.setPadding(margin, dpToPx(activity, 20f), margin, dpToPx(activity, 20f));
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable paper = new GradientDrawable();
        paper.setCornerRadius(dpToPx(activity, 14f));
        paper.setColor(0xFFF4F1EA);
        sheet.setBackground(paper);
        int pad = dpToPx(activity, 22f);
        sheet.setPadding(pad, dpToPx(activity, 18f), pad, dpToPx(activity, 12f));
        root.addView(sheet, new LinearLayout.LayoutParams(-1, -1));
        if (out != null && out.length > 0) out[0] = sheet;
        return root;
    }

    /**
     * Short name of the news site an item comes from, by its link's host: the known Vietnamese
     * papers by name, any other host without "www.", "Tin tức" without a usable link.
     */
    public static String getNewsSource(FeedItem item) {
        String link = item.link;
        String source;
        if (link != null && !link.isEmpty()) {
            // Host matching is case-insensitive, with the root locale so device language rules
            // cannot change the lowercase form.
            String lower = link.toLowerCase(Locale.ROOT);
            if (lower.contains("tuoitre.vn")) {
                source = "Tu\u1ed5i Tr\u1ebb";
            } else if (lower.contains("vnexpress.net")) {
                source = "VnExpress";
            } else if (lower.contains("thanhnien.vn")) {
                source = "Thanh Ni\u00ean";
            } else if (lower.contains("dantri.com.vn")) {
                source = "D\u00e2n Tr\u00ed";
            } else if (lower.contains("vietnamnet.vn")) {
                source = "VietNamNet";
            } else if (lower.contains("laodong.vn")) {
                source = "Lao \u0110\u1ed9ng";
            } else if (lower.contains("nld.com.vn")) {
                source = "Ng\u01b0\u1eddi Lao \u0110\u1ed9ng";
            } else {
                try {
                    // A malformed link makes URI.create throw, which falls back to the generic
                    // label.
                    source = URI.create(link).getHost();
                    if (source != null && !source.isEmpty()) {
                        if (source.startsWith("www.")) {
                            source = source.substring(4);
                        }
                    } else {
                        source = "Tin t\u1ee9c";
                    }
                } catch (Exception e) {
                    source = "Tin t\u1ee9c";
                }
            }
        } else {
            source = "Tin t\u1ee9c";
        }
        return source;
    }

    /**
     * Publication time of a news item in short local form ("HH:mm dd/MM"), read from its RSS date
     * (RFC 822, English day and month names); the raw text when it does not parse, "" when absent.
     */
    public static String getNewsTime(FeedItem item) {
        String raw = item.pubDate;
        if (raw == null || raw.trim().isEmpty()) return "";
        // Tuổi Trẻ writes "GMT+7"; the patterns read "GMT+07:00".
        raw = raw.trim().replaceAll("GMT([+-])(\\d)$", "GMT$10$2:00");
        String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
                "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ssXXX"};
        for (String pattern : patterns) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(raw);
                if (date != null) return new SimpleDateFormat("HH:mm dd/MM", Locale.US).format(date);
            } catch (Exception ignored) {
            }
        }
        return raw;
    }

    /**
     * Four-digit PIN keypad dialog. With expectedPin set it checks a PIN: the right four digits
     * close it and run onOk, wrong ones clear the entry. With expectedPin null it chooses a new
     * PIN, which goes to onSet.onResult once four digits are in. Digits come from the on-screen
     * keys (KeypadClickListener) or the remote's number keys (KeypadKeyListener).
     */
    public static void showPinDialog(Activity activity, String title, String message, String expectedPin,
            Callback onOk, MultiCallback onSet) {
        boolean verify = expectedPin != null;
        StringBuilder entered = new StringBuilder();
        boolean[] done = {false};
        AlertDialog[] holder = new AlertDialog[1];
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dpToPx(activity, 16f);
        content.setPadding(pad, pad, pad, pad);
        if (message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextSize(15f);
            messageView.setGravity(Gravity.CENTER);
            content.addView(messageView);
        }
        TextView dots = new TextView(activity);
        dots.setText(SpeechReaderView.buildPinDots(0));
        dots.setTextSize(28f);
        dots.setGravity(Gravity.CENTER);
        dots.setPadding(0, dpToPx(activity, 8f), 0, dpToPx(activity, 12f));
        content.addView(dots);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER);
                content.addView(row);
            }
            Button key = new Button(activity);
            key.setText(keys[i]);
            key.setTextSize(20f);
            key.setOnClickListener(new KeypadClickListener(activity, keys[i], entered, done, dots, verify, expectedPin,
                    holder, onOk, onSet));
            row.addView(key, new LinearLayout.LayoutParams(dpToPx(activity, 72f), dpToPx(activity, 56f)));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setNegativeButton("H\u1ee7y", null).create();
        holder[0] = dialog;
        dialog.setOnKeyListener(new KeypadKeyListener(activity, entered, done, dots, verify, expectedPin, holder, onOk, onSet));
        dialog.show();
    }

    /**
     * One key of the PIN keypad: "⌫" deletes the last digit, a digit is added while fewer than
     * four are in, and the dots show the count. At four digits a check (verify) either closes the
     * dialog and runs onOk or says the PIN is wrong and starts over; choosing a new PIN closes the
     * dialog and hands the digits to onSet. done keeps a closed keypad from acting twice.
     */
    public static void handlePinKeypress(String key, StringBuilder entered, boolean[] done, TextView dots, boolean verify,
            String expectedPin, AlertDialog[] dialog, Callback onOk, MultiCallback onSet) {
        if (done[0]) return;
        if ("\u232b".equals(key)) {
            if (entered.length() > 0) entered.setLength(entered.length() - 1);
        } else if (key.length() == 1 && Character.isDigit(key.charAt(0)) && entered.length() < 4) {
            entered.append(key);
        }
        dots.setText(SpeechReaderView.buildPinDots(entered.length()));
        if (entered.length() < 4) return;
        String pin = entered.toString();
        if (verify && !pin.equals(expectedPin)) {
            entered.setLength(0);
            dots.setText(SpeechReaderView.buildPinDots(0));
            showToast(dots.getContext(), "Sai m\u00e3 PIN");
            return;
        }
        done[0] = true;
        if (dialog[0] != null) dialog[0].dismiss();
        if (verify) {
            if (onOk != null) onOk.invoke();
        } else if (onSet != null) {
            onSet.onResult(pin);
        }
    }

    /**
     * The full-screen web browser (FullscreenWebDialog). Top bar: back, forward, reload, start
     * page, Google, YouTube, mouse cursor, send a URL from the phone (QR), downloader, the video
     * full-screen button (shown on YouTube videos) and close; then the load progress, the page
     * with the cursor layer over it, and the address bar with its Go button. Pages blow up into
     * the custom-view frame for HTML5 full screen. Back leaves video full screen or the custom
     * view first, then goes back in history, then closes. The start page loads when the dialog
     * shows, followed by the remote-control help.
     */
    public static void showBrowserDialog(Activity activity) {
        dismissQuietly(activeDialog);
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] homeFlag = {true};
        boolean[] touchMode = {false};
        boolean[] suppressClick = {false};
        boolean[] videoFullscreen = {false};
        View[] customView = new View[1];
        WebChromeClient.CustomViewCallback[] customCallback = new WebChromeClient.CustomViewCallback[1];

        FrameLayout outer = new FrameLayout(activity);
        outer.setBackgroundColor(0xFF0E1420);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        outer.addView(content, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout customFrame = new FrameLayout(activity);
        customFrame.setBackgroundColor(0xFF000000);
        customFrame.setVisibility(View.GONE);
        customFrame.setFocusable(true);
        outer.addView(customFrame, new FrameLayout.LayoutParams(-1, -1));

        int pad = dpToPx(activity, 8f);
        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(pad, pad, pad, pad);
        HorizontalScrollView topScroll = new HorizontalScrollView(activity);
        topScroll.setHorizontalScrollBarEnabled(false);
        topScroll.addView(topBar);
        content.addView(topScroll, new LinearLayout.LayoutParams(-1, -2));

        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        content.addView(progress, new LinearLayout.LayoutParams(-1, dpToPx(activity, 4f)));

        FrameLayout webFrame = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(false);
        webFrame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        CursorView cursor = new CursorView(activity);
        webFrame.addView(cursor, new FrameLayout.LayoutParams(-1, -1));
        content.addView(webFrame, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout bottomBar = new LinearLayout(activity);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(pad, pad, pad, pad);
        EditText urlField = new EditText(activity);
        urlField.setSingleLine(true);
        urlField.setHint("Nh\u1eadp \u0111\u1ecba ch\u1ec9 web ho\u1eb7c t\u1eeb kh\u00f3a...");
        urlField.setHintTextColor(0x80FFFFFF);
        urlField.setTextColor(0xFFFFFFFF);
        urlField.setTextSize(15f);
        urlField.setImeOptions(EditorInfo.IME_ACTION_GO);
        GradientDrawable fieldBg = new GradientDrawable();
        fieldBg.setCornerRadius(dpToPx(activity, 8f));
        fieldBg.setColor(0xFF1B2435);
        fieldBg.setStroke(dpToPx(activity, 1f), 0x55FFFFFF);
        urlField.setBackground(fieldBg);
        urlField.setPadding(dpToPx(activity, 12f), pad, dpToPx(activity, 12f), pad);
        bottomBar.addView(urlField, new LinearLayout.LayoutParams(0, -2, 1f));
        ActionRunnable2 go = new ActionRunnable2((Object) webView, (Object) urlField, 10);
        urlField.setOnEditorActionListener(new EditorActionListener(go, 0));
        Button goButton = createChipButton(activity, "\u0110i");
        goButton.setOnClickListener(new RunnableClickListener2(go, 0));
        bottomBar.addView(goButton);
        content.addView(bottomBar, new LinearLayout.LayoutParams(-1, -2));

        Button backButton = createChipButton(activity, "\u25c0");
        Button forwardButton = createChipButton(activity, "\u25b6");
        Button youtubeButton = createChipButton(activity, "\u26f6 To\u00e0n m\u00e0n h\u00ecnh");
        youtubeButton.setVisibility(View.GONE);
        MultiActionRunnable longPress = new MultiActionRunnable(suppressClick, touchMode, cursor, webView, activity, 0);
        WebScroller scroller = new WebScroller(webView);
        FullscreenWebDialog dialog = new FullscreenWebDialog(activity, webView, suppressClick, handler, longPress,
                touchMode, cursor, homeFlag, activity, scroller, backButton, urlField);
        BrowserStartPage startPage = new BrowserStartPage(webView, homeFlag, urlField, 0);
        BackgroundTask leaveVideo = new BackgroundTask(videoFullscreen, topBar, bottomBar, webView, 0);
        MiscRunnable leaveCustomView = new MiscRunnable(leaveVideo, customView, customFrame, content, customCallback,
                webView, 0);

        Object[][] buttons = {
                {backButton, new WebNavClickListener(webView, 0)},
                {forwardButton, new WebNavClickListener(webView, 1)},
                {createChipButton(activity, "\u27f3"), new WebNavClickListener(webView, 2)},
                {createChipButton(activity, "\ud83c\udfe0"), new RunnableClickListener2(startPage, 0)},
                {createChipButton(activity, "Google"), new UrlPresetClickListener(homeFlag, urlField, webView, 0)},
                {createChipButton(activity, "YouTube"), new UrlPresetClickListener(homeFlag, urlField, webView, 1)},
                {createChipButton(activity, "\ud83d\uddb1 Con tr\u1ecf"), new TaskbarSaveAction(activity, touchMode, cursor, webView, 0)},
                {createChipButton(activity, "\ud83d\udcf1 G\u1eedi URL"), new TaskbarSaveAction(activity, dialog, urlField, webView, 1)},
                {createChipButton(activity, "\u2b07 T\u1ea3i v\u1ec1"), new DialogActionClickListener(activity, webView, urlField, 0)},
                {youtubeButton, new RunnableClickListener2(new MultiActionRunnable(videoFullscreen, topBar, bottomBar,
                        progress, webView), 0)},
                {createChipButton(activity, "\u0110\u00f3ng"), new DismissDialogClickListener(dialog, 0)}};
        for (Object[] pair : buttons) {
            Button button = (Button) pair[0];
            button.setOnClickListener((View.OnClickListener) pair[1]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginEnd(dpToPx(activity, 6f));
            topBar.addView(button, params);
        }

        webView.setWebViewClient(new LauncherWebViewClient(activity, homeFlag, urlField, youtubeButton, videoFullscreen,
                leaveVideo, backButton, forwardButton));
        webView.setWebChromeClient(new FullscreenChromeClient(progress, customView, customCallback, content, customFrame,
                leaveCustomView));
        webView.setDownloadListener(new DownloadStartListener(activity));

        dialog.setContentView(outer, new ViewGroup.LayoutParams(-1, -1));
        dialog.setOnKeyListener(new BackKeyListener(videoFullscreen, leaveVideo, customView, leaveCustomView, webView));
        dialog.setOnShowListener(new DialogShowListener(dialog, startPage, webView, activity));
        dialog.setOnDismissListener(new DialogDismissListener3(dialog, handler, longPress, scroller, webFrame, webView));
        WindowHelper.wrapDialogCallback(dialog);
        activeDialog = dialog;
        dialog.show();
    }

    /**
     * The games dialog: a full-screen FullscreenDialog whose frame shows the game menu (MiscRunnable
     * builds it when the dialog shows and again whenever a game is left). While a game is open,
     * Back runs the game's stop action once and returns to the menu; on the menu Back closes.
     */
    public static void showOverlayDialog(HomeActivity home) {
        dismissQuietly(overlayDialog);
        boolean[] gameOpen = {false};
        Runnable[] menuAction = new Runnable[1];
        Runnable[] stopAction = new Runnable[1];
        FrameLayout frame = new FrameLayout(home);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xFF141B2D, 0xFF0B0F18});
        frame.setBackground(background);
        FullscreenDialog dialog = new FullscreenDialog(home, gameOpen, stopAction, menuAction);
        menuAction[0] = new MiscRunnable(gameOpen, home, frame, dialog, menuAction, stopAction, 2);
        dialog.setContentView(frame, new ViewGroup.LayoutParams(-1, -1));
        dialog.setOnShowListener(new ShowLayoutListener(dialog, menuAction));
        dialog.setOnDismissListener(new DialogDismissListener2(dialog, 1));
        WindowHelper.wrapDialogCallback(dialog);
        overlayDialog = dialog;
        dialog.show();
    }

    /**
     * The e-book reader: a full-screen dialog (HOME closes it) on the paper root, filled by the
     * library panel (LibraryBuilder mode 0), whose rows open books in the same dialog and whose
     * reader returns to it. Closing stops reading aloud.
     */
    public static void showNoticePopup(HomeActivity home, TtsPlayer tts) {
        dismissQuietly(infoDialog);
        RemoteKeyDialog dialog = new RemoteKeyDialog(home, 0);
        LinearLayout[] sheet = new LinearLayout[1];
        LinearLayout root = createDialogRoot(home, sheet);
        Runnable[] library = new Runnable[1];
        library[0] = new LibraryBuilder(home, dialog, sheet[0], tts, home.prefs, library, new boolean[1]);
        dialog.setContentView(root, new ViewGroup.LayoutParams(-1, -1));
        dialog.setOnDismissListener(new DialogDismissHandler(dialog, tts, false));
        WindowHelper.wrapDialogCallback(dialog);
        UiHelper.applyFullscreen(dialog, root);
        infoDialog = dialog;
        library[0].run();
        dialog.show();
    }

    // ---- settings screens: scale, wallpaper files, dialogs, ADB, donation scan ----

    /**
     * Scale factor of the home, settings and style screens: 1 on screens at least 470dp tall,
     * otherwise the height over 540dp kept within 0.66..0.92.
     */
    public static float uiScale(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The density floor of 0.5 guards the division. Example: 720px at density 2 is 360dp, and
        // 360 / 540 = 0.667 stays above the 0.66 floor.
        float heightDp = displayMetrics.heightPixels / Math.max(0.5f, displayMetrics.density);
        if (heightDp >= 470f) {
            return 1f;
        }
        return Math.max(0.66f, Math.min(0.92f, heightDp / 540f));
    }

    /** The same factor as uiScale, under the name the wallpaper screen uses. */
    public static float getUiScale(Context context) {
        return uiScale(context);
    }

    /** dp to pixels, multiplied by uiScale. */
    public static int scaledDp(Context context, float dp) {
        return Math.round(dpToPx(context, dp) * uiScale(context));
    }

    /** The same conversion as scaledDp, under the name the wallpaper screen uses. */
    public static int toScaledPx(Context context, int dp) {
        return scaledDp(context, dp);
    }

    /** The shared Pictures folder, where photos sent from a phone are stored. */
    public static File getPicturesDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Image files directly inside the folder, sorted by name; empty when it cannot be read. */
    public static List<File> collectCandidateFiles(String folder) {
        ArrayList<File> result = new ArrayList<>();
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isImageFile(file.getName())) result.add(file);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * A random image path from the folder, other than previous when the folder has more than one;
     * null when the folder has none.
     */
    public static String pickRandomMediaPath(Context context, String folder, String previous) {
        List<File> files = collectCandidateFiles(folder);
        if (files.isEmpty()) return null;
        if (files.size() > 1 && previous != null) files.remove(new File(previous));
        return files.get(new Random().nextInt(files.size())).getAbsolutePath();
    }

    /** Decodes an asset image scaled to the given width in pixels; null when it cannot be read. */
    public static Bitmap loadScaledAssetBitmap(Context context, String asset, int targetWidthPx) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(asset);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int target = Math.max(1, targetWidthPx);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves while the decoded width still stays at or above the target.
            while (bounds.outWidth / (options.inSampleSize * 2) >= target) options.inSampleSize *= 2;
            in = context.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null || bitmap.getWidth() <= target) return bitmap;
            int height = Math.max(1, Math.round(bitmap.getHeight() * (target / (float) bitmap.getWidth())));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, target, height, true);
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks before leaving an editor with unsaved changes: save (runs onSave), discard, or stay. */
    public static void showUnsavedChangesDialog(Activity activity, Runnable onSave) {
        new AlertDialog.Builder(activity)
                .setTitle("Chưa lưu thay đổi")
                .setMessage("Bạn có muốn lưu các thay đổi trước khi thoát không?")
                .setPositiveButton("Lưu", new MultiActionClickListener(onSave, 4))
                .setNegativeButton("Không lưu", new MultiActionClickListener(activity, 3))
                .setNeutralButton("Ở lại", null)
                .show();
    }

    /** Secondary button look: the unselected gradient style, 10dp corners. */
    public static void styleSecondaryButton(Activity activity, Button button, boolean focused) {
        UiHelper.styleButton(button, false, focused, 10f);
    }

    /** Outline button look: clear fill with a thin white outline, brighter and thicker on focus. */
    public static void styleOutlineButton(Activity activity, Button button, boolean focused) {
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(dpToPx(activity, 10f));
        outline.setColor(focused ? 0x33FFFFFF : 0);
        outline.setStroke(dpToPx(activity, focused ? 2f : 1f), focused ? 0xE6FFFFFF : 0x66FFFFFF);
        button.setBackground(outline);
        button.setTextColor(0xFFFFFFFF);
    }

    /**
     * Locates the TV on a worker thread (device fix first, then IP lookups, see LocationFetcher)
     * and reports onSuccess or onError on the main thread.
     */
    public static void checkNetworkAsync(Activity activity, ResultCallback callback) {
        new Thread(new LocationFetcher(true, activity.getApplicationContext(), new Handler(Looper.getMainLooper()), callback)).start();
    }

    /**
     * Code that identifies this TV to the donation service: "VT" and 8 hex digits, made once and
     * kept in the preferences. The donate dialog shows the same code in the payment description.
     */
    public static String donateCode(Context context) {
        LauncherPrefs prefs = LauncherPrefs.getInstance(context);
        String code = prefs.prefs.getString("donate_code", null);
        if (code == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            int hash = id != null ? id.hashCode() : new Random().nextInt();
            code = "VT" + String.format(Locale.US, "%08X", hash);
            prefs.prefs.edit().putString("donate_code", code).apply();
        }
        return code;
    }

    /**
     * Asks the donation service on a worker thread (BackgroundTask mode 1) whether this TV's code
     * has donated; listener gets the answer on the main thread.
     */
    public static void scanAsync(Activity activity, StateListener listener) {
        new Thread(new BackgroundTask(donateCode(activity), activity.getApplicationContext(), listener,
                new Handler(Looper.getMainLooper()), 1)).start();
    }

    /**
     * Runs one shell command through the TV's own ADB daemon and returns its output. The address
     * is 127.0.0.1 and the given port unless the system properties launcher.adb.host and
     * launcher.adb.port name another. The RSA key is made once and kept in app storage, so the TV
     * asks "allow USB debugging?" only the first time.
     */
    public static String runAdbShell(Context context, int port, String command) throws Exception {
        String host = System.getProperty("launcher.adb.host", "127.0.0.1");
        int adbPort = Integer.getInteger("launcher.adb.port", port);
        AdbBase64 base64 = data -> Base64.encodeToString(data, Base64.NO_WRAP);
        File privateKey = new File(context.getFilesDir(), "adbkey");
        File publicKey = new File(context.getFilesDir(), "adbkey.pub");
        AdbCrypto crypto = null;
        if (privateKey.exists() && publicKey.exists()) {
            try {
                crypto = AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey);
            } catch (Exception e) {
                crypto = null;
            }
        }
        if (crypto == null) {
            crypto = AdbCrypto.generateAdbKeyPair(base64);
            crypto.saveAdbKeyPair(privateKey, publicKey);
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, adbPort), 5000);
        AdbConnection connection = AdbConnection.create(socket, crypto);
        try {
            // The first connection waits while the TV shows its "allow debugging" prompt.
            if (!connection.connect(30, TimeUnit.SECONDS, false)) {
                throw new IOException("ADB nội bộ không phản hồi");
            }
            AdbStream stream = connection.open("shell:" + command);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while (true) {
                try {
                    output.write(stream.read());
                } catch (IOException closed) {
                    break;
                }
            }
            return new String(output.toByteArray(), "UTF-8").trim();
        } finally {
            connection.close();
        }
    }

    /**
     * Paints one list row of the light "paper" dialogs (e-book library) for its focus state: idle
     * rows are clear with dark text and a brown badge and action, the focused row turns dark with
     * white title and gold badge and action. LibraryBuilder calls it once with false when the row is
     * built, then FocusHighlighter on every focus change.
     */
    public static void applyPanelColors(Activity activity, LinearLayout row, TextView badge, TextView title,
            TextView sub, TextView action, boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(activity, 12F));
        bg.setColor(focused ? 0xFF1B1D1E : 0x0A000000);
        bg.setStroke(dpToPx(activity, focused ? 2F : 1F), focused ? 0xFFF2C25B : 0x1F000000);
        row.setBackground(bg);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setCornerRadius(dpToPx(activity, 8F));
        badgeBg.setColor(focused ? 0x33F2C25B : 0x1A8B5A2B);
        badge.setBackground(badgeBg);
        badge.setTextColor(focused ? 0xFFF2C25B : 0xFF8B5A2B);
        title.setTextColor(focused ? 0xFFFFFFFF : 0xFF1B1D1E);
        sub.setTextColor(focused ? 0xCCFFFFFF : 0xFF5B5F63);
        action.setTextColor(focused ? 0xFFF2C25B : 0xFF8B5A2B);
    }

    /**
     * The same paper-dialog row look for the news list (number, headline, source/time, summary,
     * arrow); the summary is null for items without one.
     */
    public static void applyThemeColors(Activity activity, LinearLayout layout, TextView title, TextView subtitle,
            TextView value, TextView detail, TextView footer, boolean focused) {
        applyPanelColors(activity, layout, title, subtitle, value, footer, focused);
        if (detail != null) detail.setTextColor(focused ? 0xCCFFFFFF : 0xFF5B5F63);
    }

    /**
     * Receive dialog for sending files from a phone on the same Wi-Fi: it starts an UploadServer on
     * a free port of the TV's LAN address, shows that URL as a QR code and reports progress. Mode 0
     * takes images into Pictures, 1 any file, 2 a video into Movies (with videoHost set, a received
     * video is offered as the wallpaper). Closing the dialog stops the server, then runs onDone if
     * it is not null.
     */
    public static void showWifiUploadDialog(WallpaperActivity activity, int mode, Runnable onDone,
            MultiCallback videoHost) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundResource(R.drawable.dialog_glass_bg);
        int pad = dpToPx(activity, 24);
        root.setPadding(pad, dpToPx(activity, 18), pad, dpToPx(activity, 18));

        TextView title = new TextView(activity);
        ViewUtils.setTextStyle(title, mode == 2 ? "Gửi video làm hình nền" : mode == 1 ? "Gửi file từ điện thoại"
                : "Gửi ảnh từ điện thoại qua Wi-Fi", Color.WHITE, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        TextView hint = new TextView(activity);
        hint.setText("Quét mã QR bằng điện thoại cùng Wi-Fi, chọn "
                + (mode == 2 ? "video" : mode == 1 ? "file" : "ảnh") + " rồi bấm gửi lên TV.");
        hint.setTextColor(0xB3FFFFFF);
        hint.setTextSize(13);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, dpToPx(activity, 6), 0, dpToPx(activity, 12));
        root.addView(hint);

        ImageView qrImage = new ImageView(activity);
        qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qrImage.setBackgroundColor(Color.WHITE);
        int qrPad = dpToPx(activity, 6);
        qrImage.setPadding(qrPad, qrPad, qrPad, qrPad);
        int qrSize = dpToPx(activity, 196);
        qrImage.setLayoutParams(new LinearLayout.LayoutParams(qrSize, qrSize));
        root.addView(qrImage);

        TextView urlLabel = new TextView(activity);
        urlLabel.setTextColor(0xFFF2C25B);
        urlLabel.setTextSize(14);
        urlLabel.setPadding(0, dpToPx(activity, 10), 0, 0);
        root.addView(urlLabel);

        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(dpToPx(activity, 260), -2);
        barLp.topMargin = dpToPx(activity, 8);
        root.addView(progressBar, barLp);

        TextView statusLabel = new TextView(activity);
        statusLabel.setText("Đang chờ điện thoại gửi " + (mode == 2 ? "video" : mode == 1 ? "file" : "ảnh") + "...");
        statusLabel.setTextColor(0xCCFFFFFF);
        statusLabel.setTextSize(13);
        statusLabel.setGravity(Gravity.CENTER);
        statusLabel.setPadding(0, dpToPx(activity, 6), 0, 0);
        root.addView(statusLabel);

        Button closeButton = createChipButton(activity, "Đóng");
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, -2);
        closeLp.topMargin = dpToPx(activity, 14);
        closeButton.setLayoutParams(closeLp);
        root.addView(closeButton);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(root);
        WindowHelper.wrapDialogCallback(dialog);
        DownloadProgressHolder holder = new DownloadProgressHolder(dialog, activity, progressBar, statusLabel,
                new boolean[1], mode == 2, mode == 1, videoHost);
        UploadServer server = new UploadServer(activity, holder, mode);

        String ip = findLanAddress();
        String url = null;
        if (ip != null) {
            try {
                server.serverSocket = new ServerSocket(0);
                server.running = true;
                url = "http://" + ip + ":" + server.serverSocket.getLocalPort() + "/";
                // Any code outside 0..23 runs ActionTask's UploadServer accept loop.
                new Thread(new ActionTask(server, 100), "UploadServer").start();
            } catch (Exception e) {
                url = null;
            }
        }
        if (url != null) {
            urlLabel.setText(url);
            Bitmap bmp = QrCodeEncoder.encodeToBitmap(url, qrSize);
            if (bmp != null) qrImage.setImageBitmap(bmp);
        } else {
            qrImage.setVisibility(View.GONE);
            urlLabel.setVisibility(View.GONE);
            statusLabel.setText("TV chưa kết nối Wi-Fi hoặc mạng LAN");
            statusLabel.setTextColor(0xFFEF5350);
        }

        closeButton.setOnClickListener(new DismissDialogClickListener(dialog, 2));
        dialog.setOnDismissListener(new DismissHandler(new Object[]{server, onDone}, 3));
        dialog.show();
        closeButton.post(new DialogFocusRunnable(dialog, closeButton, 0));
    }

    /**
     * The TV's IPv4 address for a phone on the same Wi-Fi: a private LAN address (192.168.x /
     * 10.x) when there is one, else the first other IPv4 address; null when there is none.
     */
    public static String findLanAddress() {
        String ip = null;
        // Any exception while enumerating is swallowed, leaving whatever ip was found so
        // far, possibly null.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isLinkLocalAddress()) continue;
                    String candidate = address.getHostAddress();
                    if (candidate.startsWith("192.168.") || candidate.startsWith("10.")) {
                        ip = candidate;
                        // This break leaves only the address loop. The check after the
                        // loop also leaves the interface loop.
                        break;
                    }
                    // Only the first non-preferred candidate is kept, and a later one
                    // never overwrites it.
                    if (ip == null) ip = candidate;
                }
                // Scanning stops only once a preferred address is held. A mere fallback
                // keeps the scan going in case a later interface has a 192.168 or 10
                // address.
                if (ip != null && (ip.startsWith("192.168.") || ip.startsWith("10."))) break;
            }
        } catch (Exception e) {
        }
        return ip;
    }

    /**
     * Dialogs that are open at most once at a time; each is set by the code that shows it and
     * cleared by its dismiss listener only while it still points at that dialog: the image and
     * video viewer, the news reader and the file manager.
     */
    public static Dialog alertDialog;
    public static Dialog infoDialog;
    public static Dialog fileManagerDialog;

    /**
     * Cached result of getLaunchableApps; set to null wherever packages may have changed, so the
     * next call reads the package manager again.
     */
    public static List<AppEntry> appList;

    /**
     * One entry per package that has a TV (leanback) or ordinary launcher activity, the leanback
     * activity preferred, sorted by label. The list is cached in appList and must not be changed by
     * callers.
     */
    public static List<AppEntry> getLaunchableApps(Context context) {
        List<AppEntry> cached = appList;
        if (cached != null) return cached;
        PackageManager pm = context.getPackageManager();
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        HashSet<String> seen = new HashSet<String>();
        String[] categories = {Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER};
        for (String category : categories) {
            Intent query = new Intent(Intent.ACTION_MAIN).addCategory(category);
            List<ResolveInfo> found;
            try {
                found = pm.queryIntentActivities(query, 0);
            } catch (Exception e) {
                continue;
            }
            for (ResolveInfo info : found) {
                if (info.activityInfo == null || !seen.add(info.activityInfo.packageName)) continue;
                CharSequence label = info.loadLabel(pm);
                apps.add(new AppEntry(info.activityInfo.packageName, info.activityInfo.name,
                        label != null ? label.toString() : info.activityInfo.packageName));
            }
        }
        Collections.sort(apps, new ItemComparator(Collator.getInstance(), 0));
        appList = apps;
        return apps;
    }

    /**
     * Opens an app entry: the built-in browser entry opens the launcher's own browser, any other
     * entry starts its activity.
     */
    public static void launchApp(Activity activity, AppEntry app) {
        if ("vietv://browser".equals(app.packageName)) {
            showBrowserDialog(activity);
            return;
        }
        launchApp(activity, app.packageName, app.className);
    }

    /**
     * Starts an app in a new task: the given activity class when there is one, else (or when that
     * class no longer starts) the package's TV launch activity, then its ordinary one. A toast says
     * when nothing could be started.
     */
    public static void launchApp(Activity activity, String packageName, String className) {
        if (className != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_MAIN).setClassName(packageName, className)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            } catch (Exception ignored) {
            }
        }
        try {
            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
            if (intent == null) intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        } catch (Exception ignored) {
        }
        showToast(activity, "Không mở được ứng dụng");
    }

    /**
     * Pins the entries the caller cannot store as an app: the built-in browser is kept in the dock
     * by its own switch, which the dock rebuild reads, so pinning turns that switch on. Returns
     * true when it handled the entry, false for ordinary apps.
     */
    public static boolean pinToDock(Activity activity, LauncherPrefs prefs, AppEntry app) {
        if (!"vietv://browser".equals(app.packageName)) return false;
        if (prefs.prefs.getBoolean("show_browser", true)) {
            showToast(activity, activity.getString(R.string.already_in_dock));
        } else {
            prefs.prefs.edit().putBoolean("show_browser", true).apply();
            showToast(activity, "Đã thêm \"" + app.label + "\" vào dock");
        }
        return true;
    }

    /** Default icon of an app entry: the browser's own icon, else the app's icon. */
    public static Drawable loadEntryIcon(Context context, AppEntry app) {
        if ("vietv://browser".equals(app.packageName)) return createBrowserIcon(context);
        return loadAppIcon(context, app.packageName);
    }

    /**
     * Background of an app card in the apps dialog: a rounded glass gradient with a thin outline,
     * brighter and with a stronger outline when focused.
     */
    public static void applyCardStyle(Activity activity, LinearLayout card, boolean focused) {
        card.setBackground(cardBackground(activity, focused));
    }

    private static GradientDrawable cardBackground(Context context, boolean focused) {
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                focused ? new int[]{1714383871, 1300913398} : new int[]{520093695, 218103807});
        bg.setCornerRadius(dpToPx(context, 16.0f));
        bg.setStroke(dpToPx(context, focused ? 1.8f : 1.0f), focused ? -855638017 : 788529151);
        return bg;
    }

    /**
     * One focusable row of the file manager: a type icon, the name (bold for folders) and a
     * detail line such as the size or the item count. longClick may be null.
     */
    public static View createRow(Activity activity, String icon, String title, String detail, boolean isDir,
                                 View.OnClickListener click, View.OnLongClickListener longClick) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setFocusable(true);
        row.setClickable(true);
        row.setPadding(dpToPx(activity, 14.0f), dpToPx(activity, 8.0f), dpToPx(activity, 14.0f), dpToPx(activity, 8.0f));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_focused}, cardBackground(activity, true));
        bg.addState(new int[0], cardBackground(activity, false));
        row.setBackground(bg);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.bottomMargin = dpToPx(activity, 6.0f);
        row.setLayoutParams(rowParams);
        TextView iconView = new TextView(activity);
        iconView.setText(icon);
        iconView.setTextSize(22.0f);
        iconView.setPadding(0, 0, dpToPx(activity, 12.0f), 0);
        row.addView(iconView);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(activity);
        name.setText(title);
        name.setTextColor(-1);
        name.setTextSize(16.0f);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        name.setTypeface(null, isDir ? Typeface.BOLD : Typeface.NORMAL);
        texts.addView(name);
        if (!TextUtils.isEmpty(detail)) {
            TextView info = new TextView(activity);
            info.setText(detail);
            info.setTextColor(-1711276033);
            info.setTextSize(12.0f);
            texts.addView(info);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1.0f));
        row.setOnClickListener(click);
        if (longClick != null) row.setOnLongClickListener(longClick);
        return row;
    }

    /**
     * Whether the whole shared storage can be listed: all-files access from Android 11, the read
     * permission before that.
     */
    public static boolean hasStorageAccess(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Environment.isExternalStorageManager();
        return PermissionHelper.checkReadExternalStorage(activity) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether this app may draw over other apps (always true before Android 6). */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Deletes a file, or a folder with everything in it; true only when all of it is gone. */
    public static boolean deleteRecursively(File file) {
        boolean ok = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) ok &= deleteRecursively(child);
        }
        return file.delete() && ok;
    }

    /** Whether a file name has one of the video extensions the file manager shows as video. */
    public static boolean isVideoFileName(String name) {
        if (name == null) return false;
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".mp4") || lower.endsWith(".mkv") || lower.endsWith(".avi")
                || lower.endsWith(".mov") || lower.endsWith(".webm");
    }

    /**
     * A copy of src turned clockwise by degrees; src itself is left as it is. Null when the copy
     * cannot be made, for example when memory runs out.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap src) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Moves playback by deltaMs (negative goes back), kept between the start and the end. */
    public static void seekVideoBy(VideoView videoView, int deltaMs) {
        try {
            int target = Math.max(0, videoView.getCurrentPosition() + deltaMs);
            int duration = videoView.getDuration();
            if (duration > 0) target = Math.min(target, duration);
            videoView.seekTo(target);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends text to a read-aloud queue in pieces the speech engine takes at once (see
     * TtsPlayer.splitText), and for each piece the position of the view that shows it.
     */
    public static void splitIntoChunks(List chunks, List chunkViews, String text, int viewIndex) {
        for (String piece : TtsPlayer.splitText(text)) {
            chunks.add(piece);
            chunkViews.add(Integer.valueOf(viewIndex));
        }
    }

    /**
     * The all-apps dialog of the home screen: a title with the app count, a button that switches
     * between all and hidden apps, a close button and cards five per row (AppListRefresher). Back
     * in the hidden view returns to all apps; the grid is rebuilt whenever the dialog regains
     * focus, e.g. after an uninstall.
     */
    public static void showAllApps(HomeActivity home) {
        boolean[] showHidden = {false};
        Runnable[] refresh = new Runnable[1];
        BackPressDialog dialog = new BackPressDialog(home, refresh, showHidden);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(home);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.dialog_glass_bg);
        root.setPadding(dpToPx(home, 24.0f), dpToPx(home, 18.0f), dpToPx(home, 24.0f), dpToPx(home, 18.0f));
        LinearLayout header = new LinearLayout(home);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(home);
        title.setTextColor(-1);
        title.setTextSize(20.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Button toggle = new Button(home);
        Button close = new Button(home);
        close.setText("Đóng");
        for (Button button : new Button[]{toggle, close}) {
            button.setAllCaps(false);
            button.setTextColor(-1);
            UiHelper.styleButton(button, false, false, 10.0f);
            button.setOnFocusChangeListener(new ViewFocusListener(home, button, 6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginStart(dpToPx(home, 10.0f));
            header.addView(button, params);
        }
        root.addView(header);
        AnimatedScrollView scroll = new AnimatedScrollView(home);
        scroll.setClipChildren(false);
        LinearLayout grid = new LinearLayout(home);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setClipChildren(false);
        grid.setPadding(dpToPx(home, 6.0f), dpToPx(home, 14.0f), dpToPx(home, 6.0f), dpToPx(home, 6.0f));
        scroll.addView(grid);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        AppListRefresher refresher = new AppListRefresher(grid, scroll, home, home.prefs, showHidden, title, toggle, dialog, refresh, close);
        refresh[0] = refresher;
        toggle.setOnClickListener(new CancelClickListener(showHidden, refresh, 11));
        close.setOnClickListener(new DismissDialogClickListener(dialog, 11));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(Math.min(home.getResources().getDisplayMetrics().widthPixels - dpToPx(home, 48.0f),
                    dpToPx(home, 900.0f)), -2);
        }
        refresher.run();
        dialog.show();
        UiHelper.trackDialog(dialog);
        UiHelper.animateViewIn(root);
    }

    /**
     * The full-screen file manager, starting at the shared storage root: path line, rows of
     * folders and files (FileListRefresher), a switch for empty folders and, while all-files
     * access is missing, a button to the system screen that grants it. Back goes up one folder
     * and closes at the root; coming back to the dialog re-reads the folder.
     */
    public static void showFileManager(HomeActivity home) {
        if (fileManagerDialog != null && fileManagerDialog.isShowing()) return;
        File root = Environment.getExternalStorageDirectory();
        File[] current = {root};
        Runnable[] refresh = new Runnable[1];
        boolean[] showEmpty = {false};
        FocusCallbackDialog dialog = new FocusCallbackDialog(home, refresh);
        LinearLayout content = new LinearLayout(home);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.glass_screen_bg);
        content.setPadding(dpToPx(home, 40.0f), dpToPx(home, 24.0f), dpToPx(home, 40.0f), dpToPx(home, 16.0f));
        LinearLayout header = new LinearLayout(home);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(home);
        title.setText("📁 Quản lý tệp");
        title.setTextColor(-1);
        title.setTextSize(22.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Button access = new Button(home);
        access.setText("🔓 Cấp quyền truy cập tệp");
        access.setOnClickListener(new ActivityClickListener(home, 0));
        access.setOnFocusChangeListener(new ViewFocusListener(home, access, 6));
        Button toggle = new Button(home);
        toggle.setText("👁 Hiện thư mục trống");
        toggle.setOnClickListener(new DialogActionClickListener(showEmpty, toggle, refresh, 1));
        toggle.setOnFocusChangeListener(new ViewFocusListener((Object) toggle, (Object) showEmpty, 3));
        for (Button button : new Button[]{access, toggle}) {
            button.setAllCaps(false);
            button.setTextColor(-1);
            UiHelper.styleButton(button, false, false, 10.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginStart(dpToPx(home, 10.0f));
            header.addView(button, params);
        }
        content.addView(header);
        TextView path = new TextView(home);
        path.setTextColor(-1711276033);
        path.setTextSize(13.0f);
        path.setSingleLine(true);
        path.setEllipsize(TextUtils.TruncateAt.START);
        path.setPadding(0, dpToPx(home, 6.0f), 0, dpToPx(home, 10.0f));
        content.addView(path);
        AnimatedScrollView scroll = new AnimatedScrollView(home);
        LinearLayout list = new LinearLayout(home);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        refresh[0] = new FileListRefresher(access, home, current, root, path, list, scroll, refresh, showEmpty, toggle, dialog);
        dialog.setContentView(content);
        dialog.setOnKeyListener(new BackKeyListener2(current, root, refresh, dialog));
        dialog.setOnDismissListener(new DialogDismissListener2(dialog, 0));
        fileManagerDialog = dialog;
        refresh[0].run();
        dialog.show();
    }

    /**
     * The launcher's full-screen photo and video viewer, opened on one file and stepping through
     * the photos and videos of its folder (MediaPager). Remote keys drive the player
     * (VideoPlayerDialog); the control panels show on a key press and hide 4.5 s after the last
     * one.
     */
    public static void showMediaViewer(Activity activity, File file) {
        ArrayList<File> files = new ArrayList<File>();
        File[] listed = file.getParentFile() != null ? file.getParentFile().listFiles() : null;
        if (listed != null) {
            for (File f : listed) {
                if (f.isFile() && (isImageFile(f.getName()) || isVideoFileName(f.getName()))) files.add(f);
            }
        }
        Collections.sort(files, new FileNameComparator(Collator.getInstance(new Locale("vi", "VN"))));
        if (!files.contains(file)) files.add(0, file);
        int[] index = {files.indexOf(file)};
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] playing = {false};
        boolean[] isVideo = {false};
        boolean[] shown = {false};
        Runnable[] ticker = new Runnable[1];
        Runnable[] hideTasks = new Runnable[1];
        Runnable[] onSelect = new Runnable[1];
        Bitmap[] bitmaps = new Bitmap[1];
        int[] rotation = {0};

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(-16777216);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlay.addView(image, new FrameLayout.LayoutParams(-1, -1));
        VideoView video = new VideoView(activity);
        overlay.addView(video, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setBackgroundColor(-1728053248);
        top.setPadding(dpToPx(activity, 28.0f), dpToPx(activity, 14.0f), dpToPx(activity, 28.0f), dpToPx(activity, 14.0f));
        TextView name = new TextView(activity);
        name.setTextColor(-1);
        name.setTextSize(18.0f);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        TextView counter = new TextView(activity);
        counter.setTextColor(-1711276033);
        counter.setTextSize(13.0f);
        top.addView(name);
        top.addView(counter);
        overlay.addView(top, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundColor(-1728053248);
        bottom.setPadding(dpToPx(activity, 28.0f), dpToPx(activity, 10.0f), dpToPx(activity, 28.0f), dpToPx(activity, 14.0f));
        LinearLayout progressRow = new LinearLayout(activity);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView position = new TextView(activity);
        TextView duration = new TextView(activity);
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(1000);
        position.setTextColor(-1);
        duration.setTextColor(-1);
        progressRow.addView(position);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        barParams.setMarginStart(dpToPx(activity, 12.0f));
        barParams.setMarginEnd(dpToPx(activity, 12.0f));
        progressRow.addView(progress, barParams);
        progressRow.addView(duration);
        bottom.addView(progressRow);
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonRow.setPadding(0, dpToPx(activity, 8.0f), 0, 0);
        String[] labels = {"⏮ Trước", "⏪ 10 giây", "⏸ Tạm dừng", "10 giây ⏩", "Sau ⏭", "⟳ Xoay", "✕ Đóng"};
        Button[] buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setAllCaps(false);
            button.setTextColor(-1);
            UiHelper.styleButton(button, false, false, 10.0f);
            button.setOnFocusChangeListener(new ViewFocusListener(activity, button, 6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginEnd(dpToPx(activity, 8.0f));
            buttonRow.addView(button, params);
            buttons[i] = button;
        }
        bottom.addView(buttonRow);
        overlay.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        Button prev = buttons[0], rewind = buttons[1], play = buttons[2], forward = buttons[3];
        Button next = buttons[4], rotate = buttons[5], close = buttons[6];

        MultiActionRunnable focusDefault = new MultiActionRunnable(isVideo, play, files, next, rotate, 4);
        AutoHideRunnable showControls = new AutoHideRunnable(handler, hideTasks, shown, top, bottom, overlay,
                prev, rewind, play, forward, next, rotate, close, focusDefault);
        hideTasks[0] = new ControlsHideTask(shown, top, bottom);
        VideoPlayerDialog dialog = new VideoPlayerDialog(activity, playing, video, play, showControls, files, index,
                onSelect, shown, focusDefault, handler, hideTasks, prev, rewind, forward, next, rotate, close);
        MediaPager pager = new MediaPager(handler, ticker, playing, video, bitmaps, image, files, index, name, counter,
                prev, next, isVideo, progressRow, rewind, play, forward, rotate, position, duration, progress,
                showControls, rotation, activity);
        onSelect[0] = pager;
        ticker[0] = new DeferredTask(new boolean[]{true}, playing, video, position, duration, progress, play, handler);
        video.setOnPreparedListener(new PlayerStartListener(playing, handler, ticker));
        video.setOnCompletionListener(new CompletionButtonListener(play, showControls));
        prev.setOnClickListener(new CounterClickListener(index, onSelect, 0));
        next.setOnClickListener(new CounterClickListener(index, onSelect, 1));
        rewind.setOnClickListener(new SeekClickListener(video, showControls, 0));
        forward.setOnClickListener(new SeekClickListener(video, showControls, 1));
        play.setOnClickListener(new DialogActionClickListener(video, play, showControls, 3));
        rotate.setOnClickListener(new TaskbarSaveAction(bitmaps, rotation, image, showControls, 4));
        close.setOnClickListener(new DismissDialogClickListener(dialog, 12));
        dialog.setContentView(overlay);
        dialog.setOnDismissListener(new DismissCleanupListener(handler, video, bitmaps, image, dialog));
        alertDialog = dialog;
        dialog.show();
        pager.run();
    }

    /**
     * Rounded background for the built-in tools' buttons: the focused colour (with a white ring
     * of ringDp when above 0) while focused or pressed, the normal colour otherwise.
     */
    private static StateListDrawable toolsFocusBackground(Context context, int normal, int focused, float radiusDp, float ringDp) {
        GradientDrawable on = new GradientDrawable();
        on.setColor(focused);
        on.setCornerRadius(dpToPx(context, radiusDp));
        if (ringDp > 0) {
            on.setStroke(dpToPx(context, ringDp), 0xFFFFFFFF);
        }
        GradientDrawable off = new GradientDrawable();
        off.setColor(normal);
        off.setCornerRadius(dpToPx(context, radiusDp));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, on);
        background.addState(new int[]{android.R.attr.state_pressed}, on);
        background.addState(new int[0], off);
        return background;
    }

    /**
     * Text colour that switches with focus, to go with toolsFocusBackground.
     */
    private static ColorStateList toolsFocusText(int normal, int focused) {
        return new ColorStateList(new int[][]{{android.R.attr.state_focused}, {}}, new int[]{focused, normal});
    }

    /**
     * Text button of the paper-style e-book reader, its library and the news reader: dark ink on
     * cream, inverted while focused.
     */
    public static Button createButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(15);
        button.setTypeface(Typeface.SERIF, Typeface.BOLD);
        button.setTextColor(toolsFocusText(0xFF1B1D1E, 0xFFF5F0E6));
        button.setBackground(toolsFocusBackground(activity, 0xFFE6DFD0, 0xFF1B1D1E, 8, 0));
        button.setPadding(dpToPx(activity, 16), dpToPx(activity, 8), dpToPx(activity, 16), dpToPx(activity, 8));
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setStateListAnimator(null);
        button.setFocusable(true);
        return button;
    }

    /**
     * Thin full-width rule between the parts of a paper-style page.
     */
    public static View createDividerView(Activity activity) {
        View line = new View(activity);
        line.setBackgroundColor(0xFFD6D0C4);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(activity, 1))));
        return line;
    }

    /**
     * Full-width focusable row of a dark list dialog (place search results, preset cities); the
     * caller sets its click listener.
     */
    public static View createMenuButton(Activity activity, String text) {
        Button row = new Button(activity);
        row.setText(text);
        row.setAllCaps(false);
        row.setTextSize(16);
        row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        row.setTextColor(0xFFFFFFFF);
        row.setBackground(toolsFocusBackground(activity, 0x1FFFFFFF, 0xFF2E9BFF, 10, 0));
        row.setPadding(dpToPx(activity, 16), dpToPx(activity, 10), dpToPx(activity, 16), dpToPx(activity, 10));
        row.setStateListAnimator(null);
        row.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dpToPx(activity, 6);
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Button of the dark games screens (close, spin, reset, back); white while focused.
     */
    public static Button createRowButton(Activity activity, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(16);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(toolsFocusText(0xFFFFFFFF, 0xFF101521));
        button.setBackground(toolsFocusBackground(activity, 0x33FFFFFF, 0xFFFFFFFF, 12, 0));
        button.setPadding(dpToPx(activity, 22), dpToPx(activity, 10), dpToPx(activity, 22), dpToPx(activity, 10));
        button.setStateListAnimator(null);
        button.setFocusable(true);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Coloured tile of the games picker: emoji, title and one-line description; a white ring
     * marks focus and a click runs onClick.
     */
    public static LinearLayout createCard(Activity activity, String emoji, String title, String subtitle, int color, Runnable onClick) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(dpToPx(activity, 18), dpToPx(activity, 14), dpToPx(activity, 18), dpToPx(activity, 14));
        card.setBackground(toolsFocusBackground(activity, color, color, 20, 4));
        TextView icon = new TextView(activity);
        icon.setText(emoji);
        icon.setTextSize(44);
        icon.setGravity(Gravity.CENTER);
        card.addView(icon);
        TextView name = new TextView(activity);
        name.setText(title);
        name.setTextSize(24);
        name.setTextColor(0xFFFFFFFF);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 4));
        card.addView(name);
        TextView description = new TextView(activity);
        description.setText(subtitle);
        description.setTextSize(14);
        description.setTextColor(0xDDFFFFFF);
        description.setGravity(Gravity.CENTER);
        card.addView(description);
        card.setFocusable(true);
        card.setClickable(true);
        card.setOnClickListener(new RunnableClickListener2(onClick, 0));
        return card;
    }

    /**
     * Header of a game screen: a back button that runs back[0] (read at click time), the title,
     * the game's status or score line, and a button that runs reset.
     */
    public static View createToolbar(Activity activity, String title, TextView status, Runnable[] back, Runnable reset) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(0, 0, 0, dpToPx(activity, 14));
        bar.addView(createRowButton(activity, "← Trò chơi", new RunnablesClickListener(1, back)));
        TextView name = new TextView(activity);
        name.setText(title);
        name.setTextSize(24);
        name.setTextColor(0xFFFFFFFF);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setPadding(dpToPx(activity, 18), 0, dpToPx(activity, 18), 0);
        bar.addView(name);
        status.setTextSize(17);
        status.setTextColor(0xFFF2C25B);
        status.setTypeface(Typeface.DEFAULT_BOLD);
        status.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        status.setPadding(0, 0, dpToPx(activity, 18), 0);
        bar.addView(status, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(createRowButton(activity, "↻ Chơi lại", new RunnableClickListener2(reset, 0)));
        return bar;
    }

    /**
     * Look of one Caro cell: amber while focused, dark otherwise; X (mark 1, the player) in blue,
     * O (mark 2, the computer) in red.
     */
    public static void styleActionButton(Activity activity, Button button, boolean focused, int mark) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(activity, 8));
        background.setColor(focused ? 0xFFFFD54F : 0xFF263042);
        if (!focused) {
            background.setStroke(dpToPx(activity, 1), 0x33FFFFFF);
        }
        button.setBackground(background);
        if (mark == 1) {
            button.setTextColor(focused ? 0xFF0D47A1 : 0xFF64B5F6);
        } else if (mark == 2) {
            button.setTextColor(focused ? 0xFFB71C1C : 0xFFEF5350);
        } else {
            button.setTextColor(focused ? 0xFF101521 : 0xFFFFFFFF);
        }
    }

    /**
     * Look of one memory card: face down (dark), turned (cream, dark text) or matched (green);
     * an amber ring marks focus.
     */
    public static void styleStateButton(Activity activity, Button button, boolean focused, boolean on, boolean done) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(activity, 12));
        background.setColor(done ? 0xFF2E7D32 : on ? 0xFFFFF3D6 : 0xFF34495E);
        if (focused) {
            background.setStroke(dpToPx(activity, 3), 0xFFFFD54F);
        }
        button.setBackground(background);
        button.setTextColor(on && !done ? 0xFF1B1D1E : 0xFFFFFFFF);
    }

    /**
     * True when the mark at (row, col) is part of five or more equal marks in a row, across, down
     * or along either diagonal.
     */
    public static boolean hasFiveInRow(int[][] board, int row, int col, int mark) {
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            int count = 1;
            for (int side = -1; side <= 1; side += 2) {
                int r = row + d[0] * side;
                int c = col + d[1] * side;
                while (r >= 0 && r < board.length && c >= 0 && c < board[r].length && board[r][c] == mark) {
                    count++;
                    r += d[0] * side;
                    c += d[1] * side;
                }
            }
            if (count >= 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value (0 or more) of putting mark on the empty cell (row, col): in each of the four
     * directions the run it would make and how many of its ends stay open; longer runs and open
     * ends weigh far more, a run of five most of all. Cells nearer the centre get a small bonus,
     * so an empty board starts in the middle.
     */
    public static int scorePosition(int[][] board, int row, int col, int mark) {
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        int score = 0;
        for (int[] d : directions) {
            int run = 1;
            int open = 0;
            for (int side = -1; side <= 1; side += 2) {
                int r = row + d[0] * side;
                int c = col + d[1] * side;
                while (r >= 0 && r < board.length && c >= 0 && c < board[r].length && board[r][c] == mark) {
                    run++;
                    r += d[0] * side;
                    c += d[1] * side;
                }
                if (r >= 0 && r < board.length && c >= 0 && c < board[r].length && board[r][c] == 0) {
                    open++;
                }
            }
            if (run >= 5) {
                score += 100000;
            } else if (open > 0) {
                int[] weights = {0, 1, 10, 100, 1000};
                score += weights[run] * (open == 2 ? 10 : 1);
            }
        }
        int center = board.length / 2;
        return score + Math.max(0, center - Math.max(Math.abs(row - center), Math.abs(col - center)));
    }

    /**
     * Label of a dice-game bet button: the symbol on the first line, the current bet (or none)
     * smaller on the second.
     */
    public static CharSequence formatTitleWithChapter(String name, int amount) {
        String bet = amount > 0 ? "Cược " + amount + " Xu" : "Chưa đặt cược";
        SpannableString label = new SpannableString(name + "\n" + bet);
        label.setSpan(new RelativeSizeSpan(0.8f), name.length() + 1, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return label;
    }

    /**
     * The three dice faces on one line with a visible separator.
     */
    public static CharSequence buildSeparatedTitle(String first, String second, String third) {
        return first + "   |   " + second + "   |   " + third;
    }

    /**
     * Turns what was typed or sent from the phone into a URL: text with a scheme stays as it is,
     * host-like text (a dot or "localhost", no spaces) gets https://, anything else becomes a web
     * search for the words.
     */
    public static String toBrowsableUrl(String input) {
        String text = input.trim();
        if (text.contains("://") || text.startsWith("about:") || text.startsWith("file:") || text.startsWith("data:")) {
            return text;
        }
        if (!text.contains(" ") && (text.contains(".") || text.startsWith("localhost"))) {
            return "https://" + text;
        }
        try {
            return "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "https://www.google.com/search?q=" + text.replace(' ', '+');
        }
    }

    /**
     * Copies a picked picture into the app's icons folder as a PNG (at most about 1024 px on its
     * longer side), named after prefix. Runs on a worker thread; returns the file's path, or null
     * when the picture cannot be read.
     */
    public static String copyImageFromUri(Context context, Uri uri, String prefix) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 512) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            File folder = new File(context.getFilesDir(), "icons");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            String name = (prefix == null ? "icon" : prefix).replaceAll("[^A-Za-z0-9._-]", "_");
            File file = new File(folder, name + "_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tells that a batch of files sent from the phone has been received, naming the last file
     * and the folder they went to.
     */
    public static void showDownloadCompleteDialog(Activity activity, File file) {
        File folder = file.getParentFile();
        new AlertDialog.Builder(activity)
                .setTitle("✓ Đã nhận file")
                .setMessage("Các file đã được lưu vào thư mục " + (folder != null ? folder.getAbsolutePath() : "của TV")
                        + ".\n\nFile cuối cùng: " + file.getName())
                .setPositiveButton("Đóng", null)
                .show();
    }

    /**
     * Memory game in the games frame: 12 face-down cards holding 6 pairs in random order, a
     * header with the found pairs and turns, and a new round (this same screen) once all pairs
     * are found.
     */
    public static void showMatchingGame(Activity activity, FrameLayout frame, Runnable[] back) {
        frame.removeAllViews();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(activity, 28), dpToPx(activity, 18), dpToPx(activity, 28), dpToPx(activity, 18));
        TextView status = new TextView(activity);
        status.setText("Đã tìm: 0/6 · Lượt: 0");
        Runnable nextRound = new BoardSetupRunnable(new boolean[1], activity, frame, back, 1);
        root.addView(createToolbar(activity, "🃏 Lật hình tìm cặp", status, back, nextRound));
        String[] faces = {"🐶\nCún", "🐱\nMèo", "🐰\nThỏ", "🦊\nCáo", "🐼\nGấu trúc", "🐸\nẾch"};
        ArrayList<String> values = new ArrayList<>();
        for (String face : faces) {
            values.add(face);
            values.add(face);
        }
        Collections.shuffle(values);
        boolean[] inputLocked = {false};
        boolean[] revealed = new boolean[12];
        boolean[] matched = new boolean[12];
        int[] firstPick = {-1};
        int[] moveCount = {0};
        int[] matchCount = {0};
        Button[] cards = new Button[12];
        Handler handler = new Handler(Looper.getMainLooper());
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER);
            for (int col = 0; col < 4; col++) {
                int index = row * 4 + col;
                Button card = new Button(activity);
                card.setText("?");
                card.setAllCaps(false);
                card.setTextSize(18);
                card.setStateListAnimator(null);
                card.setFocusable(true);
                styleStateButton(activity, card, false, false, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(activity, 150), dpToPx(activity, 104));
                params.setMargins(dpToPx(activity, 7), dpToPx(activity, 7), dpToPx(activity, 7), dpToPx(activity, 7));
                cards[index] = card;
                line.addView(card, params);
            }
            grid.addView(line);
        }
        for (int i = 0; i < 12; i++) {
            cards[i].setOnFocusChangeListener(new ToggleFocusListener(activity, cards[i], revealed, i, matched));
            cards[i].setOnClickListener(new MemoryCardClickListener(inputLocked, revealed, i, matched, cards[i], values, activity,
                    firstPick, moveCount, matchCount, cards, status, handler, grid, nextRound));
        }
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        frame.addView(root);
        cards[0].post(new FocusRunnable(cards, 1));
    }

    /**
     * Full-screen paper-style news reader opened on items[index]: source line, title, summary,
     * time line, picture and the full article text loaded in the background (MediaPager mode 1),
     * previous/next article buttons and read-aloud with the paragraph being read highlighted.
     * Closing it (Back or Home) stops the speech.
     */
    public static void showArticleReader(Activity activity, List items, int index, TtsPlayer player) {
        RemoteKeyDialog dialog = new RemoteKeyDialog(activity, 0);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4EFE6);
        root.setPadding(dpToPx(activity, 48), dpToPx(activity, 20), dpToPx(activity, 48), dpToPx(activity, 14));

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView source = new TextView(activity);
        source.setTextSize(13);
        source.setTextColor(0xFF5B5F63);
        source.setTypeface(Typeface.SERIF, Typeface.BOLD);
        source.setLetterSpacing(0.06f);
        bar.addView(source, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button previous = createButton(activity, "◀ Bài trước");
        Button next = createButton(activity, "Bài sau ▶");
        Button read = createButton(activity, "🔊 Đọc");
        Button[] buttons = {previous, next, read};
        for (Button button : buttons) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(dpToPx(activity, 10));
            bar.addView(button, params);
        }
        root.addView(bar);

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setTextSize(26);
        title.setTextColor(0xFF1B1D1E);
        title.setTypeface(Typeface.SERIF, Typeface.BOLD);
        title.setPadding(dpToPx(activity, 6), dpToPx(activity, 10), dpToPx(activity, 6), dpToPx(activity, 6));
        page.addView(title);
        TextView summary = new TextView(activity);
        summary.setTextSize(18);
        summary.setTextColor(0xFF3A3D40);
        summary.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        summary.setMaxLines(4);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        summary.setPadding(dpToPx(activity, 6), 0, dpToPx(activity, 6), dpToPx(activity, 6));
        page.addView(summary);
        TextView meta = new TextView(activity);
        meta.setTextSize(13);
        meta.setTextColor(0xFF5B5F63);
        meta.setPadding(dpToPx(activity, 6), 0, dpToPx(activity, 6), dpToPx(activity, 8));
        page.addView(meta);
        page.addView(createDividerView(activity));
        // The article body scrolls on its own, so a paragraph's top is its scroll position.
        ScrollView scroll = new ScrollView(activity);
        scroll.setFocusable(true);
        scroll.setSmoothScrollingEnabled(true);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(0, dpToPx(activity, 10), 0, dpToPx(activity, 16));
        scroll.addView(body);
        page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        FrameLayout imageFrame = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setMaxHeight(dpToPx(activity, 320));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageFrame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageFrame.setPadding(0, 0, 0, dpToPx(activity, 10));
        TextView loading = new TextView(activity);
        loading.setText("Đang tải toàn bài viết…");
        loading.setTextSize(15);
        loading.setTextColor(0xFF5B5F63);
        loading.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        loading.setPadding(dpToPx(activity, 6), dpToPx(activity, 6), dpToPx(activity, 6), dpToPx(activity, 6));
        TextView hint = new TextView(activity);
        hint.setTextSize(13);
        hint.setTextColor(0xFF5B5F63);
        hint.setPadding(0, dpToPx(activity, 8), 0, 0);
        root.addView(hint);

        int[] pageCounter = {0};
        int[] pageIndex = {Math.max(0, Math.min(index, items.size() - 1))};
        boolean[] playing = {false};
        int[] highlighted = {-1};
        ArrayList views = new ArrayList();
        ArrayList chunks = new ArrayList();
        ArrayList chunkViews = new ArrayList();
        ReadingController controller = new ReadingController(chunkViews, views, highlighted, activity, scroll, hint, read);
        MediaPager pager = new MediaPager(pageCounter, items, pageIndex, player, playing, highlighted, views, read, hint,
                source, title, summary, meta, body, image, imageFrame, loading, chunks, chunkViews, scroll, page,
                activity, dialog, controller);
        read.setOnClickListener(new ReadAloudClickListener(player, playing, read, hint, chunks, controller));
        previous.setOnClickListener(new CancelClickListener(pageIndex, pager, 3, 0));
        next.setOnClickListener(new CounterClickListener2(pageIndex, items.size(), pager));

        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(new DialogDismissHandler(dialog, player, false));
        infoDialog = dialog;
        WindowHelper.wrapDialogCallback(dialog);
        dialog.show();
        pager.run();
    }

    /**
     * World clock and countdown timer: the time and date in the four zones of TonePlayer.zones,
     * refreshed twice a second while the dialog shows, the time left, preset lengths and a
     * start/pause button. The countdown keeps running when the dialog is closed and rings when it
     * ends (ActionRunnable2 code 16).
     */
    public static void showWorldClock(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF141B2B);
        root.setPadding(dpToPx(activity, 24), dpToPx(activity, 18), dpToPx(activity, 24), dpToPx(activity, 12));
        LinearLayout zonesRow = new LinearLayout(activity);
        zonesRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView[] timeViews = new TextView[4];
        TextView[] dateViews = new TextView[4];
        for (int i = 0; i < 4; i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView place = new TextView(activity);
            place.setText(TonePlayer.zones[i][0] + "\n" + TonePlayer.zones[i][1]);
            place.setTextSize(15);
            place.setTextColor(0xCCFFFFFF);
            place.setGravity(Gravity.CENTER);
            column.addView(place);
            timeViews[i] = new TextView(activity);
            timeViews[i].setTextSize(30);
            timeViews[i].setTextColor(0xFFFFFFFF);
            timeViews[i].setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            column.addView(timeViews[i]);
            dateViews[i] = new TextView(activity);
            dateViews[i].setTextSize(12);
            dateViews[i].setTextColor(0x99FFFFFF);
            column.addView(dateViews[i]);
            zonesRow.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(zonesRow);
        TextView timerTitle = new TextView(activity);
        timerTitle.setText("⏱ Hẹn giờ");
        timerTitle.setTextSize(18);
        timerTitle.setTextColor(0xFFFFFFFF);
        timerTitle.setTypeface(Typeface.DEFAULT_BOLD);
        timerTitle.setPadding(0, dpToPx(activity, 22), 0, 0);
        root.addView(timerTitle);
        TextView remaining = new TextView(activity);
        remaining.setTextSize(44);
        remaining.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        remaining.setGravity(Gravity.CENTER);
        root.addView(remaining);
        LinearLayout presets = new LinearLayout(activity);
        presets.setOrientation(LinearLayout.HORIZONTAL);
        presets.setGravity(Gravity.CENTER);
        Button start = createRowButton(activity, "▶ Bắt đầu", null);
        Runnable[] refresh = {new UiUpdateRunnable(start, 0xFFFFD54F, remaining, 1)};
        int[] minutes = {1, 5, 10, 15, 30, 60};
        for (int value : minutes) {
            Button preset = createRowButton(activity, value + " phút", new ActionClickListener2(refresh, value, 2));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(activity, 5), dpToPx(activity, 8), dpToPx(activity, 5), dpToPx(activity, 8));
            presets.addView(preset, params);
        }
        root.addView(presets);
        start.setOnClickListener(new TimerClickListener(activity, refresh));
        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(start, startParams);
        refresh[0].run();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("🕒 Đồng hồ thế giới & Hẹn giờ")
                .setView(root)
                .setNegativeButton("Đóng", null)
                .show();
        dialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.86f), ViewGroup.LayoutParams.WRAP_CONTENT);
        new MiscRunnable(activity, dialog, timeViews, dateViews, refresh, new Handler(Looper.getMainLooper()), 1).run();
        start.requestFocus();
    }

    // ── net: browser, weather, location, books, downloads, donation ──────────

    /** The open in-app browser; DialogDismissListener3 clears it when that browser closes. */
    public static Dialog activeDialog;
    /** The open weather panel; its DismissCallback clears it when the panel closes. */
    public static Dialog activeDialog2;
    /**
     * Weather back-off deadline in ms, shared by every WeatherLoader kind: the first source of
     * each kind is skipped until this time, which a rate-limit error pushes six hours ahead.
     */
    public static long lastNotifyTime;

    /**
     * A dialog action button (callers set its 38 dp height): a chip button with larger text and
     * no vertical padding.
     */
    public static Button createButton2(Activity activity, String text) {
        Button button = createChipButton(activity, text);
        button.setTextSize(14);
        button.setPadding(dpToPx(activity, 16), 0, dpToPx(activity, 16), 0);
        return button;
    }

    /** A small rounded button for dialog toolbars, restyled on focus. */
    public static Button createChipButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(13);
        button.setFocusable(true);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dpToPx(activity, 14), dpToPx(activity, 6), dpToPx(activity, 14), dpToPx(activity, 6));
        UiHelper.styleButton(button, false, false, 10);
        button.setOnFocusChangeListener(new ButtonFocusListener4(button, false, 6));
        return button;
    }

    /** A caption shown above a dialog field. */
    public static TextView createLabel(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(0xB3FFFFFF);
        label.setTextSize(13);
        label.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 4));
        return label;
    }

    /** A one-line text field on a translucent rounded background, filled with text. */
    public static EditText createStyledEditText(Activity activity, String hint, String text) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setText(text);
        input.setHintTextColor(0x88FFFFFF);
        input.setTextColor(Color.WHITE);
        input.setTextSize(15);
        input.setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(activity, 10));
        background.setColor(0x26FFFFFF);
        background.setStroke(dpToPx(activity, 1), 0x55FFFFFF);
        input.setBackground(background);
        input.setPadding(dpToPx(activity, 12), dpToPx(activity, 8), dpToPx(activity, 12), dpToPx(activity, 8));
        return input;
    }

    /** Ad and tracker hosts whose requests the in-app browser answers with an empty body. */
    private static final String[] BLOCKED_HOSTS = {"doubleclick.net", "googlesyndication.com", "googleadservices.com",
            "adservice.google.", "google-analytics.com", "amazon-adsystem.com", "adnxs.com", "popads.net", "popcash.net",
            "propellerads.com", "exoclick.com", "juicyads.com", "adsterra.com", "onclickads.net", "mgid.com",
            "taboola.com", "outbrain.com", "criteo.com", "pubmatic.com", "scorecardresearch.com"};

    /** True when the URL belongs to a known ad or tracker host. */
    public static boolean containsKeyword(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.ROOT);
        for (String host : BLOCKED_HOSTS) {
            if (lower.contains(host)) return true;
        }
        return false;
    }

    /** True when the URL's path, before any query or fragment, ends in .apk. */
    public static boolean isApkPath(String url) {
        if (url == null) return false;
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        return path.toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    /** True for a YouTube page that plays one video; null gives false. */
    public static boolean isYoutubeVideoUrl(String url) {
        if (url == null) return false;
        String u = url.toLowerCase(Locale.ROOT);
        return (u.contains("youtube.com/watch") && u.contains("v=")) || u.contains("youtu.be/")
                || u.contains("youtube.com/shorts/") || u.contains("youtube.com/embed/") || u.contains("youtube.com/live/");
    }

    /** True for the launcher's built-in entries, such as vietv://browser. */
    public static boolean isVietvLink(String link) {
        return link != null && link.startsWith("vietv://");
    }

    /** Opens a file in another app (an APK in the package installer) through LocalFileProvider. */
    public static void openFile(Activity activity, File file) {
        if (isImageFile(file.getName()) || isVideoFileName(file.getName())) {
            showMediaViewer(activity, file);
            return;
        }
        try {
            String mime = LocalFileProvider.mimeTypeFor(file.getName());
            if ("*/*".equals(mime)) {
                String known = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionUpper(file.getName()).toLowerCase(Locale.US));
                if (known != null) mime = known;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(LocalFileProvider.uriForFile(file), mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            showToast(activity, "Không mở được file: " + file.getName());
        }
    }

    /** Opens a connection; HTTPS keeps the platform's certificate and hostname checks. */
    public static HttpURLConnection openTrustedConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new AllowAllHostnameVerifier(0));
        }
        return connection;
    }

    /** GETs a URL as UTF-8 text; a status other than 200 throws "HTTP <code>". */
    private static String readHttpText(String url, String userAgent) throws IOException {
        HttpURLConnection connection = openTrustedConnection(new URL(url));
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            return new String(readAllBytes(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs a JSON object with the given User-Agent. When an https request fails to connect (not
     * an HTTP error status), the same address is tried once over http.
     */
    public static JSONObject fetchWithHttpFallback(String url, String userAgent) throws Exception {
        try {
            return new JSONObject(readHttpText(url, userAgent));
        } catch (IOException e) {
            String message = e.getMessage();
            if (!url.startsWith("https://") || (message != null && message.startsWith("HTTP "))) throw e;
            return new JSONObject(readHttpText("http://" + url.substring(8), userAgent));
        }
    }

    private static String weatherCoord(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    private static String openMeteoUrl(double lat, double lon, String query) {
        return "https://api.open-meteo.com/v1/forecast?latitude=" + weatherCoord(lat) + "&longitude=" + weatherCoord(lon) + query;
    }

    /** A daily forecast entry: day name and date, the maximum and minimum °C. */
    private static ForecastItem forecastDay(String isoDate, double max, double min, int code) throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate));
        String[] names = {"CN", "Thứ 2", "Thứ 3", "Thứ 4", "Thứ 5", "Thứ 6", "Thứ 7"};
        ForecastItem item = new ForecastItem();
        boolean today = isoDate.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        item.label = today ? "Hôm nay" : names[day.get(Calendar.DAY_OF_WEEK) - 1];
        item.summary = String.format(Locale.US, "%02d/%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1);
        item.temperature = max;
        item.minTemperature = min;
        item.code = code;
        return item;
    }

    /** An hourly forecast entry: "HH:00" label, the hour in count, °C in value, the code in order. */
    private static StatItem forecastHour(int hour, double temperature, int code) {
        StatItem item = new StatItem();
        item.label = String.format(Locale.US, "%02d:00", hour);
        item.count = hour;
        item.value = temperature;
        item.order = code;
        return item;
    }

    /** Seven days from the Open-Meteo forecast API (WMO weather codes). */
    public static ArrayList<ForecastItem> fetchOpenMeteoForecast(double lat, double lon) throws Exception {
        JSONObject daily = fetchWithHttpFallback(openMeteoUrl(lat, lon,
                "&daily=weather_code,temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=7"), "TVHome/1.0").getJSONObject("daily");
        JSONArray days = daily.getJSONArray("time");
        JSONArray max = daily.getJSONArray("temperature_2m_max");
        JSONArray min = daily.getJSONArray("temperature_2m_min");
        JSONArray codes = daily.getJSONArray("weather_code");
        ArrayList<ForecastItem> out = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            if (max.isNull(i) || min.isNull(i)) continue;
            out.add(forecastDay(days.getString(i), max.getDouble(i), min.getDouble(i), codes.optInt(i, 3)));
        }
        return out;
    }

    /** The next eight hours from the Open-Meteo forecast API, starting at the location's current hour. */
    public static ArrayList<StatItem> fetchOpenMeteoForecast2(double lat, double lon) throws Exception {
        JSONObject json = fetchWithHttpFallback(openMeteoUrl(lat, lon,
                "&hourly=temperature_2m,weather_code&timezone=auto&forecast_days=2"), "TVHome/1.0");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:00", Locale.US);
        format.setTimeZone(new SimpleTimeZone(json.optInt("utc_offset_seconds", 0) * 1000, "UTC"));
        String now = format.format(new Date());
        JSONObject hourly = json.getJSONObject("hourly");
        JSONArray times = hourly.getJSONArray("time");
        JSONArray temperatures = hourly.getJSONArray("temperature_2m");
        JSONArray codes = hourly.getJSONArray("weather_code");
        ArrayList<StatItem> out = new ArrayList<>();
        for (int i = 0; i < times.length() && out.size() < 8; i++) {
            String time = times.getString(i);
            if (time.compareTo(now) < 0 || temperatures.isNull(i)) continue;
            out.add(forecastHour(Integer.parseInt(time.substring(11, 13)), temperatures.getDouble(i), codes.optInt(i, 3)));
        }
        return out;
    }

    /** Current weather from Open-Meteo as "temp|min|max|code" (today's min and max). */
    public static String fetchCurrentWeather(double lat, double lon) throws Exception {
        JSONObject json = fetchWithHttpFallback(openMeteoUrl(lat, lon,
                "&current=temperature_2m,weather_code&daily=temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=1"), "TVHome/1.0");
        JSONObject current = json.getJSONObject("current");
        JSONObject daily = json.getJSONObject("daily");
        return current.getDouble("temperature_2m") + "|" + daily.getJSONArray("temperature_2m_min").getDouble(0) + "|"
                + daily.getJSONArray("temperature_2m_max").getDouble(0) + "|" + current.getInt("weather_code");
    }

    /** The timeseries of MET Norway's locationforecast 2.0 compact. */
    private static JSONArray metNoSeries(double lat, double lon) throws Exception {
        return fetchWithHttpFallback("https://api.met.no/weatherapi/locationforecast/2.0/compact?lat=" + weatherCoord(lat)
                + "&lon=" + weatherCoord(lon), "TVHome/1.0").getJSONObject("properties").getJSONArray("timeseries");
    }

    private static Date metNoTime(JSONObject entry) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(entry.getString("time"));
    }

    private static double metNoTemperature(JSONObject entry) throws Exception {
        return entry.getJSONObject("data").getJSONObject("instant").getJSONObject("details").getDouble("air_temperature");
    }

    /** The WMO code for an entry's next-hour (else 6 or 12 hour) met.no symbol; -1 when it has none. */
    private static int metNoCode(JSONObject entry) {
        JSONObject data = entry.optJSONObject("data");
        JSONObject next = data == null ? null : data.optJSONObject("next_1_hours");
        if (next == null && data != null) next = data.optJSONObject("next_6_hours");
        if (next == null && data != null) next = data.optJSONObject("next_12_hours");
        JSONObject summary = next == null ? null : next.optJSONObject("summary");
        if (summary == null) return -1;
        String symbol = summary.optString("symbol_code", "");
        int cut = symbol.indexOf('_');
        if (cut > 0) symbol = symbol.substring(0, cut);
        if (symbol.contains("thunder")) return 95;
        switch (symbol) {
            case "clearsky": return 0;
            case "fair": return 1;
            case "partlycloudy": return 2;
            case "cloudy": return 3;
            case "fog": return 45;
            case "lightrain": return 61;
            case "rain": return 63;
            case "heavyrain": return 65;
            case "lightrainshowers": return 80;
            case "rainshowers": return 81;
            case "heavyrainshowers": return 82;
            case "lightsnow": return 71;
            case "snow": return 73;
            case "heavysnow": return 75;
            case "lightsnowshowers": case "snowshowers": return 85;
            case "heavysnowshowers": return 86;
            default:
                if (symbol.contains("sleet")) return symbol.startsWith("heavy") ? 67 : 66;
                if (symbol.contains("snow")) return 73;
                if (symbol.contains("rain")) return 63;
                return 3;
        }
    }

    /** Seven days from met.no: each local day's highest and lowest hourly temperature and its midday symbol. */
    public static ArrayList<ForecastItem> fetchMetNoForecast(double lat, double lon) throws Exception {
        JSONArray series = metNoSeries(lat, lon);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar local = Calendar.getInstance();
        LinkedHashMap<String, double[]> days = new LinkedHashMap<>();
        for (int i = 0; i < series.length(); i++) {
            JSONObject entry = series.getJSONObject(i);
            Date time = metNoTime(entry);
            double temperature = metNoTemperature(entry);
            String key = dayFormat.format(time);
            local.setTime(time);
            int distance = Math.abs(local.get(Calendar.HOUR_OF_DAY) - 12);
            int code = metNoCode(entry);
            double[] day = days.get(key);
            if (day == null) {
                days.put(key, new double[] {temperature, temperature, code < 0 ? 3 : code, code < 0 ? 99 : distance});
                continue;
            }
            day[0] = Math.max(day[0], temperature);
            day[1] = Math.min(day[1], temperature);
            if (code >= 0 && distance < day[3]) {
                day[2] = code;
                day[3] = distance;
            }
        }
        ArrayList<ForecastItem> out = new ArrayList<>();
        for (String key : days.keySet()) {
            if (out.size() == 7) break;
            double[] day = days.get(key);
            out.add(forecastDay(key, day[0], day[1], (int) day[2]));
        }
        return out;
    }

    /** The next eight hourly entries from met.no, in device-local hours. */
    public static ArrayList<StatItem> fetchMetNoForecast2(double lat, double lon) throws Exception {
        JSONArray series = metNoSeries(lat, lon);
        long from = System.currentTimeMillis() - 3600000L;
        Calendar local = Calendar.getInstance();
        ArrayList<StatItem> out = new ArrayList<>();
        for (int i = 0; i < series.length() && out.size() < 8; i++) {
            JSONObject entry = series.getJSONObject(i);
            Date time = metNoTime(entry);
            if (time.getTime() < from) continue;
            local.setTime(time);
            int code = metNoCode(entry);
            out.add(forecastHour(local.get(Calendar.HOUR_OF_DAY), metNoTemperature(entry), code < 0 ? 3 : code));
        }
        return out;
    }

    /** Current weather from met.no as "temp|min|max|code"; min and max cover the rest of today. */
    public static String fetchMetWeather(double lat, double lon) throws Exception {
        JSONArray series = metNoSeries(lat, lon);
        long from = System.currentTimeMillis() - 3600000L;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = dayFormat.format(new Date());
        JSONObject first = null;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < series.length(); i++) {
            JSONObject entry = series.getJSONObject(i);
            Date time = metNoTime(entry);
            if (time.getTime() < from) continue;
            if (first == null) first = entry;
            if (!today.equals(dayFormat.format(time)) && i > 0) continue;
            double temperature = metNoTemperature(entry);
            min = Math.min(min, temperature);
            max = Math.max(max, temperature);
        }
        if (first == null) return null;
        double temperature = metNoTemperature(first);
        if (min > max) {
            min = temperature;
            max = temperature;
        }
        int code = metNoCode(first);
        return temperature + "|" + min + "|" + max + "|" + (code < 0 ? 3 : code);
    }

    private static JSONObject wttrJson(double lat, double lon) throws Exception {
        return fetchWithHttpFallback("https://wttr.in/" + weatherCoord(lat) + "," + weatherCoord(lon) + "?format=j1", "TVHome/1.0");
    }

    /** The WMO code for a wttr.in (WorldWeatherOnline) weather code. */
    private static int wttrCode(int code) {
        switch (code) {
            case 113: return 0;
            case 116: return 2;
            case 119: case 122: return 3;
            case 143: case 248: case 260: return 45;
            case 176: case 353: return 80;
            case 263: case 266: return 51;
            case 185: case 281: case 284: return 56;
            case 293: case 296: return 61;
            case 299: case 302: return 63;
            case 305: case 308: return 65;
            case 356: return 81;
            case 359: return 82;
            case 182: case 311: case 317: case 362: return 66;
            case 314: case 320: case 365: return 67;
            case 179: case 323: case 326: return 71;
            case 329: case 332: return 73;
            case 227: case 230: case 335: case 338: return 75;
            case 350: case 374: case 377: return 77;
            case 368: return 85;
            case 371: return 86;
            case 200: case 386: case 389: case 392: case 395: return 95;
            default: return 3;
        }
    }

    /** Current weather from wttr.in as "temp|min|max|code". */
    public static String fetchWttrWeather(double lat, double lon) throws Exception {
        JSONObject json = wttrJson(lat, lon);
        JSONObject current = json.getJSONArray("current_condition").getJSONObject(0);
        JSONObject today = json.getJSONArray("weather").getJSONObject(0);
        return current.getDouble("temp_C") + "|" + today.getDouble("mintempC") + "|" + today.getDouble("maxtempC") + "|"
                + wttrCode(current.optInt("weatherCode", 116));
    }

    /** Eight three-hour steps from wttr.in, from the step that holds the current hour. */
    public static ArrayList<StatItem> fetchHourlyForecast(double lat, double lon) throws Exception {
        JSONArray days = wttrJson(lat, lon).getJSONArray("weather");
        String now = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US).format(new Date());
        ArrayList<StatItem> out = new ArrayList<>();
        for (int d = 0; d < days.length() && out.size() < 8; d++) {
            JSONObject day = days.getJSONObject(d);
            JSONArray hours = day.getJSONArray("hourly");
            for (int h = 0; h < hours.length() && out.size() < 8; h++) {
                JSONObject step = hours.getJSONObject(h);
                int hour = step.optInt("time", 0) / 100;
                String end = day.optString("date", "") + String.format(Locale.US, " %02d", Math.min(23, hour + 2));
                if (end.compareTo(now) < 0) continue;
                out.add(forecastHour(hour, step.getDouble("tempC"), wttrCode(step.optInt("weatherCode", 116))));
            }
        }
        return out;
    }

    /** The glyph for a WMO weather code; clear and partly clear skies take a moon at night. */
    public static String weatherIcon(int code, boolean night) {
        if (code == 0) return night ? "🌙" : "☀️";
        if (code == 1) return night ? "🌙" : "🌤";
        if (code == 2) return night ? "☁️" : "⛅";
        if (code == 3) return "☁️";
        if (code == 45 || code == 48) return "🌫";
        if (code >= 51 && code <= 57) return "🌦";
        if ((code >= 61 && code <= 67) || (code >= 80 && code <= 82)) return "🌧";
        if ((code >= 71 && code <= 77) || code == 85 || code == 86) return "❄️";
        if (code >= 95 && code <= 99) return "⛈";
        return "🌡";
    }

    /** The Vietnamese wording of a WMO weather code. */
    public static String getWeatherDescription(int code) {
        switch (code) {
            case 0: return "Trời quang";
            case 1: return "Ít mây";
            case 2: return "Có mây";
            case 3: return "Nhiều mây";
            case 45: case 48: return "Sương mù";
            case 51: case 53: case 55: return "Mưa phùn";
            case 56: case 57: return "Mưa phùn lạnh";
            case 61: return "Mưa nhỏ";
            case 63: return "Mưa vừa";
            case 65: return "Mưa to";
            case 66: case 67: return "Mưa lạnh";
            case 71: case 73: case 75: case 77: return "Tuyết";
            case 80: return "Mưa rào nhẹ";
            case 81: return "Mưa rào";
            case 82: return "Mưa rào rất to";
            case 85: case 86: return "Mưa tuyết";
            case 95: return "Dông";
            case 96: case 99: return "Dông kèm mưa đá";
            default: return "Không rõ";
        }
    }

    /**
     * The forecast panel: the current city, the hourly and seven-day strips (LibraryBuilder mode 1)
     * and a button that opens the location picker, which reloads both strips and the home weather.
     */
    public static void showWeatherDialog(HomeActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        if (activeDialog2 != null && activeDialog2.isShowing()) activeDialog2.dismiss();
        LauncherPrefs prefs = LauncherPrefs.getInstance(activity);
        Dialog dialog = new Dialog(activity);
        WindowHelper.wrapDialogCallback(dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(UiHelper.createMenuBackground(activity));
        int pad = dpToPx(activity, 22);
        root.setPadding(pad, dpToPx(activity, 18), pad, dpToPx(activity, 18));
        root.setMinimumWidth(dpToPx(activity, 760));

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText("🌤 Dự báo thời tiết");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        TextView city = new TextView(activity);
        city.setTextColor(0xFFF2C25B);
        city.setTextSize(14);
        city.setPadding(0, 0, dpToPx(activity, 12), 0);
        header.addView(city);
        Button locate = createButton2(activity, "📍 Đổi vị trí");
        LinearLayout.LayoutParams locateLp = new LinearLayout.LayoutParams(-2, dpToPx(activity, 38));
        locateLp.setMarginEnd(dpToPx(activity, 10));
        header.addView(locate, locateLp);
        Button close = createButton2(activity, "Đóng");
        header.addView(close, new LinearLayout.LayoutParams(-2, dpToPx(activity, 38)));
        root.addView(header);

        root.addView(createLabel(activity, "Theo giờ"));
        LinearLayout hourly = new LinearLayout(activity);
        hourly.setOrientation(LinearLayout.VERTICAL);
        root.addView(hourly);
        TextView hourlyTitle = new TextView(activity);
        hourlyTitle.setTextColor(0xCCFFFFFF);
        hourlyTitle.setTextSize(14);
        root.addView(createLabel(activity, "7 ngày tới"));
        LinearLayout weekly = new LinearLayout(activity);
        weekly.setOrientation(LinearLayout.VERTICAL);
        root.addView(weekly);
        TextView weeklyTitle = new TextView(activity);
        weeklyTitle.setTextColor(0xCCFFFFFF);
        weeklyTitle.setTextSize(14);

        LibraryBuilder panel = new LibraryBuilder(hourly, hourlyTitle, prefs, dialog, activity, weekly, weeklyTitle);
        BackgroundTask2 cityLine = new BackgroundTask2(city, prefs, null, 12);
        cityLine.run();
        locate.setOnClickListener(new TaskbarSaveAction(activity, prefs, panel, cityLine, 6));
        close.setOnClickListener(new DismissDialogClickListener(dialog, 3));
        dialog.setContentView(root);
        activeDialog2 = dialog;
        dialog.setOnDismissListener(new DismissCallback(dialog, new Runnable[1], 1));
        panel.run();
        dialog.show();
        locate.requestFocus();
    }

    /** A place: latitude in x, longitude in y, labelled by the city, else the region. */
    public static DataRecord makePlace(double lat, double lon, String city, String region) {
        DataRecord place = new DataRecord();
        place.x = lat;
        place.y = lon;
        place.label = city != null && city.trim().length() > 0 ? city.trim() : (region == null ? "" : region.trim());
        return place;
    }

    /**
     * Asks one provider (network first, then fused, then GPS) for a single fix and waits up to 15
     * seconds for it on this worker thread; null when none arrives.
     */
    public static Location requestSingleLocation(LocationManager manager, List<String> providers) {
        if (manager == null || providers == null || providers.isEmpty()) return null;
        String provider = providers.get(0);
        for (String preferred : new String[] {LocationManager.GPS_PROVIDER, "fused", LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(preferred)) provider = preferred;
        }
        Location[] result = new Location[1];
        CountDownLatch latch = new CountDownLatch(1);
        SingleLocationListener listener = new SingleLocationListener(result, latch);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new BackgroundTask(manager, provider, listener, latch, 5));
        try {
            latch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        main.post(new ActionRunnable(listener, manager, 2));
        return result[0];
    }

    /** The city (else town, village, county or state) at a point, from Nominatim; null on failure. */
    public static String reverseGeocodeCity(double lat, double lon) {
        try {
            JSONObject address = fetchWithHttpFallback("https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat="
                    + weatherCoord(lat) + "&lon=" + weatherCoord(lon) + "&accept-language=vi", "TVHome/1.0").optJSONObject("address");
            if (address == null) return null;
            for (String key : new String[] {"city", "town", "village", "municipality", "county", "state"}) {
                String name = address.optString(key, "").trim();
                if (name.length() > 0) return name;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** True for the e-book formats the library reads. */
    public static boolean isDocumentFile(String name) {
        String ext = getFileExtensionUpper(name);
        return ext.equals("EPUB") || ext.equals("PDF") || ext.equals("TXT") || ext.equals("FB2") || ext.equals("HTML")
                || ext.equals("HTM") || ext.equals("MD") || ext.equals("RTF");
    }

    /** True for the still-image formats a wallpaper can use (GIF is checked separately). */
    public static boolean isImageFile(String name) {
        String ext = getFileExtensionUpper(name);
        return ext.equals("JPG") || ext.equals("JPEG") || ext.equals("PNG") || ext.equals("WEBP") || ext.equals("BMP");
    }

    /** The text after the last dot, upper-cased ("" when there is none). */
    public static String getFileExtensionUpper(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toUpperCase(Locale.US);
    }

    /** Adds every readable e-book under dir (three folder levels deep) to out as an AppItem. */
    public static void collectBookFiles(File dir, int depth, ArrayList out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                if (depth < 3) collectBookFiles(file, depth + 1, out);
            } else if (isDocumentFile(name) && file.canRead()) {
                int dot = name.lastIndexOf('.');
                out.add(new AppItem(file, dot > 0 ? name.substring(0, dot) : name, getFileExtensionUpper(name), file.length()));
            }
        }
    }

    private static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        input.close();
        return output.toByteArray();
    }

    /** A whole file as UTF-8 text, without a leading byte-order mark. */
    public static String readFileAsString(File file) throws IOException {
        String text = new String(readAllBytes(new FileInputStream(file)), "UTF-8");
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** Splits plain text into paragraphs: at blank lines when it has them, else at each line. */
    public static void splitParagraphs(String text, ArrayList out) {
        if (text == null) return;
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] blocks = normalized.contains("\n\n") ? normalized.split("\\n\\s*\\n") : normalized.split("\n");
        for (String block : blocks) {
            String paragraph = block.replaceAll("\\s+", " ").trim();
            if (paragraph.length() > 0) out.add(paragraph);
        }
    }

    /** Appends the text blocks of an HTML page (paragraphs, headings, list items, line breaks) to out. */
    public static void extractHtmlText(String html, ArrayList out) {
        if (html == null) return;
        String text = html.replaceAll("(?is)<(script|style|head)\\b[^>]*>.*?</\\1\\s*>", " ")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote|section|article|pre)\\s*>", "\n")
                .replaceAll("(?s)<[^>]+>", "");
        for (String line : FeedParser.decodeEntities(text).split("\n")) {
            String paragraph = line.replaceAll("[\\s\\u00A0]+", " ").trim();
            if (paragraph.length() > 0) out.add(paragraph);
        }
    }

    /** The plain text of an RTF document: groups such as font tables and pictures are skipped. */
    public static String stripRtf(String rtf) {
        if (rtf == null) return "";
        StringBuilder out = new StringBuilder();
        int depth = 0;
        int skipDepth = -1;
        int unicodeSkip = 1;
        int pendingSkip = 0;
        int n = rtf.length();
        for (int i = 0; i < n; i++) {
            char c = rtf.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (depth == skipDepth) skipDepth = -1;
                depth--;
            } else if (c == '\\' && i + 1 < n) {
                char next = rtf.charAt(i + 1);
                if (next == '\\' || next == '{' || next == '}') {
                    if (skipDepth < 0 && pendingSkip == 0) out.append(next);
                    if (pendingSkip > 0) pendingSkip--;
                    i++;
                } else if (next == '\'' && i + 3 < n) {
                    if (pendingSkip > 0) {
                        pendingSkip--;
                    } else if (skipDepth < 0) {
                        try {
                            out.append(new String(new byte[] {(byte) Integer.parseInt(rtf.substring(i + 2, i + 4), 16)}, "windows-1252"));
                        } catch (Exception ignored) {
                        }
                    }
                    i += 3;
                } else if (next == '*') {
                    if (skipDepth < 0) skipDepth = depth;
                    i++;
                } else if (next == '\n' || next == '\r') {
                    if (skipDepth < 0) out.append('\n');
                    i++;
                } else if (!Character.isLetter(next)) {
                    if (skipDepth < 0 && next == '~') out.append(' ');
                    i++;
                } else {
                    int j = i + 1;
                    while (j < n && Character.isLetter(rtf.charAt(j))) j++;
                    String word = rtf.substring(i + 1, j);
                    int k = j;
                    if (k < n && (rtf.charAt(k) == '-' || Character.isDigit(rtf.charAt(k)))) {
                        k++;
                        while (k < n && Character.isDigit(rtf.charAt(k))) k++;
                    }
                    int param = k > j ? Integer.parseInt(rtf.substring(j, k)) : 0;
                    if (k < n && rtf.charAt(k) == ' ') k++;
                    i = k - 1;
                    if (word.equals("par") || word.equals("line") || word.equals("page")) {
                        if (skipDepth < 0) out.append('\n');
                    } else if (word.equals("tab")) {
                        if (skipDepth < 0) out.append('\t');
                    } else if (word.equals("uc")) {
                        unicodeSkip = param;
                    } else if (word.equals("u")) {
                        if (skipDepth < 0) out.append((char) (param < 0 ? param + 65536 : param));
                        pendingSkip = unicodeSkip;
                    } else if (word.equals("fonttbl") || word.equals("colortbl") || word.equals("stylesheet") || word.equals("info")
                            || word.equals("pict") || word.equals("header") || word.equals("footer") || word.equals("listtable")
                            || word.equals("listoverridetable")) {
                        if (skipDepth < 0) skipDepth = depth;
                    }
                }
            } else if (c != '\r' && c != '\n') {
                if (pendingSkip > 0) {
                    pendingSkip--;
                } else if (skipDepth < 0) {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String zipText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        return entry == null ? null : new String(readAllBytes(zip.getInputStream(entry)), "UTF-8");
    }

    /** Resolves "." and ".." in a path inside an EPUB. */
    private static String epubPath(String path) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }

    private static String localName(String name) {
        int colon = name == null ? -1 : name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /**
     * Reads an EPUB (a zip): container.xml names the package document, whose metadata gives the
     * title and author (kept in book.path) and whose spine gives the chapter order; each chapter's
     * text becomes paragraphs in book.items.
     */
    public static void readEpub(File file, ChannelItem book) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            String container = zipText(zip, "META-INF/container.xml");
            if (container == null) throw new IOException("Tệp EPUB thiếu META-INF/container.xml");
            String opfPath = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(container));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && opfPath == null; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
                    opfPath = parser.getAttributeValue(null, "full-path");
                }
            }
            String opf = opfPath == null ? null : zipText(zip, opfPath);
            if (opf == null) throw new IOException("Không tìm thấy mục lục EPUB");
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            HashMap<String, String> manifest = new HashMap<>();
            ArrayList<String> spine = new ArrayList<>();
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(opf));
            String field = null;
            boolean titled = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    field = localName(parser.getName());
                    if ("item".equals(field)) {
                        manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                    } else if ("itemref".equals(field)) {
                        spine.add(parser.getAttributeValue(null, "idref"));
                    }
                } else if (event == XmlPullParser.TEXT && field != null) {
                    String text = parser.getText().trim();
                    if (text.length() > 0 && "title".equals(field) && !titled) {
                        book.title = text;
                        titled = true;
                    } else if (text.length() > 0 && "creator".equals(field) && book.path == null) {
                        book.path = text;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    field = null;
                }
            }
            for (String id : spine) {
                String href = manifest.get(id);
                if (href == null) continue;
                int hash = href.indexOf('#');
                if (hash >= 0) href = href.substring(0, hash);
                String chapter = zipText(zip, epubPath(base + URLDecoder.decode(href, "UTF-8")));
                if (chapter != null) extractHtmlText(chapter, book.items);
            }
        } finally {
            zip.close();
        }
        if (book.items.isEmpty()) throw new IOException("Sách không có nội dung văn bản");
    }

    /** Opens a PDF only to count its pages; the reader draws the pages itself (book.selected marks a PDF). */
    public static void readPdf(File file, ChannelItem book) throws Exception {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            PdfRenderer renderer = new PdfRenderer(descriptor);
            book.position = renderer.getPageCount();
            renderer.close();
        } finally {
            descriptor.close();
        }
        book.selected = true;
    }

    /**
     * Reads a FictionBook 2 file: the book title and first author from its title-info, and every
     * paragraph, verse line and subtitle of its bodies as paragraphs in book.items.
     */
    public static void readFb2Book(File file, ChannelItem book) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (Exception ignored) {
        }
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        try {
            parser.setInput(input, null);
            StringBuilder text = null;
            boolean inTitleInfo = false;
            boolean inBody = false;
            String firstName = "";
            String lastName = "";
            boolean authorDone = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if ("title-info".equals(name)) inTitleInfo = true;
                    else if ("body".equals(name)) inBody = true;
                    if ((inBody && ("p".equals(name) || "v".equals(name) || "subtitle".equals(name) || "text-author".equals(name)))
                            || (inTitleInfo && ("book-title".equals(name) || "first-name".equals(name) || "last-name".equals(name)))) {
                        text = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if (text != null) text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String name = localName(parser.getName());
                    String value = text == null ? "" : text.toString().replaceAll("\\s+", " ").trim();
                    if ("title-info".equals(name)) {
                        inTitleInfo = false;
                    } else if ("body".equals(name)) {
                        inBody = false;
                    } else if ("author".equals(name) && inTitleInfo) {
                        authorDone = true;
                    } else if (text != null && inTitleInfo) {
                        if ("book-title".equals(name) && value.length() > 0) book.title = value;
                        if ("first-name".equals(name) && !authorDone) firstName = value;
                        if ("last-name".equals(name) && !authorDone) lastName = value;
                        text = null;
                    } else if (text != null && inBody && value.length() > 0
                            && ("p".equals(name) || "v".equals(name) || "subtitle".equals(name) || "text-author".equals(name))) {
                        book.items.add(value);
                        text = null;
                    }
                }
            }
            String author = (firstName + " " + lastName).trim();
            if (author.length() > 0) book.path = author;
        } finally {
            input.close();
        }
        if (book.items.isEmpty()) throw new IOException("Sách không có nội dung văn bản");
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(int ms) {
        int total = Math.max(0, ms / 1000);
        int hours = total / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, (total % 3600) / 60, total % 60)
                : String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }

    /** Pauses a playing video or resumes a paused one, and labels the button with the next action. */
    public static void toggleVideoPlayback(VideoView video, Button button) {
        if (video.isPlaying()) {
            video.pause();
            button.setText("▶ Phát");
        } else {
            video.start();
            button.setText("⏸ Tạm dừng");
        }
    }

    /**
     * Downloads a file from a web page into Download (or the app's own download folder when that
     * is not writable) with a progress dialog (BackgroundTask2 modes 20 to 22); a finished file is
     * offered to open, an APK to install. Closing the dialog cancels the download.
     */
    public static void showDownloadDialog(Activity activity, String url, String contentDisposition, String mimeType) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) return;
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if ((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = activity.getFilesDir();
        File dest = new File(dir, name);
        if (dest.exists()) {
            int dot = name.lastIndexOf('.');
            dest = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + (dot > 0 ? name.substring(dot) : ""));
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(UiHelper.createMenuBackground(activity));
        int pad = dpToPx(activity, 22);
        root.setPadding(pad, dpToPx(activity, 18), pad, dpToPx(activity, 18));
        root.setMinimumWidth(dpToPx(activity, 480));
        TextView title = new TextView(activity);
        title.setText("⬇ Tải tệp");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);
        TextView fileName = new TextView(activity);
        fileName.setText(dest.getName());
        fileName.setTextColor(0xFFF2C25B);
        fileName.setTextSize(14);
        fileName.setPadding(0, dpToPx(activity, 8), 0, dpToPx(activity, 8));
        root.addView(fileName);
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setIndeterminate(true);
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        TextView status = new TextView(activity);
        status.setText("Đang kết nối…");
        status.setTextColor(0xCCFFFFFF);
        status.setTextSize(13);
        status.setPadding(0, dpToPx(activity, 6), 0, dpToPx(activity, 12));
        root.addView(status);
        Button close = createButton2(activity, "Đóng");
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-2, dpToPx(activity, 38));
        closeLp.gravity = Gravity.END;
        root.addView(close, closeLp);
        close.setOnClickListener(new DismissDialogClickListener(dialog, 5));
        dialog.setContentView(root);
        WindowHelper.wrapDialogCallback(dialog);
        dialog.show();
        close.requestFocus();
        new Thread(new BackgroundTask2(url, dest, new Object[] {activity, dialog, status, bar}, 20)).start();
    }

    /**
     * The donation dialog: the payment QR for this TV's code (BackgroundTask mode 2), the code, and
     * a button that asks the donation check again (MultiActionRunnable mode 2). afterClose, when
     * given, runs once the dialog closes.
     */
    public static void showDonateDialog(Activity activity, Runnable afterClose) {
        if (activity == null || activity.isFinishing()) return;
        String code = donateCode(activity);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackground(UiHelper.createMenuBackground(activity));
        int pad = dpToPx(activity, 24);
        root.setPadding(pad, dpToPx(activity, 18), pad, dpToPx(activity, 18));
        TextView title = new TextView(activity);
        title.setText("☕ Ủng hộ tác giả");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);
        TextView hint = new TextView(activity);
        hint.setText("Quét mã QR bằng ứng dụng ngân hàng để ủng hộ. Sau khi chuyển khoản, bấm \"Kiểm tra\" để mở khóa.");
        hint.setTextColor(0xB3FFFFFF);
        hint.setTextSize(13);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, dpToPx(activity, 6), 0, dpToPx(activity, 12));
        root.addView(hint);
        ImageView qr = new ImageView(activity);
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qr.setBackgroundColor(Color.WHITE);
        int qrSize = dpToPx(activity, 220);
        root.addView(qr, new LinearLayout.LayoutParams(qrSize, qrSize));
        TextView codeView = new TextView(activity);
        codeView.setText("Nội dung chuyển khoản: " + code);
        codeView.setTextColor(0xFFF2C25B);
        codeView.setTextSize(15);
        codeView.setPadding(0, dpToPx(activity, 10), 0, dpToPx(activity, 12));
        root.addView(codeView);
        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        Button check = createButton2(activity, "Kiểm tra");
        LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(-2, dpToPx(activity, 38));
        checkLp.setMarginEnd(dpToPx(activity, 10));
        actions.addView(check, checkLp);
        Button close = createButton2(activity, "Đóng");
        actions.addView(close, new LinearLayout.LayoutParams(-2, dpToPx(activity, 38)));
        root.addView(actions);
        check.setOnClickListener(new RunnablesClickListener(3, new Runnable[] {
                new MultiActionRunnable(activity, dialog, LauncherPrefs.getInstance(activity), null, (Object) null, 2)}));
        close.setOnClickListener(new DismissDialogClickListener(dialog, 7));
        dialog.setOnDismissListener(new DismissCallback(dialog, new Runnable[] {afterClose}, 1));
        dialog.setContentView(root);
        WindowHelper.wrapDialogCallback(dialog);
        dialog.show();
        check.requestFocus();
        new Thread(new BackgroundTask(code, activity, dialog, qr, 2)).start();
    }
}
