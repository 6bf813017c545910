/*
 * Click handler of one taskbar button: hands the button's action name ("apps", "wifi",
 * "settings", "input") to HomeActivity.onTaskbarAction.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.HomeActivity;

public final class TaskbarClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeActivity activity;
    public final String action;

    public TaskbarClickListener(HomeActivity activity, String action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        activity.onTaskbarAction(action);
    }
}
