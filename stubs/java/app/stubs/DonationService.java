/*
 * Stand-in for the donation servers: the check BackgroundTask mode 1 calls
 * (donate-check.example/check?code=...) always answers {"code": ..., "donated": false}, so the
 * donation check stays in force; the payment-QR image host (qr.sepay.vn/img?...) answers a plain
 * PNG of squares made from the query (not a readable payment code: billing is not rebuilt).
 */
package app.stubs;

import org.json.JSONObject;

final class DonationService implements WebStandIn.Service {
    static final String[] HOSTS = {"donate-check.example", "qr.sepay.vn"};

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) throws Exception {
        if (r.host.equals("qr.sepay.vn")) {
            if (!r.path.equals("/img")) return WebStandIn.Response.notFound(r);
            return new WebStandIn.Response(200, "image/png", Png.squares(r.query == null ? "" : r.query, 29, 8));
        }
        if (!r.path.equals("/check")) return WebStandIn.Response.notFound(r);
        String code = r.params.get("code");
        if (code == null || code.isEmpty()) return WebStandIn.Response.json(400, new JSONObject().put("error", "missing code"));
        return WebStandIn.Response.json(200, new JSONObject().put("code", code).put("donated", false));
    }
}
