/*
 * Shows every launchable app, plus a fixed browser entry, in one grid and lets the user open or
 * manage each one. What is shown depends on the set of hidden package names in LauncherPrefs.
 * refreshList rebuilds visibleItems from scratch on create, on resume and on each switch between
 * the normal and hidden views; the adapter, click listeners and key handling all index into that
 * list. OK-key handling shares pendingLongPress and longPressFired across the down, repeat and up
 * events of one press to tell a tap from a hold. showAppMenu builds the per-app menu, and
 * onActivityResult finishes an icon pick for the package stored in pendingIconPackage.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import app.ui.AppActionRunnable;
import app.ui.AppEntry;
import app.ui.AllAppsToggleTask;
import app.ui.AppLongClickHandler;
import app.ui.AppUtils;
import app.ui.BackgroundTask2;
import app.ui.HideAppAction;
import app.ui.ItemClickHandler;
import app.ui.ItemHolder;
import app.ui.KeyDispatcher;
import app.ui.LauncherPrefs;
import app.ui.OptionItem;
import app.ui.NameEntry;
import app.ui.PickerAdapter;
import app.ui.UiHelper;
import app.ui.WindowHelper;

/**
 * All launchable apps in one grid.
 * OK tap = open. OK long-press or MENU = context menu: open, dock, icon, hide, uninstall.
 * MENU on an empty list toggles the hidden apps.
 */
public class AllAppsActivity extends Activity {
    public static final int NO_FLAGS = 0;

    public LauncherPrefs appStore;
    public GridView gridView;
    public TextView hintView;
    public PickerAdapter gridAdapter;

    /**
     * Base hint text from the layout, read once in onCreate, so each refresh builds its suffix on
     * the original text instead of on the previous hint.
     */
    public String hintText;
    /**
     * Current grid contents as AppEntry objects, in display order, so a grid position indexes this
     * list directly.
     */
    public final ArrayList visibleItems = new ArrayList();

    /**
     * When true, the grid lists only hidden apps; when false, only apps that are not hidden.
     */
    public boolean showingHidden;
    /**
     * Delayed runnable posted on the first OK down event; it is cancelled on release, on the third
     * repeat, or when a new press starts.
     */
    public Runnable pendingLongPress;
    /**
     * Set once the menu has opened by holding OK, so the matching ACTION_UP is swallowed instead
     * of also launching the app.
     */
    public boolean longPressFired;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Package waiting for a picked icon image; onActivityResult reads it and clears it.
     */
    public String pendingIconPackage;

    /** Grid key handling: MENU or a held OK key opens the app menu, a short OK press launches the app. */
    public static boolean handleKey(AllAppsActivity activity, int keyCode, KeyEvent event, ItemHolder holder) {
        // A non-null holder takes priority over the selected position; a position outside the
        // list, such as -1 when nothing is selected, leaves app null.
        ArrayList items = activity.visibleItems;
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            int pos = activity.gridView.getSelectedItemPosition();
            AppEntry app = null;
            if (holder != null) {
                app = holder.pendingItem;
            } else if (pos >= 0 && pos < items.size()) {
                app = (AppEntry) items.get(pos);
            }
            if (app != null) activity.showAppMenu(app);
            // MENU down is consumed even when no app resolves, so it never reaches onKeyDown from
            // here.
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Any other key returns false so the grid can still handle it, for example D-pad focus
            // movement.
            return false;
        }
        Handler handler = activity.uiHandler;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int pos = activity.gridView.getSelectedItemPosition();
            AppEntry app;
            if (holder != null) {
                app = holder.pendingItem;
            } else if (pos >= 0 && pos < items.size()) {
                app = (AppEntry) items.get(pos);
            } else {
                app = null;
            }
            // A fresh press drops any runnable left from an earlier press, resets the hold flag
            // and schedules the menu 550 ms later.
            if (event.getRepeatCount() == 0) {
                if (activity.pendingLongPress != null) {
                    handler.removeCallbacks(activity.pendingLongPress);
                    activity.pendingLongPress = null;
                }
                activity.longPressFired = false;
                if (app == null) return true;
                // Opens the menu if the key is still held after the delay
                activity.pendingLongPress = new AppActionRunnable(activity, app, 1);
                handler.postDelayed(activity.pendingLongPress, 550L);
                return true;
            }
            // Auto-repeat events are ignored until the third repeat or once the menu has opened.
            // For example, repeat counts 1 and 2 return here, and count 3 opens the menu at once.
            if (activity.longPressFired || event.getRepeatCount() < 3) return true;
            // The delayed runnable is removed first so it can't open a second menu after this one.
            if (activity.pendingLongPress != null) {
                handler.removeCallbacks(activity.pendingLongPress);
                activity.pendingLongPress = null;
            }
            activity.longPressFired = true;
            if (app != null) activity.showAppMenu(app);
            return true;
        }
        // Release cancels the pending hold; a press short enough to still have it pending becomes
        // a launch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (activity.pendingLongPress != null) {
                handler.removeCallbacks(activity.pendingLongPress);
                activity.pendingLongPress = null;
            }
            if (activity.longPressFired) {
                activity.longPressFired = false;
                return true;
            }
            // When a holder is given, only its app is launched and the selected position is not
            // consulted.
            if (holder != null) {
                if (holder.pendingItem != null) activity.launchApp(holder.pendingItem);
                return true;
            }
            int pos = activity.gridView.getSelectedItemPosition();
            if (pos >= 0 && pos < items.size()) {
                activity.launchApp((AppEntry) items.get(pos));
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);
        appStore = LauncherPrefs.getInstance(this);

        setContentView(R.layout.activity_all_apps);
        UiHelper.animateViewIn(findViewById(android.R.id.content));
        hintView = findViewById(R.id.hint);
        hintText = hintView.getText().toString();
        gridView = findViewById(R.id.grid);
        gridAdapter = new PickerAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new ItemClickHandler(this, 0));
        gridView.setOnItemLongClickListener(new AppLongClickHandler(this));
        gridView.setOnKeyListener(new KeyDispatcher(this, 0));

        // The list is filled before the focus check, so focus is requested only when the grid has
        // items.
        refreshList();
        if (visibleItems.size() > 0) gridView.requestFocus();
    }

    /**
     * Rebuilds the list each time the activity returns to the foreground, re-reading the hidden
     * set and the app list.
     */
    @Override public final void onResume() { super.onResume(); refreshList(); }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU on an empty screen toggles the hidden-apps view
        if (keyCode == KeyEvent.KEYCODE_MENU && visibleItems.isEmpty() && !appStore.getHiddenApps().isEmpty()) {
            showingHidden = !showingHidden;
            refreshList();
            return true;
        }
        // BACK in the hidden view returns to the normal list instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && showingHidden) {
            showingHidden = false;
            refreshList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void refreshList() {
        // The selected package is remembered before visibleItems is cleared, because hiding or
        // removing an app shifts the positions.
        String keepPackage = null;
        if (gridView != null) {
            int pos = gridView.getSelectedItemPosition();
            if (pos >= 0 && pos < visibleItems.size()) {
                keepPackage = ((AppEntry) visibleItems.get(pos)).packageName;
            }
        }

        // Built-in browser entry first, then the launchable apps
        ArrayList all = new ArrayList();
        // The browser entry is listed first and passes through the same hidden filter as real
        // packages.
        all.add(new AppEntry("vietv://browser", "browser", "Trình duyệt"));
        all.addAll(AppUtils.getLaunchableApps(this));

        appStore.loadKidsAllowed();

        Set hidden = appStore.getHiddenApps();
        visibleItems.clear();

        // The default hint is set on every refresh; the branches below may overwrite it.
        hintView.setText(hintText + " · Giữ OK / MENU để ẩn hoặc gỡ");

        if (showingHidden) {
            for (int i = 0; i < all.size(); i++) {
                AppEntry e = (AppEntry) all.get(i);
                if (hidden.contains(e.packageName)) visibleItems.add(e);
            }
            hintView.setText("Ứng dụng đã ẩn · giữ OK hoặc nhấn MENU để hiện lại");
        } else {
            for (int i = 0; i < all.size(); i++) {
                AppEntry e = (AppEntry) all.get(i);
                if (!hidden.contains(e.packageName)) visibleItems.add(e);
            }
            if (!hidden.isEmpty()) {
                hintView.setText(hintText + " · Đã ẩn " + hidden.size() + " app (MENU để xem)");
            }
        }

        if (visibleItems.isEmpty()) {
            // Nothing left in the hidden view — go back to the normal list
            if (showingHidden) {
                showingHidden = false;
                // The recursion runs at most once, because the second call has showingHidden false
                // and takes the normal-list branch.
                refreshList();
                return;
            }
            // If the normal list is empty, the hint shows one of two messages: one when no apps
            // exist, another when every app is hidden.
            hintView.setText(hidden.isEmpty() ? "Không có ứng dụng nào"
                    : "Tất cả ứng dụng đang bị ẩn · nhấn MENU để hiện lại");
        }
        if (gridAdapter != null) gridAdapter.notifyDataSetChanged();

        // If the remembered package is no longer listed, the loop finds no match and the selection
        // is left unchanged.
        if (keepPackage != null) {
            for (int i = 0; i < visibleItems.size(); i++) {
                if (keepPackage.equals(((AppEntry) visibleItems.get(i)).packageName)) {
                    gridView.setSelection(i);
                    break;
                }
            }
        }
    }

    public final void launchApp(AppEntry app) {
        appStore.loadKidsAllowed();
        AppUtils.launchApp(this, app);
    }

    public final void showAppMenu(final AppEntry app) {
        final Set hidden = appStore.getHiddenApps();
        boolean isHidden = hidden.contains(app.packageName);
        boolean uninstallable;
        // Built-in entries such as the browser never get an uninstall option.
        if (!AppUtils.isVietvLink(app.packageName)) {
            try {
                int flags = getPackageManager().getApplicationInfo(app.packageName, 0).flags;
                // Only system apps that were never updated can't be uninstalled
                uninstallable = (flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            } catch (Exception e) {
                // If the package info can't be read, the app is treated as uninstallable, so the
                // option is still offered.
                uninstallable = true;
            }
        } else {
            uninstallable = false;
        }

        ArrayList items = new ArrayList();
        items.add(new OptionItem("▶", "Mở ứng dụng", false, new AppActionRunnable(this, app, 2)));
        items.add(new OptionItem("+", "Thêm vào dock", false, new AppActionRunnable(this, app, 3)));
        items.add(new OptionItem("🖼", "Đổi hình icon", false, new AppActionRunnable(this, app, 4)));
        items.add(new OptionItem("↺", "Khôi phục hình gốc", false, new AppActionRunnable(this, app, 5)));
        // One entry toggles between hide and unhide according to the app's current state, and
        // HideAppAction receives that state.
        items.add(new OptionItem(isHidden ? "👁" : "⊘", isHidden ? "Hiện lại ứng dụng" : "Ẩn ứng dụng", false,
                new HideAppAction(this, app, isHidden)));
        if (uninstallable) {
            items.add(new OptionItem("✕", "Gỡ bỏ ứng dụng", true,
                    new AppActionRunnable(this, app, 0)));
        }
        // The last entry switches views: back to all apps from the hidden view, or to the hidden
        // view when at least one app is hidden.
        if (showingHidden) {
            items.add(new OptionItem("◀", "Quay lại tất cả ứng dụng", false, new AllAppsToggleTask(this, 0)));
        } else if (!hidden.isEmpty()) {
            items.add(new OptionItem("👁", "Xem ứng dụng đã ẩn (" + hidden.size() + ")", false,
                    new AllAppsToggleTask(this, 1)));
        }
        UiHelper.showMenuDialog(this, app.label, items, null);
    }

    /** Updates the matching dock entries for a package and saves the dock. */
    public final void setAppLabel(String packageName, String label, boolean selected) {
        // Only dock entries with a null label whose category equals the package are updated, with
        // the label stored in source. Duplicates are all updated, and the dock is saved only when
        // at least one entry matched.
        boolean changed = false;
        ArrayList dock = appStore.getDock();
        for (int i = 0; i < dock.size(); i++) {
            NameEntry entry = (NameEntry) dock.get(i);
            if (entry.label == null && packageName.equals(entry.category)) {
                entry.source = label;
                entry.selected = selected;
                changed = true;
            }
        }
        if (changed) appStore.saveDock(dock);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a data URI are ignored, and
        // pendingIconPackage is left set in those cases.
        if (requestCode == 201 && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            String packageName = pendingIconPackage;
            // The pending package is cleared before the work starts, so a later result can't apply
            // an image to it again.
            pendingIconPackage = null;
            if (packageName == null) return;
            Uri imageUri = data.getData();
            // Handle the picked image off the UI thread
            new Thread(new BackgroundTask2(this, packageName, imageUri, 3)).start();
        }
    }
}
