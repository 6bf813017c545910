/*
 * Refits the video wallpaper whenever the player reports a new video size, so the picture keeps
 * covering the home screen at its own aspect ratio.
 */
package app.ui;

import android.media.MediaPlayer;

import com.velrivio.launcher.HomeActivity;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final HomeActivity activity;

    public VideoSizeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // A size of 0 is reported before the first frame is known and is skipped.
        if (width > 0 && height > 0 && !activity.isFinishing()) {
            HomeActivity.fitVideoToView(activity, width, height);
        }
    }
}
