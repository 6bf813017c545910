/*
 * Long-click listener for a home item that flags the press on the activity and then opens the item
 * menu. Both kinds behave the same.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.HomeActivity;

public final class HomeLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final HomeActivity activity;
    public final NameEntry entry;

    public HomeLongClickListener(HomeActivity activity, NameEntry entry, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                // The flag is set before the menu opens, and returning true consumes the long
                // click.
                activity.longPressHandled = true;
                HomeActivity.showItemMenu(activity, entry);
                return true;
            default:
                activity.longPressHandled = true;
                HomeActivity.showItemMenu(activity, entry);
                return true;
        }
    }
}
