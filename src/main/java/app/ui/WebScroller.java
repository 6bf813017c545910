/*
 * Smoothly scrolls a `WebView` by pixel deltas with a 220 ms decelerating animation. A call made
 * while an animation runs adds its delta to the previous target instead of the current position,
 * so rapid key repeats accumulate. The target is clamped between 0 and the content height in
 * screen pixels minus the view height.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

public final class WebScroller {
    public final WebView webView;
    public ValueAnimator animator;
    /**
     * -1 means no target has been set yet.
     */
    public int targetScrollY = -1;

    public WebScroller(WebView wv) {
        this.webView = wv;
    }

    public final void scrollBy(int deltaPx) {
        WebView wv = this.webView;
        // `getContentHeight` is scaled into screen pixels. For example, 2000 × 1.5 − 1080 gives a
        // maximum of 1920.
        int maxScrollY = Math.max(0, (int) Math.ceil(wv.getContentHeight() * wv.getScale()) - wv.getHeight());
        int from = (this.animator == null || !this.animator.isRunning() || this.targetScrollY < 0)
                ? wv.getScrollY() : this.targetScrollY;
        this.targetScrollY = Math.max(0, Math.min(maxScrollY, from + deltaPx));
        if (this.animator != null) {
            this.animator.cancel();
        }
        // Even when chained, the new animation starts from the current scroll position, so the
        // motion does not jump.
        this.animator = ValueAnimator.ofInt(wv.getScrollY(), this.targetScrollY);
        this.animator.setDuration(220);
        this.animator.setInterpolator(new DecelerateInterpolator(1.6f));
        this.animator.addUpdateListener(new AnimatedValueUpdater(this, 1));
        this.animator.start();
    }
}
