/*
 * Delivers a bitmap loaded for one MediaPager position back to its dialog, and fades and scales
 * the image in when it arrives.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public final class BitmapLoadCallback {
    public final MediaPager holder;
    /**
     * Pager index captured when the load began; it is compared with holder.index[0] so that a
     * result for a page already left is dropped.
     */
    public final int requestId;

    public BitmapLoadCallback(MediaPager holder, int j) {
        this.holder = holder;
        this.requestId = j;
    }

    public final void applyBitmap(Bitmap bitmap) {
        // Ignore results for a closed dialog or for an image that is no longer current
        if (!this.holder.activity.isFinishing() && ((Dialog) this.holder.dialog).isShowing() && requestId == this.holder.index[0]) {
            // A failed load hides the bitmaps frame instead of leaving an empty image.
            if (bitmap == null) {
                ((FrameLayout) this.holder.bitmaps).setVisibility(View.GONE);
            } else {
                this.holder.imageView.setImageBitmap(bitmap);
                // Animates the view to full opacity and normal scale over 280 ms.
                this.holder.imageView.animate()
                        .alpha(1f).scaleX(1f).scaleY(1f)
                        .setDuration(280)
                        .setInterpolator(new DecelerateInterpolator(1.6f))
                        .start();
            }
        }
    }
}
