/*
 * Renames a file within its own directory using the name typed in the dialog. It reports the
 * outcome with a toast and runs the callback only after a successful rename.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

public final class RenameClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final File file;
    public final EditText input;
    public final Runnable callback;

    public RenameClickListener(EditText editText, Activity activity, File file, Runnable runnable) {
        this.input = editText;
        this.activity = activity;
        this.file = file;
        this.callback = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        EditText editText = this.input;
        // Surrounding spaces are trimmed, and null text counts as empty.
        String str = editText.getText() != null ? editText.getText().toString().trim() : "";
        boolean isEmpty = str.isEmpty();
        Activity activity = this.activity;
        // A slash would turn the name into a path below another directory, so it is rejected along
        // with an empty name.
        if (isEmpty || str.contains("/")) {
            AppUtils.showToast(activity, "Tên không hợp lệ");
            return;
        }
        File file = this.file;
        File file2 = new File(file.getParentFile(), str);
        // renameTo reports failure by returning false rather than throwing, which leads to the
        // failure toast.
        if (file.renameTo(file2)) {
            AppUtils.showToast(activity, "Đã đổi tên");
            this.callback.run();
            return;
        }
        AppUtils.showToast(activity, "Không đổi được tên");
    }
}
