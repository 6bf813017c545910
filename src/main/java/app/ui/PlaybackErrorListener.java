/*
 * Ends the wait in TtsPlayer.playAudioFile when the MediaPlayer reports an error, so the next
 * segment can start. Returning true marks the error as handled, so no completion call follows.
 */
package app.ui;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final Object done;
    public final boolean[] finished;

    public PlaybackErrorListener(Object done, boolean[] finished) {
        this.done = done;
        this.finished = finished;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (done) {
            finished[0] = true;
            done.notifyAll();
        }
        return true;
    }
}
