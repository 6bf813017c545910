/*
 * Opens a rename or delete dialog for one file. Action 0 shows a single-line editor prefilled with
 * the file name and hands the result to RenameClickListener. Any other action asks for
 * confirmation and hands the choice to DialogClickListener. The callback is passed on to those
 * listeners unchanged.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;

public final class FileActionRunnable implements Runnable {
    public final Activity activity;
    public final int action;
    public final File file;
    public final Runnable callback;

    public FileActionRunnable(Activity activity, File file, Runnable runnable, int i) {
        this.action = i;
        this.activity = activity;
        this.file = file;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        int i = this.action;
        Runnable runnable = this.callback;
        File file = this.file;
        Activity activity = this.activity;
        switch (i) {
            case 0:
                EditText editText = new EditText(activity);
                editText.setSingleLine(true);
                editText.setText(file.getName());
                if (editText.getText() != null) {
                    // Placing the cursor after the name lets the user extend or erase it without
                    // moving the cursor first.
                    editText.setSelection(editText.getText().length());
                }
                // A null negative listener means Cancel only dismisses the dialog.
                new AlertDialog.Builder(activity).setTitle("Đổi tên").setView(editText).setPositiveButton("Lưu", new RenameClickListener(editText, activity, file, runnable)).setNegativeButton("Hủy", null).show();
                return;
            default:
                new AlertDialog.Builder(activity).setTitle("Xác nhận xóa").setMessage("Bạn có chắc muốn xóa \"" + file.getName() + "\" không?").setPositiveButton("Xóa", new DialogClickListener(activity, file, runnable)).setNegativeButton("Hủy", null).show();
                return;
        }
    }
}
