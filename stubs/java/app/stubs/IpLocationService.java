/*
 * Stand-in for the IP-location services LocationFetcher asks in turn: ipwho.is (GET /),
 * ipapi.co (GET /json/), ipinfo.io (GET /json) and ip-api.com (GET /json/?fields=..., plain
 * HTTP only, as on the free service). Each answers in its own JSON with the place the stand-in
 * is set to (stubs/data/ip-location.txt, or StandIns.setPlace), in English names as they do.
 */
package app.stubs;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

final class IpLocationService implements WebStandIn.Service {
    static final String[] HOSTS = {"ipwho.is", "ipapi.co", "ipinfo.io", "ip-api.com"};
    private static final List<String> IP_API_FIELDS = Arrays.asList("status", "country", "countryCode",
            "region", "regionName", "city", "zip", "lat", "lon", "timezone", "isp", "org", "as", "query");
    private final Places places;
    private final String ip, network;
    private volatile Places.Place place;

    IpLocationService(Places places) {
        this.places = places;
        String[] f = StandIns.lines("ip-location.txt").get(0).split("\t");
        this.place = places.byName(f[0]);
        this.ip = f[1];
        this.network = f[2];
    }

    void setPlace(String name) {
        place = places.byName(name);
    }

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) throws Exception {
        Places.Place p = place;
        String region = p.provinceEn;
        String asn = network.substring(0, network.indexOf(' '));
        String isp = network.substring(network.indexOf(' ') + 1);
        switch (r.host) {
            case "ipwho.is": {
                if (!r.path.equals("/") && !r.path.equals("/" + ip)) {
                    return WebStandIn.Response.json(200, new JSONObject().put("success", false).put("message", "Invalid IP address"));
                }
                JSONObject o = new JSONObject().put("ip", ip).put("success", true).put("type", "IPv4")
                        .put("continent", "Asia").put("continent_code", "AS").put("country", "Vietnam")
                        .put("country_code", "VN").put("region", region).put("region_code", p.iso.substring(3))
                        .put("city", p.nameEn).put("latitude", p.lat).put("longitude", p.lon).put("is_eu", false)
                        .put("postal", "").put("calling_code", "84").put("capital", "Hanoi").put("borders", "CN,KH,LA");
                o.put("connection", new JSONObject().put("asn", Integer.parseInt(asn.substring(2))).put("org", isp).put("isp", isp));
                o.put("timezone", new JSONObject().put("id", p.timezone).put("abbr", "+07").put("is_dst", false)
                        .put("offset", 25200).put("utc", "+07:00"));
                return WebStandIn.Response.json(200, o);
            }
            case "ipapi.co": {
                if (!r.path.equals("/json/") && !r.path.equals("/json")) return WebStandIn.Response.notFound(r);
                return WebStandIn.Response.json(200, new JSONObject().put("ip", ip).put("network", ip.replaceAll("\\.\\d+$", ".0/24"))
                        .put("version", "IPv4").put("city", p.nameEn).put("region", region).put("region_code", p.iso.substring(3))
                        .put("country", "VN").put("country_name", "Vietnam").put("country_code", "VN")
                        .put("country_code_iso3", "VNM").put("country_capital", "Hanoi").put("country_tld", ".vn")
                        .put("continent_code", "AS").put("in_eu", false).put("postal", JSONObject.NULL)
                        .put("latitude", p.lat).put("longitude", p.lon).put("timezone", p.timezone)
                        .put("utc_offset", "+0700").put("country_calling_code", "+84").put("currency", "VND")
                        .put("currency_name", "Dong").put("languages", "vi,en,fr,zh,km").put("asn", asn).put("org", isp));
            }
            case "ipinfo.io": {
                if (!r.path.equals("/json") && !r.path.equals("/json/")) return WebStandIn.Response.notFound(r);
                return WebStandIn.Response.json(200, new JSONObject().put("ip", ip).put("city", p.nameEn)
                        .put("region", region).put("country", "VN")
                        .put("loc", String.format(java.util.Locale.US, "%.4f,%.4f", p.lat, p.lon))
                        .put("org", network).put("timezone", p.timezone).put("readme", "https://ipinfo.io/missingauth"));
            }
            default: {
                if (r.scheme.equals("https")) {
                    return WebStandIn.Response.text(403, "text/plain", "SSL unavailable for this endpoint, order a key at https://members.ip-api.com/");
                }
                if (!r.path.startsWith("/json")) return WebStandIn.Response.notFound(r);
                JSONObject all = new JSONObject().put("status", "success").put("country", "Vietnam").put("countryCode", "VN")
                        .put("region", p.iso.substring(3)).put("regionName", region).put("city", p.nameEn).put("zip", "")
                        .put("lat", p.lat).put("lon", p.lon).put("timezone", p.timezone).put("isp", isp)
                        .put("org", isp).put("as", network).put("query", ip);
                // Only the fields asked for are sent, in the service's own order.
                List<String> wanted = r.params.containsKey("fields") ? Arrays.asList(r.params.get("fields").split(",")) : IP_API_FIELDS;
                JSONObject o = new JSONObject();
                for (String field : IP_API_FIELDS) {
                    if (wanted.contains(field)) o.put(field, all.get(field));
                }
                return WebStandIn.Response.json(200, o);
            }
        }
    }
}
