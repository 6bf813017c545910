/*
 * Handles a choice from a home-screen kids dialog. Item 0 passes -1800 to prefs.addKidsUsed, item
 * 1 turns kids mode off and stops KidsGuardService, and any other index changes nothing. Every
 * choice then refreshes the kids lock and the dock.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.KidsGuardService;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public HomeDialogClickListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity homeActivity = this.activity;
        if (i == 0) {
            homeActivity.prefs.addKidsUsed(-1800);
        } else if (i == 1) {
            homeActivity.prefs.setKidsOn(false);
            // A failure to stop the service is swallowed so that the lock and dock refresh below
            // still run.
            try {
                homeActivity.stopService(new Intent(homeActivity, KidsGuardService.class));
            } catch (Exception ignored) {
            }
        }
        String[] quotes = HomeActivity.quotes;
        homeActivity.updateKidsLock();
        homeActivity.refreshDock();
    }
}
