/*
 * Carries one progress sample from UploadServer to the UI. When run, it writes the percent to the
 * holder's progress bar and a status line with the file name and sizes in MB.
 */
package app.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public final class DownloadProgressUpdater implements Runnable {

    public final UploadServer owner;
    public final String fileName;
    public final long received;
    public final long total;
    public final int percent;

    public DownloadProgressUpdater(UploadServer server, String fileName, long received, long total, int percent) {
        this.owner = server;
        this.fileName = fileName;
        this.received = received;
        this.total = total;
        this.percent = percent;
    }

    @Override
    public final void run() {
        DownloadProgressHolder dph = owner.callback;
        // The update is skipped when no holder is set, its dialog is closed or the activity is
        // finishing, so views of a closing screen are not touched.
        if (dph == null || !dph.dialog.isShowing() || dph.activity.isFinishing()) {
            return;
        }
        ProgressBar progressBar = dph.progressBar;
        // 0 is View.VISIBLE.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
        // The total is shown as at least 0.1 MB, so a zero total still prints a positive size;
        // e.g. 524288 of 0 bytes shows 0.5 / 0.1 MB.
        String status = String.format(Locale.US, "\u23f3 \u0110ang nh\u1eadn: %s \u2014 %d%% (%.1f / %.1f MB)",
                fileName, percent, received / (1024f * 1024f),
                Math.max(0.1f, total / (1024f * 1024f)));
        TextView statusView = dph.statusView;
        statusView.setText(status);
        statusView.setTextColor(0xFF8BE9FD);
    }
}
