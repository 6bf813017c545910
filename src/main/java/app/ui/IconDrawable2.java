/*
 * Draws white icons sized to the drawable's bounds, with every coordinate given in units of a
 * 24-unit square centred on those bounds. The constructor fixes kind for good. The String
 * constructor gives kind 0, where payload is a symbol that draw matches against a fixed list. The
 * no-argument constructor gives kind 1, where payload is a second Paint used for the microphone's
 * strokes. setAlpha and setColorFilter reach the second paint only for kind 1, so both parts of
 * the microphone fade and tint together.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws simple white line icons on a 24-unit grid. Kind 0 picks the icon from a symbol string;
 * kind 1 draws a microphone using a second paint for its strokes.
 */
public final class IconDrawable2 extends Drawable {
  /**
   * For kind 0 this paint strokes every icon; for kind 1 it fills the microphone capsule. Alpha
   * and color filter persist across draws, while draw resets colour, style and stroke width each
   * time.
   */
  public final Paint paint;
  /**
   * Holds a String for kind 0 and a Paint for kind 1; the casts in setAlpha, setColorFilter and
   * draw rely on kind matching that type.
   */
  public final Object payload;
  /**
   * Any value other than 0 takes the default branches, which treat payload as a Paint.
   */
  public final int kind;

  /**
   * A null or unlisted text still draws something: draw compares with constant.equals, which is
   * false for null, so it falls through to the small circle.
   */
  public IconDrawable2(String text) {
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.payload = text;
    this.kind = 0;
  }

  public IconDrawable2() {
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.payload = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.kind = 1;
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final void setAlpha(int alpha) {
    // Kind 0 must skip the Paint cast on payload, which would throw ClassCastException for a
    // String.
    switch (this.kind) {
      default:
        this.paint.setAlpha(alpha);
        ((Paint) this.payload).setAlpha(alpha);
        break;
      case 0:
        this.paint.setAlpha(alpha);
        break;
    }
  }

  @Override
  public final void setColorFilter(ColorFilter cf) {
    switch (this.kind) {
      default:
        this.paint.setColorFilter(cf);
        ((Paint) this.payload).setColorFilter(cf);
        break;
      case 0:
        this.paint.setColorFilter(cf);
        break;
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    Paint paint = this.paint;
    switch (this.kind) {
      default:
        // Microphone: filled capsule, stroked holder arc, stem and base
        Rect bounds = getBounds();
        float w = bounds.width();
        float h = bounds.height();
        // Empty or inverted bounds draw nothing, which also keeps the scale from being zero or
        // negative.
        if (w <= 0 || h <= 0) {
          return;
        }
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // Scale maps the 24-unit grid onto the shorter side, so icons stay square and centred; for
        // 48x36 bounds s is 1.5 and strokes are 3 px wide.
        float s = Math.min(w, h) / 24.0f;
        paint.setARGB(paint.getAlpha(), 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);
        // The capsule is 7.2 units wide and runs from 9 above centre to 1.4 below; its 3.6 corner
        // radius is half the width, so both ends are fully rounded.
        RectF rectF = new RectF(cx - (3.6f * s), cy - (9.0f * s), cx + (3.6f * s), cy + (1.4f * s));
        float radiusX = 3.6f * s;
        float radiusY = 3.6f * s;
        canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
        Paint paint2 = (Paint) this.payload;
        paint2.setARGB(paint2.getAlpha(), 255, 255, 255);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeWidth(2.0f * s);
        float arcLeft = cx - (6.8f * s);
        float arcTop = cy - (5.2f * s);
        float arcBottom = cy + (5.2f * s);
        // Arc angles run clockwise from 3 o'clock, so start 10 and sweep 160 trace the lower part
        // of a 13.6 by 10.4 unit oval, a cradle under the capsule.
        canvas.drawArc(new RectF(arcLeft, arcTop, (6.8f * s) + cx, arcBottom), 10.0f, 160.0f, false, paint2);
        canvas.drawLine(cx, arcBottom, cx, cy + (9.0f * s), paint2);
        canvas.drawLine(cx - (4.0f * s), cy + (9.0f * s), cx + (4.0f * s), cy + (9.0f * s), paint2);
        return;
      case 0:
        Rect bounds2 = getBounds();
        float w2 = bounds2.width();
        float h2 = bounds2.height();
        if (w2 <= 0 || h2 <= 0) {
          return;
        }
        float cx2 = bounds2.centerX();
        float cy2 = bounds2.centerY();
        float s2 = Math.min(w2, h2) / 24.0f;
        paint.setARGB(paint.getAlpha(), 255, 255, 255);
        // Style is forced back to STROKE on every draw because the controller branch switches this
        // shared paint to FILL and leaves it that way.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2.0f * s2);
        String str = (String) this.payload;
        if ("☰".equals(str) || "🛠".equals(str)) {
          canvas.drawLine(cx2 - (8.0f * s2), cy2 - (5.0f * s2), cx2 + (8.0f * s2), cy2 - (5.0f * s2), paint);
          canvas.drawLine(cx2 - (8.0f * s2), cy2, cx2 + (8.0f * s2), cy2, paint);
          canvas.drawLine(cx2 - (8.0f * s2), cy2 + (5.0f * s2), cx2 + (8.0f * s2), cy2 + (5.0f * s2), paint);
          return;
        } else if ("✎".equals(str)) {
          // A long diagonal from lower left to upper right, a short crossing stroke at the upper
          // end, and two 3-unit strokes forming a corner at the lower-left point.
          canvas.drawLine(cx2 - (6.5f * s2), cy2 + (6.5f * s2), cx2 + (5.5f * s2), cy2 - (5.5f * s2), paint);
          canvas.drawLine(cx2 + (3.0f * s2), cy2 - (7.5f * s2), cx2 + (7.5f * s2), cy2 - (3.0f * s2), paint);
          canvas.drawLine(cx2 - (6.5f * s2), cy2 + (6.5f * s2), cx2 - (3.5f * s2), cy2 + (6.5f * s2), paint);
          canvas.drawLine(cx2 - (6.5f * s2), cy2 + (6.5f * s2), cx2 - (6.5f * s2), cy2 + (3.5f * s2), paint);
          return;
        } else if ("▶".equals(str)) {
          Path path = new Path();
          path.moveTo(cx2 - (5.0f * s2), cy2 - (7.0f * s2));
          path.lineTo(cx2 + (7.0f * s2), cy2);
          path.lineTo(cx2 - (5.0f * s2), cy2 + (7.0f * s2));
          path.close();
          canvas.drawPath(path, paint);
          return;
        } else if ("◀".equals(str)) {
          canvas.drawLine(cx2 + (4.0f * s2), cy2 - (6.5f * s2), cx2 - (4.0f * s2), cy2, paint);
          canvas.drawLine(cx2 - (4.0f * s2), cy2, cx2 + (4.0f * s2), cy2 + (6.5f * s2), paint);
          return;
        } else if ("+".equals(str)) {
          canvas.drawLine(cx2 - (7.0f * s2), cy2, cx2 + (7.0f * s2), cy2, paint);
          canvas.drawLine(cx2, cy2 - (7.0f * s2), cx2, cy2 + (7.0f * s2), paint);
          return;
        } else if ("✕".equals(str)) {
          canvas.drawLine(cx2 - (6.0f * s2), cy2 - (6.0f * s2), cx2 + (6.0f * s2), cy2 + (6.0f * s2), paint);
          canvas.drawLine(cx2 + (6.0f * s2), cy2 - (6.0f * s2), cx2 - (6.0f * s2), cy2 + (6.0f * s2), paint);
          return;
        } else if ("✓".equals(str)) {
          canvas.drawLine(cx2 - (7.0f * s2), cy2 + (0.5f * s2), cx2 - (2.0f * s2), cy2 + (5.5f * s2), paint);
          canvas.drawLine(cx2 - (2.0f * s2), cy2 + (5.5f * s2), cx2 + (7.0f * s2), cy2 - (5.5f * s2), paint);
          return;
        } else if ("⚙".equals(str)) {
          canvas.drawCircle(cx2, cy2, 3.2f * s2, paint);
          canvas.drawCircle(cx2, cy2, 5.8f * s2, paint);
          // Eight gear teeth, one every 45 degrees
          for (int i = 0; i < 8; i++) {
            double a = Math.toRadians(i * 45.0d);
            // Each tooth runs radially from 6.2 units (rim 5.8 plus a 0.4 gap) out to 8.6. For i =
            // 2 the angle is 90 degrees, so the stroke goes from (cx, cy + 6.2s) to (cx, cy +
            // 8.6s), which is the bottom tooth because y grows downward.
            canvas.drawLine((((float) Math.cos(a)) * ((s2 * 5.8f) + (s2 * 0.4f))) + cx2, (((float) Math.sin(a)) * ((s2 * 5.8f) + (s2 * 0.4f))) + cy2, (((float) Math.cos(a)) * (s2 * 8.6f)) + cx2, (((float) Math.sin(a)) * (s2 * 8.6f)) + cy2, paint);
          }
          return;
        } else if ("🖼".equals(str)) {
          canvas.drawRoundRect(new RectF(cx2 - (8.5f * s2), cy2 - (7.0f * s2), cx2 + (8.5f * s2), cy2 + (7.0f * s2)), 2.0f * s2, 2.0f * s2, paint);
          canvas.drawCircle(cx2 - (3.5f * s2), cy2 - (2.5f * s2), 1.3f * s2, paint);
          canvas.drawLine(cx2 - (7.5f * s2), cy2 + (5.5f * s2), cx2 - (2.0f * s2), cy2 + (0.5f * s2), paint);
          canvas.drawLine(cx2 - (2.0f * s2), cy2 + (0.5f * s2), cx2 + (2.0f * s2), cy2 + (3.5f * s2), paint);
          canvas.drawLine(cx2 + (2.0f * s2), cy2 + (3.5f * s2), cx2 + (7.5f * s2), cy2 + (5.5f * s2), paint);
          return;
        } else if ("↺".equals(str)) {
          // The arc starts at -60 degrees and sweeps 270 clockwise to end at 210, about (-6.5,
          // -3.75) on the 7.5-unit circle; both arrowhead strokes start at (-6.5, -4), on that
          // open end.
          canvas.drawArc(new RectF(cx2 - (7.5f * s2), cy2 - (7.5f * s2), cx2 + (7.5f * s2), cy2 + (7.5f * s2)), -60.0f, 270.0f, false, paint);
          canvas.drawLine(cx2 - (6.5f * s2), cy2 - (4.0f * s2), cx2 - (3.0f * s2), cy2 - (7.5f * s2), paint);
          canvas.drawLine(cx2 - (6.5f * s2), cy2 - (4.0f * s2), cx2 - (3.0f * s2), cy2 - (1.0f * s2), paint);
          return;
        } else if ("⊞".equals(str)) {
          // Each tile spans from 1.5 to 8 units off centre, giving 6.5-unit squares with a 3-unit
          // gap between them and a corner radius equal to the 1.5 inset.
          float outer = 8.0f * s2;
          float inner = 1.5f * s2;
          canvas.drawRoundRect(new RectF(cx2 - outer, cy2 - outer, cx2 - inner, cy2 - inner), inner, inner, paint);
          canvas.drawRoundRect(new RectF(cx2 + inner, cy2 - outer, cx2 + outer, cy2 - inner), inner, inner, paint);
          canvas.drawRoundRect(new RectF(cx2 - outer, cy2 + inner, cx2 - inner, cy2 + outer), inner, inner, paint);
          canvas.drawRoundRect(new RectF(cx2 + inner, cy2 + inner, cx2 + outer, cy2 + outer), inner, inner, paint);
          return;
        } else if ("⏸".equals(str)) {
          canvas.drawLine(cx2 - (3.5f * s2), cy2 - (6.5f * s2), cx2 - (3.5f * s2), cy2 + (6.5f * s2), paint);
          canvas.drawLine(cx2 + (3.5f * s2), cy2 - (6.5f * s2), cx2 + (3.5f * s2), cy2 + (6.5f * s2), paint);
          return;
        } else if ("⇄".equals(str)) {
          canvas.drawLine(cx2 - (8.0f * s2), cy2 - (3.5f * s2), cx2 + (7.0f * s2), cy2 - (3.5f * s2), paint);
          canvas.drawLine(cx2 + (4.0f * s2), cy2 - (6.5f * s2), cx2 + (7.0f * s2), cy2 - (3.5f * s2), paint);
          canvas.drawLine(cx2 + (8.0f * s2), cy2 + (3.5f * s2), cx2 - (7.0f * s2), cy2 + (3.5f * s2), paint);
          canvas.drawLine(cx2 - (4.0f * s2), cy2 + (6.5f * s2), cx2 - (7.0f * s2), cy2 + (3.5f * s2), paint);
          return;
        } else if ("⊘".equals(str)) {
          canvas.drawCircle(cx2, cy2, 7.8f * s2, paint);
          canvas.drawLine(cx2 - (5.5f * s2), cy2 - (5.5f * s2), cx2 + (5.5f * s2), cy2 + (5.5f * s2), paint);
          return;
        } else if ("♿".equals(str)) {
          canvas.drawCircle(cx2, cy2 - (5.5f * s2), 1.8f * s2, paint);
          canvas.drawLine(cx2 - (6.0f * s2), cy2 - (1.5f * s2), cx2 + (6.0f * s2), cy2 - (1.5f * s2), paint);
          canvas.drawLine(cx2, cy2 - (1.5f * s2), cx2, cy2 + (4.0f * s2), paint);
          canvas.drawLine(cx2, cy2 + (4.0f * s2), cx2 - (3.5f * s2), cy2 + (8.5f * s2), paint);
          canvas.drawLine(cx2, cy2 + (4.0f * s2), cx2 + (3.5f * s2), cy2 + (8.5f * s2), paint);
          return;
        } else if ("🌐".equals(str)) {
          canvas.drawCircle(cx2, cy2, 8.2f * s2, paint);
          canvas.drawOval(new RectF(cx2 - (4.0f * s2), cy2 - (8.2f * s2), cx2 + (4.0f * s2), cy2 + (8.2f * s2)), paint);
          canvas.drawLine(cx2 - (8.0f * s2), cy2, cx2 + (8.0f * s2), cy2, paint);
          return;
        } else if ("🎮".equals(str)) {
          canvas.drawRoundRect(new RectF(cx2 - (9.0f * s2), cy2 - (5.0f * s2), cx2 + (9.0f * s2), cy2 + (5.0f * s2)), 4.5f * s2, 4.5f * s2, paint);
          canvas.drawLine(cx2 - (5.0f * s2), cy2, cx2 - (2.0f * s2), cy2, paint);
          canvas.drawLine(cx2 - (3.5f * s2), cy2 - (1.5f * s2), cx2 - (3.5f * s2), cy2 + (1.5f * s2), paint);
          // The two dots are filled, so the paint switches to FILL only after the stroked body and
          // cross are drawn.
          paint.setStyle(Paint.Style.FILL);
          canvas.drawCircle(cx2 + (3.5f * s2), cy2 - (1.0f * s2), 1.1f * s2, paint);
          canvas.drawCircle(cx2 + (5.8f * s2), cy2 + (1.0f * s2), 1.1f * s2, paint);
          return;
        } else if ("⚡".equals(str)) {
          Path path2 = new Path();
          path2.moveTo(cx2 + (1.5f * s2), cy2 - (8.5f * s2));
          path2.lineTo(cx2 - (5.5f * s2), cy2 + (0.5f * s2));
          path2.lineTo(cx2 + (0.5f * s2), cy2 + (0.5f * s2));
          path2.lineTo(cx2 - (1.5f * s2), cy2 + (8.5f * s2));
          path2.lineTo(cx2 + (5.5f * s2), cy2 - (0.5f * s2));
          path2.lineTo(cx2 - (0.5f * s2), cy2 - (0.5f * s2));
          path2.close();
          canvas.drawPath(path2, paint);
          return;
        } else if ("🔓".equals(str)) {
          canvas.drawRoundRect(new RectF(cx2 - (6.5f * s2), cy2 - (1.0f * s2), cx2 + (6.5f * s2), cy2 + (7.8f * s2)), 2.0f * s2, 2.0f * s2, paint);
          // The arc starts at 180 degrees (left) and sweeps 130 clockwise over the top to 310,
          // stopping short of the right side, so the shackle is left open.
          canvas.drawArc(new RectF(cx2 - (4.0f * s2), cy2 - (8.5f * s2), cx2 + (4.0f * s2), cy2 + (0.5f * s2)), 180.0f, 130.0f, false, paint);
          return;
        } else if ("👁".equals(str)) {
          // Two 180-degree arcs of the same 18 by 12 unit oval outline the whole eye, upper half
          // first, then lower.
          canvas.drawArc(new RectF(cx2 - (9.0f * s2), cy2 - (6.0f * s2), cx2 + (9.0f * s2), cy2 + (6.0f * s2)), 180.0f, 180.0f, false, paint);
          canvas.drawArc(new RectF(cx2 - (9.0f * s2), cy2 - (6.0f * s2), cx2 + (9.0f * s2), cy2 + (6.0f * s2)), 0.0f, 180.0f, false, paint);
          canvas.drawCircle(cx2, cy2, 2.5f * s2, paint);
          return;
        } else if ("🕒".equals(str)) {
          canvas.drawCircle(cx2, cy2, 8.2f * s2, paint);
          canvas.drawLine(cx2, cy2 - (4.5f * s2), cx2, cy2, paint);
          canvas.drawLine(cx2, cy2, cx2 + (3.5f * s2), cy2 + (2.0f * s2), paint);
          return;
        } else if ("📺".equals(str)) {
          canvas.drawRoundRect(new RectF(cx2 - (9.0f * s2), cy2 - (6.5f * s2), cx2 + (9.0f * s2), cy2 + (4.5f * s2)), 2.2f * s2, 2.2f * s2, paint);
          canvas.drawLine(cx2 - (4.0f * s2), cy2 + (8.0f * s2), cx2 + (4.0f * s2), cy2 + (8.0f * s2), paint);
          canvas.drawLine(cx2, cy2 + (4.5f * s2), cx2, cy2 + (8.0f * s2), paint);
          return;
        } else if ("📲".equals(str)) {
          canvas.drawLine(cx2, cy2 + (4.0f * s2), cx2, cy2 - (7.0f * s2), paint);
          canvas.drawLine(cx2 - (4.0f * s2), cy2 - (3.0f * s2), cx2, cy2 - (7.0f * s2), paint);
          canvas.drawLine(cx2 + (4.0f * s2), cy2 - (3.0f * s2), cx2, cy2 - (7.0f * s2), paint);
          canvas.drawLine(cx2 - (7.5f * s2), cy2 + (7.5f * s2), cx2 + (7.5f * s2), cy2 + (7.5f * s2), paint);
          return;
        } else if ("📖".equals(str)) {
          canvas.drawLine(cx2, cy2 - (5.5f * s2), cx2, cy2 + (7.0f * s2), paint);
          canvas.drawRoundRect(new RectF(cx2 - (8.5f * s2), cy2 - (6.0f * s2), cx2, cy2 + (6.5f * s2)), 1.5f * s2, 1.5f * s2, paint);
          canvas.drawRoundRect(new RectF(cx2, cy2 - (6.0f * s2), cx2 + (8.5f * s2), cy2 + (6.5f * s2)), 1.5f * s2, 1.5f * s2, paint);
          return;
        } else if ("📁".equals(str)) {
          Path path3 = new Path();
          // The outline starts at the top left and runs along a tab that steps down 2.2 units,
          // across the top, down the right side and along the bottom; close joins it back to the
          // start.
          path3.moveTo(cx2 - (8.5f * s2), cy2 - (6.0f * s2));
          path3.lineTo(cx2 - (2.5f * s2), cy2 - (6.0f * s2));
          path3.lineTo(cx2 - (0.5f * s2), cy2 - (3.8f * s2));
          path3.lineTo(cx2 + (8.5f * s2), cy2 - (3.8f * s2));
          path3.lineTo(cx2 + (8.5f * s2), cy2 + (6.5f * s2));
          path3.lineTo(cx2 - (8.5f * s2), cy2 + (6.5f * s2));
          path3.close();
          canvas.drawPath(path3, paint);
          return;
        } else if ("🏠".equals(str)) {
          Path path4 = new Path();
          path4.moveTo(cx2 - (8.5f * s2), cy2 - (0.5f * s2));
          path4.lineTo(cx2, cy2 - (8.0f * s2));
          path4.lineTo(cx2 + (8.5f * s2), cy2 - (0.5f * s2));
          // The roof path is left open, so only its two sloped sides are stroked; the body is a
          // separate rounded rectangle below.
          canvas.drawPath(path4, paint);
          canvas.drawRoundRect(new RectF(cx2 - (6.0f * s2), cy2 - (2.0f * s2), cx2 + (6.0f * s2), cy2 + (7.5f * s2)), 1.5f * s2, 1.5f * s2, paint);
          return;
        } else {
          // Fallback for null or any unlisted symbol: a circle of radius 4 units.
          canvas.drawCircle(cx2, cy2, 4.0f * s2, paint);
          return;
        }
    }
  }
}
