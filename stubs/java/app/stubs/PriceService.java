/*
 * Stand-in for the price pages PriceScraper reads on webgia.com: the Petrolimex fuel table
 * (/gia-xang-dau/petrolimex/) and the SJC gold table (/gia-vang/sjc/), as HTML tables with the
 * rows of stubs/data/prices.txt. fill() puts the same values into the business articles that
 * NewsService serves, so the article fallback finds the same prices.
 */
package app.stubs;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PriceService implements WebStandIn.Service {
    static final String[] HOSTS = {"webgia.com"};

    static List<String[]> rows(String kind) {
        List<String[]> out = new ArrayList<>();
        for (String line : StandIns.lines("prices.txt")) {
            String[] f = line.split("\t");
            if (f[0].equals(kind)) out.add(f);
        }
        return out;
    }

    /**
     * Replaces {fuel:<product>} with its zone-1 price and {gold:buy} / {gold:sell} with the first
     * gold row in million đồng per lượng (10 chỉ), e.g. 11.850.000 đồng/chỉ gives "118,5".
     */
    static String fill(String text) {
        Matcher m = Pattern.compile("\\{(fuel|gold):([^}]+)\\}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = "?";
            if (m.group(1).equals("fuel")) {
                for (String[] row : rows("fuel")) if (row[1].equals(m.group(2))) value = row[2];
            } else {
                String[] row = rows("gold").get(0);
                long perChi = Long.parseLong(row[m.group(2).equals("buy") ? 2 : 3].replace(".", ""));
                double million = perChi * 10 / 1_000_000.0;
                value = million == Math.rint(million) ? String.valueOf((long) million) : String.valueOf(million).replace('.', ',');
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) {
        String updated = DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy")
                .format(Instant.ofEpochMilli(r.time).atZone(ZoneId.of("Asia/Ho_Chi_Minh")));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"vi\"><head><meta charset=\"utf-8\">");
        if (r.path.equals("/gia-xang-dau/petrolimex/")) {
            html.append("<title>Giá xăng dầu Petrolimex hôm nay</title></head><body><h1>Giá xăng dầu Petrolimex</h1>")
                    .append("<p class=\"text-muted\">Cập nhật lúc ").append(updated).append("</p>")
                    .append("<table class=\"table\"><thead><tr><th>Sản phẩm</th><th>Vùng 1</th><th>Vùng 2</th></tr></thead><tbody>");
            for (String[] row : rows("fuel")) {
                html.append("<tr><td>").append(row[1]).append("</td><td>").append(row[2]).append("</td><td>")
                        .append(row[3]).append("</td></tr>\n");
            }
            html.append("</tbody></table><p>Đơn vị: đồng/lít</p>");
        } else if (r.path.equals("/gia-vang/sjc/")) {
            html.append("<title>Giá vàng SJC hôm nay</title></head><body><h1>Giá vàng SJC</h1>")
                    .append("<p class=\"text-muted\">Cập nhật lúc ").append(updated).append("</p>")
                    .append("<table class=\"table\"><thead><tr><th>Loại vàng</th><th>Mua vào</th><th>Bán ra</th></tr></thead><tbody>");
            for (String[] row : rows("gold")) {
                html.append("<tr><td>").append(row[1]).append("</td><td>").append(row[2]).append("</td><td>")
                        .append(row[3]).append("</td></tr>\n");
            }
            html.append("</tbody></table><p>Đơn vị: đồng/chỉ</p>");
        } else {
            return WebStandIn.Response.notFound(r);
        }
        return WebStandIn.Response.text(200, "text/html", html.append("</body></html>").toString());
    }
}
