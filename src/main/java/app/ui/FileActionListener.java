/*
 * Long-press listener with two modes. Mode 0 (PickerAdapter, ItemHolder) opens the app menu of an
 * all-apps tile. Mode 1 (FileListRefresher, File) opens the file manager's menu for one entry:
 * rename or delete it through FileActionRunnable, which refreshes the list afterwards.
 */
package app.ui;

import android.view.View;

import com.velrivio.launcher.AllAppsActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileActionListener implements View.OnLongClickListener {
    public final int mode;
    public final Object owner;
    public final Object item;

    public FileActionListener(Object owner, Object item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0: {
                AppEntry app = ((ItemHolder) item).pendingItem;
                if (app != null) ((AllAppsActivity) ((PickerAdapter) owner).activity).showAppMenu(app);
                return true;
            }
            default: {
                FileListRefresher list = (FileListRefresher) owner;
                File file = (File) item;
                ArrayList items = new ArrayList();
                items.add(new OptionItem("✎", "Đổi tên", false, new FileActionRunnable(list.activity, file, list.refreshAction[0], 0)));
                items.add(new OptionItem("✕", "Xóa", true, new FileActionRunnable(list.activity, file, list.refreshAction[0], 1)));
                UiHelper.showMenuDialog(list.activity, file.getName(), items, null);
                return true;
            }
        }
    }
}
