/*
 * Turns a spoken Vietnamese command into a launcher action. Recognized text arrives through
 * onVoiceResult or the in-app listening dialog, and handleVoiceCommand strips its accents with
 * normalizeText. It then tries fixed keyword routes, channel matching over dock items and
 * installed TV channel lists (via spokenNumbersToDigits and scoreChannelMatch), launchable app
 * names, and finally a YouTube search. startVoiceSearch builds the listening panel and wires its
 * helper objects together through shared one-element arrays. The static fields speechRecognizer,
 * pendingTask and voiceDialog hold the single active session that dismissVoiceUi tears down, and
 * startVoiceRecognition and onVoiceResult must agree on request code 9402.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.ClockStyleActivity;
import com.velrivio.launcher.DockStyleActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.InfoStyleActivity;
import com.velrivio.launcher.QuoteStyleActivity;
import com.velrivio.launcher.SettingsActivity;
import com.velrivio.launcher.WallpaperActivity;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class VoiceCommandHelper {
    /**
     * Static, so one recognizer is shared across activities; dismissVoiceUi cancels it but never
     * assigns it, so its creation and release happen outside these methods.
     */
    public static SpeechRecognizer speechRecognizer;

    // ── Voice ─────────────────────────────────────────────────────────────────
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the task built for the current dialog session; dismissVoiceUi nulls it so a replaced
     * or closed session leaves no stale task behind.
     */
    public static Runnable pendingTask;
    /**
     * At most one voice dialog is tracked; startVoiceSearch calls dismissVoiceUi first, so opening
     * a new dialog closes the previous one.
     */
    public static Dialog voiceDialog;

    /**
     * Fallback order for the YouTube step: when no valid preferred package is stored, the first
     * installed entry here wins, so earlier entries take priority.
     */
    public static final String[] youtubePackages = { "com.liskovsoft.smarttubetv", "com.liskovsoft.smarttubetv.beta", "com.teamsmart.videomanager.tv", "com.google.android.youtube.tv", "com.google.android.youtube", "com.google.android.youtube.tvkids" };

    /**
     * Returns null for an empty URL or one that fails to parse, so every caller checks for null
     * before launching.
     */
    public static Intent buildLaunchIntent(Context context, String url, String pkg) {
        if (TextUtils.isEmpty(url))
            return null;
        try {
            // URIs with the intent: scheme can carry their own action, package and component, so
            // they are parsed whole; anything else becomes a plain ACTION_VIEW on the URI.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(
                    Intent.ACTION_VIEW, Uri.parse(url));

            // The package hint is applied only when the URI named neither package nor component
            // and that package is installed; otherwise the system resolves the intent freely
            // instead of targeting an absent app.
            if (!TextUtils.isEmpty(pkg) && intent.getPackage() == null && intent.getComponent() == null) {
                if (isPackageInstalled(context.getPackageManager(), pkg)) {
                    intent.setPackage(pkg);
                }
            }
            // The target opens in its own task rather than on top of the calling activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Used when a route needs HomeActivity but the caller is another activity; the original spoken
     * text travels under the extra key extra_voice_command.
     */
    public static void openHomeWithCommand(Activity activity, String command) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("extra_voice_command", command);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward with the new intent
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void onVoiceResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 9402 is the request code startVoiceRecognition passes to startActivityForResult; other
        // requests, a cancelled recognition or a missing intent are ignored.
        if (requestCode != 9402 || resultCode != Activity.RESULT_OK || data == null)
            return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the first hypothesis in EXTRA_RESULTS is used, and only when it is non-empty; it is
        // trimmed before matching.
        if (results != null && !results.isEmpty() && !TextUtils.isEmpty(results.get(0))) {
            handleVoiceCommand(activity, results.get(0).trim());
        }
    }

    /**
     * Tries routes in a fixed order and stops at the first one that acts: keyword phrases, then
     * channel matching, then app names. A YouTube search is the last resort and runs whenever
     * nothing earlier acted.
     */
    public static void handleVoiceCommand(Activity activity, String spokenText) {
        if (activity == null || TextUtils.isEmpty(spokenText))
            return;
        String rawInput = spokenText;
        // Every keyword phrase below is lowercase, accent-free and single-spaced, so matching only
        // works on this normalized form. rawInput is kept because the YouTube step searches with
        // the original accents.
        String text = normalizeText(rawInput);
        // Null when called from another activity; routes that need HomeActivity methods then fall
        // back to openHomeWithCommand or to the system settings screens.
        HomeActivity home = activity instanceof HomeActivity ? (HomeActivity) activity : null;

        // containsAny is a substring test, so a phrase matches anywhere in the sentence, and the
        // order of these checks decides which route wins when several phrases appear.
        if (containsAny(text, "trang chu", "trang chinh", "ve home", "man hinh chinh")) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return;
        }

        if (containsAny(text, "hinh nen")) {
            startActivityNewTask(activity, new Intent(activity, WallpaperActivity.class));
            return;
        }
        // The dock and clock settings phrases are tested before the generic settings phrase near
        // the end; otherwise a sentence containing both would open the general settings section.
        if (containsAny(text, "thanh dock", "giao dien dock", "cai dat dock")) {
            startActivityNewTask(activity, new Intent(activity, DockStyleActivity.class));
            return;
        }
        if (containsAny(text, "phong cach dong ho", "cai dat dong ho", "giao dien dong ho")) {
            startActivityNewTask(activity, new Intent(activity, ClockStyleActivity.class));
            return;
        }
        if (containsAny(text, "danh ngon", "quotes")) {
            startActivityNewTask(activity, new Intent(activity, QuoteStyleActivity.class));
            return;
        }
        if (containsAny(text, "gia vang")) {
            startActivityNewTask(activity, new Intent(activity, InfoStyleActivity.class));
            return;
        }
        // Checked before the generic settings route, so "cai dat wifi" opens the wifi section
        // rather than general settings.
        if (containsAny(text, "wifi", "wi fi")) {
            if (home != null)
                home.onTaskbarAction("wifi");
            else { try {
                // If the device has no Wi-Fi settings screen, startActivity throws and the general
                // settings screen is tried; a failure there is swallowed silently.
                startActivityNewTask(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
            } catch (Exception e) { try {
                startActivityNewTask(activity, new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception ignored) {} } }
            return;
        }
        // Weather, news and browser need HomeActivity methods; from any other activity the
        // unnormalized spokenText is forwarded to HomeActivity instead.
        if (containsAny(text, "thoi tiet")) {
            if (home != null)
                AppUtils.showWeatherDialog(home);
            else
                openHomeWithCommand(activity, spokenText);
            return;
        }
        if (containsAny(text, "tin tuc", "tin moi", "doc bao", "ban tin")) {
            if (home != null) {
                home.showNewsList();
            } else
                openHomeWithCommand(activity, spokenText);
            return;
        }
        if (containsAny(text, "trinh duyet", "mo web")) {
            if (home != null)
                AppUtils.showBrowserDialog(home);
            else
                openHomeWithCommand(activity, spokenText);
            return;
        }
        if (containsAny(text, "tat ca ung dung", "danh sach ung dung")) {
            startActivityNewTask(activity, new Intent(activity, AllAppsActivity.class));
            return;
        }
        // Must precede the generic "cai dat" check below, which is a substring of this phrase and
        // would otherwise capture it.
        if (containsAny(text, "cai dat launcher")) {
            startActivityNewTask(activity, new Intent(activity, SettingsActivity.class));
            return;
        }
        // Also a superstring of the generic phrase, so it too must stay ahead of that check.
        if (containsAny(text, "cai dat he thong")) {
            if (home != null)
                home.startFirstIntent(new Intent(Settings.ACTION_SETTINGS));
            else { try {
                startActivityNewTask(activity, new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception ignored) {} }
            return;
        }
        // Reached only when none of the more specific settings phrases above matched.
        if (containsAny(text, "cai dat", "settings")) {
            if (home != null)
                home.onTaskbarAction("settings");
            else
                openHomeWithCommand(activity, spokenText);
            return;
        }

        // Trích xuất query sau tiền tố lệnh
        String query = text;
        // The first matching prefix is stripped, so longer prefixes must precede their shorter
        // forms. Example: "mo kenh vtv1" strips "mo kenh " to give "vtv1"; if "mo " came first,
        // "kenh vtv1" would remain.
        String[] prefixes = { "mo kenh ", "xem kenh ", "bat kenh ", "chuyen kenh ", "kenh ", "mo truyen hinh ",
                "xem truyen hinh ", "truyen hinh ", "mo ung dung ", "mo app ", "chay ung dung ", "mo ", "xem ",
                "bat ", "chay " };
        for (String prefix : prefixes) {
            // The length check keeps a prefix-only input from becoming an empty query; when no
            // prefix matches, query stays the whole normalized text.
            if (query.startsWith(prefix) && query.length() > prefix.length()) {
                query = query.substring(prefix.length()).trim();
                break;
            }
        }

        // 1. TÌM KIẾM TÊN KÊNH
        boolean isChannelMatch = false;
        // Lets an app label spoken with different spacing still match exactly; for example, "abc
        // tv" compares as "abctv".
        String queryNoSpace = query.replace(" ", "");
        // Converts number words and place names to compact channel form with all words joined, so
        // "vtv mot" becomes "vtv1" and "vtv1 hd" becomes "vtv1hd".
        String queryDigits = spokenNumbersToDigits(query);

        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(queryDigits)) {
            // True when the sentence contains a channel phrase or the compact query starts with
            // one of these call-sign prefixes; scoreChannelMatch allows loose prefix and substring
            // matches only when it is true.
            boolean asksChannel = text.contains("kenh ") || text.contains("truyen hinh ") || queryDigits.startsWith("vtv") || queryDigits.startsWith("htv") || queryDigits.startsWith("thvl") || queryDigits.startsWith("vtc") || queryDigits.startsWith("sctv") || queryDigits.startsWith("antv") || queryDigits.startsWith("qpvn") || queryDigits.startsWith("vnews") || queryDigits.startsWith("hanoi") || queryDigits.startsWith("quoc");
            PackageManager pm = activity.getPackageManager();
            ArrayList<ChannelMatch> matches = new ArrayList<>();

            // Quét Dock
            for (NameEntry item : LauncherPrefs.getInstance(activity).getDock()) {
                if (item == null || TextUtils.isEmpty(item.code) || TextUtils.isEmpty(item.label) || AppUtils.isVietvLink(item.label)) continue;
                int score = scoreChannelMatch(queryDigits, item.code, asksChannel);
                if (score <= 0) continue;
                Intent intent = buildLaunchIntent(activity, item.label, item.category);
                // Dock hits get a flat 25 plus 50 when the intent resolves, and unlike TV channels
                // they are kept even when it does not, since they can still open through
                // home.launchDockItem. Example: an exact, resolvable title scores 120+25+50=195.
                int finalScore = score + 25 + ((intent != null && pm.resolveActivity(intent, 0) != null) ? 50 : 0);
                matches.add(new ChannelMatch(item.code, item.label, item.category, "Dock", item, finalScore));
            }

            // Quét danh sách kênh TV của các ứng dụng đã cài
            for (MediaGroup group : AppUtils.listTvChannels(activity)) {
                // Whole groups whose package is not installed are skipped before any of their
                // channels is scored.
                if (!isPackageInstalled(pm, group.key)) continue;
                for (Channel channel : group.items) {
                    if (channel == null || TextUtils.isEmpty(channel.name) || TextUtils.isEmpty(channel.uri)) continue;
                    int score = scoreChannelMatch(queryDigits, channel.name, asksChannel);
                    if (score <= 0) continue;

                    Intent intent = buildLaunchIntent(activity, channel.uri, channel.packageName);
                    // Channels whose intent cannot be built or resolved are dropped outright
                    // rather than ranked lower.
                    if (intent == null || pm.resolveActivity(intent, 0) == null) continue;
                    int bonus = 50;
                    if (channel.uri.startsWith("intent:") || channel.uri.startsWith("content://")) bonus = 70;
                    else if ("net.fptplay.ottbox".equals(channel.packageName)) bonus = 65;
                    if (normalizeText(channel.name).contains("hd")) bonus += 5;

                    matches.add(new ChannelMatch(channel.name, channel.uri, channel.packageName, group.title, null, score + bonus));
                }
            }

            if (!matches.isEmpty()) {
                // Ordering is left to MatchComparator; the loop below tries candidates in that
                // order and stops at the first one that launches.
                Collections.sort(matches, new MatchComparator(2));
                for (ChannelMatch match : matches) {
                    // A dock entry goes through home.launchDockItem when HomeActivity is present and
                    // ends the search at once; without HomeActivity it falls through to a normal
                    // intent launch like any other match.
                    if (match.entry != null && home != null) { // Mở qua HomeActivity
                        AppUtils.showToast(activity, "Mở kênh: " + match.name);
                        if (match.entry != null) home.launchDockItem(match.entry);
                        isChannelMatch = true;
                        break;
                    }
                    Intent intent = buildLaunchIntent(activity, match.uri, match.packageName);
                    if (intent == null) continue;
                    // A startActivity failure moves on to the next candidate, so a broken top
                    // match does not block lower ones.
                    try {
                        activity.startActivity(intent);
                        AppUtils.showToast(activity, "Mở kênh: " + match.name + " (" + match.source + ")");
                        isChannelMatch = true;
                        break;
                    } catch (Exception ignored) {}
                }
            }
        }

        if (isChannelMatch)
            return;

        // 2. TÌM KIẾM ỨNG DỤNG HỆ THỐNG (Chạy khi không phải là kênh TV)
        boolean openPrefix = text.startsWith("mo ") || text.startsWith("bat ") || text.startsWith("chay ");
        AppEntry partialMatch = null;
        List<AppEntry> apps = AppUtils.getLaunchableApps(activity);
        for (AppEntry item : apps) {
            if (item == null || TextUtils.isEmpty(item.label))
                continue;
            String appName = normalizeText(item.label);
            String appNoSpace = appName.replace(" ", "");
            // An exact match on the normalized label, or on the label with spaces removed,
            // launches immediately even if an earlier partial match was recorded.
            if (appName.equals(query) || appNoSpace.equals(queryNoSpace)) {
                AppUtils.showToast(activity, "Mở: " + item.label);
                AppUtils.launchApp(activity, item.packageName, item.className);
                return;
            }
            // Only the first partial match in list order is kept, and it is used only after the
            // whole list has been scanned with no exact hit; queries shorter than 3 characters
            // never match partially.
            if (openPrefix && query.length() >= 3 && appName.contains(query) && partialMatch == null) {
                partialMatch = item;
            }
        }
        if (partialMatch != null) {
            AppUtils.showToast(activity, "Mở: " + partialMatch.label);
            AppUtils.launchApp(activity, partialMatch.packageName, partialMatch.className);
            return;
        }

        // 3. TÌM KIẾM YOUTUBE (Chỉ chạy khi không tìm thấy ứng dụng hoặc kênh TV)
        String browseQuery = rawInput;
        String lower = rawInput.toLowerCase(Locale.ROOT).trim();
        String[] searchPrefixes = { "tìm kiếm ", "tìm ", "youtube ", "mở youtube ", "xem video ", "nghe nhạc " };
        for (String prefix : searchPrefixes) {
            // Only the first matching prefix is removed; if none matches, the whole raw sentence
            // is searched. Because "youtube " is checked on the raw lowercase text, "mở youtube x"
            // reaches its own later prefix.
            if (lower.startsWith(prefix) && rawInput.length() > prefix.length()) {
                browseQuery = rawInput.substring(prefix.length()).trim();
                break;
            }
        }

        LauncherPrefs prefs = LauncherPrefs.getInstance(activity);
        PackageManager pm = activity.getPackageManager();
        // A stored preferred package is used only while it is still installed; otherwise the first
        // installed entry of youtubePackages is chosen, and the result is null when none is
        // installed.
        String youtubePkg = prefs.prefs.getString("voice_youtube_pkg", "");
        String youtubePackageName = youtubePkg != null ? youtubePkg.trim() : "";

        if (TextUtils.isEmpty(youtubePackageName) || !isPackageInstalled(pm, youtubePackageName)) {
            String chosen = null;
            for (String candidate : youtubePackages) {
                if (isPackageInstalled(pm, candidate)) {
                    chosen = candidate;
                    break;
                }
            }
            youtubePackageName = chosen;
        }

        // The toast appears before any launch attempt, so it shows even if every attempt below
        // fails.
        AppUtils.showToast(activity, "Tìm trên YouTube: " + browseQuery);
        if (!TextUtils.isEmpty(youtubePackageName)) {
            try {
                // The query goes under both the SearchManager.QUERY key and a plain query key. If
                // the package has no activity for ACTION_SEARCH, startActivity throws and the
                // web-URL form is tried next.
                Intent youtubeSearch = new Intent(Intent.ACTION_SEARCH);
                youtubeSearch.setPackage(youtubePackageName);
                youtubeSearch.putExtra(SearchManager.QUERY, browseQuery);
                youtubeSearch.putExtra("query", browseQuery);
                youtubeSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(youtubeSearch);
                return;
            } catch (Exception ignored) {
            }
            try {
                // URLEncoder.encode declares a checked exception for the charset name, which the
                // surrounding catch absorbs.
                String url = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(browseQuery, "UTF-8");
                Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                youtubeIntent.setPackage(youtubePackageName);
                youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(youtubeIntent);
                return;
            } catch (Exception ignored) {
            }
        }
        // The final attempt sets no package and lets the system pick any handler for the results
        // URL; the not-found toast shows only if this also throws.
        try {
            String url = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(browseQuery, "UTF-8");
            Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(youtubeIntent);
        } catch (Exception e) {
            AppUtils.showToast(activity, "Không tìm thấy ứng dụng YouTube trên TV");
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    public static void startActivityNewTask(Activity activity, Intent intent) {
        if (activity == null)
            return;
        // Adds the flag to the caller's intent in place. startActivity exceptions propagate, which
        // is why the wifi and settings routes wrap their calls in try.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Accents 1 and 2 select fixed palettes; any other value, including the 0 that startVoiceSearch
     * passes, uses the default palette. The stroke width of 3 is in raw pixels, not dp.
     */
    public static GradientDrawable createGradientBackground(int accent) {
        int[] colors;
        int stroke;
        if (accent == 1) {
            colors = new int[] { 0xFFFF375F, 0xFFBF5AF2, 0xFF0A84FF };
            stroke = 0xAAFFFFFF;
        } else if (accent == 2) {
            colors = new int[] { 0xFF48484A, 0xFF2C2C2E };
            stroke = 0x55FFFFFF;
        } else {
            colors = new int[] { 0xFF0A84FF, 0xFF5E5CE6, 0xFFBF5AF2 };
            stroke = 0x88FFFFFF;
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(3, stroke);
        return drawable;
    }

    /**
     * Returns "" for null or blank input. Longer place phrases are replaced before their shorter
     * forms, so "truyen hinh vinh long mot" becomes "thvl mot" and then "thvl1", not "truyen hinh
     * thvl1".
     */
    public static String spokenNumbersToDigits(String input) {
        String normalized = normalizeText(input);
        if (normalized.isEmpty())
            return "";
        normalized = normalized.replace("truyen hinh vinh long", "thvl").replace("dai vinh long", "thvl").replace("vinh long", "thvl").replace("ha noi", "hanoi").replace("ho chi minh", "htv");
        // Tách chữ để tra từ điển
        String[] words = normalized.split(" ");
        StringBuilder sb = new StringBuilder();
        // Lookups match whole words only, so a number word inside a longer word is left alone;
        // "muoi" appends "10" as its own token, next to whatever the neighbouring words produce.
        for (String word : words) {
            if (word.isEmpty()) continue;
            if ("mot".equals(word)) sb.append('1');
            else if ("hai".equals(word)) sb.append('2');
            else if ("ba".equals(word)) sb.append('3');
            else if ("bon".equals(word) || "tu".equals(word)) sb.append('4');
            else if ("nam".equals(word)) sb.append('5');
            else if ("sau".equals(word)) sb.append('6');
            else if ("bay".equals(word)) sb.append('7');
            else if ("tam".equals(word)) sb.append('8');
            else if ("chin".equals(word)) sb.append('9');
            else if ("muoi".equals(word)) sb.append("10");
            else sb.append(word);
        }
        return sb.toString();
    }

    /**
     * Returns false for an empty values list; text must not be null.
     */
    public static boolean containsAny(String text, String... values) {
        for (String v : values)
            if (text.contains(v))
                return true;
        return false;
    }

    /**
     * Can run when nothing is open: each piece is null-checked, its exceptions are swallowed, and
     * voiceDialog is cleared even if dismiss throws.
     */
    public static void dismissVoiceUi() {
        pendingTask = null;
        if (speechRecognizer != null) {
            try {
                speechRecognizer.cancel();
            } catch (Exception ignored) {
            }
        }
        if (voiceDialog != null) {
            try {
                if (voiceDialog.isShowing())
                    voiceDialog.dismiss();
            } catch (Exception ignored) {
            }
            voiceDialog = null;
        }
    }

    /**
     * Any lookup failure, including NameNotFoundException for an absent package, counts as not
     * installed; a null manager or empty name returns false without a lookup.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        if (packageManager == null || TextUtils.isEmpty(packageName))
            return false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Launches the system recognizer activity. Its result arrives in the activity's
     * onActivityResult and is handled only if passed to onVoiceResult with the same request code
     * 9402.
     */
    public static void startVoiceRecognition(Activity activity) {
        try {
            Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN");
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Nói tên kênh, ứng dụng hoặc video cần tìm…");
            activity.startActivityForResult(voiceIntent, 9402);
        } catch (Exception ignored) {
            // Reached when no activity handles ACTION_RECOGNIZE_SPEECH, since
            // startActivityForResult then throws.
            AppUtils.showToast(activity, "Thiết bị chưa có dịch vụ nhận diện giọng nói");
        }
    }

    /**
     * Padding is converted from dp so it scales with screen density; the focus listener gets the
     * same primary flag as the initial styling.
     */
    public static Button createVoiceButton(Context context, String text, boolean primary) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(14);
        button.setFocusable(true);
        button.setPadding(AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 8));
        UiHelper.styleButton(button, primary, false, 10);
        button.setOnFocusChangeListener(new ButtonFocusListener4(button, primary, 3));
        return button;
    }

    /** Chuẩn hóa về lowercase, bỏ dấu, bỏ ký tự đặc biệt */
    public static String normalizeText(String input) {
        // Example: "Mở VTV1 HD!" decomposes and loses its marks to "Mo VTV1 HD!", then lowercases,
        // turns "!" into a space and trims to "mo vtv1 hd". đ is replaced separately because it
        // does not decompose into d plus a mark.
        if (input == null)
            return "";
        // Any character outside a-z, 0-9 and space, including leftover non-Latin letters, becomes
        // a space, and runs of whitespace then collapse to one.
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Returns 0 for no match, and callers drop those. Scores are 120 for an exact match, 95/90/70
     * for a bare vtv, htv or thvl against numbered names, and 85 or 65 for prefix or substring
     * hits when asksChannel is set.
     */
    public static int scoreChannelMatch(String querySpoken, String rawName, boolean asksChannel) {
        String nameSpoken = spokenNumbersToDigits(rawName);
        if (TextUtils.isEmpty(nameSpoken)) return 0;

        // replace removes every "hd" in the string, not just a trailing one, so "vtv1hd" and
        // "vtv1" compare equal at the next check.
        String nameNoHd = nameSpoken.replace("hd", "");
        String queryNoHd = querySpoken.replace("hd", "");

        if (nameSpoken.equals(querySpoken) || nameNoHd.equals(queryNoHd)) return 120;

        // Nới lỏng: VTV -> VTV1 | VTV1HD | VTV1 HD
        if (queryNoHd.equals("vtv") && (nameNoHd.equals("vtv1") || nameNoHd.startsWith("vtv"))) return nameNoHd.equals("vtv1") ? 95 : 70;
        
        // Nới lỏng: HTV -> HTV7 | HTV7HD 
        if (queryNoHd.equals("htv") && (nameNoHd.equals("htv7") || nameNoHd.equals("htv9") || nameNoHd.startsWith("htv"))) {
            // Example for query "htv": "HTV7 HD" reduces to "htv7" and scores 95, "HTV9" scores
            // 90, and any other name starting with htv scores 70.
            return nameNoHd.equals("htv7") ? 95 : (nameNoHd.equals("htv9") ? 90 : 70);
        }

        // Nới lỏng: THVL -> THVL1
        if (queryNoHd.equals("thvl") && (nameNoHd.equals("thvl1") || nameNoHd.startsWith("thvl"))) return nameNoHd.equals("thvl1") ? 95 : 70;

        // Example with asksChannel and query "abc": name "ABC Sports" becomes "abcsports" and
        // scores 85 as a prefix; "XYZ ABC" becomes "xyzabc" and scores 65 as a substring.
        if (asksChannel && queryNoHd.length() >= 3) {
            if (nameNoHd.startsWith(queryNoHd)) return 85;
            if (nameNoHd.contains(queryNoHd)) return 65;
        }
        return 0;
    }

    /**
     * Steps run in this order: close any prior session, check microphone permission, check
     * recognizer availability, build the panel, wire the session objects, start listening, then
     * show. When permission is missing it only requests it and returns, so the caller must invoke
     * this again after the grant.
     */
    public static void startVoiceSearch(Activity activity, Runnable listener) {
        if (activity == null || activity.isFinishing())
            return;
        dismissVoiceUi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.checkPermission(activity) != PackageManager.PERMISSION_GRANTED) { PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}); return; }
        // Without an on-device recognition service, the system recognizer activity is used
        // instead, and its result goes through onVoiceResult rather than this dialog.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            startVoiceRecognition(activity);
            return;
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        root.setPadding(AppUtils.dpToPx(activity, 34), AppUtils.dpToPx(activity, 30), AppUtils.dpToPx(activity, 34), AppUtils.dpToPx(activity, 24));
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setCornerRadius(AppUtils.dpToPx(activity, 24));
        panelBg.setColor(0xEB141824);
        panelBg.setStroke(AppUtils.dpToPx(activity, 1.2f), 0x44FFFFFF);
        root.setBackground(panelBg);

        ImageView ring = new ImageView(activity);
        ring.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int ringPad = AppUtils.dpToPx(activity, 22);
        ring.setPadding(ringPad, ringPad, ringPad, ringPad);
        ring.setImageDrawable(new IconDrawable2());
        ring.setBackground(createGradientBackground(0));
        int ringSize = AppUtils.dpToPx(activity, 88);
        LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(ringSize, ringSize);
        ringParams.topMargin = AppUtils.dpToPx(activity, 8);
        ringParams.bottomMargin = AppUtils.dpToPx(activity, 18);
        root.addView(ring, ringParams);

        TextView status = new TextView(activity);
        status.setText("Đang lắng nghe…");
        status.setTextColor(0xFFFFFFFF);
        status.setTextSize(22);
        status.setGravity(Gravity.CENTER);
        root.addView(status);

        TextView hint = new TextView(activity);
        hint.setText("Nói: \"Mở VTV1\", \"Mở Netflix\", \"Mở tin tức\", hoặc tên video YouTube");
        hint.setTextColor(0xB3FFFFFF);
        hint.setTextSize(15);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, AppUtils.dpToPx(activity, 10), 0, AppUtils.dpToPx(activity, 18));
        root.addView(hint);

        LinearLayout actionRow = new LinearLayout(activity);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER);
        Button retry = createVoiceButton(activity, "🎤 Nói lại", true);
        Button cancel = createVoiceButton(activity, "✕ Đóng", false);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.setMarginEnd(AppUtils.dpToPx(activity, 12));
        actionRow.addView(retry, rp);
        actionRow.addView(cancel);
        root.addView(actionRow);

        RemoteKeyDialog dialog = new RemoteKeyDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Fixed width of 540dp; the height wraps the panel content.
            dialog.getWindow().setLayout(AppUtils.dpToPx(activity, 540), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowHelper.wrapDialogCallback(dialog);
        // Recorded in the static field so dismissVoiceUi can close it from elsewhere, including
        // when the next session starts.
        voiceDialog = dialog;

        // One-element arrays act as mutable cells shared by the helper objects constructed below,
        // so the text, start time and done/destroyed flags written by one are seen by the others.
        final String[] partial = { "" };
        final long[] startedAt = { 0L };
        final boolean[] done = { false };
        final boolean[] destroyed = { false };
        final Runnable[] listenRef = new Runnable[1];
        final Runnable[] pulseRef = new Runnable[1];
        final BackgroundTask finishSearch = new BackgroundTask(done, dialog, partial, activity, 6);
        // Kept in an array so the retry button's listener, built later, reruns this same
        // SpeechStarter instance.
        final Runnable[] startListening = new Runnable[1];
        startListening[0] = new SpeechStarter(
                listenRef,
                pulseRef,
                partial,
                done,
                destroyed,
                startedAt,
                status,
                ring,
                activity,
                finishSearch,
                retry,
                hint, dialog);
        // Stored in the static pendingTask so dismissVoiceUi can drop it when the session ends.
        pendingTask = new AppListRefresher(
                done,
                dialog,
                startedAt,
                partial,
                destroyed,
                status,
                ring,
                listenRef,
                pulseRef,
                finishSearch);
        retry.setOnClickListener(new RunnablesClickListener(4, startListening));
        cancel.setOnClickListener(new DismissDialogClickListener(dialog, 10));
        // The dismiss listener is given listenRef, pulseRef and the caller's listener along with
        // the dialog.
        dialog.setOnDismissListener(new DismissListener(listenRef, pulseRef, dialog, listener));
        // Listening starts before show(), so recognition is already running when the panel
        // appears.
        startListening[0].run();
        dialog.show();
    }
}
