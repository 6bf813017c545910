/*
 * Stand-in for the news sites: the RSS feeds the launcher reads (vnexpress.net/rss/thoi-su.rss,
 * tuoitre.vn/rss/tin-moi-nhat.rss, vnexpress.net/rss/kinh-doanh.rss), the business listing page
 * vnexpress.net/kinh-doanh, every article page they link to, and the article pictures
 * (i1-vnexpress.vnecdn.net, cdn.tuoitre.vn, made by Png). Items come from stubs/data/news/;
 * publish times count back from the hour of the request. Feeds and pages have the shape the
 * sites use and FeedParser's and the article reader's patterns read: <item> blocks with
 * title/description/link/pubDate (+ enclosure on VnExpress), articles with <p> paragraphs
 * followed by the comment box and the footer.
 */
package app.stubs;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NewsService implements WebStandIn.Service {
    static final String[] HOSTS = {"vnexpress.net", "tuoitre.vn", "i1-vnexpress.vnecdn.net", "cdn.tuoitre.vn"};
    private static final ZoneId VIETNAM = ZoneId.of("Asia/Ho_Chi_Minh");
    /** host+feed path, data file, channel title. */
    private static final String[][] FEEDS = {
        {"vnexpress.net/rss/thoi-su.rss", "news/vnexpress-thoi-su.txt", "Thời sự - VnExpress RSS"},
        {"vnexpress.net/rss/kinh-doanh.rss", "news/vnexpress-kinh-doanh.txt", "Kinh doanh - VnExpress RSS"},
        {"tuoitre.vn/rss/tin-moi-nhat.rss", "news/tuoitre-tin-moi-nhat.txt", "Tin mới nhất - Tuổi Trẻ Online"},
    };

    static final class Item {
        String id, slug, title, summary, link, image;
        boolean vnexpress;
        ZonedDateTime published;
        final List<String> paragraphs = new ArrayList<>();
    }

    private static List<Item> items(String file, long now) {
        boolean vnexpress = file.contains("vnexpress");
        ZonedDateTime hour = Instant.ofEpochMilli(now).atZone(VIETNAM).truncatedTo(ChronoUnit.HOURS);
        List<Item> out = new ArrayList<>();
        for (String line : StandIns.lines(file)) {
            if (line.startsWith("= ")) {
                String[] f = line.substring(2).split("\t");
                Item item = new Item();
                item.id = f[0];
                item.slug = f[1];
                item.title = f[2];
                item.summary = PriceService.fill(f[3]);
                item.vnexpress = vnexpress;
                item.published = hour.minusMinutes(out.size() * 53L + 9);
                String day = item.published.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                item.link = vnexpress ? "https://vnexpress.net/" + item.slug + "-" + item.id + ".html"
                        : "https://tuoitre.vn/" + item.slug + "-" + item.id + ".htm";
                item.image = vnexpress ? "https://i1-vnexpress.vnecdn.net/" + day + "/" + item.slug + ".png?w=680&h=408&q=100&dpr=1&fit=crop"
                        : "https://cdn.tuoitre.vn/thumb_w/480/" + day + "/" + item.slug + ".png";
                out.add(item);
            } else if (!out.isEmpty()) {
                out.get(out.size() - 1).paragraphs.add(PriceService.fill(line));
            }
        }
        return out;
    }

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) {
        if (r.host.equals("i1-vnexpress.vnecdn.net") || r.host.equals("cdn.tuoitre.vn")) {
            Matcher w = Pattern.compile("/thumb_w/(\\d+)/").matcher(r.path);
            int width = w.find() ? Integer.parseInt(w.group(1)) : Integer.parseInt(r.param("w", "480"));
            int height = Integer.parseInt(r.param("h", "0"));
            width = Math.max(16, Math.min(1200, width));
            height = height <= 0 ? width * 9 / 16 : Math.min(1200, height);
            return new WebStandIn.Response(200, "image/png", Png.picture(r.path, width, height));
        }
        for (String[] feed : FEEDS) {
            if ((r.host + r.path).equals(feed[0])) return rss(items(feed[1], r.time), feed[2], r);
        }
        if (r.host.equals("vnexpress.net") && (r.path.equals("/kinh-doanh") || r.path.equals("/kinh-doanh/"))) {
            return listing(items(FEEDS[1][1], r.time));
        }
        for (String[] feed : FEEDS) {
            for (Item item : items(feed[1], r.time)) {
                if (item.link.equals("https://" + r.host + r.path)) return article(item);
            }
        }
        return WebStandIn.Response.notFound(r);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static WebStandIn.Response rss(List<Item> items, String title, WebStandIn.Request r) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        boolean vnexpress = r.host.equals("vnexpress.net");
        DateTimeFormatter date = vnexpress ? DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                : DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT+7'", Locale.US);
        x.append("<rss version=\"2.0\"><channel>\n<title>").append(xml(title)).append("</title>\n<link>")
                .append(r.url()).append("</link>\n<description>").append(xml(title)).append("</description>\n");
        for (Item item : items) {
            String description = "<a href=\"" + item.link + "\"><img src=\"" + item.image + "\" ></a></br>" + item.summary;
            if (vnexpress) {
                x.append("<item>\n<title>").append(xml(item.title)).append("</title>\n<description><![CDATA[")
                        .append(description).append("]]></description>\n<pubDate>").append(date.format(item.published))
                        .append("</pubDate>\n<link>").append(item.link).append("</link>\n<guid>").append(item.link)
                        .append("</guid>\n<enclosure type=\"image/png\" length=\"1200\" url=\"").append(xml(item.image))
                        .append("\"/>\n</item>\n");
            } else {
                x.append("<item>\n<title><![CDATA[").append(item.title).append("]]></title>\n<link><![CDATA[")
                        .append(item.link).append("]]></link>\n<guid isPermaLink=\"false\"><![CDATA[").append(item.link)
                        .append("]]></guid>\n<description><![CDATA[").append(description)
                        .append("]]></description>\n<pubDate><![CDATA[").append(date.format(item.published))
                        .append("]]></pubDate>\n</item>\n");
            }
        }
        x.append("</channel></rss>\n");
        return WebStandIn.Response.text(200, "application/rss+xml", x.toString());
    }

    private static WebStandIn.Response listing(List<Item> items) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html lang=\"vi\"><head><meta charset=\"utf-8\">"
                + "<title>Kinh doanh - VnExpress</title></head><body>\n<section class=\"section section_container\">"
                + "<h1 class=\"title-folder\">Kinh doanh</h1><div class=\"list-news-subfolder\">\n");
        for (Item item : items) {
            h.append("<article class=\"item-news item-news-common\"><h3 class=\"title-news\"><a href=\"").append(item.link)
                    .append("\" title=\"").append(xml(item.title)).append("\">").append(xml(item.title))
                    .append("</a></h3><p class=\"description\"><a href=\"").append(item.link).append("\">")
                    .append(xml(item.summary)).append("</a></p></article>\n");
        }
        h.append("</div></section>\n<footer><p>© VnExpress</p></footer></body></html>");
        return WebStandIn.Response.text(200, "text/html", h.toString());
    }

    private static WebStandIn.Response article(Item item) {
        String[] weekdays = {"Thứ hai", "Thứ ba", "Thứ tư", "Thứ năm", "Thứ sáu", "Thứ bảy", "Chủ nhật"};
        String when = weekdays[item.published.getDayOfWeek().getValue() - 1] + ", "
                + item.published.format(DateTimeFormatter.ofPattern("d/M/yyyy, HH:mm")) + " (GMT+7)";
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html lang=\"vi\"><head><meta charset=\"utf-8\"><title>")
                .append(xml(item.title)).append("</title><meta property=\"og:image\" content=\"").append(xml(item.image))
                .append("\"><script>window.dataLayer = [];</script></head><body>\n");
        if (item.vnexpress) {
            h.append("<section class=\"page-detail\"><span class=\"date\">").append(when).append("</span>\n<h1 class=\"title-detail\">")
                    .append(xml(item.title)).append("</h1>\n<p class=\"description\">").append(xml(item.summary))
                    .append("</p>\n<article class=\"fck_detail\">\n<figure><img src=\"").append(xml(item.image)).append("\" alt=\"\"></figure>\n");
            for (String p : item.paragraphs) h.append("<p class=\"Normal\">").append(xml(p)).append("</p>\n");
            h.append("</article>\n<div class=\"box_comment\"><p>Ý kiến bạn đọc</p></div></section>\n");
        } else {
            h.append("<div class=\"detail-cate\">").append(when).append("</div>\n<h1 class=\"detail-title article-title\">")
                    .append(xml(item.title)).append("</h1>\n<h2 class=\"detail-sapo\">").append(xml(item.summary))
                    .append("</h2>\n<div class=\"detail-content afcbc-body\">\n<figure><img src=\"").append(xml(item.image)).append("\" alt=\"\"></figure>\n");
            for (String p : item.paragraphs) h.append("<p>").append(xml(p)).append("</p>\n");
            h.append("</div>\n");
        }
        h.append("<footer><p>Bản quyền thuộc về tòa soạn.</p></footer></body></html>");
        return WebStandIn.Response.text(200, "text/html", h.toString());
    }
}
