/*
 * Draws an on-screen pointer arrow and a fading ring pulse at its tip. show sets visibility and
 * centres the pointer the first time. moveCursor shifts it by deltas and clamps it inside the
 * given size. startPulse runs a 0-to-1 animator, and onDraw reads touchX, touchY, progress and
 * highlighted to paint both parts.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class CursorView extends View {
    /**
     * -1 marks an unplaced pointer; onDraw draws neither part while either coordinate is negative.
     */
    public float touchX = -1, touchY = -1;
    public boolean visible = false;
    /**
     * Pulse phase from 0 to 1, read by onDraw for the ring's radius and fade.
     */
    public float progress = 0;
    public boolean highlighted = false;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path cursorPath = new Path();
    public ValueAnimator animator;

    public CursorView(Context context) {
        super(context);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(0xFF0E1420);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AppUtils.dpToPx(context, 2f));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(AppUtils.dpToPx(context, 2.5f));
    }

    public final void show(int width, int height, boolean visible) {
        this.visible = visible;
        if (visible) {
            // Only an unplaced pointer is centred, so hiding and showing again keeps the last
            // position; with no measured size it falls back to 300 by 200 dp.
            if ((touchX < 0 || touchY < 0)) {
                touchX = width > 0 ? width * 0.5f : AppUtils.dpToPx(getContext(), 300);
                touchY = height > 0 ? height * 0.5f : AppUtils.dpToPx(getContext(), 200);
            }
        }
        invalidate();
    }

    public final void moveCursor(float dx, float dy, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Clamped to 0..width-2 so the tip stays on screen; e.g. width 1920, touchX 1910 and dx 20
        // give 1918.
        touchX = Math.max(0, Math.min(width - 2, touchX + dx));
        touchY = Math.max(0, Math.min(height - 2, touchY + dy));
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The ring draws only while the pulse runs. Alpha falls from 220 to 0 as progress goes
        // from 0 to 1, so progress 0.5 gives 110. The radius grows from 4 dp to 4 plus 22 dp, or 4
        // plus 34 dp when highlighted.
        if (animator != null && animator.isRunning() && touchX >= 0 && touchY >= 0) {
            int alpha = Math.max(0, Math.round(220 * (1f - progress)));
            glowPaint.setColor(highlighted ? Color.argb(alpha, 79, 195, 247) : Color.argb(alpha, 255, 255, 255));
            float glowRadius = AppUtils.dpToPx(getContext(), highlighted ? 34f : 22f);
            canvas.drawCircle(touchX, touchY, AppUtils.dpToPx(getContext(), 4f) + (progress * glowRadius), glowPaint);
        }
        if (visible && !(touchX < 0) && !(touchY < 0)) {
            float size = AppUtils.dpToPx(getContext(), 20f);
            float x = touchX;
            float y = touchY;
            cursorPath.reset();
            // The arrow outline is built in units of size (20 dp) with its tip at the touch point;
            // fill is drawn before stroke so the dark edge sits on top.
            cursorPath.moveTo(x, y);
            cursorPath.lineTo(x, y + size);
            cursorPath.lineTo(x + size * 0.28f, y + size * 0.74f);
            cursorPath.lineTo(x + size * 0.52f, y + size * 1.05f);
            cursorPath.lineTo(x + size * 0.68f, y + size * 0.96f);
            cursorPath.lineTo(x + size * 0.44f, y + size * 0.66f);
            cursorPath.lineTo(x + size * 0.76f, y + size * 0.64f);
            cursorPath.close();
            canvas.drawPath(cursorPath, fillPaint);
            canvas.drawPath(cursorPath, strokePaint);
        }
    }

    public final void startPulse(boolean highlighted) {
        this.highlighted = highlighted;
        // Cancelling the previous animator stops an older pulse from still driving the view once
        // the new one starts.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        // Highlighted pulses last 380 ms, others 240 ms.
        animator.setDuration(highlighted ? 380 : 240);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimatedValueUpdater(this, 0));
        animator.start();
    }
}
