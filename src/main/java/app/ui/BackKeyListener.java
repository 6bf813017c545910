/*
 * Decides what the Back key does in a dialog that holds a web view. It tries three handlers in
 * order and falls back to the dialog's own Back handling when none of them applies.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final boolean[] enabled;
    public final Runnable primaryAction;
    public final View[] views;
    public final Runnable fallbackAction;
    public final WebView webView;

    public BackKeyListener(boolean[] enabled, BackgroundTask primaryAction, View[] view, MiscRunnable fallbackAction, WebView webView) {
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.views = view;
        this.fallbackAction = fallbackAction;
        this.webView = webView;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
        // Acts only on the release (action 1) of Back (key code 4); it tries enabled[0], then a
        // non-null views[0], then web history, and returns true to consume the key, reading the
        // arrays afresh each time.
        if (key == 4 && event.getAction() == 1) {
            if (this.enabled[0]) {
                this.primaryAction.run();
                return true;
            } else if (this.views[0] != null) {
                this.fallbackAction.run();
                return true;
            } else if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return false;
    }
}
