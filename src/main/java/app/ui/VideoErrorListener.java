/*
 * Handles MediaPlayer errors and always returns true, which marks the error as handled, so
 * MediaPlayer does not also call its OnCompletionListener. With kind 0, activity must be a
 * HomeActivity: the listener calls stopVideo(true) and shows the fallback background. Any
 * other kind shows a toast instead.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaPlayer;

import com.velrivio.launcher.HomeActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Activity activity;

    public VideoErrorListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public boolean onError(MediaPlayer player, int what, int extra) {
        switch (kind) {
            case 0:
                ((HomeActivity) activity).stopVideo(true);
                HomeActivity home = (HomeActivity) activity;
                home.fallbackBackground.setVisibility(android.view.View.VISIBLE);
                return true;
            default:
                AppUtils.showToast(activity, "Không phát được video này");
                return true;
        }
    }
}
