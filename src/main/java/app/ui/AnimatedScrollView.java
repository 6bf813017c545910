/*
 * Handles the child-rectangle requests that focus changes trigger. It computes a clamped scroll
 * offset that centers the rectangle, then either jumps there or runs a 150 ms eased animation
 * whose frames are applied through AnimatedValueUpdater.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ScrollView;

/** ScrollView that scrolls a requested child rectangle to the vertical center, animated unless immediate. */
public final class AnimatedScrollView extends ScrollView {
    /**
     * Kept so that each new request cancels any running animation before starting its own.
     */
    public ValueAnimator scrollAnimator;

    public AnimatedScrollView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Not focusable itself, so focus goes to its children.
        setFocusable(false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(View view, Rect rect, boolean immediate) {
        if (view == null || getChildCount() == 0) {
            return super.requestChildRectangleOnScreen(view, rect, immediate);
        }
        Rect childRect = new Rect(rect);
        // The rectangle arrives in the child's coordinates and is converted to this view's content
        // coordinates so it can be compared with the scroll offset.
        offsetDescendantRectToMyCoords(view, childRect);
        int currentTop = getScrollY();
        int available = (getHeight() - getPaddingTop()) - getPaddingBottom();
        // A usable height of zero or less, for example before layout, leaves nothing to center
        // against, so no scroll happens.
        if (available <= 0) {
            return false;
        }
        // Example: 600 px usable height and a 100 px rectangle with its top at 1000. centered =
        // 250 and target = 750. With a 2000 px child, maxScroll = 1400, so the view scrolls to
        // 750. A rectangle taller than the viewport gives centered 0 and aligns its top.
        int centered = Math.max(0, (available - childRect.height()) / 2);
        int target = childRect.top - centered;
        int maxScroll = Math.max(0, getChildAt(0).getHeight() - available);
        int clamped = Math.max(0, Math.min(maxScroll, target));
        // Moves of 2 px or less return false without scrolling, which avoids tiny jitter
        // animations.
        if (Math.abs(clamped - currentTop) <= 2) {
            return false;
        }
        if (immediate) {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            scrollTo(getScrollX(), clamped);
        } else {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            scrollAnimator = ValueAnimator.ofInt(currentTop, clamped);
            scrollAnimator.setDuration(150L);
            scrollAnimator.setInterpolator(new PathInterpolator(0.22f, 1.0f, 0.36f, 1.0f));
            scrollAnimator.addUpdateListener(new AnimatedValueUpdater(this, 3));
            scrollAnimator.start();
        }
        return true;
    }
}
