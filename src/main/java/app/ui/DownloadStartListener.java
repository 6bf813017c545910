/*
 * Forwards every WebView download to AppUtils.showDownloadDialog with the URL, content disposition
 * and MIME type; the user agent and content length are not used.
 */
package app.ui;

import android.app.Activity;
import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final Activity activity;

    public DownloadStartListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
        AppUtils.showDownloadDialog(this.activity, str, str3, str4);
    }
}
