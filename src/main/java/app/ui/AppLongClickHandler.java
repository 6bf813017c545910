/*
 * A long press on an app row opens that app's menu in AllAppsActivity.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.velrivio.launcher.AllAppsActivity;

public final class AppLongClickHandler implements AdapterView.OnItemLongClickListener {
    public final AllAppsActivity activity;
    public AppLongClickHandler(AllAppsActivity activity) { this.activity = activity; }
    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for an out-of-range position leaves the event unconsumed; true marks the
        // long press as handled.
        if (position < 0 || position >= activity.visibleItems.size()) return false;
        activity.showAppMenu((AppEntry) activity.visibleItems.get(position));
        return true;
    }
}
