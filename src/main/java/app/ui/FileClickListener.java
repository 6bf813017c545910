/*
 * Handles a tap on a file row. In select mode it makes the file the owner's new root and runs the
 * refresh action; otherwise it opens the file with AppUtils.openFile.
 */
package app.ui;

import android.view.View;

import java.io.File;

// ════════════════════════ FILE CLICK LISTENER ════════════════════════
public final class FileClickListener implements View.OnClickListener {
    public final FileListRefresher owner;
    public final boolean selectMode;
    public final File file;

    public FileClickListener(FileListRefresher owner, boolean selectMode, File file) {
        this.owner = owner;
        this.selectMode = selectMode;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {
        if (selectMode) {
            // The root is written before the refresh runs, so the refresh sees the new value.
            owner.rootFiles[0] = file;
            owner.refreshAction[0].run();
        } else {
            AppUtils.openFile(owner.activity, file);
        }
    }
}
