/*
 * Stand-in for the cloud speech URL TtsPlayer uses (translate.google.com/translate_tts?...&q=):
 * answers audio/mpeg for the text, an MPEG-2 Layer III stream (24 kHz, mono, 32 kbit/s) of
 * silent frames lasting about as long as the text takes to read (75 ms per character). Like the
 * service, it refuses a missing text or one longer than 200 characters.
 */
package app.stubs;

final class TtsService implements WebStandIn.Service {
    static final String[] HOSTS = {"translate.google.com"};
    private static final int FRAME = 96;

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) {
        if (!r.path.equals("/translate_tts")) return WebStandIn.Response.notFound(r);
        String q = r.param("q", "").trim();
        if (q.isEmpty() || q.length() > 200) return WebStandIn.Response.text(400, "text/html", "<html><body>Bad Request</body></html>");
        // One frame is 576 samples at 24 kHz, i.e. 24 ms.
        int frames = (q.length() * 75 + 23) / 24;
        byte[] audio = new byte[frames * FRAME];
        for (int f = 0; f < frames; f++) {
            audio[f * FRAME] = (byte) 0xFF;
            audio[f * FRAME + 1] = (byte) 0xF3;
            audio[f * FRAME + 2] = (byte) 0x44;
            audio[f * FRAME + 3] = (byte) 0xC0;
        }
        return new WebStandIn.Response(200, "audio/mpeg", audio);
    }
}
