/*
 * Draws small white line icons on a Canvas, picking the shape by an exact string match on
 * iconName. The one-argument constructor gives style 0, which matches plain words; the
 * two-argument one gives style 1, which matches single emoji characters. draw reads the current
 * bounds, derives a scale s so every shape is laid out on a 24-unit grid centred in those bounds,
 * resets the shared paint, then walks an if-else chain where each branch makes its own Canvas
 * calls. A null or unmatched name falls through to a default shape, and setAlpha and
 * setColorFilter only change that same paint.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class IconDrawable extends Drawable {
    /**
     * Always compared as "literal".equals(iconName), so a null name never throws and simply
     * selects the default shape of its style.
     */
    public final String iconName;
    /**
     * Shared by every draw call; draw re-sets colour, style, cap, join and stroke width each time,
     * so a FILL switched on inside one branch never leaks into the next call, while a colour
     * filter set through setColorFilter is not touched by draw and stays in effect.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 0 = 按名称绘制的图标, 其他 = 按 emoji 绘制的图标
    public final int style;

    public IconDrawable(String iconName) {
        // Style 0 selects the word-matched branch of draw ("wifi", "apps", "settings", "voice",
        // else the monitor).
        this.style = 0;
        this.iconName = iconName;
    }

    public IconDrawable(String iconName, int style) {
        // Style is set to 1 here whatever int is passed, so instances made through this
        // constructor always use the emoji-matched branch.
        this.style = 1;
        this.iconName = iconName;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only 0 picks the word branch; every other style value lands in default.
        switch (style) {
            case 0: {
                Rect bounds = getBounds();
                float width = bounds.width();
                float height = bounds.height();
                // Empty or inverted bounds would give s <= 0, so nothing is drawn rather than a
                // collapsed or mirrored shape.
                if (width <= 0 || height <= 0) return;

                float cx = bounds.centerX();
                float cy = bounds.centerY();
                // One grid unit in pixels, from the shorter side so the icon keeps its
                // proportions: bounds 48x72 give s = 2, and the icon's nominal 24-unit box becomes
                // 48 px square around the centre.
                float s = Math.min(width, height) / 24f;

                paint.setColor(Color.argb(paint.getAlpha(), 255, 255, 255));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // Strokes are 2 units thick, e.g. 4 px at s = 2; the emoji branch uses 1.9 units
                // instead.
                paint.setStrokeWidth(s * 2f);

                if ("wifi".equals(iconName)) {
                    // WiFi: 圆点 + 3个扇形弧
                    paint.setStyle(Paint.Style.FILL);
                    // Dot and all three arcs share one centre at cy + 6.5s: e.g. the first arc's
                    // box spans cy + 1.3s to cy + 11.7s, whose midpoint is 6.5s, with radii 5.2,
                    // 9.2 and 13 units.
                    canvas.drawCircle(cx, cy + 6.5f * s, 1.8f * s, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    // Each arc is symmetric about straight up (-90°): -132 + 84 = -48, -135 + 90 =
                    // -45, -136 + 92 = -44, so the fan widens slightly as the radius grows.
                    canvas.drawArc(new RectF(cx - 5.2f * s, cy + 1.3f * s, cx + 5.2f * s, cy + 11.7f * s), -132, 84, false, paint);
                    canvas.drawArc(new RectF(cx - 9.2f * s, cy - 2.7f * s, cx + 9.2f * s, cy + 15.7f * s), -135, 90, false, paint);
                    canvas.drawArc(new RectF(cx - 13f * s, cy - 6.5f * s, cx + 13f * s, cy + 19.5f * s), -136, 92, false, paint);
                } else if ("apps".equals(iconName)) {
                    // Apps: 宫格
                    float box = 6.8f * s;
                    float gap = 2.4f * s;
                    // Two 6.8-unit cells plus a 2.4-unit gap span 16 units: with s = 1 the columns
                    // cover cx - 8 to cx - 1.2 and cx + 1.2 to cx + 8, and the rows mirror this
                    // about cy.
                    float x1 = cx - gap * 0.5f - box;
                    float x2 = cx + gap * 0.5f;
                    float y1 = cy - gap * 0.5f - box;
                    float y2 = cy + gap * 0.5f;
                    canvas.drawRoundRect(new RectF(x1, y1, x1 + box, y1 + box), s * 1.8f, s * 1.8f, paint);
                    canvas.drawRoundRect(new RectF(x2, y1, x2 + box, y1 + box), s * 1.8f, s * 1.8f, paint);
                    canvas.drawRoundRect(new RectF(x1, y2, x1 + box, y2 + box), s * 1.8f, s * 1.8f, paint);
                    canvas.drawRoundRect(new RectF(x2, y2, x2 + box, y2 + box), s * 1.8f, s * 1.8f, paint);
                } else if ("settings".equals(iconName)) {
                    // Settings: 齿轮
                    canvas.drawCircle(cx, cy, 3.6f * s, paint);
                    float gearRadius = 6.2f * s;
                    float toothEnd = 9.0f * s;
                    canvas.drawCircle(cx, cy, gearRadius, paint);
                    // Eight teeth at 45° steps, each a radial stroke from just outside the ring
                    // (gearRadius + 0.4s) to toothEnd; at s = 2 that is from 13.2 px to 18 px out.
                    for (int i = 0; i < 8; i++) {
                        double angle = Math.toRadians(i * 45);
                        float x1 = cx + (float) Math.cos(angle) * (gearRadius + 0.4f * s);
                        float y1 = cy + (float) Math.sin(angle) * (gearRadius + 0.4f * s);
                        float x2 = cx + (float) Math.cos(angle) * toothEnd;
                        float y2 = cy + (float) Math.sin(angle) * toothEnd;
                        canvas.drawLine(x1, y1, x2, y2, paint);
                    }
                } else if ("voice".equals(iconName)) {
                    // Voice: 麦克风+声波
                    paint.setStyle(Paint.Style.FILL);
                    // Corner radius 3.2s equals half the 6.4s width, so the filled body has fully
                    // rounded ends.
                    canvas.drawRoundRect(new RectF(cx - 3.2f * s, cy - 7.8f * s, cx + 3.2f * s, cy + 0.8f * s), 3.2f * s, 3.2f * s, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    // Sweeps 12° to 168°, the lower half in Canvas's y-down angles, symmetric
                    // about 90°, forming the cradle below the body.
                    canvas.drawArc(new RectF(cx - 6f * s, cy - 4.6f * s, cx + 6f * s, cy + 4.4f * s), 12f, 156f, false, paint);
                    // Stem runs from the cradle's bottom edge (cy + 4.4s) to the base line at cy +
                    // 7.8s.
                    canvas.drawLine(cx, cy + 4.4f * s, cx, cy + 7.8f * s, paint);
                    canvas.drawLine(cx - 3.4f * s, cy + 7.8f * s, cx + 3.4f * s, cy + 7.8f * s, paint);
                } else {
                    // 默认: 显示器+箭头
                    RectF rect = new RectF(cx - 9.5f * s, cy - 7.5f * s, cx + 9.5f * s, cy + 4.5f * s);
                    canvas.drawRoundRect(rect, s * 2.4f, s * 2.4f, paint);
                    canvas.drawLine(cx - 4.2f * s, cy + 8.2f * s, cx + 4.2f * s, cy + 8.2f * s, paint);
                    canvas.drawLine(cx, cy + 4.5f * s, cx, cy + 8.2f * s, paint);
                    // 箭头
                    canvas.drawLine(cx - 4f * s, cy - 1.5f * s, cx + 3.2f * s, cy - 1.5f * s, paint);
                    // Both head strokes end at the shaft's tip (cx + 3.2s, cy - 1.5s), so the
                    // three lines meet in one point.
                    canvas.drawLine(cx + 0.6f * s, cy - 4f * s, cx + 3.2f * s, cy - 1.5f * s, paint);
                    canvas.drawLine(cx + 0.6f * s, cy + 1f * s, cx + 3.2f * s, cy - 1.5f * s, paint);
                }
                return;
            }
            // Same scale and paint set-up as style 0, but with a thinner 1.9-unit stroke; names
            // must match the emoji's exact characters, so a variant with an extra selector
            // character falls through to the terminal.
            default: {
                Rect bounds = getBounds();
                float width = bounds.width();
                float height = bounds.height();
                if (width <= 0 || height <= 0) return;

                float cx = bounds.centerX();
                float cy = bounds.centerY();
                float s = Math.min(width, height) / 24f;

                paint.setColor(Color.argb(paint.getAlpha(), 255, 255, 255));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(s * 1.9f);

                if ("📁".equals(iconName)) {
                    // 文件夹
                    Path p = new Path();
                    // Closed outline whose top edge steps down from cy - 6.5s to cy - 4f*s at the
                    // tab.
                    p.moveTo(cx - 9f*s, cy - 6.5f*s);
                    p.lineTo(cx - 2.5f*s, cy - 6.5f*s);
                    p.lineTo(cx - 0.5f*s, cy - 4f*s);
                    p.lineTo(cx + 9f*s, cy - 4f*s);
                    p.lineTo(cx + 9f*s, cy + 7f*s);
                    p.lineTo(cx - 9f*s, cy + 7f*s);
                    p.close();
                    canvas.drawPath(p, paint);
                } else if ("⭐".equals(iconName)) {
                    // 星星
                    Path star = new Path();
                    // Ten vertices at 36° steps starting straight up (-90°), alternating outer
                    // radius 9.2s on even i and inner radius 4.2s on odd i, giving a five-pointed
                    // outline.
                    for (int i = 0; i < 10; i++) {
                        double angle = Math.toRadians(-90 + i * 36);
                        float r = (i % 2 == 0) ? 9.2f*s : 4.2f*s;
                        float x = cx + (float)Math.cos(angle) * r;
                        float y = cy + (float)Math.sin(angle) * r;
                        if (i == 0) star.moveTo(x, y);
                        else star.lineTo(x, y);
                    }
                    star.close();
                    canvas.drawPath(star, paint);
                } else if ("🖼".equals(iconName)) {
                    // 图片
                    RectF img = new RectF(cx - 9f*s, cy - 7.5f*s, cx + 9f*s, cy + 7.5f*s);
                    canvas.drawRoundRect(img, s*2.2f, s*2.2f, paint);
                    canvas.drawCircle(cx - 4f*s, cy - 2.8f*s, 1.4f*s, paint);
                    // Left open (no close), so only the ridge line is stroked, not a filled
                    // triangle.
                    Path mtn = new Path();
                    mtn.moveTo(cx - 8.5f*s, cy + 6f*s);
                    mtn.lineTo(cx - 2.5f*s, cy + 0.5f*s);
                    mtn.lineTo(cx + 1.5f*s, cy + 4f*s);
                    mtn.lineTo(cx + 5f*s, cy + 0.8f*s);
                    mtn.lineTo(cx + 8.5f*s, cy + 6f*s);
                    canvas.drawPath(mtn, paint);
                } else if ("📺".equals(iconName)) {
                    // 电视
                    RectF tv = new RectF(cx - 9.5f*s, cy - 7f*s, cx + 9.5f*s, cy + 4.5f*s);
                    canvas.drawRoundRect(tv, s*2.4f, s*2.4f, paint);
                    canvas.drawLine(cx - 4.5f*s, cy + 8f*s, cx + 4.5f*s, cy + 8f*s, paint);
                    canvas.drawLine(cx, cy + 4.5f*s, cx, cy + 8f*s, paint);
                } else if ("📰".equals(iconName)) {
                    // 新闻
                    RectF news = new RectF(cx - 8.5f*s, cy - 7.5f*s, cx + 8.5f*s, cy + 7.5f*s);
                    canvas.drawRoundRect(news, s*2f, s*2f, paint);
                    canvas.drawLine(cx - 5f*s, cy - 3f*s, cx + 5f*s, cy - 3f*s, paint);
                    canvas.drawLine(cx - 5f*s, cy + 0.5f*s, cx + 5f*s, cy + 0.5f*s, paint);
                    // The third line stops at cx + 2s, shorter than the two above.
                    canvas.drawLine(cx - 5f*s, cy + 4f*s, cx + 2f*s, cy + 4f*s, paint);
                } else if ("💬".equals(iconName)) {
                    // 对话
                    Path chat = new Path();
                    chat.moveTo(cx - 8.5f*s, cy - 6.5f*s);
                    chat.lineTo(cx + 8.5f*s, cy - 6.5f*s);
                    chat.lineTo(cx + 8.5f*s, cy + 4f*s);
                    // From here the outline drops to the tail tip at (cx - 5.5s, cy + 8s) and back
                    // up before closing along the top.
                    chat.lineTo(cx - 1f*s, cy + 4f*s);
                    chat.lineTo(cx - 5.5f*s, cy + 8f*s);
                    chat.lineTo(cx - 5.5f*s, cy + 4f*s);
                    chat.lineTo(cx - 8.5f*s, cy + 4f*s);
                    chat.close();
                    canvas.drawPath(chat, paint);
                } else if ("🌐".equals(iconName)) {
                    // 地球
                    canvas.drawCircle(cx, cy, 8.8f*s, paint);
                    // Oval 8.4s wide and the full circle height, forming a meridian; the
                    // horizontal line crosses it at cy.
                    canvas.drawOval(new RectF(cx - 4.2f*s, cy - 8.8f*s, cx + 4.2f*s, cy + 8.8f*s), paint);
                    canvas.drawLine(cx - 8.5f*s, cy, cx + 8.5f*s, cy, paint);
                } else if ("🛡".equals(iconName)) {
                    // 盾牌
                    Path shield = new Path();
                    shield.moveTo(cx, cy - 9f*s);
                    shield.lineTo(cx + 8f*s, cy - 5.5f*s);
                    shield.lineTo(cx + 8f*s, cy + 0.5f*s);
                    // Two quadratic curves bring the sides in to a point at (cx, cy + 9.5s) below
                    // the straight upper edges.
                    shield.quadTo(cx + 7.5f*s, cy + 6.5f*s, cx, cy + 9.5f*s);
                    shield.quadTo(cx - 7.5f*s, cy + 6.5f*s, cx - 8f*s, cy + 0.5f*s);
                    shield.lineTo(cx - 8f*s, cy - 5.5f*s);
                    shield.close();
                    canvas.drawPath(shield, paint);
                } else if ("🧩".equals(iconName)) {
                    // 拼图
                    canvas.drawRoundRect(new RectF(cx - 9.5f*s, cy - 3f*s, cx + 9.5f*s, cy + 5.5f*s), s*2.6f, s*2.6f, paint);
                    // Three 4-unit squares sit in a row inside the wider rounded band.
                    canvas.drawRoundRect(new RectF(cx - 6.5f*s, cy - 1f*s, cx - 2.5f*s, cy + 3f*s), s*0.9f, s*0.9f, paint);
                    canvas.drawRoundRect(new RectF(cx - 2f*s, cy - 1f*s, cx + 2f*s, cy + 3f*s), s*0.9f, s*0.9f, paint);
                    canvas.drawRoundRect(new RectF(cx + 2.5f*s, cy - 1f*s, cx + 6.5f*s, cy + 3f*s), s*0.9f, s*0.9f, paint);
                } else if ("🔘".equals(iconName)) {
                    // 开关
                    canvas.drawRoundRect(new RectF(cx - 9.5f*s, cy - 4.5f*s, cx + 9.5f*s, cy + 4.5f*s), s*4.5f, s*4.5f, paint);
                    // Switching to FILL here holds only until the next draw call resets the paint
                    // to STROKE.
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx - 4.5f*s, cy, 1.4f*s, paint);
                    canvas.drawCircle(cx, cy, 1.4f*s, paint);
                    canvas.drawCircle(cx + 4.5f*s, cy, 1.4f*s, paint);
                } else if ("🕒".equals(iconName)) {
                    // 时钟
                    canvas.drawCircle(cx, cy, 8.8f*s, paint);
                    // Hands run from the centre: one straight up 5 units, one to the lower right.
                    canvas.drawLine(cx, cy - 5f*s, cx, cy, paint);
                    canvas.drawLine(cx, cy, cx + 4f*s, cy + 2f*s, paint);
                } else if ("🌙".equals(iconName)) {
                    // 月亮
                    Path moon = new Path();
                    // Outer arc runs from 55° through 305° (250° sweep), leaving a gap on the
                    // right where the inner arc closes the crescent.
                    moon.addArc(new RectF(cx - 8f*s, cy - 8f*s, cx + 8f*s, cy + 8f*s), 55, 250);
                    canvas.drawPath(moon, paint);
                    canvas.drawArc(new RectF(cx - 2f*s, cy - 7.5f*s, cx + 9f*s, cy + 5.5f*s), 100, 160, false, paint);
                } else if ("📖".equals(iconName)) {
                    // 书本
                    canvas.drawLine(cx, cy - 6f*s, cx, cy + 7.5f*s, paint);
                    // Each page is an open path from the spine at cy - 6f*s, curving out to the
                    // edge and back to the spine at cy + 7.5s; both share the spine's end points.
                    Path leftPage = new Path();
                    leftPage.moveTo(cx, cy - 6f*s);
                    leftPage.quadTo(cx - 5f*s, cy - 7.5f*s, cx - 9f*s, cy - 5.5f*s);
                    leftPage.lineTo(cx - 9f*s, cy + 6.5f*s);
                    leftPage.quadTo(cx - 5f*s, cy + 5f*s, cx, cy + 7.5f*s);
                    canvas.drawPath(leftPage, paint);
                    Path rightPage = new Path();
                    rightPage.moveTo(cx, cy - 6f*s);
                    rightPage.quadTo(cx + 5f*s, cy - 7.5f*s, cx + 9f*s, cy - 5.5f*s);
                    rightPage.lineTo(cx + 9f*s, cy + 6.5f*s);
                    rightPage.quadTo(cx + 5f*s, cy + 5f*s, cx, cy + 7.5f*s);
                    canvas.drawPath(rightPage, paint);
                } else if ("⚙".equals(iconName)) {
                    // 齿轮
                    canvas.drawCircle(cx, cy, 3.4f*s, paint);
                    float gearRadius = 6.0f*s;
                    float toothEnd = 8.8f*s;
                    canvas.drawCircle(cx, cy, gearRadius, paint);
                    for (int i = 0; i < 8; i++) {
                        double angle = Math.toRadians(i * 45);
                        float x1 = cx + (float)Math.cos(angle) * (gearRadius + 0.4f*s);
                        float y1 = cy + (float)Math.sin(angle) * (gearRadius + 0.4f*s);
                        float x2 = cx + (float)Math.cos(angle) * toothEnd;
                        float y2 = cy + (float)Math.sin(angle) * toothEnd;
                        canvas.drawLine(x1, y1, x2, y2, paint);
                    }
                } else if ("🎮".equals(iconName)) {
                    // 游戏手柄
                    canvas.drawRoundRect(new RectF(cx - 9.5f*s, cy - 5.5f*s, cx + 9.5f*s, cy + 5.5f*s), s*5f, s*5f, paint);
                    // Horizontal and vertical strokes crossing at (cx - 4s, cy) form the d-pad;
                    // the two buttons are filled.
                    canvas.drawLine(cx - 5.5f*s, cy, cx - 2.5f*s, cy, paint);
                    canvas.drawLine(cx - 4f*s, cy - 1.5f*s, cx - 4f*s, cy + 1.5f*s, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx + 3.8f*s, cy - 1.2f*s, 1.1f*s, paint);
                    canvas.drawCircle(cx + 6f*s, cy + 1.2f*s, 1.1f*s, paint);
                } else if ("👶".equals(iconName)) {
                    // 人物
                    canvas.drawCircle(cx, cy - 4f*s, 3.6f*s, paint);
                    // Arc from 190° to 350° traces the top of the shoulders below the head circle.
                    canvas.drawArc(new RectF(cx - 7.5f*s, cy + 1f*s, cx + 7.5f*s, cy + 11f*s), 190, 160, false, paint);
                } else if ("🔑".equals(iconName)) {
                    // 钥匙
                    float keyR = 3.8f*s;
                    // Ring centred at cx - 4.5s with radius 3.8s reaches exactly cx - 0.7s, where
                    // the shaft starts, so the shaft touches the ring without entering it.
                    canvas.drawCircle(cx - 4.5f*s, cy, keyR, paint);
                    float keyToothR = 3.2f*s;
                    canvas.drawLine(cx - 0.7f*s, cy, cx + 8.5f*s, cy, paint);
                    canvas.drawLine(cx + 5f*s, cy, cx + 5f*s, cy + keyToothR, paint);
                    canvas.drawLine(cx + 8.5f*s, cy, cx + 8.5f*s, cy + keyToothR, paint);
                } else if ("⏱".equals(iconName)) {
                    // 定时器
                    canvas.drawCircle(cx, cy + 1f*s, 7.8f*s, paint);
                    float hand = 2.5f*s;
                    float stemTop = 8.5f*s;
                    // Short bar above the dial, centred on cx; the hand runs from the dial's
                    // centre (cy + s) up and to the right.
                    canvas.drawLine(cx - hand, cy - stemTop, cx + hand, cy - stemTop, paint);
                    canvas.drawLine(cx, cy + 1f*s, cx + 3.5f*s, cy - hand, paint);
                } else if ("🔒".equals(iconName)) {
                    // 锁
                    RectF body = new RectF(cx - 6.8f*s, cy - 1f*s, cx + 6.8f*s, cy + 8.2f*s);
                    canvas.drawRoundRect(body, s*2f, s*2f, paint);
                    float arcR = 4.2f*s;
                    RectF shackle = new RectF(cx - arcR, cy - 8.5f*s, cx + arcR, cy + 1f*s);
                    // Start 180° with sweep 180° draws the upper half of the shackle box, centred
                    // at cy - 3.75s with radius 4.2s.
                    canvas.drawArc(shackle, 180, 180, false, paint);
                } else if ("🏠".equals(iconName)) {
                    // 房子
                    Path house = new Path();
                    float eaveHalf = 9.0f*s;
                    float eaveY = cy - 0.5f*s;
                    float peakY = cy - 8.5f*s;
                    // Open two-segment roof; the body's top at cy - 2s sits above the eave line at
                    // cy - 0.5s, so roof and walls overlap.
                    house.moveTo(cx - eaveHalf, eaveY);
                    house.lineTo(cx, peakY);
                    house.lineTo(cx + eaveHalf, eaveY);
                    canvas.drawPath(house, paint);
                    float bodyHalf = 6.5f*s;
                    float bodyTop = cy - 2f*s;
                    canvas.drawRoundRect(new RectF(cx - bodyHalf, bodyTop, cx + bodyHalf, cy + 8f*s), s*1.5f, s*1.5f, paint);
                } else if ("🔁".equals(iconName)) {
                    // 循环
                    RectF ring = new RectF(cx - 7.5f*s, cy - 7.5f*s, cx + 7.5f*s, cy + 7.5f*s);
                    // Two 145° arcs, 25°–170° and 205°–350°, leave equal 35° gaps on the left and
                    // right of the ring.
                    canvas.drawArc(ring, 25, 145, false, paint);
                    canvas.drawArc(ring, 205, 145, false, paint);
                } else {
                    // 默认: 终端
                    RectF rect = new RectF(cx - 9f*s, cy - 7f*s, cx + 9f*s, cy + 7f*s);
                    canvas.drawRoundRect(rect, s*2.2f, s*2.2f, paint);
                    canvas.drawLine(cx - 5f*s, cy - 2.5f*s, cx - 2f*s, cy, paint);
                    canvas.drawLine(cx - 5f*s, cy + 2.5f*s, cx - 2f*s, cy, paint);
                    canvas.drawLine(cx + 0.5f*s, cy + 2.5f*s, cx + 5f*s, cy + 2.5f*s, paint);
                }
                return;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Applies to the shared paint, so it affects every later draw of this icon.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted and the rest of the bounds stays transparent, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
