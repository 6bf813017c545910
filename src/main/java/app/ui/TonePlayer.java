/*
 * Holds static state for a countdown timer and its looping alarm chime, with callbacks posted to
 * the main-thread handler. remainingMillis reports time left, buildTone synthesizes the chime, and
 * stopTone and cancelStop cancel pending callbacks.
 */
package app.ui;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

public abstract class TonePlayer {
  public static final String[][] zones = {{"🇻🇳 Việt Nam", "Hà Nội", "Asia/Ho_Chi_Minh"}, {"🇯🇵 Nhật Bản", "Tokyo", "Asia/Tokyo"}, {"🇬🇧 Anh", "London", "Europe/London"}, {"🇺🇸 Mỹ", "New York", "America/New_York"}};
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static AudioTrack track;
  public static CleanupRunnable pauseTask;
  public static Runnable stopTask;
  public static boolean timerActive = false;
  public static long deadlineMillis = 0;
  /**
   * Defaults to 300000 ms, five minutes; remainingMillis returns it while no timer is active.
   */
  public static long durationMillis = 300000;

  public static long remainingMillis() {
    return !timerActive ? Math.max(0L, durationMillis) : Math.max(0L, deadlineMillis - System.currentTimeMillis());
  }

  // Synthesizes a looping chime of three staggered, decaying notes with a second harmonic
  public static AudioTrack buildTone() {
    int sampleRate = 22050;
    // 1.6 s at 22050 Hz gives 35280 samples. The last note starts at 0.44 s and lasts 0.45 s, so
    // the loop is silent after about 0.89 s.
    int totalSamples = (int) (1.6d * sampleRate);
    short[] pcm = new short[totalSamples];
    double[] freqs = {880.0d, 1108.73d, 1318.51d};
    double[] offsets = {0.0d, 0.22d, 0.44d};
    for (int i = 0; i < totalSamples; i++) {
      double t = i / ((double) sampleRate);
      double sample = 0;
      for (int n = 0; n < 3; n++) {
        double lt = t - offsets[n];
        if (lt >= 0 && lt < 0.45d) {
          // A 12 ms linear attack times an exponential decay; by 0.45 s the decay factor is about
          // 0.084.
          double env = Math.min(1.0d, lt / 0.012d) * Math.exp(-5.5d * lt);
          sample += (Math.sin(6.283185307179586d * freqs[n] * lt) + (0.25d * Math.sin(12.566370614359172d * freqs[n] * lt))) * env * 0.45d;
        }
      }
      // Overlapping notes can sum past 1. Clamping to ±0.95 caps the 16-bit value at 31128.
      if (sample > 0.95d) {
        sample = 0.95d;
      }
      if (sample < -0.95d) {
        sample = -0.95d;
      }
      pcm[i] = (short) (sample * 32767.0d);
    }
    // Buffer size is in bytes, two per 16-bit sample; the whole clip is written once and loop
    // count -1 repeats it without end.
    AudioTrack tr = new AudioTrack(3, sampleRate, 4, 2, pcm.length * 2, 0);
    tr.write(pcm, 0, pcm.length);
    tr.setLoopPoints(0, pcm.length, -1);
    return tr;
  }

  public static void cancelStop() {
    if (stopTask != null) {
      mainHandler.removeCallbacks(stopTask);
      stopTask = null;
    }
  }

  public static void stopTone() {
    if (pauseTask != null) {
      mainHandler.removeCallbacks(pauseTask);
      pauseTask = null;
    }
    // Failures from pause, flush or release are ignored, and track is nulled regardless so a later
    // call starts fresh.
    try {
      if (track != null) {
        track.pause();
        track.flush();
        track.release();
      }
    } catch (Exception ignored) {
    }
    track = null;
  }
}
