/*
 * Drives a WebView's navigation by mode: 0 goes back, 1 goes forward, and any other value reloads.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

public final class WebNavClickListener implements View.OnClickListener {

    public final int mode;
    public final WebView webView;

    public WebNavClickListener(WebView webView, int mode) {
        this.mode = mode;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        WebView webView = this.webView;
        switch (mode) {
            case 0:
                // Back and forward are checked against the history first, so a click with nowhere
                // to go does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 1:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            default:
                webView.reload();
                break;
        }
    }
}
