/*
 * Seeks the video 10 000 ms back (mode 0) or forward (any other mode) through
 * AppUtils.seekVideoBy, then runs the given action. The constructor requires the action to be an
 * AutoHideRunnable but stores it as a plain Runnable.
 */
package app.ui;

import android.view.View;
import android.widget.VideoView;

public final class SeekClickListener implements View.OnClickListener {
    public final VideoView videoView;
    public final Runnable action;
    public final int mode;

    public SeekClickListener(VideoView videoView, AutoHideRunnable action, int mode) {
        this.mode = mode;
        this.videoView = videoView;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
            switch (mode) {
                case 0:
                    AppUtils.seekVideoBy(videoView, -10000);
                    action.run();
                    break;
                default:
                    AppUtils.seekVideoBy(videoView, 10000);
                    action.run();
                    break;
            }
        }
    }
