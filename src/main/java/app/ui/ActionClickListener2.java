/*
 * Handles a click in one of three modes. Mode 0 selects a built-in wallpaper, mode 1 selects a
 * transition, and any other mode sets a TonePlayer timer from value in minutes.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.WallpaperActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int value;

    public ActionClickListener2(Object activity, int value, int mode) {
        this.mode = mode;
        this.target = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                WallpaperActivity wallpaperActivity = (WallpaperActivity) this.target;
                // Random mode and any custom path or URI are cleared, so the built-in index is the
                // only wallpaper source left before the labels and preview are redrawn.
                wallpaperActivity.randomEnabled = false;
                wallpaperActivity.wallpaperPath = null;
                wallpaperActivity.wallpaperUri = null;
                wallpaperActivity.builtinIndex = this.value;
                wallpaperActivity.refreshStatus();
                wallpaperActivity.refreshPreview();
                break;
            case 1:
                ((WallpaperActivity) this.target).transitionIndex = this.value;
                ((WallpaperActivity) this.target).refreshStatus();
                break;
            default:
                // The old timer is switched off and its pending stop cancelled before the new
                // length is set. The cast to long keeps the multiplication from overflowing int;
                // for example, 30 gives 1,800,000 ms. The first stored Runnable runs last.
                TonePlayer.timerActive = false;
                TonePlayer.cancelStop();
                TonePlayer.durationMillis = ((long) this.value) * 60 * 1000;
                ((Runnable[]) this.target)[0].run();
                break;
        }
    }
}
