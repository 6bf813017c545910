/*
 * Stand-in for the short-code download host DeferredTask turns a bare code into
 * (https://aftv.news/<code>): a known code (stubs/data/shortcodes.txt) redirects to
 * /files/<name>, which serves that file from stubs/data/downloads/ with its content type and
 * an attachment name; an unknown code gets the site's 404 page.
 */
package app.stubs;

import java.io.IOException;

final class ShortCodeService implements WebStandIn.Service {
    static final String[] HOSTS = {"aftv.news"};

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) throws IOException {
        if (r.path.startsWith("/files/")) {
            String name = r.path.substring("/files/".length());
            for (String line : StandIns.lines("shortcodes.txt")) {
                if (line.split("\t")[1].equals(name)) {
                    WebStandIn.Response file = new WebStandIn.Response(200, type(name), StandIns.bytes("downloads/" + name));
                    if (!name.endsWith(".html")) file.headers.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
                    return file;
                }
            }
            return WebStandIn.Response.notFound(r);
        }
        for (String line : StandIns.lines("shortcodes.txt")) {
            String[] f = line.split("\t");
            if (r.path.equals("/" + f[0])) return WebStandIn.Response.redirect("https://aftv.news/files/" + f[1]);
        }
        return WebStandIn.Response.text(404, "text/html", "<html><body><h1>Code not found</h1><p>No link uses the code "
                + r.path.substring(1) + ".</p></body></html>");
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
