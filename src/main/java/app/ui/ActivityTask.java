/*
 * Loads one of the built-in wallpaper images from assets at a given size and delivers it to the UI
 * thread, with mode choosing the receiving activity. Mode 0 expects a HomeActivity and posts
 * through ActionRunnable2. Other modes expect a WallpaperActivity and post through ActionRunnable.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.WallpaperActivity;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final int index;
    public final int size;
    public final Object payload;

    public ActivityTask(Activity activity, int index, int size, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.size = size;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.activity;
                // Indexes outside 0 to 2 fall back to 0, so index 5 or -1 loads the first path. In
                // this mode the result is posted even if loading returned null.
                homeActivity.runOnUiThread(new ActionRunnable2(this, AppUtils.loadScaledAssetBitmap(homeActivity, AppUtils.WALLPAPER_PATHS[(this.index < 0 || this.index >= 3) ? 0 : this.index], this.size), 28));
                break;
            default:
                WallpaperActivity wallpaperActivity = (WallpaperActivity) this.activity;
                Bitmap bitmap = AppUtils.loadScaledAssetBitmap(wallpaperActivity, AppUtils.WALLPAPER_PATHS[(this.index < 0 || this.index >= 3) ? 0 : this.index], this.size);
                // Unlike mode 0, a null bitmap is dropped here and nothing is posted.
                if (bitmap != null) {
                    wallpaperActivity.runOnUiThread(new ActionRunnable(this, bitmap, 11));
                    break;
                }
                break;
        }
    }
}
