package app.ui;

import com.velrivio.launcher.QuoteStyleActivity;

public final class ActivityDeferredAction implements Runnable {
    public final int action;
    public final QuoteStyleActivity activity;

    public ActivityDeferredAction(QuoteStyleActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        QuoteStyleActivity activity = this.activity;
        switch (action) {
            case 0:
                QuoteStyleActivity.saveSettings(activity);
                return;
            default:
                if (!activity.isFinishing()) {
                    activity.showButton.requestFocus();
                }
                return;
        }
    }
}
