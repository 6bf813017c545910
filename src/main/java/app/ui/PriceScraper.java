/*
 * Scrapes fuel and gold prices from web pages and turns them into short display strings. Every
 * path goes through fetchPage, then stripHtml to flatten the page to one line of text, then
 * regular expressions that pick a number and range-check it before formatting it. Any failure
 * yields null rather than an exception. The article-based methods take a listing page that was
 * already fetched, use findArticleLinks to order article URLs newest first, and open only the
 * first few; the other two read one fixed price page each. No state is kept between calls.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PriceScraper {
    /**
     * Group 1 is the slug that the filters test, and group 2 is the 6 to 9 digit numeric id that
     * findArticleLinks sorts on.
     */
    public static final Pattern articleUrlPattern = Pattern.compile(
            "https://vnexpress\\.net/([a-z0-9-]+)-(\\d{6,9})\\.html");

    /**
     * Whole numbers print without decimals and others with one decimal and a comma separator, e.g.
     * 72.0 gives "72" and 72.5 gives "72,5"; Locale.US fixes the dot before it is swapped for the
     * comma.
     */
    public static String formatPrice(double price) {
        return price == Math.rint(price)
                ? String.valueOf((long)price)
                : String.format(Locale.US, "%.1f", price).replace('.', ',');
    }

    public static String fuelPriceFromArticles(String fuelListHtml) {
        // Slugs containing "xang-dau" are preferred; the looser "xang" filter is used only when
        // none match.
        ArrayList<String> links = findArticleLinks(fuelListHtml, "xang-dau", null);
        if (links.isEmpty()) {
            links = findArticleLinks(fuelListHtml, "xang", null);
        }
        int tried = 0;
        for (String url : links) {
            // The counter rises before the fetch, so at most the two newest links are tried, even
            // when both fetches fail.
            if (tried++ >= 2) break;
            String html = fetchPage(url);
            if (html == null) continue;
            String text = stripHtml(html);
            String price = findPriceAfterKeyword(text, "RON 95");
            if (price == null) price = findPriceAfterKeyword(text, "RON95");
            if (price != null) return "Xăng E10 " + price + " đ/lít";
        }
        return null;
    }

    public static String fuelPriceFromWebgia() {
        String html = fetchPage("https://webgia.com/gia-xang-dau/petrolimex/");
        if (html == null) return null;
        String text = stripHtml(html);
        // Matches a RON 95 label, up to 20 non-digits, an optional level-3 word, then a price
        // shaped like 23.450.
        Matcher fieldMatcher = Pattern.compile("RON\\s*95[^0-9]{0,20}(?:mức\\s*3[^0-9]{0,10})?([0-9]{2}\\.[0-9]{3})")
                .matcher(text);
        Matcher compactMatcher = Pattern.compile("RON\\s*95\\s*mức\\s*3\\s+([0-9]{2}\\.[0-9]{3})").matcher(text);
        // The stricter pattern, with only whitespace between label and price, is tried first. Only
        // the first match of each pattern is checked, and it must parse to 10000–40000 (e.g.
        // "23.450" gives 23450 and passes); if it is out of range, the next pattern is tried
        // rather than a later match.
        if (compactMatcher.find()
                && parsePriceDigits(compactMatcher.group(1)) >= 10000
                && parsePriceDigits(compactMatcher.group(1)) <= 40000) {
            return "Xăng E10 " + compactMatcher.group(1) + " đ/lít";
        }
        if (fieldMatcher.find()
                && parsePriceDigits(fieldMatcher.group(1)) >= 10000
                && parsePriceDigits(fieldMatcher.group(1)) <= 40000) {
            return "Xăng E10 " + fieldMatcher.group(1) + " đ/lít";
        }
        return null;
    }

    /**
     * Returns the raw dotted price string, such as "23.450", or null when no occurrence of the
     * keyword has a price near it.
     */
    public static String findPriceAfterKeyword(String text, String keyword) {
        for (int from = 0; ; ) {
            int k = text.indexOf(keyword, from);
            if (k < 0) return null;
            // The window starts at the keyword and ends 240 characters later or at the first ";"
            // or ". " after it, whichever comes first, so a number from a following sentence is
            // not taken.
            int limit = Math.min(text.length(), k + 240);
            Matcher stop = Pattern.compile(";|\\.\\s").matcher(text);
            stop.region(k, text.length());
            if (stop.find())
                limit = Math.min(limit, stop.start());
            String seg = text.substring(k, limit);
            String best = null;
            Matcher m = Pattern.compile("([0-9][0-9.]*)\\s*đồng").matcher(seg);
            // Within the window, the last number followed by "đồng" that contains a dot and parses
            // to 10000–40000 wins; undotted numbers such as 2000 are skipped.
            while (m.find()) {
                String raw = m.group(1);
                if (raw.indexOf('.') < 0) continue;
                int v = parsePriceDigits(raw);
                if (v < 10000 || v > 40000) continue;
                best = raw;
            }
            if (best != null) return best;
            // No price is near this occurrence, so the search resumes just past it; each
            // occurrence is tried in turn until indexOf returns -1.
            from = k + keyword.length();
        }
    }

    public static String fetchPage(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(12000);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 Chrome/120 Safari/537.36");
            // Any status other than 200 gives null.
            if (c.getResponseCode() != 200) return null;
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                // Reading stops once more than 700000 bytes are buffered, so only the start of a
                // large page is decoded.
                if (out.size() > 700000) break;
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception ignored) {
            return null;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public static String goldPriceFromArticles(String goldListHtml) {
        int tried = 0;
        // Only slugs containing "vang" but not "the-gioi" qualify, and at most the three newest
        // are opened.
        for (String url : findArticleLinks(goldListHtml, "vang", "the-gioi")) {
            if (tried++ >= 3) break;
            String html = fetchPage(url);
            if (html == null) continue;
            String text = stripHtml(html);
            // Matches a range such as "85,5 - 87,5 triệu"; the decimal comma is turned into a dot
            // before parsing, giving lo 85.5 and hi 87.5.
            Matcher pair = Pattern.compile("(\\d{2,3}(?:[.,]\\d{1,2})?)\\s*[-–]\\s*(\\d{2,3}(?:[.,]\\d{1,2})?)\\s*triệu")
                    .matcher(text);
            String gold = null;
            while (pair.find()) {
                double lo = Double.parseDouble(pair.group(1).replace(',', '.'));
                double hi = Double.parseDouble(pair.group(2).replace(',', '.'));
                // A pair is kept only if both ends lie within 50–300 and hi is not below lo, and
                // only if the 140 characters before it mention SJC or "vàng miếng"; the first such
                // pair ends the scan.
                if (lo < 50 || hi > 300 || hi < lo) continue;
                String prefix = text.substring(Math.max(0, pair.start() - 140), pair.start());
                if (prefix.contains("SJC") || prefix.contains("vàng miếng")) {
                    gold = "Vàng SJC " + formatPrice(lo) + " – " + formatPrice(hi) + " tr/lượng";
                    break;
                }
            }
            if (gold != null) return gold;
            // When no range qualifies, a single value such as "86 triệu đồng/lượng" is accepted if
            // SJC appears in the preceding 140 characters.
            Matcher single = Pattern.compile("(\\d{2,3}(?:[.,]\\d{1,2})?)\\s*triệu đồng(?: một|/)? ?lượng")
                    .matcher(text);
            while (single.find()) {
                double v = Double.parseDouble(single.group(1).replace(',', '.'));
                if (v < 50 || v > 300) continue;
                String prefix = text.substring(Math.max(0, single.start() - 140), single.start());
                if (prefix.contains("SJC"))
                    return "Vàng SJC " + formatPrice(v) + " tr/lượng";
            }
        }
        return null;
    }

    public static String fetchSjcGoldPrice() {
        String html = fetchPage("https://webgia.com/gia-vang/sjc/");
        if (html == null) return null;
        String text = stripHtml(html);
        Matcher m = Pattern.compile(
                "Vàng\\s+SJC\\s+1L[^0-9]{0,30}([0-9]{2}\\.[0-9]{3}\\.[0-9]{3})\\s+([0-9]{2}\\.[0-9]{3}\\.[0-9]{3})")
                .matcher(text);
        if (m.find()) {
            // Dots are stripped and the number is divided by 100000, e.g. "15.000.000" gives
            // 150.0; the pair must then satisfy lo ≥ 50, hi ≤ 300 and hi ≥ lo.
            double lo = parsePriceDigits(m.group(1)) / 100_000.0;
            double hi = parsePriceDigits(m.group(2)) / 100_000.0;
            if (lo >= 50 && hi <= 300 && hi >= lo)
                return "Vàng SJC " + formatPrice(lo) + " – " + formatPrice(hi) + " tr/lượng";
        }
        return null;
    }

    /** Article links matching the filters, newest (highest id) first. */
    public static ArrayList<String> findArticleLinks(String html, String mustContain, String mustNotContain) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();
        Matcher m = articleUrlPattern.matcher(html);
        while (m.find()) {
            String slug = m.group(1);
            if (!slug.contains(mustContain)) continue;
            if (mustNotContain != null && slug.contains(mustNotContain)) continue;
            String url = m.group();
            // A repeated URL is dropped, so the position from its first appearance is kept.
            if (urls.contains(url)) continue;
            long id = Long.parseLong(m.group(2));
            // Insertion keeps ids in descending order, and an equal id goes after those already
            // present; e.g. ids 100, 300, 200 in page order end up as 300, 200, 100.
            int i = 0;
            while (i < ids.size() && ids.get(i) >= id) i++;
            urls.add(i, url);
            ids.add(i, id);
        }
        return urls;
    }

    public static String stripHtml(String html) {
        // Script and style blocks are removed with their contents before the other tags. Entities
        // are decoded only after the tags are gone. Whitespace, including the spaces left by
        // removed tags, is collapsed last, so the price patterns see single spaces.
        return html
                .replaceAll("(?is)<script.*?</script>", " ")
                .replaceAll("(?is)<style.*?</style>", " ")
                .replaceAll("<[^>]+>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replaceAll("\\s+", " ");
    }

    public static int parsePriceDigits(String raw) {
        // Removes the thousands dots, so "23.450" becomes 23450; Integer.parseInt throws on any
        // other character, so callers pass only digit groups matched by a regex.
        return Integer.parseInt(raw.replace(".", ""));
    }
}
