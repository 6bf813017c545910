/*
 * Holds one progress snapshot and writes it to a bar and a label when run. With a known total it
 * shows a percentage and MB figures; otherwise it shows only the KB received.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public final class ProgressUpdater implements Runnable {
    public final long max;
    public final ProgressBar bar;
    public final long current;
    public final TextView label;
    public final String title;

    public ProgressUpdater(long max, ProgressBar progressBar, long current, TextView textView, String title) {
        this.max = max;
        this.bar = progressBar;
        this.current = current;
        this.label = textView;
        this.title = title;
    }

    @Override
    public final void run() {
        long current = this.current;
        TextView textView = this.label;
        String title = this.title;
        if (this.max > 0) {
            ProgressBar progressBar = this.bar;
            progressBar.setIndeterminate(false);
            // The percentage is capped at 100 so a current value beyond max cannot overfill the
            // bar. For example, 5,242,880 of 10,485,760 bytes gives 50 and the text 50% (5.0 /
            // 10.0 MB).
            int percent = (int) Math.min(100L, (current * 100) / this.max);
            progressBar.setProgress(percent);
            textView.setText(title + " · " + percent + "% (" + String.format(Locale.US, "%.1f / %.1f MB", Float.valueOf(((float) current) / 1048576.0f), Float.valueOf(((float) this.max) / 1048576.0f)) + ")");
            return;
        }
        // When the total is unknown (max of zero or less), the bar is left as it is and the label
        // shows whole KB. For example, 3,000 bytes gives 2 KB.
        textView.setText(title + " · " + current / 1024 + " KB");
    }
}
