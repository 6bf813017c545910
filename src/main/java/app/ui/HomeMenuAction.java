/*
 * Runs one dock menu choice for a HomeActivity item, picked by mode. Even modes 0 to 10 mark the
 * item for moving. Modes 1, 3, 5 and 7 turn off a preference flag and remove the item from the
 * saved dock list. Mode 12 picks a new icon picture; mode 9 and every other value only remove it.
 * Each path that changes something ends with refreshDock, so the dock redraws from prefs and the
 * selection fields.
 */
package app.ui;

import android.content.Intent;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.MediaImagePickerActivity;

import java.util.ArrayList;

public final class HomeMenuAction implements Runnable {
    public final int mode;
    public final HomeActivity activity;
    public final NameEntry item;

    public HomeMenuAction(HomeActivity activity, NameEntry item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        HomeActivity activity = this.activity;
        NameEntry item = this.item;
        switch (mode) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                // indexOfItem finds the item by displayName; a negative index means it is not in
                // the dock, and nothing changes.
                int idx = HomeActivity.indexOfItem(activity, item.displayName());
                if (idx >= 0) {
                    // The same name goes into both selectedPackage and movingPackage, marking the
                    // item as selected and being moved before the dock redraws.
                    activity.selectedPackage = activity.movingPackage = item.displayName();
                    activity.refreshDock();
                    AppUtils.showToast(activity, "D\u00f9ng ph\u00edm \u25c0 \u25b6 \u25b2 \u25bc \u0111\u1ec3 di chuy\u1ec3n, b\u1ea5m OK ho\u1eb7c Back \u0111\u1ec3 xong");
                }
                break;
            case 1:
                // The flag is cleared even when the item is not found in the dock.
                ViewUtils.putBoolean(activity.prefs.prefs, "show_ebook_reader", false);
                ArrayList<NameEntry> dockPkgs6 = activity.prefs.getDock();
                int idxReaderGone = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxReaderGone >= 0) {
                    // The index from indexOfItem is applied to a freshly loaded list, so it relies
                    // on the activity's dock order matching the saved order; e.g. index 2 in [a,
                    // b, c] removes c.
                    dockPkgs6.remove(idxReaderGone);
                    activity.prefs.saveDock(dockPkgs6);
                }
                // Selection is cleared and the dock refreshed unconditionally here, unlike mode 9
                // and the default path, which change nothing when the item is missing.
                activity.selectedPackage = null;
                activity.refreshDock();
                break;
            case 3:
                ViewUtils.putBoolean(activity.prefs.prefs, "show_browser", false);
                ArrayList<NameEntry> dockPkgs4 = activity.prefs.getDock();
                int idxBrowserGone = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxBrowserGone >= 0) {
                    dockPkgs4.remove(idxBrowserGone);
                    activity.prefs.saveDock(dockPkgs4);
                }
                activity.selectedPackage = null;
                activity.refreshDock();
                break;
            case 5:
                ViewUtils.putBoolean(activity.prefs.prefs, "show_games", false);
                ArrayList<NameEntry> dockPkgs3 = activity.prefs.getDock();
                int idxGamesGone = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxGamesGone >= 0) {
                    dockPkgs3.remove(idxGamesGone);
                    activity.prefs.saveDock(dockPkgs3);
                }
                activity.selectedPackage = null;
                activity.refreshDock();
                break;
            case 7:
                ViewUtils.putBoolean(activity.prefs.prefs, "show_file_manager", false);
                ArrayList<NameEntry> dockPkgs = activity.prefs.getDock();
                int idxFilesGone = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxFilesGone >= 0) {
                    dockPkgs.remove(idxFilesGone);
                    activity.prefs.saveDock(dockPkgs);
                }
                activity.selectedPackage = null;
                activity.refreshDock();
                break;
            // This path only removes the item from the dock and leaves every preference flag as it
            // is; selection and refresh happen only when the item is found.
            case 9:
                ArrayList<NameEntry> dockPkgs2 = activity.prefs.getDock();
                int idxFiles2 = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxFiles2 >= 0) {
                    dockPkgs2.remove(idxFiles2);
                    activity.prefs.saveDock(dockPkgs2);
                    activity.selectedPackage = null;
                    activity.refreshDock();
                }
                break;
            // Mode 12 starts choosing a new picture for the item's dock icon: the item's name is
            // kept as pending_icon, and the picker's result (request 41) reaches
            // HomeActivity.onActivityResult, which applies it to that entry.
            case 12:
                activity.prefs.prefs.edit().putString("pending_icon", item.displayName()).apply();
                try {
                    activity.startActivityForResult(new Intent(activity, MediaImagePickerActivity.class), 41);
                } catch (Exception e) {
                    activity.prefs.prefs.edit().putString("pending_icon", null).apply();
                    AppUtils.showToast(activity, "Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c tr\u00ecnh ch\u1ecdn \u1ea3nh");
                }
                break;
            // Any other mode, including 11, takes this remove-only path.
            default:
                ArrayList<NameEntry> dockPkgs7 = activity.prefs.getDock();
                int idxReader2 = HomeActivity.indexOfItem(activity, item.displayName());
                if (idxReader2 >= 0) {
                    dockPkgs7.remove(idxReader2);
                    activity.prefs.saveDock(dockPkgs7);
                    activity.selectedPackage = null;
                    activity.refreshDock();
                }
                break;
        }
    }
}
