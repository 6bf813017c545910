/*
 * An animator update listener that writes each animated Integer value into a horizontal scroll
 * view's X offset. A ValueAnimator over ints can then drive a smooth horizontal scroll.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.widget.HorizontalScrollView;

public final class ScrollXUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HorizontalScrollView scrollView;

    public ScrollXUpdateListener( HorizontalScrollView horizontalScrollView) {
        this.scrollView = horizontalScrollView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate( ValueAnimator valueAnimator) {
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.scrollView.setScrollX(intValue);
    }
}
