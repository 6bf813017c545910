/*
 * Routes a list click to one of two activities chosen by mode. Mode 0 treats the host as the
 * all-apps screen and launches the app at the clicked position. Any other mode treats it as the
 * image picker and opens the file at that position. The activity passed in must match the mode, or
 * the cast throws.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.MediaImagePickerActivity;

import java.io.File;
import java.util.ArrayList;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final int mode;
    public final Activity activity;

    public ItemClickHandler(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
        int mode = this.mode;
        Activity target = this.activity;
        switch (mode) {
            case 0:
                AllAppsActivity allappsactivity = (AllAppsActivity) target;
                int i = AllAppsActivity.NO_FLAGS;

                // The position is checked against both ends of visibleItems, so a click on a stale
                // or out-of-range row launches nothing.
                if (position >= 0) {
                    ArrayList items = allappsactivity.visibleItems;
                    if (position < items.size()) {
                        allappsactivity.launchApp((AppEntry) items.get(position));
                    }
                    break;
                } else {
                    allappsactivity.getClass();
                    break;
                }

            default:
                MediaImagePickerActivity mediaimagepickeractivity = (MediaImagePickerActivity) target;
                MediaImagePickerActivity.openEntry(mediaimagepickeractivity, (File) mediaimagepickeractivity.entries.get(position));
                break;
        }
    }
}
