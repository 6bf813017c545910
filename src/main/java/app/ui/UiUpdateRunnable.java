/*
 * A runnable whose mode picks one UI task, each reading first, second and number as the types it
 * needs. It reports a finished upload in the receive dialog, refreshes a countdown display, loads
 * and applies a dock wallpaper bitmap, or saves the screensaver delay. The wallpaper load takes
 * two steps: mode 2 builds the bitmap and posts mode 3 to the DockView, carrying the load token in
 * number so stale results are dropped.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrivio.launcher.SettingsActivity;

import java.io.File;
import java.util.Locale;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final int number;
    public final Object second;

    public UiUpdateRunnable( KeyEvent.Callback obj,  int i,  Object obj2,  int i2) {
        this.mode = i2;
        this.first = obj;
        this.number = i;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Object obj = this.second;
        int i2 = this.number;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                UploadServer uploadServer = (UploadServer) obj2;
                DownloadProgressHolder downloadProgressHolder = uploadServer.callback;
                // With no receive dialog attached, the finished upload is not reported.
                if (downloadProgressHolder != null) {
                    File file = (File) obj;
                    // finished is set before the visibility checks, so the dialog side sees
                    // completion even when it is closed or its activity is finishing.
                    downloadProgressHolder.finished[0] = true;
                    if (downloadProgressHolder.dialog.isShowing()) {
                        Activity activity = downloadProgressHolder.activity;
                        if (activity.isFinishing()) {
                            return;
                        }
                        downloadProgressHolder.progressBar.setProgress(100);
                        // The parent folder name labels the video and multi-file messages, with TV
                        // when the file has no parent; number is the count of received files.
                        String name = file.getParentFile() != null ? file.getParentFile().getName() : "TV";
                        String str = "✓ Đã nhận " + i2 + " ảnh vào Pictures: " + file.getName();
                        boolean z = downloadProgressHolder.hasMultiple;
                        boolean z2 = downloadProgressHolder.isVideo;
                        // Video takes priority over multiple files; the default message is for
                        // images.
                        if (z2) {
                            str = "✓ Đã nhận video (" + name + "): " + file.getName();
                        } else if (z) {
                            str = "✓ Đã nhận " + i2 + " file (" + name + "): " + file.getName();
                        }
                        TextView textView = downloadProgressHolder.statusView;
                        textView.setText(str);
                        textView.setTextColor(-8271996);
                        // A video with a host offers to use it as wallpaper, and a multi-file
                        // upload opens the completion dialog. A single image only updates the
                        // status text.
                        if (z2 && downloadProgressHolder.host != null) {
                            new AlertDialog.Builder(activity).setTitle("Đã nhận video").setMessage("Bạn có muốn dùng \"" + file.getName() + "\" làm hình nền luôn không?").setPositiveButton("Dùng làm hình nền", new DialogChoiceListener(downloadProgressHolder, file, 0)).setNegativeButton("Để sau", null).show();
                            return;
                        }
                        if (z) {
                            AppUtils.showDownloadCompleteDialog(activity, file);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                long remainingMillis = TonePlayer.remainingMillis();
                TextView textView2 = (TextView) obj;
                // Remaining milliseconds are rounded up to whole seconds and clamped at 0.
                // Example: 3723001 ms gives 3724 s, shown as 01:02:04.
                long max = Math.max(0L, (remainingMillis + 999) / 1000);
                long j = max / 3600;
                long j2 = (max % 3600) / 60;
                long j3 = max % 60;
                Locale locale = Locale.US;
                textView2.setText(String.format(locale, "%02d:%02d:%02d", Long.valueOf(j), Long.valueOf(j2), Long.valueOf(j3)));
                // While the timer runs, the text takes the colour passed in number; otherwise it
                // is white (-1).
                textView2.setTextColor(TonePlayer.timerActive ? i2 : -1);
                ((Button) obj2).setText(TonePlayer.timerActive ? "\u23f8 Tạm dừng" : "\u25b6 Bắt đầu");
                return;
            case 2:
                String str2 = (String) obj;
                Bitmap bitmap = null;
                if (str2 != null) {
                    // Video paths get a thumbnail at MINI_KIND (1); images are cropped to the
                    // panel width.
                    if (AppUtils.isVideoFileName(str2)) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(str2, 1);
                    } else {
                        DockView dockView = (DockView) obj2;
                        bitmap = AppUtils.cropToAspectRatio(dockView.getContext(), str2, dockView.panelWidth);
                    }
                }
                if (bitmap == null) {
                    // Fall back to the selected built-in wallpaper.
                    DockView dockView2 = (DockView) obj2;
                    Context context = dockView2.getContext();
                    int wallBuiltin = dockView2.settings.getWallBuiltin();
                    // A built-in index outside 0 to 2 falls back to 0.
                    if (wallBuiltin < 0 || wallBuiltin >= 3) {
                        wallBuiltin = 0;
                    }
                    bitmap = AppUtils.loadScaledAssetBitmap(context, AppUtils.WALLPAPER_PATHS[wallBuiltin], dockView2.panelWidth);
                }
                DockView dockView3 = (DockView) obj2;
                // The result is posted back to the view as mode 3 with the same number, which
                // serves as the load token.
                dockView3.post(new UiUpdateRunnable(dockView3, i2, bitmap, 3));
                return;
            case 3:
                // Ignore results of an outdated load.
                if (i2 != ((DockView) obj2).loadToken) {
                    return;
                }
                Bitmap bitmap2 = (Bitmap) obj;
                // A null bitmap hides the image and shows wallpaperView instead.
                if (bitmap2 != null) {
                    ((DockView) obj2).wallpaperImage.setImageBitmap(bitmap2);
                    ((DockView) obj2).wallpaperImage.setVisibility(View.VISIBLE);
                    ((DockView) obj2).wallpaperView.setVisibility(View.GONE);
                    return;
                }
                ((DockView) obj2).wallpaperImage.setVisibility(View.GONE);
                ((DockView) obj2).wallpaperView.setVisibility(View.VISIBLE);
                return;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj2;
                SharedPreferences.Editor edit = settingsActivity.settings.prefs.edit();
                // The delay is clamped at 0 and saved with apply, then the page is rebuilt. A
                // delay of 0 means off, and second holds the label shown in the toast.
                edit.putInt("screensaver_seconds", Math.max(0, i2)).apply();
                settingsActivity.rebuildPage();
                AppUtils.showToast(settingsActivity, i2 == 0 ? "Đã tắt màn hình chờ" : "Đã đặt màn hình chờ sau " + ((String) obj));
                return;
        }
    }

    /**
     * This constructor takes the number third rather than second; both store it in number.
     */
    public UiUpdateRunnable( Object obj,  Object obj2,  int i,  int i2) {
        this.mode = i2;
        this.first = obj;
        this.second = obj2;
        this.number = i;
    }
}
