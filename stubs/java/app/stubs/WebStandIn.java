/*
 * Stand-in for the outside web: one small HTTP proxy on a free loopback port. The JVM's proxy
 * settings (http.proxyHost/https.proxyHost, set by StandIns) send every request for an outside
 * host here. Plain requests ("GET http://host/path") are answered at once; HTTPS requests arrive
 * as "CONNECT host:443", which is acknowledged and then served over TLS with the stand-in
 * certificate (target/test-classes/stubs/tls.p12, made by keytool during the build). Each host is
 * routed to the service registered for it; a host nobody serves gets 502, as an offline proxy
 * would. Every request is recorded, and a host can be told to answer with an error status.
 */
package app.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class WebStandIn {
    /** One outside service: answers the requests for the hosts it was registered under. */
    public interface Service {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method, scheme, host, path, query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public final long time = System.currentTimeMillis();

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public String url() {
            return scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(int status, String type, String body) {
            return new Response(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(int status, Object json) {
            return text(status, "application/json", json.toString());
        }

        public static Response redirect(String location) {
            Response r = text(302, "text/html", "<a href=\"" + location + "\">Found</a>");
            r.headers.put("Location", location);
            return r;
        }

        public static Response notFound(Request request) {
            return text(404, "text/html", "<html><body><h1>404 Not Found</h1><p>" + request.path + "</p></body></html>");
        }
    }

    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final SSLContext tls;
    private final ServerSocket server;

    public WebStandIn(SSLContext tls) throws IOException {
        this.tls = tls;
        this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "web-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void route(Service service, String... hosts) {
        for (String host : hosts) services.put(host, service);
    }

    /** Every request served so far, as "METHOD scheme://host/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** From now on the host answers every request with this status (e.g. 429, 503); 0 restores it. */
    public void fail(String host, int status) {
        if (status == 0) failures.remove(host);
        else failures.put(host, status);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "web-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            Request request = readRequest(s.getInputStream(), "http");
            if (request == null) return;
            if ("CONNECT".equals(request.method)) {
                // The tunnel's target is "host:port"; only hosts with a service are tunnelled.
                String host = request.path.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
                OutputStream out = s.getOutputStream();
                if (!services.containsKey(host)) {
                    requests.add("CONNECT " + request.path + " -> 502");
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    return;
                }
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    Request inner = readRequest(ssl.getInputStream(), "https");
                    if (inner == null) return;
                    inner.host = host;
                    respond(inner, ssl.getOutputStream());
                }
                return;
            }
            respond(request, s.getOutputStream());
        } catch (Exception e) {
            // A client that hangs up or fails the TLS handshake simply ends its connection.
        }
    }

    private void respond(Request request, OutputStream out) throws IOException {
        Service service = services.get(request.host);
        Integer failure = failures.get(request.host);
        Response response;
        if (service == null) {
            response = Response.text(502, "text/plain", "no stand-in for " + request.host);
        } else if (failure != null) {
            response = Response.text(failure, "text/plain", failure == 429 ? "Too Many Requests: rate limit exceeded" : "Service Unavailable");
        } else {
            try {
                response = service.handle(request);
            } catch (Exception e) {
                response = Response.text(500, "text/plain", "stand-in error: " + e);
            }
            if (response == null) response = Response.notFound(request);
        }
        requests.add(request.method + " " + request.url() + " -> " + response.status);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        head.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        head.append("Content-Type: ").append(response.type).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(request.method)) out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 429: return "Too Many Requests";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            default: return "Status";
        }
    }

    /** Reads the request line, the headers and a Content-Length body; null at end of stream. */
    private static Request readRequest(InputStream in, String scheme) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Request r = new Request();
        r.method = parts[0];
        r.scheme = scheme;
        String target = parts[1];
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if ("CONNECT".equals(r.method)) {
            r.path = target;
            return r;
        }
        // A proxied plain request carries the absolute URL; a direct one names its host in Host.
        int schemeEnd = target.indexOf("://");
        if (schemeEnd > 0) {
            r.scheme = target.substring(0, schemeEnd);
            int slash = target.indexOf('/', schemeEnd + 3);
            r.host = target.substring(schemeEnd + 3, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else {
            r.host = r.headers.getOrDefault("host", "");
        }
        r.host = r.host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? null : target.substring(q + 1);
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                r.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String length = r.headers.get("content-length");
        if (length != null) {
            int n = Integer.parseInt(length);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (n > 0) {
                int read = in.read(buf, 0, Math.min(buf.length, n));
                if (read < 0) break;
                body.write(buf, 0, read);
                n -= read;
            }
            r.body = body.toByteArray();
        }
        return r;
    }

    /** One CRLF-ended line, read byte by byte so nothing past the head is consumed. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            if (b == '\n') return new String(line.toByteArray(), StandardCharsets.UTF_8).replaceAll("\r$", "");
            line.write(b);
        }
        return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
