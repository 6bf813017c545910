package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

public final class BackKeyListener2 implements DialogInterface.OnKeyListener {
    public final File[] pathHolder;
    public final File rootDir;
    public final Runnable[] refreshHolder;
    public final Dialog dialog;

    public BackKeyListener2(File[] files, File file, Runnable[] runnables, FocusCallbackDialog dialog) {
        this.pathHolder = files;
        this.rootDir = file;
        this.refreshHolder = runnables;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode != 4 || event.getAction() != 1) {
            return false;
        }
        File file = this.pathHolder[0];
        File rootDir = this.rootDir;
        boolean isAtRoot = true;
        if (rootDir == null || file == null || !file.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            if (file == null) {
                isAtRoot = true;
            } else {
                isAtRoot = file.getParentFile() == null;
            }
        }
        if (!isAtRoot) {
            this.pathHolder[0] = file.getParentFile();
            this.refreshHolder[0].run();
            return true;
        }
        this.dialog.dismiss();
        return true;
    }
}
