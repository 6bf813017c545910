/*
 * Speaks a list of Vietnamese text segments. It fetches MP3 audio over HTTP and plays it with
 * MediaPlayer on a background thread, and also owns a platform TextToSpeech engine. A generation
 * counter ties the two together: each start or stop increments it, and background work holding an
 * older token stops. The current MediaPlayer is shared between the worker and stopPlayback and is
 * guarded by locking this object.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;


public final class TtsPlayer {
    public final Context context;
    public TextToSpeech tts;
    public MediaPlayer player;
    // Bumped on every start and stop; running playback work compares against it to detect being superseded.
    public volatile int generation;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Segments of the current request, replaced on every speakList call.
     */
    public final ArrayList<String> queue = new ArrayList<String>();
    public PlaybackCallback callback;
    public boolean autoAdvance = true;
    public int currentIndex = -1;
    public boolean active;
    public boolean vietnameseReady;
    public boolean initialized;

    public TtsPlayer(Context context) {
        this.context = context.getApplicationContext();
        // The engine starts initialising here, so speakFrom should only be used once the init
        // listener has run.
        tts = new TextToSpeech(this.context, new TtsInitListener(this));
    }

    public void speakList(ArrayList<String> items, int startIndex, PlaybackCallback listener) {
        // Stops any earlier playback first, so its worker sees a changed generation and exits.
        stopPlayback();
        callback = listener;
        queue.clear();
        queue.addAll(items);
        // An empty list reports onFinished at once and starts no thread.
        if (queue.isEmpty()) { if (callback != null) callback.onFinished(); return; }
        // Clamps the start index into range: with 3 items, startIndex 7 becomes 2 and -1 becomes
        // 0.
        int start = Math.max(0, Math.min(startIndex, queue.size() - 1));
        autoAdvance = true;
        final int token = ++generation;
        currentIndex = start;
        active = true;
        // The new token is passed along with the start index so the worker can tell if it has been
        // superseded.
        new Thread(new BitmapTask(this, start, token, 1), "NewsCloudTts").start();
    }

    /**
     * Splits text into chunks of at most 175 characters, breaking at the last space at or before
     * index 175. If that space is at index 87 or earlier, or there is none (-1), it cuts hard at
     * 175. A 300-character text with a space at 150 gives a first chunk of 0..150, and the rest is
     * trimmed. Null or blank input gives an empty list.
     */
    public static ArrayList<String> splitText(String s) {
        ArrayList<String> out = new ArrayList<String>();
        String rest = s == null ? "" : s.trim();
        while (rest.length() > 175) {
            int cut = rest.lastIndexOf(' ', 175);
            if (cut <= 87) cut = 175;
            out.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut).trim();
        }
        if (rest.length() > 0) out.add(rest);
        return out;
    }

    public static File fetchTtsFile(TtsPlayer player, String text, int token, int segment) {
        try {
            String safe = text == null ? "" : text.trim();
            // Blank text returns null without a network call.
            if (safe.length() == 0) return null;
            String encoded = URLEncoder.encode(safe, "UTF-8");
            String primary = "https://translate.google.com/translate_tts?ie=UTF-8&tl=vi&client=tw-ob&q=" + encoded;
            byte[] data = downloadBytes(primary);
            // Responses shorter than 128 bytes are treated as failures rather than audio.
            if (data == null || data.length < 128) return null;
            // The file name includes the token and segment, so concurrent or stale runs write to
            // separate cache files.
            File output = new File(player.context.getCacheDir(), "tts_" + token + "_" + segment + ".mp3");
            FileOutputStream out = new FileOutputStream(output);
            try { out.write(data); } finally { out.close(); }
            return output;
        } catch (Exception e) { return null; }
    }

    public static byte[] downloadBytes(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        int code = conn.getResponseCode();
        // Any status other than 200 becomes an exception carrying the code.
        if (code != 200) { conn.disconnect(); throw new Exception("HTTP " + code); }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            try { in.close(); } finally { conn.disconnect(); }
        }
    }

    public void speakFrom(int index) {
        currentIndex = index;
        active = true;
        for (int i = index; i < queue.size(); i++) {
            String message = queue.get(i);
            // The first segment flushes anything queued in the engine and the rest are appended.
            // Each utterance id is its queue index as a string.
            tts.speak(message, i == index ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
        }
    }

    // Blocks until the file finishes, fails, or a newer request changes the generation.
    public static void playAudioFile(TtsPlayer tts, File file, int token) {
        // Checked before creating a player so a stale request does no work.
        if (token != tts.generation) return;
        final Object done = new Object();
        final boolean[] finished = new boolean[] { false };
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            // Locks the same monitor as stopPlayback. Either stop sees this player and releases
            // it, or this code sees the new generation and releases the player itself.
            synchronized (tts) {
                if (token != tts.generation) { mediaPlayer.release(); return; }
                tts.player = mediaPlayer;
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(done, finished));
            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(done, finished));
            mediaPlayer.prepare();
            if (Build.VERSION.SDK_INT >= 23) {
                // Playback params are only available from API 23. A failure here is ignored and
                // playback continues at normal speed.
                try { mediaPlayer.setPlaybackParams(PermissionHelper.adjustParams(mediaPlayer.getPlaybackParams())); } catch (Exception ignored) {}
            }
            if (token != tts.generation) return;
            mediaPlayer.start();
            // Waits in slices of 250 ms, so a generation change is noticed even without a notify.
            synchronized (done) { while (!finished[0] && token == tts.generation) done.wait(250); }
        } catch (Exception ignored) {
        } finally {
            // Clears the shared field only if it still holds this player, because stopPlayback may
            // already have nulled it.
            synchronized (tts) { if (tts.player == mediaPlayer) tts.player = null; }
            if (mediaPlayer != null) { try { if (mediaPlayer.isPlaying()) mediaPlayer.stop(); } catch (Exception ignored) {} try { mediaPlayer.release(); } catch (Exception ignored) {} }
        }
    }

    public void stopPlayback() {
        // Incrementing first makes any waiting playAudioFile loop exit within one 250 ms slice.
        generation++;
        active = false;
        synchronized (this) { if (player != null) { try { if (player.isPlaying()) player.stop(); } catch (Exception ignored) {} try { player.release(); } catch (Exception ignored) {} player = null; } }
        if (tts != null) tts.stop();
    }
}
