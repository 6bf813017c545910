/*
 * Releases a video dialog's resources on dismiss: it drops pending handler work, stops playback,
 * frees the shared bitmap slot and clears the global dialog reference.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.VideoView;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final VideoView videoView;
    public final Bitmap[] bitmaps;
    public final ImageView imageView;
    public final Dialog dialog;

    public DismissCleanupListener(Handler handler, VideoView videoView, Bitmap[] bitmaps, ImageView imageView, VideoPlayerDialog dialog) {
        this.handler = handler;
        this.videoView = videoView;
        this.bitmaps = bitmaps;
        this.imageView = imageView;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.handler.removeCallbacksAndMessages(null);
        try {
            // Any exception from stopping playback is swallowed so that the rest of the cleanup
            // still runs.
            this.videoView.stopPlayback();
        } catch (Exception ignored) {
        }
        if (this.bitmaps[0] != null) {
            // The view is emptied before recycling so it never draws a recycled bitmap, and the
            // slot is nulled so a second dismiss skips it.
            this.imageView.setImageDrawable(null);
            this.bitmaps[0].recycle();
            this.bitmaps[0] = null;
        }
        if (AppUtils.alertDialog == this.dialog) {
            AppUtils.alertDialog = null;
        }
    }
}
