/*
 * Starts a muted, looping video once its MediaPlayer is prepared, after sizing it to the view with
 * HomeActivity.fitVideoToView.
 */
package app.ui;

import android.media.MediaPlayer;

import com.velrivio.launcher.HomeActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final HomeActivity activity;
    public final MediaPlayer player;

    public VideoPreparedListener(HomeActivity activity, MediaPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        // Ignores a player that is no longer the activity's current one, or an activity that is
        // finishing, so a late callback from a replaced player never starts playback.
        if (activity.mediaPlayer != player || activity.isFinishing()) {
            return;
        }
        activity.videoPrepared = true;
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setLooping(true);
        HomeActivity.fitVideoToView(activity, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        mediaPlayer.start();
    }
}
