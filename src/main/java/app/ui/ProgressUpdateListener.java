/*
 * Feeds a running focus animation into a dock tile's ProgressRingView. The animated value is
 * written to progress directly, because setProgress would cancel fadeAnimator, the animator that
 * is calling this listener.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final ProgressRingView ring;

    public ProgressUpdateListener(ProgressRingView ring, int mode) {
        this.mode = mode;
        this.ring = ring;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ring.progress = Math.max(0f, Math.min(1f, (Float) animator.getAnimatedValue()));
        ring.invalidate();
    }
}
