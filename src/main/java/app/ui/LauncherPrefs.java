/*
 * Reads and writes the launcher's settings in one private SharedPreferences file, reached through
 * the shared instance that getInstance creates on first use. Most getters turn a missing,
 * out-of-range or unparsable stored value into a default, so callers get a usable number. List
 * data, such as the dock entries and the news cache, is stored as JSON array strings. Static
 * helpers turn settings into values for drawing: fonts, scaled sizes, ARGB colors and yyyyMMdd day
 * keys. The kids-mode usage counter is tied to a day key, and resetKidsDayIfNeeded zeroes it when
 * the day changes; addKidsUsed and setKidsOn call it first.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** SharedPreferences wrapper for dock apps and launcher settings. */
public final class LauncherPrefs {
    /**
     * Shared instance, created on the first getInstance call and reused after that; the
     * synchronized getter keeps two threads from each building one.
     */
    public static LauncherPrefs instance;
    /**
     * Asset paths indexed by the quote font setting; getQuoteFont and loadFont both bound their
     * index by this array's length.
     */
    public static final String[] FONT_PATHS = {"fonts/pacifico.ttf", "fonts/charm.ttf", "fonts/dancingscript.ttf",
            "fonts/greatvibes.ttf"};
    /**
     * Static volatile flag, so a write on one thread is seen by readers on others; setAppIcon
     * raises it and nothing here lowers it.
     */
    public static volatile boolean iconsChanged = false;
    public final SharedPreferences prefs;

    public LauncherPrefs(Context context) {
        // Only the prefs handle is kept, and it comes from the application context, so the static
        // instance holds no reference to the caller's Activity.
        prefs = context.getApplicationContext().getSharedPreferences("vietv", Context.MODE_PRIVATE);
    }

    public static synchronized LauncherPrefs getInstance(Context context) {
        if (instance == null) instance = new LauncherPrefs(context);
        return instance;
    }

    // ---- dock ----
    public void saveDock(ArrayList<NameEntry> entries) {
        // Each entry becomes a JSON object with one-letter keys that getDock reads back; "i", "u"
        // and "x" are written only when set, and a null class name or label is stored as an empty
        // string.
        JSONArray array = new JSONArray();
        try {
            for (NameEntry entry : entries) {
                JSONObject object = new JSONObject();
                object.put("p", entry.category);
                object.put("c", entry.name != null ? entry.name : "");
                object.put("l", entry.code != null ? entry.code : "");
                if (entry.source != null) object.put("i", entry.source);
                if (entry.label != null) object.put("u", entry.label);
                if (entry.selected) object.put("x", true);
                array.put(object);
            }
        } catch (Exception ignored) {}
        prefs.edit().putString("dock", array.toString()).apply();
    }

    public ArrayList<NameEntry> getDock() {
        ArrayList<NameEntry> out = new ArrayList<>();
        String json = prefs.getString("dock", null);
        // With no list stored yet, the result is an empty list, not null.
        if (json == null) return out;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NameEntry entry = new NameEntry();
                // A missing key comes back as null, but a class name saved as an empty string
                // comes back as empty.
                entry.category = object.optString("p", null);
                entry.name = object.optString("c", null);
                entry.code = object.optString("l", "");
                entry.source = object.optString("i", null);
                entry.label = object.optString("u", null);
                entry.selected = object.optBoolean("x", false);
                // Objects without a package name are dropped; org.json's put with a null value
                // removes the key, so an entry saved with a null package does not come back.
                if (entry.category != null) out.add(entry);
            }
        } catch (Exception ignored) {}
        return out;
    }

    /**
     * Stores the default of every setting that screens and services read straight from the file
     * and that is not stored yet, so each reader starts from the same values.
     */
    public void ensureDefaults() {
        Object[] defaults = {"show_ebook_reader", true, "show_browser", true, "show_games", true,
                "show_file_manager", false, "show_bottom_all_apps", false, "taskbar_visible", true,
                "block_system_screensaver", true, "override_launcher_enabled", true,
                "screensaver_seconds", 120, "kids_limit", 60, "kids_pin", "0000"};
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < defaults.length; i += 2) {
            String key = (String) defaults[i];
            if (prefs.contains(key)) continue;
            Object value = defaults[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /** Records a launch from the dock: the time of the last one and the running count. */
    public void markDockLaunch() {
        prefs.edit().putLong("dock_launch_at", System.currentTimeMillis())
                .putInt("dock_launches", prefs.getInt("dock_launches", 0) + 1).apply();
    }

    public void setAppIcon(String pkg, String pathOrNull) {
        if (pkg == null) return;
        // The flag is raised before the write, for a removal as well as a new path.
        iconsChanged = true;
        // A null path removes the per-package key instead of storing null.
        if (pathOrNull == null) prefs.edit().remove("app_icon_" + pkg).apply();
        else                    prefs.edit().putString("app_icon_" + pkg, pathOrNull).apply();
    }

    // ---- kids zone ----
    private static final String KZ_DAY = "kids_day";
    /**
     * KZ_DAY holds the day key that the KZ_USED counter belongs to; resetKidsDayIfNeeded compares
     * it with today and zeroes KZ_USED when they differ.
     */
    private static final String KZ_USED = "kids_used";
    /**
     * Stored as a JSON array of strings and parsed by loadKidsAllowed.
     */
    private static final String KZ_ALLOWED = "kids_allowed";
    /** The package names that loadKidsAllowed last read from KZ_ALLOWED. */
    public HashSet<String> kidsAllowed = new HashSet<>();

    public boolean isDockBarBg() { return prefs.getBoolean("dock_bar_bg", false); }

    public boolean isBlockSystemScreensaver() { return prefs.getBoolean("block_system_screensaver", true); }

    public String getCity()        { return prefs.getString("city", "Hà Nội"); }

    public void setCityLocation(String city, double lat, double lon) {
        // Coordinates are stored as strings; getLat and getLon parse them back.
        prefs.edit().putString("city", city).putString("lat", String.valueOf(lat)).putString("lon", String.valueOf(lon)).apply();
    }

    public void setAutoLoc(boolean value) { ViewUtils.putBoolean2(prefs, "auto_loc", value); }
    /** Marks that the accessibility-service setup was offered, before its settings screen opens. */
    public void setAccessibilityPrompted(boolean value) { ViewUtils.putBoolean(prefs, "accessibility_prompted", value); }
    public void setOverrideLauncherEnabled(boolean value) { ViewUtils.putBoolean2(prefs, "override_launcher_enabled", value); }

    public int getQuoteFont() {
        // The default and fallback index is 3, the last of the four fonts; any value outside 0..3
        // gives 3.
        int value = prefs.getInt("quote_font", 3);
        return value >= 0 && value < FONT_PATHS.length ? value : 3;
    }

    public int getQuoteSize() { return ViewUtils.getClampedInt(prefs, "quote_size", 20, 32, 12); }

    public static Typeface loadFont(Context context, int index) {
        try {
            // Here an out-of-range index loads the first font, while getQuoteFont falls back to
            // index 3.
            int safeIndex = index < 0 || index >= FONT_PATHS.length ? 0 : index;
            return Typeface.createFromAsset(context.getAssets(), FONT_PATHS[safeIndex]);
        } catch (Exception ignored) {}
        // Reached when the asset can't be loaded.
        return Typeface.create("sans-serif-light", Typeface.ITALIC);
    }

    /** Mode 1 enlarges the value by 55%. */
    public static int applyScale(int mode, int value) {
        // Example: 20 becomes round(31.0) = 31; any other mode returns the value unchanged.
        return mode == 1 ? Math.round(value * 1.55F) : value;
    }

    /** Alpha comes from the transparency percent (capped at 95); a zero color means white. */
    public static int colorWithTransparency(int color, int percent) {
        // The percent is clamped to 0..95, and its complement times 2.55 becomes the alpha byte:
        // 30 gives round(70 × 2.55) = 179; 120 is capped at 95 and gives 13; a negative percent
        // gives 255, fully opaque. The color's low 24 bits are kept, and a color of 0 gives white.
        return Math.round((100 - Math.max(0, Math.min(95, percent))) * 2.55F) << 24
                | (color != 0 ? color & 0x00FFFFFF : 0x00FFFFFF);
    }

    public static ArrayList<String> getNewsSources() {
        ArrayList<String> sources = new ArrayList<>();
        // Splits the built-in text on runs of line breaks, trims each line, and keeps only new
        // http or https entries, in their first-seen order.
        for (String line : "https://vnexpress.net/rss/thoi-su.rss\nhttps://tuoitre.vn/rss/tin-moi-nhat.rss"
                .split("[\\r\\n]+")) {
            if (line != null) {
                String url = line.trim();
                if ((url.startsWith("http://") || url.startsWith("https://")) && !sources.contains(url)) {
                    sources.add(url);
                }
            }
        }
        // If the filter left nothing, the two defaults are added back.
        if (sources.isEmpty()) {
            sources.add("https://vnexpress.net/rss/thoi-su.rss");
            sources.add("https://tuoitre.vn/rss/tin-moi-nhat.rss");
        }
        return sources;
    }

    public static int dateKeyFromCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Builds year×10000 + month×100 + day, adding 1 to the month because Calendar months start
        // at 0, so the digits match todayDateKey's yyyyMMdd.
        int year = calendar.get(Calendar.YEAR) * 10000;
        int yearMonth = (calendar.get(Calendar.MONTH) + 1) * 100 + year;
        return calendar.get(Calendar.DAY_OF_MONTH) + yearMonth;
    }

    public static int todayDateKey() {
        // Locale.US keeps the digits ASCII, so parseInt accepts the formatted text.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    public boolean isDonateVerified() { return prefs.getBoolean("donate_verified", false); }

    public void resetKidsDayIfNeeded() {
        // The stored default of 0 never equals a real day key, so the first call always starts a
        // new day with the counter at 0.
        if (prefs.getInt(KZ_DAY, 0) != todayDateKey()) {
            prefs.edit().putInt(KZ_DAY, todayDateKey()).putInt(KZ_USED, 0).apply();
        }
    }

    public void addKidsUsed(int amount) {
        // Resets first so the amount counts toward today's total and not an earlier day's.
        resetKidsDayIfNeeded();
        // A negative amount can lower the total, but never below 0.
        ViewUtils.putInt(prefs, KZ_USED, Math.max(0, prefs.getInt(KZ_USED, 0) + amount));
    }

    /** Four-digit PIN that unlocks the kids lock; "0000" until the user sets one. */
    public String getKidsPin() { return prefs.getString("kids_pin", "0000"); }
    public void setKidsPin(String pin) { prefs.edit().putString("kids_pin", pin).apply(); }

    public void setKidsOn(boolean on) {
        ViewUtils.putBoolean2(prefs, "kids_on", on);
        // Turning kids mode on clears usage left from an earlier day before the new session is
        // counted.
        if (on) resetKidsDayIfNeeded();
    }

    public HashSet<String> getHiddenApps() {
        Set<String> raw = prefs.getStringSet("hidden_apps", null);
        // Returns a copy, because the set from getStringSet must not be modified; callers may
        // change the result freely.
        return raw == null ? new HashSet<>() : new HashSet<>(raw);
    }

    public void setAppHidden(String pkg, boolean hidden) {
        if (pkg == null) return;
        Set<String> hiddenApps = getHiddenApps();
        // Adding a package that is already there, or removing one that is absent, leaves the set
        // unchanged.
        if (hidden) hiddenApps.add(pkg);
        else        hiddenApps.remove(pkg);
        // A new set object is written each time, never the instance that prefs returned.
        prefs.edit().putStringSet("hidden_apps", hiddenApps).apply();
    }

    public int getInfoTransparency() { return ViewUtils.getClampedInt(prefs, "info_transparency", 90, 100, 0); }

    public void loadKidsAllowed() {
        HashSet<String> allowed = new HashSet<>();
        kidsAllowed = allowed;
        String json = prefs.getString(KZ_ALLOWED, "");
        // An empty stored value returns before any parsing, leaving the set empty.
        if (json.length() == 0) return;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) allowed.add(array.getString(i));
        } catch (Exception ignored) {}
    }

    public double getLat() {
        // Unparsable stored text falls back to the same default as a missing key.
        String raw = prefs.getString("lat", "21.0285");
        double value = 21.0285;
        try {
            value = Double.parseDouble(raw);
        } catch (Exception ignored) {}
        return value;
    }

    public double getLon() {
        // Uses the same fallback rule as getLat.
        String raw = prefs.getString("lon", "105.8542");
        double value = 105.8542;
        try {
            value = Double.parseDouble(raw);
        } catch (Exception ignored) {}
        return value;
    }

    /** Cached news items; only valid while the stored source key matches the current sources. */
    public ArrayList<FeedItem> getNews() {
        ArrayList<FeedItem> out = new ArrayList<>();
        // The cache belongs to one source list: if FeedParser.sourcesKey of the current sources
        // differs from the stored "news_src", the cache is treated as empty.
        String sourcesKey = FeedParser.sourcesKey(getNewsSources());
        if (!sourcesKey.equals(prefs.getString("news_src", ""))) return out;
        String json = prefs.getString("news", null);
        if (json == null) return out;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                FeedItem item = new FeedItem();
                // An array element that is a plain string is read as an item with only a title.
                if (object == null) {
                    item.title = array.optString(i, "");
                } else {
                    item.title = object.optString("t", "");
                    item.description = object.optString("d", "");
                    item.link = object.optString("l", null);
                    item.imageUrl = object.optString("i", null);
                    item.pubDate = object.optString("p", null);
                }
                // Items with an empty title are dropped.
                if (item.title.length() > 0) out.add(item);
            }
        } catch (Exception ignored) {}
        return out;
    }

    public int getWeatherSize()      { return ViewUtils.getClampedInt(prefs, "weather_size", 80, 150, 60); }
    public boolean isInfoShowPrices(){ return prefs.getBoolean("info_show_prices", true); }

    public String getWallFolder() {
        String folder = prefs.getString("wall_folder", null);
        // A missing or empty folder setting falls back to AppUtils.getPicturesDirectory().
        if (folder == null || folder.length() == 0) folder = AppUtils.getPicturesDirectory().getAbsolutePath();
        return folder;
    }

    public void setWallpaper(String path) {
        // A null path clears the setting instead of storing null.
        if (path == null) prefs.edit().remove("wallpaper").apply();
        else              prefs.edit().putString("wallpaper", path).apply();
    }

    public int getWallRotateSeconds() {
        // When the newer seconds key is present, it wins.
        if (prefs.contains("wall_rotate_seconds")) {
            return ViewUtils.getClampedInt(prefs, "wall_rotate_seconds", 15, 3600, 15);
        }
        if (prefs.contains("wall_rotate_minutes")) {
            // The older minutes value is converted and clamped to 15..3600 seconds: 3 minutes
            // gives 180, 100 minutes gives 3600, 0 gives 15.
            int minutes = prefs.getInt("wall_rotate_minutes", 3);
            return Math.max(15, Math.min(3600, minutes * 60));
        }
        // With neither key stored, the interval is 15 seconds.
        return 15;
    }

    public int getWallTransition() {
        int value = prefs.getInt("wall_transition", 2);
        // Only 0..3 are accepted; any other value gives 2.
        return value >= 0 && value < 4 ? value : 2;
    }

    public int getInfoOffsetX() { return ViewUtils.getClampedInt(prefs, "info_offset_x", 0, 300, -450); }
    public int getInfoOffsetY() { return ViewUtils.getClampedInt(prefs, "info_offset_y", 0, 340, -100); }

    public String getChannelsAutoTop10Pkg() { return prefs.getString("channels_auto_top10_pkg", ""); }
    public void setChannelsAutoTop10Pkg(String pkg) {
        // Null is stored as an empty string, which matches the getter's default.
        prefs.edit().putString("channels_auto_top10_pkg", pkg == null ? "" : pkg).apply();
    }

    public boolean isChannelsSeparateRow() { return prefs.getBoolean("channels_separate_row", true); }

    public int getClockStyle() {
        int value = prefs.getInt("clock_style", 0);
        if (value < 0 || value > 3) return 0;
        // Values 1 and 3 pass the range check but become 0, so only 0 or 2 are returned.
        if (value != 0 && value != 2) value = 0;
        return value;
    }

    public int getClockIosFont() {
        int value = prefs.getInt("clock_ios_font", 0);
        return value >= 0 && value < 5 ? value : 0;
    }

    public int getClockAlign() {
        int value = prefs.getInt("clock_align", 0);
        return value >= 0 && value <= 2 ? value : 0;
    }

    public int getClockDateFormat() {
        int value = prefs.getInt("clock_date_format", 0);
        return value >= 0 && value <= 4 ? value : 0;
    }

    public int getClockDateMargin() { return ViewUtils.getClampedInt(prefs, "clock_date_margin", 0, 200, 0); }

    public int getClockLength()      { return ViewUtils.getClampedInt(prefs, "clock_length", 125, 160, 70); }
    public int getClockSize()        { return ViewUtils.getClampedInt(prefs, "clock_size", 60, 180, 60); }
    public int getClockTransparency(){ return ViewUtils.getClampedInt(prefs, "clock_transparency", 0, 90, 0); }

    public void setEbookPosition(String relPath, int position) {
        if (relPath == null) return;
        // The key is built from relPath.hashCode(), and getEbookPosition must build the same key;
        // a negative position is stored as 0.
        prefs.edit().putInt("ebook_pos_" + relPath.hashCode(), Math.max(0, position)).apply();
    }

    public int getChannelsRowOffset() { return ViewUtils.getClampedInt(prefs, "channels_row_offset", -12, 180, -12); }

    public int getEbookPosition(String relPath) {
        if (relPath == null) return 0;
        String key = "ebook_pos_" + relPath.hashCode();
        return Math.max(0, prefs.getInt(key, 0));
    }

    public int getDockOffsetDp() { return ViewUtils.getClampedInt(prefs, "dock_offset_dp", 0, 200, -200); }

    // ---- channels ----
    public boolean isChannelsHidden() { return prefs.getBoolean("channels_hidden", false); }

    public int getDockColor()       { return prefs.getInt("dock_color", 0); }
    public int getDockTransparency(){ return ViewUtils.getClampedInt(prefs, "dock_transparency", 0, 100, 0); }
    /**
     * Out-of-range values give 1, so only 0, 1 or 2 are returned.
     */
    public int getDockShape()       { int value = prefs.getInt("dock_shape", 1); return (value < 0 || value > 2) ? 1 : value; }
    public int getDockCorner()      { return ViewUtils.getClampedInt(prefs, "dock_corner", 16, 50, 0); }
    public int getDockGap()         { return ViewUtils.getClampedInt(prefs, "dock_gap", 4, 48, 0); }
    public int getDockSize()        { return ViewUtils.getClampedInt(prefs, "dock_size", 68, 120, 64); }
    public int getDockFocusEffect()   { int value = prefs.getInt("dock_focus_effect", 1); return (value < 0 || value > 3) ? 1 : value; }
    public int getDockFocusScalePct() { return ViewUtils.getClampedInt(prefs, "dock_focus_scale_pct", 114, 125, 100); }
    public int getDockBorderStyle()   { int value = prefs.getInt("dock_border_style", 2); return (value < 0 || value > 3) ? 2 : value; }

    public int getQuoteAlign() {
        int value = prefs.getInt("quote_align", 0);
        return value < 0 || value > 2 ? 0 : value;
    }

    public boolean isShowQuotes()       { return prefs.getBoolean("show_quotes", true); }
    public boolean isInfoPanel()        { return prefs.getBoolean("info_panel", true); }
    public int getInfoScalePct()        { return ViewUtils.getClampedInt(prefs, "info_scale_pct", 90, 160, 60); }
    public int getInfoRightMargin()     { return ViewUtils.getClampedInt(prefs, "info_right_margin", 0, 200, 0); }
    public int getDockBarTransparency() { return ViewUtils.getClampedInt(prefs, "dock_bar_transparency", 80, 95, 0); }
    public int getDockBarHeightPct()    { return ViewUtils.getClampedInt(prefs, "dock_bar_height_pct", 100, 160, 10); }
    public int getDockBarWidthPct()     { return ViewUtils.getClampedInt(prefs, "dock_bar_width_pct", 100, 100, 40); }

    public boolean isTaskbarIconEnabled(String id) {
        // "voice" always reports as disabled.
        if ("voice".equals(id)) {
            return false;
        }
        if ("voice".equals(id) && prefs.contains("taskbar_icons") && !prefs.getBoolean("taskbar_voice_migrated", false)) {
            setTaskbarIcon("voice", true);
            return true;
        }
        // Ids are stored comma-separated; a missing key uses the default list, an empty string
        // enables none, and each part is trimmed before the exact comparison.
        String raw = prefs.getString("taskbar_icons", "voice,wifi,settings,apps");
        if (raw == null || raw.isEmpty()) return false;
        for (String part : raw.split(",")) if (part.trim().equals(id)) return true;
        return false;
    }

    public void setTaskbarIcon(String id, boolean on) {
        // Rebuilds the whole list in this fixed order: the target id takes on, and every other id
        // is kept only if isTaskbarIconEnabled reports it enabled; "voice" also needs the
        // migration flag, which this write sets.
        String[] all = {"voice", "input", "wifi", "settings", "apps"};
        StringBuilder sb = new StringBuilder();
        for (String s : all) {
            boolean in = true;
            if (s.equals(id)) {
                in = on;
            } else if ("voice".equals(s) && !prefs.getBoolean("taskbar_voice_migrated", false) || !isTaskbarIconEnabled(s)) {
                in = false;
            }
            if (in) {
                if (sb.length() > 0) sb.append(',');
                sb.append(s);
            }
        }
        prefs.edit().putString("taskbar_icons", sb.toString()).putBoolean("taskbar_voice_migrated", true).apply();
    }

    public int getWallBuiltin() {
        int fallback = 0;
        for (int i = 0; i < 3; i++) {
            // The fallback is the index of the named asset among the first three
            // AppUtils.WALLPAPER_PATHS entries, or 0 if none matches; that array must have at
            // least three entries.
            if ("walls/danang_dragon.jpg".equals(AppUtils.WALLPAPER_PATHS[i])) { fallback = i; break; }
        }
        int value = prefs.getInt("wall_builtin", fallback);
        // A stored value outside 0..2 gives the fallback.
        return value >= 0 && value < 3 ? value : fallback;
    }

    public void setVoiceYoutubePkg(String p) {
        // Null is stored as an empty string; any other value is trimmed first.
        prefs.edit().putString("voice_youtube_pkg", p == null ? "" : p.trim()).apply();
    }
}
