/*
 * A two-slot holder that also listens for the donation scan. holder and callback carry whatever
 * the caller pairs up: the settings screen and its ADB message, the fuel and gold prices, or the
 * donate dialog's polling runnable. When the scan reports a verified donation while holder is that
 * runnable, the donate dialog it keeps is closed and an open settings page is rebuilt.
 */
package app.ui;

import android.app.Dialog;

import com.velrivio.launcher.SettingsActivity;

public final class SupportDialogCallback implements StateListener {
    public Object holder;
    public Object callback;

    public SupportDialogCallback() {
    }

    public SupportDialogCallback(Object holder, Object callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void onStateChanged(boolean enabled) {
        // Only a verified result acts; an unverified one leaves the dialog open for the next poll.
        if (!enabled || !(holder instanceof MultiActionRunnable)) {
            return;
        }
        MultiActionRunnable poll = (MultiActionRunnable) holder;
        if (poll.state instanceof Dialog && ((Dialog) poll.state).isShowing()) {
            ((Dialog) poll.state).dismiss();
        }
        if (poll.host instanceof SettingsActivity && !((SettingsActivity) poll.host).isFinishing()) {
            ((SettingsActivity) poll.host).rebuildPage();
        }
    }
}
