/*
 * One click listener for several screens; mode says what first and second hold. 0 launches the
 * app of an all-apps tile (PickerAdapter, ItemHolder), 3 turns a PDF back one page (int[] page,
 * PageNavigator), 4 opens the parent folder in the file manager (FileListRefresher, File), 8 runs
 * a pop-up menu row after closing the menu (Dialog, OptionItem), 9 opens a picker cell
 * (MediaItemView, MediaImagePickerActivity), 10 launches an app card of the apps dialog
 * (AppListRefresher, AppEntry), 11 switches that dialog between all and hidden apps (boolean[]
 * flag, Runnable[] refresh) and 14 saves a city found by the weather place search (MultiCallback,
 * DataRecord).
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.MediaImagePickerActivity;

import java.io.File;

public final class CancelClickListener implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public CancelClickListener(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    // The last argument is ignored; it only tells this constructor from the other one.
    public CancelClickListener(Object first, Object second, int mode, int unused) {
        this(first, second, mode);
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AppEntry app = ((ItemHolder) second).pendingItem;
                if (app != null) ((AllAppsActivity) ((PickerAdapter) first).activity).launchApp(app);
                return;
            }
            case 3: {
                // Stops at the first page, as CounterClickListener2 stops at the last.
                int[] page = (int[]) first;
                if (page[0] > 0) {
                    page[0]--;
                    ((Runnable) second).run();
                }
                return;
            }
            case 4: {
                FileListRefresher refresher = (FileListRefresher) first;
                refresher.rootFiles[0] = (File) second;
                refresher.refreshAction[0].run();
                return;
            }
            case 8: {
                ((Dialog) first).dismiss();
                Runnable action = ((OptionItem) second).action;
                if (action != null) action.run();
                return;
            }
            case 9: {
                MediaItemView cell = (MediaItemView) first;
                if (cell.file != null) MediaImagePickerActivity.openEntry((MediaImagePickerActivity) second, cell.file);
                return;
            }
            case 10: {
                AppListRefresher refresher = (AppListRefresher) first;
                refresher.dialog.dismiss();
                AppUtils.launchApp((Activity) refresher.owner, (AppEntry) second);
                return;
            }
            case 11: {
                boolean[] showHidden = (boolean[]) first;
                showHidden[0] = !showHidden[0];
                Runnable refresh = ((Runnable[]) second)[0];
                if (refresh != null) refresh.run();
                return;
            }
            default: {
                // The place is saved like a preset city (VoiceChoiceClickListener); the dialog's
                // follow-up task then refreshes the weather.
                LocationClickListener search = (LocationClickListener) ((MultiCallback) first).target;
                DataRecord place = (DataRecord) second;
                search.store.setAutoLoc(false);
                search.store.setCityLocation(place.label, place.x, place.y);
                AppUtils.showToast(search.activity, "Đã chọn: " + place.label);
                search.dialog.dismiss();
                ((Runnable) search.noteField).run();
                return;
            }
        }
    }
}
