/*
 * Callback that reports when no voice can read the text, when each segment starts, and when it
 * finishes.
 */
package app.ui;

public interface PlaybackCallback {
    void onVoiceMissing();

    void onSegmentStart(int index);

    void onFinished();
}
