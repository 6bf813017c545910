/*
 * Resets HomeActivity's popup-menu state when a dialog closes, so another menu can be shown.
 */
package app.ui;

import android.content.DialogInterface;

import com.velrivio.launcher.HomeActivity;

/**
 * DialogInterface.OnDismissListener for HomeActivity popups.
 */
public final class HomeDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final HomeActivity activity;

    public HomeDismissListener(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int mode = this.mode;
        HomeActivity activity = this.activity;
        // Both branches are identical: whatever the mode, dismissal clears menuShowing and drops
        // the popupMenu reference.
        switch (mode) {
            case 0:
                activity.menuShowing = false;
                activity.popupMenu = null;
                return;
            default:
                activity.menuShowing = false;
                activity.popupMenu = null;
                return;
        }
    }
}
