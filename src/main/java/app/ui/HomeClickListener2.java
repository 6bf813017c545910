/*
 * Launches a dock entry when clicked by passing the NameEntry to HomeActivity.launchDockItem. Both
 * kind branches make the same call, so neither kind nor the clicked view changes what is launched.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.HomeActivity;

public final class HomeClickListener2 implements View.OnClickListener {
    public final int kind;
    public final HomeActivity activity;
    public final NameEntry item;

    public HomeClickListener2(HomeActivity activity, NameEntry item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override public void onClick(View ignored) {
        switch (kind) {
            case 0:
                activity.launchDockItem(item);
                return;
            default:
                activity.launchDockItem(item);
                return;
        }
    }
}
