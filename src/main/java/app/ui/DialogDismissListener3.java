/*
 * Cleans up when the fullscreen web dialog closes. It clears the shared active-dialog reference,
 * cancels the queued task and any running animation, then tears down the WebView.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class DialogDismissListener3 implements DialogInterface.OnDismissListener {
  public final Dialog dialog;
  public final Handler handler;
  public final Runnable dismissTask;
  public final WebScroller holder;
  public final FrameLayout container;
  public final WebView webView;

  public DialogDismissListener3(FullscreenWebDialog dialog, Handler handler, MultiActionRunnable dismissTask, WebScroller holder, FrameLayout container, WebView webView) {
    this.dialog = dialog;
    this.handler = handler;
    this.dismissTask = dismissTask;
    this.holder = holder;
    this.container = container;
    this.webView = webView;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    // Checked by identity, so a different dialog registered since then stays in place.
    if (AppUtils.activeDialog == this.dialog) {
      AppUtils.activeDialog = null;
    }
    // Removing the queued task keeps it from running after dismissal.
    this.handler.removeCallbacks(this.dismissTask);
    ValueAnimator valueAnimator = this.holder.animator;
    if (valueAnimator != null) {
      valueAnimator.cancel();
    }
    // Detach and tear down the WebView so it releases its resources
    this.container.removeView(this.webView);
    this.webView.stopLoading();
    // The page is replaced with about:blank before history is cleared and destroy is called; after
    // destroy the WebView must not be used again.
    this.webView.loadUrl("about:blank");
    this.webView.clearHistory();
    this.webView.removeAllViews();
    this.webView.destroy();
  }
}
