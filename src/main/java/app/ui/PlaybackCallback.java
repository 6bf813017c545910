/*
 * Callback that reports when playback starts, when each segment starts, and when it finishes.
 */
package app.ui;

public interface PlaybackCallback {
    void onStart();

    void onSegmentStart(int index);

    void onFinished();
}
