/*
 * Fetches RSS feeds over HTTP and extracts items with regular expressions rather than an XML
 * parser. fetchUrl downloads the body as UTF-8 text, and parseFeed cuts it into item blocks and
 * fills FeedItem objects. decodeEntities and stripHtml turn markup and entities into plain text.
 * The patterns are compiled once and shared by all calls, and imageCache is a single static
 * cache.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FeedParser {
    /**
     * The patterns use case-insensitive, dot-matches-newline mode with lazy groups. Each match
     * therefore ends at the first closing tag, and an optional CDATA wrapper is left out of the
     * captured text.
     */
    public static final Pattern ITEM_PATTERN = Pattern.compile("(?is)<item>(.*?)</item>");
    public static final Pattern TITLE_PATTERN = Pattern.compile("(?is)<title>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</title>");
    public static final Pattern DESCRIPTION_PATTERN = Pattern.compile("(?is)<description>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</description>");
    public static final Pattern LINK_PATTERN = Pattern.compile("(?is)<link>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</link>");
    /**
     * Only double-quoted url and src attributes are recognised.
     */
    public static final Pattern ENCLOSURE_PATTERN = Pattern.compile("(?is)<enclosure[^>]*?url=\"([^\"]+)\"");
    public static final Pattern IMAGE_PATTERN = Pattern.compile("(?is)<img[^>]*?src=\"([^\"]+)\"");
    public static final Pattern PUB_DATE_PATTERN = Pattern.compile("(?is)<pubDate>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</pubDate>");
    public static final Pattern PARAGRAPH_PATTERN = Pattern.compile("(?is)<p([^>]*)>(.*?)</p>");
    /**
     * Matches numeric references, where a leading x marks hex. A bare run of hex digits such as
     * &#abc; also matches and is dealt with in decodeEntities.
     */
    public static final Pattern ENTITY_PATTERN = Pattern.compile("&#(x?[0-9A-Fa-f]+);");
    public static final String[] SKIP_MARKERS = {"box_comment", "<footer"};
    public static final BitmapCache imageCache = new BitmapCache();

    /**
     * Returns the body only for HTTP 200. Any other status or any exception gives null, and the
     * connection is always disconnected in the finally block.
     */
    public static String fetchUrl(String str) {
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(str).openConnection();
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(12000);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 Chrome/120 Safari/537.36");
            if (httpConn.getResponseCode() == 200) {
                InputStream inputStream = httpConn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    // stop reading once the body grows past about 700 KB
                    if (output.size() > 700000) {
                        break;
                    }
                }
                inputStream.close();
                // Reading can stop mid-stream, so the text may end inside an item. parseFeed's
                // item pattern needs a closing tag, so a cut-off last item is simply not matched.
                return new String(output.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }

    /**
     * Appends at most i items from the feed at str to arrayList. Nothing is added if the fetch
     * fails or if i is 0 or less.
     */
    public static void parseFeed(String str, int i, ArrayList arrayList) {
        String urlFeed = fetchUrl(str);
        if (urlFeed == null) {
            return;
        }
        int urlFeedCount = 0;
        Matcher matcher = ITEM_PATTERN.matcher(urlFeed);
        while (matcher.find() && urlFeedCount < i) {
            String group = matcher.group(1);
            Matcher titleMatcher = TITLE_PATTERN.matcher(group);
            if (titleMatcher.find()) {
                FeedItem feedItem = new FeedItem();
                feedItem.title = decodeEntities(titleMatcher.group(1)).trim();
                // Items whose decoded, trimmed title is empty are skipped and do not count toward
                // i.
                if (feedItem.title.length() != 0) {
                    Matcher descriptionMatcher = DESCRIPTION_PATTERN.matcher(group);
                    if (descriptionMatcher.find()) {
                        feedItem.description = stripHtml(descriptionMatcher.group(1));
                    }
                    Matcher linkMatcher = LINK_PATTERN.matcher(group);
                    if (linkMatcher.find()) {
                        feedItem.link = linkMatcher.group(1).trim();
                    }
                    Matcher enclosureMatcher = ENCLOSURE_PATTERN.matcher(group);
                    if (enclosureMatcher.find()) {
                        feedItem.imageUrl = decodeEntities(enclosureMatcher.group(1));
                    }
                    // An enclosure URL takes precedence. Only when there is none is the first img
                    // src in the item used.
                    if (feedItem.imageUrl == null) {
                        Matcher imageMatcher = IMAGE_PATTERN.matcher(group);
                        if (imageMatcher.find()) {
                            feedItem.imageUrl = decodeEntities(imageMatcher.group(1));
                        }
                    }
                    Matcher pubDateMatcher = PUB_DATE_PATTERN.matcher(group);
                    if (pubDateMatcher.find()) {
                        feedItem.pubDate = pubDateMatcher.group(1).trim();
                    }
                    arrayList.add(feedItem);
                    urlFeedCount++;
                }
            }
        }
    }

    /**
     * Builds a key from the fixed base string plus each non-null entry, trimmed and prefixed with
     * '|'. For example, a, null and " b " give base|a|b. An empty list gives the base alone.
     */
    public static String sourcesKey(ArrayList arrayList) {
        if (arrayList.isEmpty()) {
            return "vnexpress-tuoitre";
        }
        StringBuilder sb = new StringBuilder("vnexpress-tuoitre");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (str != null) {
                sb.append('|');
                sb.append(str.trim());
            }
        }
        return sb.toString();
    }

    public static String decodeEntities(String str) {
        // &amp; is replaced last so an escaped entity is unescaped only once: &amp;lt; becomes the
        // text &lt; rather than <.
        String decoded = str.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        Matcher matcher = ENTITY_PATTERN.matcher(decoded);
        StringBuffer stringBuffer = new StringBuffer(decoded.length());
        while (matcher.find()) {
            String code = matcher.group(1);
            int i = -1;
            try {
                // Codes starting with x are parsed in base 16 after the x, and others in base 10:
                // &#x41; gives A and &#233; gives é. A code that fails to parse, such as abc in
                // base 10, or that comes out as 0 or above the highest code point is removed.
                if (code.charAt(0) == 'x' || code.charAt(0) == 'X') {
                    i = Integer.parseInt(code.substring(1), 16);
                } else {
                    i = Integer.parseInt(code);
                }
            } catch (Exception e) {
            }
            // quoteReplacement stops characters such as $ or a backslash from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(stringBuffer, i > 0 && Character.isValidCodePoint(i) ? Matcher.quoteReplacement(new String(Character.toChars(i))) : "");
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    public static String stripHtml(String str) {
        // Script and style blocks are removed first so their contents do not survive as text. Line
        // breaks become spaces, the remaining tags are dropped, and then entities are decoded and
        // whitespace collapsed. Because tags go before decoding, encoded markup such as &lt;b&gt;
        // stays visible as text. For example, <p>Hi<br/>there &amp; you</p> gives Hi there & you.
        return decodeEntities(str.replaceAll("(?si)<script.*?</script>", " ").replaceAll("(?si)<style.*?</style>", " ").replaceAll("(?is)<br\\s*/?>", " ").replaceAll("(?is)</br\\s*>", " ").replaceAll("(?s)<[^>]+>", "")).replaceAll("\\s+", " ").trim();
    }
}
