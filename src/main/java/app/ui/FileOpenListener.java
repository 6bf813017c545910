/*
 * Opens a file in another app when a dialog button is clicked, by sending an ACTION_VIEW intent
 * with the given MIME type. Any exception, such as there being no app that handles the intent, is
 * shown as a toast with its message.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.velrivio.launcher.LocalFileProvider;

import java.io.File;

public final class FileOpenListener implements DialogInterface.OnClickListener {
    public final boolean useFileUri;
    public final File file;
    public final Activity activity;
    public final String mimeType;

    public FileOpenListener(boolean useFileUri, File file, Activity activity, String mimeType) {
        this.useFileUri = useFileUri;
        this.file = file;
        this.activity = activity;
        this.mimeType = mimeType;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        try {
            Uri uri;
            if (useFileUri && Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = LocalFileProvider.uriForFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // The read grant lets the receiving app open the provider Uri; NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception error) {
            AppUtils.showToast(activity, "Không mở được file: " + error.getMessage());
        }
    }
}
