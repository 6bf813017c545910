/*
 * A runnable that switches the all-apps screen between its normal list and its hidden-apps list.
 * Mode 0 clears showingHidden and any other mode sets it; both then call refreshList so the list
 * is rebuilt with the new flag.
 */
package app.ui;

import com.velrivio.launcher.AllAppsActivity;

public final class AllAppsToggleTask implements Runnable {
  public final int mode;
  public final AllAppsActivity activity;

  public AllAppsToggleTask( AllAppsActivity allAppsActivity,  int i) {
    this.mode = i;
    this.activity = allAppsActivity;
  }

  @Override // java.lang.Runnable
  public final void run() {
    int i = this.mode;
    AllAppsActivity allAppsActivity = this.activity;
    switch (i) {
      case 0:
        allAppsActivity.showingHidden = false;
        allAppsActivity.refreshList();
        return;
      default:
        allAppsActivity.showingHidden = true;
        allAppsActivity.refreshList();
        return;
    }
  }
}
