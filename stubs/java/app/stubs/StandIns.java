/*
 * Starts the stand-ins for the outside servers and device services and points this JVM at them.
 * The app's code keeps its URLs and addresses; only JVM settings change.
 *
 *     app.stubs.StandIns.start();    // first line of a test's @Before, and of the program start
 *
 * start() may be called any number of times (call it before every test: Robolectric makes a new
 * application per test). The first call in a class loader starts:
 *   - WebStandIn on a free loopback port: a proxy that serves, computed from each request,
 *     weather (api.open-meteo.com, api.met.no, wttr.in), place search and reverse geocoding
 *     (geocoding-api.open-meteo.com, nominatim.openstreetmap.org), IP location (ipwho.is,
 *     ipapi.co, ipinfo.io, ip-api.com), news feeds, articles and images (vnexpress.net,
 *     tuoitre.vn, i1-vnexpress.vnecdn.net, cdn.tuoitre.vn), prices (webgia.com), cloud speech
 *     (translate.google.com), short-code downloads (aftv.news), the donation check
 *     (donate-check.example, always "not donated") and the payment-QR image (qr.sepay.vn).
 *   - AdbStandIn on a free loopback port: the device's ADB daemon.
 * Every call then sets these system properties (and the trust below):
 *   http.proxyHost, https.proxyHost = 127.0.0.1;  http.proxyPort, https.proxyPort = web port;
 *   http.nonProxyHosts = localhost|127.*|[::1]|10.*|172.*|192.168.*  (the TV's own LAN servers
 *   stay direct);  launcher.adb.host = 127.0.0.1, launcher.adb.port = ADB stand-in port;
 *   javax.net.ssl.trustStore = target/test-classes/stubs/tls.p12 (the stand-in's PKCS12 key store,
 *   made by keytool in the build; its certificate names every host above), trustStoreType PKCS12,
 *   trustStorePassword "stand-in".
 * It also makes an SSLContext trusting that certificate the JVM default (SSLContext.setDefault,
 * HttpsURLConnection.setDefaultSSLSocketFactory), and, inside a Robolectric test, registers
 * TvProviderStandIn under the TV provider's authority "android.media.tv".
 * Under Robolectric, Conscrypt fixes the trust of a new SSLContext.init(null, null, null) when it
 * is first used, so the JVM must get the three trustStore properties at launch (Surefire's
 * systemPropertyVariables in pom.xml; the start's exec:java systemProperties).
 * Data files come from stubs/data (on the test class path under /stubs/).
 */
package app.stubs;

import android.app.Application;
import android.media.tv.TvContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class StandIns {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static WebStandIn web;
    private static AdbStandIn adb;
    private static IpLocationService ipLocation;
    private static SSLContext clientTls;
    private static File trustStore;
    private static WeakReference<Application> providerApp = new WeakReference<>(null);

    private StandIns() {}

    public static synchronized void start() {
        try {
            if (web == null) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = resource("tls.p12")) {
                    keys.load(in, PASSWORD);
                }
                // Default providers on both sides: under Robolectric that is Conscrypt, and the
                // JDK's own TLS fails to start while Conscrypt comes first.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD);
                SSLContext serverTls = SSLContext.getInstance("TLS");
                serverTls.init(kmf.getKeyManagers(), null, null);

                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                Certificate cert = keys.getCertificate("stand-in");
                trust.setCertificateEntry("stand-in", cert);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                clientTls = SSLContext.getInstance("TLS");
                clientTls.init(null, tmf.getTrustManagers(), null);
                // The key store also serves as trust store file (its certificate is trusted).
                trustStore = new File(StandIns.class.getResource("/stubs/tls.p12").toURI());

                WebStandIn server = new WebStandIn(serverTls);
                Places places = new Places();
                WeatherService weather = new WeatherService(places);
                server.route(weather, WeatherService.HOSTS);
                ipLocation = new IpLocationService(places);
                server.route(ipLocation, IpLocationService.HOSTS);
                server.route(new NewsService(), NewsService.HOSTS);
                server.route(new PriceService(), PriceService.HOSTS);
                server.route(new TtsService(), TtsService.HOSTS);
                server.route(new ShortCodeService(), ShortCodeService.HOSTS);
                server.route(new DonationService(), DonationService.HOSTS);
                adb = new AdbStandIn();
                web = server;
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(web.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(web.port()));
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|10.*|172.*|192.168.*");
            System.setProperty("launcher.adb.host", "127.0.0.1");
            System.setProperty("launcher.adb.port", String.valueOf(adb.port()));
            System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            SSLContext.setDefault(clientTls);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        registerTvProvider();
    }

    /** The TV provider lives in the Robolectric application, which is new for every test. */
    private static void registerTvProvider() {
        Application app;
        try {
            app = RuntimeEnvironment.getApplication();
        } catch (RuntimeException notInRobolectric) {
            return;
        }
        if (app == null || providerApp.get() == app) return;
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        providerApp = new WeakReference<>(app);
    }

    public static WebStandIn web() {
        start();
        return web;
    }

    public static AdbStandIn adb() {
        start();
        return adb;
    }

    /** Moves the place every IP-location service reports (a name from stubs/data/places.tsv). */
    public static void setPlace(String name) {
        start();
        ipLocation.setPlace(name);
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = StandIns.class.getResourceAsStream("/stubs/" + name);
        if (in == null) throw new IOException("missing stand-in data /stubs/" + name);
        return in;
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = resource(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Lines of a data file, without blank lines and "#" comments. */
    static List<String> lines(String name) {
        List<String> out = new ArrayList<>();
        try {
            for (String line : new String(bytes(name), StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) out.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
