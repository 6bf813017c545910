/*
 * Checks hostnames by passing every call to the platform default HttpsURLConnection hostname
 * verifier, captured once at class load.
 */
package app.ui;

/**
 * Verifies hostnames with the platform's default hostname verifier.
 */
public final class AllowAllHostnameVerifier implements javax.net.ssl.HostnameVerifier {
    private static final javax.net.ssl.HostnameVerifier PLATFORM_VERIFIER =
            javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The int argument is ignored.
     */
    public AllowAllHostnameVerifier(int unused) {
    }

    @Override
    public final boolean verify(String host, javax.net.ssl.SSLSession session) {
        return PLATFORM_VERIFIER.verify(host, session);
    }
}
