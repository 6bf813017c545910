/*
 * Acts for SettingsActivity. Mode chooses what invoke does, while onStateChanged behaves the same
 * for every mode.
 */
package app.ui;

import com.velrivio.launcher.SettingsActivity;

public final class SettingsActionHandler implements StateListener, Callback {
  public final int mode;
  public final SettingsActivity activity;

  public SettingsActionHandler(SettingsActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void invoke() {
    switch (this.mode) {
      default:
        // Any mode other than 1 asks for a new four-digit PIN.
        AppUtils.showPinDialog(this.activity, "Nhập mã PIN mới (4 số)", null, null, null, new MultiCallback(this, 4));
        break;
      case 1:
        SettingsActivity activity = this.activity;
        activity.gridToggleEnabled = true;
        activity.rebuildPage();
        // donationPrompted lets the scan start at most once per activity, and only while settings
        // are locked. A mode-0 handler is passed as its callback.
        if (!activity.donationPrompted && !activity.settings.isDonateVerified()) {
          activity.donationPrompted = true;
          AppUtils.scanAsync(activity, new SettingsActionHandler(activity, 0));
          break;
        } else {
          return;
        }
    }
  }

  @Override
  public final void onStateChanged(boolean state) {
    SettingsActivity activity = this.activity;
    // A result that arrives while the activity is finishing is dropped.
    if (activity.isFinishing()) {
      return;
    }
    if (state) {
      activity.rebuildPage();
    } else {
      AppUtils.showDonateDialog(activity, new SettingsAction2(activity, 0));
    }
  }
}
