/*
 * Routes animator updates to one of four targets picked by mode. Mode 0 stores a Float progress on
 * a CursorView and mode 2 a Float fraction on a ClockStyleView, each followed by invalidate so the
 * view redraws. Mode 1 sets the vertical scroll of a WebScroller's web view, and any other mode
 * scrolls an AnimatedScrollView vertically. The animator's value type must match the mode (Float
 * for 0 and 2, Integer otherwise), or the cast fails.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

import com.velrivio.launcher.ClockStyleView;

public final class AnimatedValueUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public AnimatedValueUpdater( Object obj,  int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate( ValueAnimator valueAnimator) {
        int i = 0;
        int i2 = this.mode;
        Object obj = this.target;
        switch (i2) {
            case 0:
                    float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                CursorView cursorView = (CursorView) obj;
                cursorView.progress = floatValue;
                cursorView.invalidate();
                return;
            case 1:
                i = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ((WebScroller) obj).webView.setScrollY(i);
                return;
            case 2:
                    float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ClockStyleView clockStyleView = (ClockStyleView) obj;
                clockStyleView.animProgress = floatValue2;
                clockStyleView.invalidate();
                return;
            default:
                View animatedScrollView = (AnimatedScrollView) obj;
                i = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // Passing the current horizontal offset back keeps X fixed, so only the vertical
                // position follows the animation.
                animatedScrollView.scrollTo(animatedScrollView.getScrollX(), i);
                return;
        }
    }
}
