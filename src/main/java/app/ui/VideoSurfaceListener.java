/*
 * Ties a TextureView's surface lifecycle to HomeActivity's wallpaper video. A video requested
 * before the surface existed waits in pendingVideoSource and starts once the surface arrives. When
 * the texture is destroyed, the surface is released after playback is stopped.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.velrivio.launcher.HomeActivity;

/** Creates and releases the video surface as the texture view's surface comes and goes. */
public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final HomeActivity activity;

    public VideoSurfaceListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        activity.videoSurface = new Surface(st);
        String source = activity.pendingVideoSource;
        if (source != null) {
            // Cleared before playing so the same source is not started again on a later surface
            // creation.
            activity.pendingVideoSource = null;
            activity.playVideoWallpaper(source);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Playback is stopped first, so the surface is released only after the player has been
        // told to stop.
        activity.stopVideo(false);
        Surface surface = activity.videoSurface;
        if (surface != null) {
            surface.release();
            activity.videoSurface = null;
        }
        // Returning true tells TextureView it may release the SurfaceTexture now, since nothing
        // here keeps using it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        MediaPlayer player = activity.mediaPlayer;
        // The video is refitted only when a player exists, using that player's video dimensions.
        if (player != null) {
            HomeActivity.fitVideoToView(activity, player.getVideoWidth(),
                    activity.mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
