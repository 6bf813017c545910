/*
 * When the MediaPlayer finishes preparing, this listener marks the shared ready flag, starts
 * playback, and posts whichever task is currently in startTask[0] onto the handler.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;

public final class PlayerStartListener implements MediaPlayer.OnPreparedListener {
    public final boolean[] readyFlag;
    public final Handler handler;
    public final Runnable[] startTask;

    public PlayerStartListener(boolean[] readyFlag, Handler handler, Runnable[] startTask) {
        this.readyFlag = readyFlag;
        this.handler = handler;
        this.startTask = startTask;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        readyFlag[0] = true;
        player.start();
        // The holder is read at callback time, so a task placed in it after construction is the
        // one that gets posted.
        Runnable runnable = startTask[0];
        handler.post(runnable);
    }
}
