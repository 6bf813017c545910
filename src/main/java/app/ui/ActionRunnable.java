/*
 * A runnable bundling many small one-off actions selected by mode, each reading its two untyped
 * slots as the types that action needs. The actions hide dock items, deliver location results,
 * remove location updates, open the uninstaller, build an app's option menu, move focus or scroll,
 * fetch fuel and gold prices, save a chosen wallpaper, set images, and serve one upload-server
 * HTTP connection. Some modes do blocking work and post follow-up runnables to a Handler, so the
 * calling thread matters per mode. The four-argument constructor swaps the slots.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.SettingsActivity;
import com.velrivio.launcher.WallpaperActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public ActionRunnable( Object obj,  Object obj2,  int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Object obj = this.first;
        Object obj2 = this.second;
        switch (i) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) obj;
                // Every dock item except the first is hidden (8 is View.GONE); the item at index 0
                // is left visible.
                if (homeActivity.dockItems.indexOf((LinearLayout) obj2) != 0) {
                    LinearLayout linearLayout = (LinearLayout) obj2;
                    linearLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                DataRecord dataRecord = (DataRecord) obj2;
                // A null record means no location is stored yet, so the callback's error path runs
                // instead of onSuccess.
                if (dataRecord != null) {
                    LocationFetcher locationFetcher = (LocationFetcher) obj;
                    locationFetcher.callback.onSuccess(dataRecord);
                    return;
                } else {
                    LocationFetcher locationFetcher2 = (LocationFetcher) obj;
                    locationFetcher2.callback.onError("TV ch\u01b0a c\u00f3 d\u1eef li\u1ec7u \u0111\u1ecbnh v\u1ecb");
                    return;
                }
            case 2:
                // Any failure while removing the listener is swallowed, so this mode always
                // finishes quietly.
                try {
                    ((LocationManager) obj2).removeUpdates((LocationListener) obj);
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 3:
                try {
                    AppEntry appInfo = (AppEntry) obj2;
                    // ACTION_DELETE with a package: URI asks the system uninstaller to remove that
                    // app; 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    Uri parse = Uri.parse("package:" + appInfo.packageName);
                    Intent intent = new Intent("android.intent.action.DELETE", parse);
                    intent.addFlags(268435456);
                    ((Activity) obj).startActivity(intent);
                    return;
                } catch (Exception unused2) {
                    AppUtils.showToast((Activity) obj, "Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c tr\u00ecnh g\u1ee1 c\u00e0i \u0111\u1eb7t");
                    return;
                }
            case 4:
                // Builds the option menu for one app: open, pin to dock, hide or unhide, and, when
                // allowed, uninstall. The refresher's owner and store fields are read as the
                // activity and the preferences, and its first pending runnable goes to the
                // visibility toggle.
                AppListRefresher appListRefresher = (AppListRefresher) obj;
                Activity activity = (Activity) appListRefresher.owner;
                LauncherPrefs launcherPrefs = (LauncherPrefs) appListRefresher.store;
                AppEntry appInfo2 = (AppEntry) obj2;
                Runnable runnable = appListRefresher.pending[0];
                Dialog dialog = appListRefresher.dialog;
                // Whether the package is already hidden picks the toggle entry's icon and label,
                // and is passed to the toggle task so it knows which way to switch.
                boolean contains = launcherPrefs.getHiddenApps().contains(appInfo2.packageName);
                ArrayList arrayList = new ArrayList();
                String str = appInfo2.label;
                String str2 = "M\u1edf " + str;
                BackgroundTask2 backgroundTask2 = new BackgroundTask2(dialog, activity, appInfo2, 13, 0);
                arrayList.add(new OptionItem("\u25b6", str2, false, backgroundTask2));
                BackgroundTask2 backgroundTask22 = new BackgroundTask2(activity, launcherPrefs, appInfo2, 14, 0);
                arrayList.add(new OptionItem("\ud83d\udccc", "Ghim l\u00ean thanh dock", false, backgroundTask22));
                String str3 = contains ? "\ud83d\udc41" : "\u2298";
                String str4 = contains ? "Hi\u1ec7n l\u1ea1i \u1ee9ng d\u1ee5ng" : "\u1ea8n \u1ee9ng d\u1ee5ng";
                VisibilityToggleTask visibilityToggleTask = new VisibilityToggleTask(launcherPrefs, appInfo2, contains, activity, runnable);
                arrayList.add(new OptionItem(str3, str4, false, visibilityToggleTask));
                String str5 = appInfo2.packageName;
                if (!AppUtils.isVietvLink(str5)) {
                    // Offer uninstall only for non-system apps (or updated system apps) other than this launcher.
                    boolean z = false;
                    try {
                        // Bit 1 is FLAG_SYSTEM and bit 128 is FLAG_UPDATED_SYSTEM_APP. Flags of 1
                        // set z and drop the uninstall entry, while flags of 129 leave z false. If
                        // the lookup throws, z stays false and the entry is offered.
                        int i2 = activity.getPackageManager().getApplicationInfo(str5, 0).flags;
                        if ((i2 & 1) != 0 && (i2 & 128) == 0) {
                            z = true;
                        }
                    } catch (Exception unused3) {
                    }
                    if (!z) {
                        String packageName = activity.getPackageName();
                        if (!packageName.equals(str5)) {
                            // Uses the swapping constructor, so mode 3 finds the activity in first
                            // and the app info in second.
                            ActionRunnable actionRunnable = new ActionRunnable(appInfo2, activity, 3, 0);
                            arrayList.add(new OptionItem("\ud83d\uddd1", "G\u1ee1 c\u00e0i \u0111\u1eb7t", false, actionRunnable));
                        }
                    }
                }
                UiHelper.showMenuDialog(activity, str, arrayList, null);
                return;
            case 5:
                // Focus moves only while the dialog is still showing, so a late post after
                // dismissal does nothing.
                if (((AppListRefresher) obj).dialog.isShowing()) {
                    ((View) obj2).requestFocus();
                    return;
                }
                return;
            case 6:
                ReadingController readingController = (ReadingController) obj;
                View view = (View) obj2;
                // Scrolls the view to 8 dp below the top edge, clamped at 0. Example: at 2x
                // density 8 dp is 16 px, so a view at top 10 scrolls to 0, not -6.
                int top = view.getTop();
                int dpToPx = AppUtils.dpToPx(readingController.activity, 8.0f);
                readingController.scrollView.smoothScrollTo(0, Math.max(0, top - dpToPx));
                return;
            case 7:
                // Fetches web pages, storing the fuel price in holder and the gold price in
                // callback. The result object is then posted to the Handler in second as mode 7
                // for display.
                SupportDialogCallback supportDialogCallback = new SupportDialogCallback();
                try {
                    supportDialogCallback.holder = PriceScraper.fuelPriceFromWebgia();
                    String sjcGoldPrice = PriceScraper.fetchSjcGoldPrice();
                    supportDialogCallback.callback = sjcGoldPrice;
                    // Each fallback page is fetched only while a price is still null and fills
                    // only the missing ones, so a price found earlier is never overwritten.
                    if (supportDialogCallback.holder == null || sjcGoldPrice == null) {
                        String fetchPage = PriceScraper.fetchPage("https://vnexpress.net/rss/kinh-doanh.rss");
                        if (fetchPage != null) {
                            if (supportDialogCallback.holder == null) {
                                supportDialogCallback.holder = PriceScraper.fuelPriceFromArticles(fetchPage);
                            }
                            if (supportDialogCallback.callback == null) {
                                supportDialogCallback.callback = PriceScraper.goldPriceFromArticles(fetchPage);
                            }
                        }
                    }
                    if (supportDialogCallback.holder == null || supportDialogCallback.callback == null) {
                        String fetchPage2 = PriceScraper.fetchPage("https://vnexpress.net/kinh-doanh");
                        if (fetchPage2 != null) {
                            if (supportDialogCallback.holder == null) {
                                supportDialogCallback.holder = PriceScraper.fuelPriceFromArticles(fetchPage2);
                            }
                            if (supportDialogCallback.callback == null) {
                                supportDialogCallback.callback = PriceScraper.goldPriceFromArticles(fetchPage2);
                            }
                        }
                    }
                } catch (Exception unused4) {
                }
                ((Handler) obj2).post(new ActionRunnable2(this, supportDialogCallback, 7));
                return;
            case 8:
                // Skipped while the settings screen is finishing, so focus is not requested on a
                // closing window.
                if (((SettingsActivity) obj).isFinishing()) {
                    return;
                }
                ((View) obj2).requestFocus();
                return;
            case 9:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                LauncherPrefs launcherPrefs2 = settingsActivity.settings;
                AppEntry appInfo3 = (AppEntry) obj2;
                // Saves the chosen app's package through setVoiceYoutubePkg, then rebuilds the
                // page so the new choice shows.
                launcherPrefs2.setVoiceYoutubePkg(appInfo3.packageName);
                AppUtils.showToast(settingsActivity, "\u0110\u00e3 ch\u1ecdn YouTube \u0111\u00edch: " + appInfo3.label);
                settingsActivity.rebuildPage();
                return;
            case 10:
                ((Button[]) obj2)[0].requestFocus();
                return;
            case 11:
                ActivityTask activityTask = (ActivityTask) obj;
                // A late image load is dropped once the wallpaper screen is finishing.
                if (((WallpaperActivity) activityTask.activity).isFinishing()) {
                    return;
                }
                ((ImageView) activityTask.payload).setImageBitmap((Bitmap) obj2);
                return;
            case 12:
                WallpaperImportTask hideAppAction = (WallpaperImportTask) obj;
                WallpaperActivity wallpaperActivity = (WallpaperActivity) hideAppAction.target;
                // applying is cleared before the result is checked, so another apply is possible
                // even when saving failed.
                wallpaperActivity.applying = false;
                String str6 = (String) obj2;
                // A null path means saving failed: only a toast is shown and the screen stays
                // open.
                if (str6 == null) {
                    AppUtils.showToast(wallpaperActivity, "Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c h\u00ecnh n\u1ec1n");
                    return;
                }
                wallpaperActivity.settings.setWallpaper(str6);
                Activity activity2 = hideAppAction.target;
                LauncherPrefs launcherPrefs3 = ((WallpaperActivity) activity2).settings;
                // Choosing a wallpaper by hand turns off the automatic wallpaper option stored
                // under wall_auto.
                ViewUtils.putBoolean2(launcherPrefs3.prefs, "wall_auto", false);
                WallpaperActivity wallpaperActivity2 = (WallpaperActivity) activity2;
                // enabled selects the video-wallpaper toast, and the screen then finishes in both
                // cases.
                AppUtils.showToast(wallpaperActivity2, hideAppAction.enabled ? "\u0110\u00e3 \u0111\u1ed5i h\u00ecnh n\u1ec1n video (t\u1eaft ti\u1ebfng)" : "\u0110\u00e3 \u0111\u1ed5i h\u00ecnh n\u1ec1n");
                wallpaperActivity2.finish();
                return;
            case 13:
                ((ImageView) ((BackgroundTask2) obj).third).setImageBitmap((Bitmap) obj2);
                return;
            case 14:
                if (((WallpaperActivity) obj).isFinishing()) {
                    return;
                }
                ((View) obj2).requestFocus();
                return;
            default:
                // Serves one HTTP request on an accepted socket with a 30 second read timeout. The
                // socket is closed on every path, including an empty request line and any
                // exception.
                UploadServer uploadServer = (UploadServer) obj;
                Socket socket = (Socket) obj2;
                try {
                    socket.setSoTimeout(30000);
                    InputStream inputStream = socket.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    OutputStream outputStream = socket.getOutputStream();
                    String readLine = UploadServer.readLine(bufferedInputStream);
                    if (readLine != null && readLine.length() != 0) {
                        long j = -1;
                        // Read headers until the blank line, keeping Content-Length.
                        while (true) {
                            String readLine2 = UploadServer.readLine(bufferedInputStream);
                            if (readLine2 != null && readLine2.length() > 0) {
                                // 58 is ':'. Header names are trimmed and lowercased, so
                                // Content-Length matches in any case. A missing or unparsable
                                // value leaves the length at -1.
                                int indexOf2 = readLine2.indexOf(58);
                                if (indexOf2 > 0) {
                                    String lowerCase = readLine2.substring(0, indexOf2).trim().toLowerCase(Locale.US);
                                    String trim = readLine2.substring(indexOf2 + 1).trim();
                                    if ("content-length".equals(lowerCase)) {
                                        try {
                                            j = Long.parseLong(trim);
                                        } catch (Exception unused5) {
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                        // The request line is split on spaces, with GET and / as defaults for
                        // missing parts. Example: "POST /upload?n=a HTTP/1.1" gives method POST
                        // and path /upload?n=a.
                        String[] split = readLine.split(" ");
                        String str7 = split.length > 0 ? split[0] : "GET";
                        String str8 = split.length > 1 ? split[1] : "/";
                        if ("GET".equalsIgnoreCase(str7)) {
                            // GET on any path returns the upload page as UTF-8, with an exact byte
                            // Content-Length and Connection: close.
                            byte[] bytes = uploadServer.buildPage().getBytes("UTF-8");
                            outputStream.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                            outputStream.write(bytes);
                        } else if ("POST".equalsIgnoreCase(str7) && str8.startsWith("/upload")) {
                            // Only POST to a path starting with /upload reaches handleUpload,
                            // along with the body stream already past the headers and the parsed
                            // length. Everything else gets a JSON 404.
                            uploadServer.handleUpload(bufferedInputStream, outputStream, str8, j);
                        } else {
                            UploadServer.sendResponse(outputStream, "404 Not Found", "{\"ok\":false,\"error\":\"Not found\"}");
                        }
                        outputStream.flush();
                        socket.close();
                        return;
                    }
                    socket.close();
                    return;
                } catch (Exception unused6) {
                    try {
                        socket.close();
                        return;
                    } catch (Exception unused7) {
                        return;
                    }
                }
        }
    }

    /**
     * The first argument goes to second and the second to first, the reverse of the other
     * constructor.
     */
    public ActionRunnable( Object obj,  Object obj2,  int i,  int i2) {
        this.mode = i;
        this.second = obj;
        this.first = obj2;
    }
}
