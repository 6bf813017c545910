/*
 * Builds one of three panels inside a LinearLayout, chosen by the mode that the constructor sets.
 * In mode 0 it rebuilds an e-book list. Books come from the Documents folder, or from the
 * MediaStore index when that folder yields none. Books copied from bundled assets into app storage
 * are then added, and the list is sorted and shown as one focusable row per book. In mode 1 it
 * clears both forecast containers, shows loading titles and starts two background WeatherLoader
 * threads whose results are posted back to the main looper. In mode 2 it lists a locate button
 * plus one button per city, taken from parallel name and coordinate arrays.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivio.launcher.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Each call to run first clears the container, so running an instance again rebuilds the panel
 * rather than appending to it.
 */
public final class LibraryBuilder implements Runnable {
    // mode 0: e-book library, 1: forecast loading, 2: city picker
    public final int mode;
    /**
     * The first, second and third slots hold different types per mode. Mode 0 stores the busy flag
     * array, the TtsPlayer and the Runnable array; mode 1 the hourly title, weekly container and
     * weekly title; mode 2 the input holder, city names and coordinate table. run casts them
     * according to mode, so a slot holding the wrong type fails with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Activity activity;
    public final Dialog dialog;
    public final LinearLayout container;
    public final LauncherPrefs prefs;
    public final Object third;

    /**
     * Mode 1 constructor: hourlyTitle and weeklyTitle are reused as the loading placeholders, and
     * todayContainer is the container cleared for the hourly part.
     */
    public LibraryBuilder(LinearLayout todayContainer, TextView hourlyTitle, LauncherPrefs prefs, Dialog dialogRef,
            HomeActivity activity, LinearLayout weeklyContainer, TextView weeklyTitle) {
        this.mode = 1;
        this.container = todayContainer;
        this.activity = activity;
        this.first = hourlyTitle;
        this.prefs = prefs;
        this.dialog = dialogRef;
        this.second = weeklyContainer;
        this.third = weeklyTitle;
    }

    @Override
    public void run() {
        LauncherPrefs prefs = this.prefs;
        int mode = this.mode;
        Activity activity = this.activity;
        Object first = this.first;
        LinearLayout container = this.container;
        Object third = this.third;
        Object second = this.second;
        switch (mode) {
        case 0: {
            // This one-element array is also handed to every row click listener; setting it to
            // false here clears the busy state each time the list is rebuilt.
            boolean[] ebookBusyRef = (boolean[]) first;
            ebookBusyRef[0] = false;
            TtsPlayer tts = (TtsPlayer) second;
            // tts may be null, in which case there is no playback to stop.
            if (tts != null) {
                tts.stopPlayback();
            }
            final Dialog dialog = this.dialog;
            // The same panelRef array goes to the rescan listener and to every row listener, so
            // all of them share one reference.
            final Runnable[] panelRef = (Runnable[]) third;
            container.removeAllViews();

            LinearLayout header = new LinearLayout(activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(activity);
            title.setText("MÁY ĐỌC SÁCH E-INK · THƯ MỤC DOCUMENTS");
            title.setTextSize(13);
            title.setTextColor(0xFF5B5F63);
            title.setTypeface(Typeface.SERIF, Typeface.BOLD);
            title.setLetterSpacing(0.06f);
            LinearLayout.LayoutParams titleLp =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            title.setLayoutParams(titleLp);
            header.addView(title);

            Button rescan = AppUtils.createButton(activity, "↻ Quét lại");
            LinearLayout.LayoutParams rescanLp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            rescanLp.setMarginEnd(AppUtils.dpToPx(activity, 10));
            rescan.setLayoutParams(rescanLp);
            rescan.setOnClickListener(new RunnablesClickListener(2, panelRef));
            header.addView(rescan);

            View close = AppUtils.createButton(activity, "Đóng");
            // The close button's listener gets the dialog and code 4; unlike rescan, it is not
            // given panelRef.
            close.setOnClickListener(new DismissDialogClickListener(dialog, 4));
            header.addView(close);

            container.addView(header);

            TextView subtitle = new TextView(activity);
            subtitle.setText("Thư viện sách điện tử");
            subtitle.setTextSize(24);
            subtitle.setTextColor(0xFF1B1D1E);
            subtitle.setTypeface(Typeface.SERIF, Typeface.BOLD);
            subtitle.setPadding(0, AppUtils.dpToPx(activity, 6),
                    0, AppUtils.dpToPx(activity, 2));
            container.addView(subtitle);

            TextView meta = new TextView(activity);
            meta.setText("Định dạng hỗ trợ: EPUB, PDF, TXT, FB2, HTML, MD, RTF");
            meta.setTextSize(13);
            meta.setTextColor(0xFF5B5F63);
            meta.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 10));
            container.addView(meta);

            container.addView(AppUtils.createDividerView(activity));

            ScrollView scroll = new ScrollView(activity);
            LinearLayout.LayoutParams scrollLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            scrollLp.topMargin = AppUtils.dpToPx(activity, 10);
            scroll.setLayoutParams(scrollLp);
            scroll.setVerticalScrollBarEnabled(true);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(list);
            container.addView(scroll);

            // Raw list of AppItem shared by all sources: Documents (or the MediaStore fallback)
            // first, then internal books. It is sorted only after every source has been added.
            final ArrayList books = new ArrayList();
            File docsDir = new File(Environment.getExternalStorageDirectory(), "Documents");
            // collectBookFiles appends into books; the MediaStore fallback below runs only if this
            // scan added nothing.
            AppUtils.collectBookFiles(docsDir, 0, books);

            // Nothing found in Documents: fall back to the MediaStore file index.
            if (books.isEmpty()) {
                Cursor c = null;
                try {
                    // Queries the whole external files table, newest first by modification date.
                    // SIZE is requested but never read, because the size comes from File.length
                    // instead.
                    Uri filesUri = MediaStore.Files.getContentUri("external");
                    c = activity.getContentResolver().query(filesUri,
                            new String[] {
                                    MediaStore.Files.FileColumns.DATA,
                                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                                    MediaStore.Files.FileColumns.SIZE
                            },
                            null, null,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
                    if (c != null) {
                        int idxPath = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        int idxName = c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        // moveToNext is evaluated before the size check, and the loop stops once
                        // 200 books are collected. Rows without a path, without a document
                        // extension, or whose file is not a readable regular file are skipped and
                        // do not count toward the limit.
                        while (c.moveToNext() && books.size() < 200) {
                            String path = (idxPath >= 0) ? c.getString(idxPath) : null;
                            String displayName = (idxName >= 0) ? c.getString(idxName) : null;
                            if (path == null) continue;
                            if (displayName == null) {
                                displayName = new File(path).getName();
                            }
                            if (!AppUtils.isDocumentFile(displayName)) continue;
                            File bf = new File(path);
                            if (!bf.isFile() || !bf.canRead()) continue;
                            // The title drops only the last extension, and only when the dot is
                            // not the first character. For example, "notes.v2.pdf" gives
                            // "notes.v2", while ".epub" keeps the whole name because dot is 0.
                            int dot = displayName.lastIndexOf('.');
                            String t = (dot > 0) ? displayName.substring(0, dot) : displayName;
                            books.add(new AppItem(bf, t,
                                    AppUtils.getFileExtensionUpper(displayName), bf.length()));
                        }
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    // The cursor is closed in finally, so a failed query or iteration still
                    // releases it; any exception leaves books as collected so far.
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // Copy bundled books from the assets into internal storage once.
            File internalDocs = new File(activity.getFilesDir(), "books");
            try {
                // list may return an empty array when no books asset folder exists, in which case
                // no directory is created and nothing is copied.
                String[] files = activity.getAssets().list("books");
                if (files != null && files.length > 0) {
                    if (!internalDocs.exists()) {
                        internalDocs.mkdirs();
                    }
                    for (String name : files) {
                        // This bundled asset is stored under its display file name.
                        String outputName = name;
                        if ("Nhan_Gian_Dang_Gia_-_Tsuneko_Nakamura_Hiromi_Okuda.epub".equals(name)) {
                            outputName = "Nhân Gian Đáng Giá - Tsuneko Nakamura, Hiromi Okuda.epub";
                        }
                        // The extension filter checks the asset name, not outputName, so the
                        // renamed asset passes on its asset name.
                        if (!AppUtils.isDocumentFile(name)) {
                            continue;
                        }
                        File dest = new File(internalDocs, outputName);
                        // An existing non-empty destination counts as already copied, so each
                        // asset is copied once. An empty file is copied again.
                        if (dest.isFile() && dest.length() > 0) continue;

                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            in = activity.getAssets().open("books/" + name);
                            out = new FileOutputStream(dest);
                            // Copies in 16 KB chunks; a read result of 0 or -1 ends the loop.
                            byte[] buffer = new byte[16384];
                            int read;
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            // Each stream is closed in its own try, so a failure closing one does
                            // not skip the other. A copy error only skips that asset.
                            if (in != null) try { in.close(); } catch (Exception ignored) {}
                            if (out != null) try { out.close(); } catch (Exception ignored) {}
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }

            // Internal books are always appended, even when Documents yielded results. This runs
            // after the copy loop, so newly copied files are included.
            AppUtils.collectBookFiles(internalDocs, 0, books);
            // MatchComparator with argument 0 orders the combined list by title; duplicate files from
            // different sources are not removed.
            Collections.sort(books, new MatchComparator(0));

            if (books.isEmpty()) {
                int sdk = android.os.Build.VERSION.SDK_INT;
                // Below API 23 no runtime grant is checked. On API 30 and later, all-files access
                // counts as permission. Otherwise a PermissionHelper state of 0 is treated as
                // granted.
                boolean hasPermission = sdk < android.os.Build.VERSION_CODES.M
                        || (sdk >= android.os.Build.VERSION_CODES.R && Environment.isExternalStorageManager())
                        || PermissionHelper.checkReadExternalStorage(activity) == 0;

                TextView empty = new TextView(activity);
                String msg;
                // The message separates an empty folder from missing access, because without
                // permission the scan finds nothing even if books exist.
                if (hasPermission) {
                    msg = "Chưa tìm thấy sách nào trong thư mục Documents.\n\n"
                            + "Hãy gửi sách qua Wi-Fi hoặc chép file .epub, .pdf, .txt, .fb2, .html, .md, .rtf vào "
                            + "thư mục Documents rồi bấm Quét lại.";
                } else {
                    msg = "Ứng dụng chưa được cấp quyền đọc tệp (All files access) nên chưa thể quét file .epub/.pdf "
                            + "trong thư mục Documents.\n\n"
                            + "Hãy bấm nút bên dưới để cấp quyền, sau đó quay lại bấm Quét lại.";
                }
                empty.setText(msg);
                empty.setTextSize(17);
                empty.setTextColor(0xFF5B5F63);
                empty.setTypeface(Typeface.SERIF);
                empty.setLineSpacing(0, 1.35f);
                empty.setPadding(0, AppUtils.dpToPx(activity, 24),
                        0, AppUtils.dpToPx(activity, 16));
                list.addView(empty);

                if (!hasPermission) {
                    Button authBtn = AppUtils.createButton(activity, "🔓 Cấp quyền đọc thư mục Documents");
                    authBtn.setOnClickListener(new ActivityClickListener(activity, 0));
                    list.addView(authBtn,
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Focus requests are posted so they run after the views are attached. The
                    // grant button gets focus when permission is missing; otherwise the rescan
                    // button does.
                    authBtn.post(new FocusRequester(authBtn, 1));
                } else {
                    rescan.post(new FocusRequester(rescan, 0));
                }
            } else {
                LinearLayout firstRow = null;
                // Each book yields one focusable, clickable row. Its listener receives the dialog,
                // container, TTS, prefs, panelRef and busy flag, the same state this panel was
                // built with.
                for (Object o : books) {
                    final AppItem book = (AppItem) o;
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(AppUtils.dpToPx(activity, 16), AppUtils.dpToPx(activity, 12),
                            AppUtils.dpToPx(activity, 16), AppUtils.dpToPx(activity, 12));
                    row.setFocusable(true);
                    row.setClickable(true);
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowLp.bottomMargin = AppUtils.dpToPx(activity, 8);
                    row.setLayoutParams(rowLp);

                    TextView extBadge = new TextView(activity);
                    extBadge.setText(book.extension);
                    extBadge.setTextSize(12);
                    extBadge.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                    extBadge.setGravity(Gravity.CENTER);
                    extBadge.setPadding(AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 6),
                            AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 6));
                    LinearLayout.LayoutParams extLp = new LinearLayout.LayoutParams(
                            AppUtils.dpToPx(activity, 64), ViewGroup.LayoutParams.WRAP_CONTENT);
                    extLp.setMarginEnd(AppUtils.dpToPx(activity, 14));
                    row.addView(extBadge, extLp);

                    LinearLayout col = new LinearLayout(activity);
                    col.setOrientation(LinearLayout.VERTICAL);
                    col.setLayoutParams(new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                    TextView t = new TextView(activity);
                    t.setText(book.title);
                    t.setTextSize(17);
                    t.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    t.setSingleLine(true);
                    t.setEllipsize(TextUtils.TruncateAt.END);
                    col.addView(t);

                    // The saved position is looked up by absolute path; a value of 0 or less adds
                    // no progress note.
                    int savedJump = prefs.getEbookPosition(book.file.getAbsolutePath());
                    // Size is floored to whole kilobytes with a minimum of 1. For example, 500
                    // bytes shows "1 KB", 1,048,575 bytes gives 1023 KB, and 3,145,728 bytes gives
                    // 3072 KB, shown as "3.0 MB". Locale.US keeps a dot as the decimal separator.
                    long kb = Math.max(1, book.size / 1024);
                    String subText = (kb >= 1024)
                            ? String.format(Locale.US, "%.1f MB", kb / 1024f)
                            : (kb + " KB");
                    TextView s = new TextView(activity);
                    if (savedJump > 0) {
                        // The position is shown one-based: a saved value of 4 appears as item 5.
                        subText += " · Đang đọc dở (mục " + (savedJump + 1) + ")";
                    }
                    s.setText(subText);
                    s.setTextSize(13);
                    col.addView(s);
                    row.addView(col);

                    TextView arrow = new TextView(activity);
                    arrow.setText("Đọc ›");
                    arrow.setTextSize(14);
                    arrow.setTypeface(Typeface.SERIF, Typeface.BOLD);
                    row.addView(arrow);

                    // Colors are applied for the unfocused state; FocusHighlighter takes over when
                    // focus changes.
                    AppUtils.applyPanelColors(activity, row,
                            extBadge, t, s, arrow, false);
                    row.setOnFocusChangeListener(new FocusHighlighter(activity, row, extBadge, t, s, arrow));
                    row.setOnClickListener(
                            new OpenAppClickListener(activity, dialog, container, book, tts, prefs, panelRef, ebookBusyRef));
                    list.addView(row);
                    if (firstRow == null) {
                        firstRow = row;
                    }
                }
                if (firstRow != null) {
                    // Only the first row gets the posted FocusRunnable2, which runs after the
                    // row is attached.
                    firstRow.post(new FocusRunnable2(firstRow, 0));
                }
            }
            break;
        }
        case 1: {
            container.removeAllViews();
            TextView hourlyTitle = (TextView) first;
            // The title view is added to the freshly cleared container, so a view already attached
            // to another parent would make addView throw.
            hourlyTitle.setText("Đang tải dự báo theo giờ...");
            container.addView(hourlyTitle);

            double lat = prefs.getLat();
            double lon = prefs.getLon();
            // Each loader gets its own main-looper Handler. Fetching runs on a new Thread, while
            // anything posted through the handler runs on the UI thread. Coordinates are read from
            // prefs each time run is called.
            Handler hourlyHandler = new Handler(Looper.getMainLooper());
            // The hourly request pairs renderer tag 0 with loader argument 1; the weekly request
            // below uses renderer tag 1 with loader argument 0. Both renderers receive this panel.
            new Thread(new WeatherLoader(lat, lon, hourlyHandler, new ForecastRenderer(this, 0), 1)).start();

            LinearLayout weeklyContainer = (LinearLayout) second;
            weeklyContainer.removeAllViews();
            TextView weeklyTitle = (TextView) third;
            weeklyTitle.setText("Đang tải dự báo tuần...");
            weeklyContainer.addView(weeklyTitle);

            // Coordinates are read from prefs a second time; both requests use the same values
            // unless prefs change between the calls.
            double lat2 = prefs.getLat();
            double lon2 = prefs.getLon();
            Handler dailyHandler = new Handler(Looper.getMainLooper());
            new Thread(new WeatherLoader(lat2, lon2, dailyHandler, new ForecastRenderer(this, 1), 0)).start();
            break;
        }
        default: {
            container.removeAllViews();

            View manualBtn = AppUtils.createMenuButton(activity, "📍 Định vị vị trí tự động");
            // The locate button's listener gets this panel and code 3, so it can reach the panel's
            // dialog, prefs and input holder fields.
            manualBtn.setOnClickListener(new DialogActionClickListener2(this, 3));
            container.addView(manualBtn);

            String[] names = (String[]) second;
            // Names and coordinates are parallel arrays. Entry i of the coordinate table must
            // exist and hold latitude then longitude, or run throws
            // ArrayIndexOutOfBoundsException. An empty names array leaves only the locate button.
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                double[] coords = ((double[][]) third)[i];
                double lat = coords[0];
                double lon = coords[1];
                View button = AppUtils.createMenuButton(activity, name);
                // Each listener captures that city's name and coordinates when the button is
                // built, so later changes to the arrays do not affect it.
                button.setOnClickListener(new VoiceChoiceClickListener(this, name, lat, lon));
                container.addView(button);
            }
            break;
        }
        }
    }

    /**
     * Mode 0 constructor: busyRef and panelRef are arrays owned by the caller, so writes made by
     * run or its listeners are visible to the caller.
     */
    public LibraryBuilder(Activity activity, Dialog dialogRef, LinearLayout container, TtsPlayer tts,
            LauncherPrefs prefs, Runnable[] panelRef, boolean[] busyRef) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialogRef;
        this.container = container;
        this.prefs = prefs;
        this.first = busyRef;
        this.second = tts;
        this.third = panelRef;
    }

    /**
     * Mode 2 constructor: locationInputRef is stored in first, but run never reads it; only
     * listeners holding this panel can.
     */
    public LibraryBuilder(LinearLayout container, Activity activity, Dialog dialogRef, LauncherPrefs prefs,
            ActionTask locationInputRef, String[] cityNames, double[][] cityCoords) {
        this.mode = 2;
        this.container = container;
        this.activity = activity;
        this.dialog = dialogRef;
        this.prefs = prefs;
        this.first = locationInputRef;
        this.second = cityNames;
        this.third = cityCoords;
    }
}
