/*
 * Marks the TTS player inactive and tells its playback callback that reading finished. The mode is
 * stored, but every value takes the same branch.
 */
package app.ui;

public final class DelayedResetTask implements Runnable {
    public final int mode;
    public final TtsProgressListener owner;

    public DelayedResetTask(TtsProgressListener ttsProgressListener, int mode) {
        this.mode = mode;
        this.owner = ttsProgressListener;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                TtsPlayer ttsPlayer = this.owner.owner.ttsService;
                ttsPlayer.active = false;
                PlaybackCallback playbackCallback = ttsPlayer.callback;
                // The callback may be null when no listener is attached, so it is checked before
                // use.
                if (playbackCallback != null) {
                    playbackCallback.onFinished();
                }
        }
    }
}
