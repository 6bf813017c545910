/*
 * Wakes the thread waiting in TtsPlayer.playAudioFile when the MediaPlayer reaches the end of the
 * clip: it sets finished[0] and notifies the shared lock object.
 */
package app.ui;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final Object done;
    public final boolean[] finished;

    public PlaybackCompletionListener(Object done, boolean[] finished) {
        this.done = done;
        this.finished = finished;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        synchronized (done) {
            finished[0] = true;
            done.notifyAll();
        }
    }
}
