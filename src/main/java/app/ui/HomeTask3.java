/*
 * Does one of two home-screen jobs chosen by mode. Mode 1 crops an image through cropToAspectRatio
 * and hands the result to the UI thread through ActionRunnable2. Any other mode finds a TV channel
 * group by title and applies it as the top channels at index, on the calling thread.
 */
package app.ui;

import com.velrivio.launcher.HomeActivity;

import java.util.Iterator;

public final class HomeTask3 implements Runnable {
    public final int mode;
    public final HomeActivity activity;
    public final String name;
    public final int index;

    public HomeTask3(HomeActivity activity, String name, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.name = name;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1:
                this.activity.runOnUiThread(new ActionRunnable2(this, AppUtils.cropToAspectRatio(this.activity, this.name, this.index), 29));
                break;
            default:
                Iterator it = AppUtils.listTvChannels(this.activity).iterator();
                MediaGroup mediaGroup = null;
                // The first group whose title equals name wins. name must be non-null, since
                // equals is called on it.
                while (it.hasNext()) {
                    MediaGroup candidate = (MediaGroup) it.next();
                    if (this.name.equals(candidate.title)) {
                        mediaGroup = candidate;
                        break;
                    }
                }
                // A missing group, or one with no items, leaves the home screen unchanged.
                if (mediaGroup != null && !mediaGroup.items.isEmpty()) {
                    HomeActivity.applyTopChannels(this.activity, mediaGroup, this.index);
                    break;
                }
                break;
        }
    }
}
