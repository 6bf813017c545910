/*
 * Handles WebView chrome events: it shows load progress, refuses new windows, and swaps the normal
 * layout for a fullscreen container when a page asks for a custom view. The one-element arrays
 * customViews and customViewCallbacks are shared with the creator, which supplies onHideCallback
 * to reverse the swap.
 */
package app.ui;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public final class FullscreenChromeClient extends WebChromeClient {
    public final ProgressBar progressBar;
    /**
     * Slot 0 holds the current fullscreen view, or null when none is shown; onShowCustomView reads
     * it to decide whether to accept a request.
     */
    public final View[] customViews;
    public final CustomViewCallback[] customViewCallbacks;
    public final LinearLayout normalContent;
    public final FrameLayout fullscreenContainer;
    public final Runnable onHideCallback;

    public FullscreenChromeClient(ProgressBar progressBar, View[] viewArr, CustomViewCallback[] customViewCallbackArr, LinearLayout linearLayout, FrameLayout frameLayout, MiscRunnable runnable) {
        this.progressBar = progressBar;
        this.customViews = viewArr;
        this.customViewCallbacks = customViewCallbackArr;
        this.normalContent = linearLayout;
        this.fullscreenContainer = frameLayout;
        this.onHideCallback = runnable;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        // Returning false refuses every request to open a new window.
        return false;
    }

    @Override
    public final void onHideCustomView() {
        // Restoring the layout and clearing the shared slots is left entirely to onHideCallback.
        this.onHideCallback.run();
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        // At 100 the bar is hidden; any lower value shows it with that progress.
        if (i >= 100) {
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(i);
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // Only one fullscreen view at a time; reject any further request
        if (this.customViews[0] != null) {
            // Telling the page its view was hidden lets the page drop its own fullscreen state.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            return;
        }
        this.customViews[0] = view;
        this.customViewCallbacks[0] = customViewCallback;
        this.normalContent.setVisibility(View.GONE);
        // -1 is MATCH_PARENT for both width and height, so the view fills the container.
        this.fullscreenContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        this.fullscreenContainer.setVisibility(View.VISIBLE);
        // Focus goes to the container so that remote keys reach the fullscreen view.
        this.fullscreenContainer.requestFocus();
    }
}
