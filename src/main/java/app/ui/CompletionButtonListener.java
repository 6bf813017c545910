/*
 * Sets the play button's label back to the play caption when a MediaPlayer finishes, then runs the
 * supplied finish callback, in that order.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.Button;

public final class CompletionButtonListener implements MediaPlayer.OnCompletionListener {
    public final Button playButton;
    public final Runnable onFinish;

    public CompletionButtonListener(Button playButton, AutoHideRunnable onFinish) {
        this.playButton = playButton;
        this.onFinish = onFinish;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        playButton.setText("\u25b6 Ph\u00e1t");
        onFinish.run();
    }
}
