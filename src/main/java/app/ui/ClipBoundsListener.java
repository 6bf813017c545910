/*
 * After each layout, widens the view's clip bounds by topInset above and bottomInset below when
 * the view's tag is Boolean.TRUE, and removes clip bounds otherwise. For example, a 300×100 view
 * with insets 8 and 12 gets Rect(0, -8, 300, 112).
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

public final class ClipBoundsListener implements View.OnLayoutChangeListener {
    public final int topInset;
    public final int bottomInset;

    public ClipBoundsListener(int topInset, int bottomInset) {
        this.topInset = topInset;
        this.bottomInset = bottomInset;
    }

    @Override public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (Boolean.TRUE.equals(view.getTag())) {
            view.setClipBounds(new Rect(0, -topInset, right - left, bottom - top + bottomInset));
        } else {
            view.setClipBounds(null);
        }
    }
}
