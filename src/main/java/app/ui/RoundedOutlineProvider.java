/*
 * Outline for a view with rounded corners of a fixed radius in pixels. Set on a view together with
 * setClipToOutline(true), it trims the view and everything drawn inside it to that rounded shape.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float radius;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // The outline follows the view's current size, so it stays right after every layout.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
