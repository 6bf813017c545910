/*
 * Posted task for the info style screen. Index 0 focuses the show-info button unless the activity
 * is finishing. Any other index saves the settings.
 */
package app.ui;

public final class InfoStyleRunnable implements Runnable {
    public final int index;
    public final com.velrivio.launcher.InfoStyleActivity activity;

    public InfoStyleRunnable(com.velrivio.launcher.InfoStyleActivity activity, int index) { this.index = index; this.activity = activity; }

    @Override
    public final void run() {
        switch (index) {
            case 0: if (!activity.isFinishing()) activity.primaryOnButton.requestFocus(); break;
            default: com.velrivio.launcher.InfoStyleActivity.saveSettings(activity); break;
        }
    }
}
