/*
 * Runs the entrance of a full-screen dialog's content once, just before its first frame: the
 * content (left at alpha 0 by UiHelper.applyFullscreen) fades in while growing from 92% to full
 * size over 175 ms, like the other dialog entrances. The listener removes itself on that first
 * call.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

public final class EnterAnimationListener implements ViewTreeObserver.OnPreDrawListener {
    public final View content;

    public EnterAnimationListener(View content) {
        this.content = content;
    }

    @Override
    public final boolean onPreDraw() {
        // The observer that delivered this call may be a stale one, so it is read again here.
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        content.setScaleX(0.92f);
        content.setScaleY(0.92f);
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(175)
                .setInterpolator(new DecelerateInterpolator(1.8f)).start();
        return true;
    }
}
