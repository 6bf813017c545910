/*
 * A single dialog-button listener whose behaviour depends on kind, with firstArg and secondArg
 * cast to whatever that kind needs. Kind 0 applies a downloaded video as wallpaper, 1 and 2 read
 * text from an EditText for style screens, 3 launches a chosen home app, and 4 copies an ADB
 * command. Any other kind opens a confirmation before deleting pictures. Each case depends on the
 * creator passing arguments of the matching types.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.velrivio.launcher.InfoStyleActivity;
import com.velrivio.launcher.QuoteStyleActivity;
import com.velrivio.launcher.SettingsActivity;
import com.velrivio.launcher.WallpaperActivity;

import java.io.File;
import java.util.List;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;

    public DialogChoiceListener(Object obj, Object obj2, int mode) {
        this.kind = mode;
        this.firstArg = obj;
        this.secondArg = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                DownloadProgressHolder holder = (DownloadProgressHolder) firstArg;
                // The progress dialog is closed first, even when the file turns out to be missing.
                holder.dialog.dismiss();
                File file = (File) secondArg;
                MultiCallback hostRef = holder.host;
                hostRef.getClass();
                // Nothing is applied unless the downloaded file exists.
                if (file != null && file.exists()) {
                    String stringBuilder = file.getAbsolutePath();
                    // Reaches the wallpaper screen through two listener layers held by the host.
                    WallpaperActivity wallpaperActivity = ((WallpaperClickListener) ((MultiActionClickListener) hostRef.target).target).activity;
                    // Setting a file path clears any content URI, marks the source as video and
                    // turns off random wallpapers, so the chosen video stays fixed.
                    wallpaperActivity.wallpaperUri = null;
                    wallpaperActivity.videoSource = true;
                    wallpaperActivity.wallpaperPath = stringBuilder;
                    wallpaperActivity.randomEnabled = false;
                    // applySettings runs only after all four fields are set.
                    WallpaperActivity.applySettings(wallpaperActivity);
                }
                return;
            case 1:
                String trim = ((EditText) secondArg).getText().toString().trim();
                InfoStyleActivity infoStyleActivity = (InfoStyleActivity) firstArg;
                infoStyleActivity.getClass();
                infoStyleActivity.refreshLabels();
                return;
            case 2:
                // Null text becomes an empty quote, which is stored but leaves showQuotes and
                // quoteMode unchanged.
                String obj = ((EditText) secondArg).getText() != null ? ((EditText) secondArg).getText().toString().trim() : "";
                QuoteStyleActivity quoteStyleActivity = (QuoteStyleActivity) firstArg;
                quoteStyleActivity.customQuote = obj;
                // A non-empty custom quote switches to custom-quote mode
                if (obj.length() > 0) {
                    quoteStyleActivity.showQuotes = true;
                    quoteStyleActivity.quoteMode = 1;
                }
                // The labels and the preview refresh even when the quote is empty.
                quoteStyleActivity.refreshLabels();
                quoteStyleActivity.refreshPreview();
                return;
            case 3:
                // i is the tapped row, which indexes the list of home activities in secondArg.
                ResolveInfo resolveInfo = (ResolveInfo) ((List) secondArg).get(i);
                // Builds an explicit MAIN/HOME intent aimed at that activity's package and class.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                intent.addFlags(268435456);
                ((SettingsActivity) firstArg).startActivity(intent);
                return;
            case 4:
                SettingsActivity settingsActivity = (SettingsActivity) firstArg;
                ClipboardManager clipboardManager = (ClipboardManager) settingsActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The command in secondArg is placed on the clipboard under the label adb.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("adb", (String) secondArg));
                AppUtils.showToast(settingsActivity, "Đã sao chép lệnh ADB");
                return;
            default:
                // Any other kind asks again before deleting, with the count taken from the list in
                // secondArg. The confirm button passes this listener on to
                // MultiActionClickListener with mode 5.
                new AlertDialog.Builder((WallpaperActivity) firstArg)
                        .setTitle("Xác nhận xóa tất cả?")
                        .setMessage("Xóa toàn bộ " + ((List) secondArg).size() + " ảnh trong thư mục Pictures?")
                        .setPositiveButton("Xóa hết", new MultiActionClickListener(this, 5))
                        .setNegativeButton("Hủy", null).show();
        }
    }
}
