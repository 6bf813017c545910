/*
 * Draws a rounded image tile with an outline whose width and colour move from a track colour to
 * white as progress goes from 0 to 1. The image is rasterized once into cachedBitmap by
 * rebuildCache and painted every frame by onDraw through bitmapShader. rebuildCache runs on size
 * changes and from setAppearance; it layers a background gradient, the drawable scaled by one of
 * several fit or cover rules, and a top highlight. drawable, fullBleed, bitmapMode and
 * preferBitmap take effect only at the next rebuild. setProgress, setMode and focus changes start
 * or stop pulseAnimator, whose pulseScale drives the glow and stroke in MODE_FULL.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class ProgressRingView extends View {

    /**
     * Values compared against mode; onDraw sends any other value through its final else branches,
     * which have their own stroke width and fill colour.
     */
    private static final int MODE_MINIMAL = 1;
    private static final int MODE_FULL = 2;
    private static final int MODE_PREMIUM = 3;

    /**
     * Stroke widths in dp for the three offset shadow rings of MODE_PREMIUM, widest first; each is
     * multiplied by the stroke scale and kept at least 1px.
     */
    public static final float[] strokeWidths = { 11.0f, 7.0f, 3.5f };
    /**
     * Black alpha of each premium ring at full progress, index-matched with strokeWidths; onDraw
     * multiplies it by progress, so at 0.5 the first ring gets round(42.5) = 43.
     */
    public static final float[] ringAlphas = { 85.0f, 135.0f, 190.0f };

    /**
     * Read only by rebuildCache and drawTrimmedBitmap; null leaves the cache with just the
     * gradients, and a new value shows only after the next rebuild.
     */
    public Drawable drawable;
        /**
         * Corner radius as a percentage of the shorter content side, kept within 0..50 by
         * setAppearance; 24 on a 166px tile gives 39.84px.
         */
        public int radiusPercent = 24;
    /**
     * Zero means no tint: the background gradient and track colour then use their fixed defaults.
     */
    public int tintColor = 0;
    /**
     * Dim level 0..100; onDraw scales tile and track alpha by (100 - dimAmount) / 100, and with no
     * tint a value below 10 makes rebuildCache blend the background from dark colours.
     */
    public int dimAmount = 10;

    /**
     * Clamped to 0..1 by setProgress; above 0.02 it enables the glow or shadow rings, and it
     * blends the outline from track to fill colour.
     */
    public float progress;
    public int mode = MODE_MINIMAL;
    /**
     * Lies in 0.22..1 while pulseAnimator runs and is reset to 1 when it stops; only MODE_FULL
     * reads it, as glow alpha factor, stroke width factor and fill alpha.
     */
    public float pulseScale = 1.0f;

    /**
     * Tile size in view pixels, set by rebuildCache; the cached bitmap may be twice this size, and
     * onDraw draws nothing while either value is zero.
     */
    public int contentWidth;
    public int contentHeight;

    /**
     * compact is read only in onDraw; the other three choose how rebuildCache draws the drawable,
     * with preferBitmap checked before bitmapMode.
     */
    public boolean compact;
    public boolean fullBleed;
    public boolean bitmapMode;
        public boolean preferBitmap;

    /**
     * Replaced together by rebuildCache; the old bitmap is recycled only after the new bitmap and
     * its shader exist.
     */
    public Bitmap cachedBitmap;
    public BitmapShader bitmapShader;

    public ValueAnimator fadeAnimator;
    /**
     * Created anew by every startPulse call after the previous one is cancelled; setMode,
     * setProgress, focus loss and detach cancel it.
     */
    public ValueAnimator pulseAnimator;

    public final RectF bounds = new RectF();

    public final Matrix shaderMatrix = new Matrix();

    /**
     * Flag 7 combines anti-aliasing, bitmap filtering and dithering, so the shader samples
     * smoothly when a supersampled cache is drawn at half size; flag 1 is anti-aliasing only.
     */
    public final Paint bitmapPaint = new Paint(7);
    public final Paint strokePaint = new Paint(1);
    public final Paint glowPaint = new Paint(1);
    public final Paint gradientPaint = new Paint(1);
    public final Paint alphaPaint = new Paint(1);

    public final Paint imagePaint = new Paint(7);
    /**
     * Flag 3 is anti-aliasing plus filtering; its shadow layer is set and cleared around a single
     * draw in drawTrimmedBitmap.
     */
    public final Paint shadowPaint = new Paint(3);
    /**
     * Scratch rectangles shared by rebuildCache and onDraw; each use sets them fully before
     * reading, so no value carries between calls.
     */
    public final RectF canvasRect = new RectF();
    public final RectF imageRect = new RectF();

        /**
         * Radius of the blur filter now on glowPaint; -1 makes the first glow draw create one.
         */
        public float lastMaskRadius = -1f;

    public ProgressRingView(Context context) {
        super(context);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates toward zero: alpha 0 to 255 at 0.5
     * gives 127.5, stored as 127. Fraction 0 returns from and 1 returns to.
     */
    public static int blendColor(int from, int to, float fraction) {
        int fA = from >>> 24 & 255;
        int fR = from >> 16 & 255;
        int fG = from >> 8 & 255;
        int fB = from & 255;

        int tA = to >>> 24 & 255;
        int tR = to >> 16 & 255;
        int tG = to >> 8 & 255;
        int tB = to & 255;

        return Color.argb(
                (int) ((tA - fA) * fraction + fA),
                (int) ((tR - fR) * fraction + fR),
                (int) ((tG - fG) * fraction + fG),
                (int) ((tB - fB) * fraction + fB)
        );
    }

        // true when every sampled corner of the bitmap is opaque (alpha above 180); bitmaps smaller than 4px count as opaque
        public static boolean hasOpaqueCorners(Bitmap bitmap) {
                // Samples four points inset by a sixteenth of each side, not the outermost pixels;
                // a 64x64 bitmap has inset 4, so it reads (4,4), (59,4), (4,59) and (59,59).
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width < 4 || height < 4) return true;

                int inset = Math.max(1, width / 16);
                int insetY = Math.max(1, height / 16);

                int alphaTl = (bitmap.getPixel(inset, insetY) >>> 24) & 255;
                int alphaTr = (bitmap.getPixel(width - 1 - inset, insetY) >>> 24) & 255;
                int alphaBl = (bitmap.getPixel(inset, height - 1 - insetY) >>> 24) & 255;
                int alphaBr = (bitmap.getPixel(width - 1 - inset, height - 1 - insetY) >>> 24) & 255;

                // One sampled alpha of 180 or less makes the bitmap count as having transparent
                // corners.
                return alphaTl > 180 && alphaTr > 180 && alphaBl > 180 && alphaBr > 180;
        }

        // draws the icon trimmed to its visible pixels and centred in the box; with opaque corners,
        // dark pixels are turned transparent first
        public final void drawTrimmedBitmap(Canvas canvas, int width, int height) {
                // Only a BitmapDrawable gives pixels to trim; any other drawable takes the plain
                // fit branch and is drawn without trimming or shadow.
                Bitmap source = drawable instanceof BitmapDrawable
                                ? ((BitmapDrawable) drawable).getBitmap()
                                : null;
                if (source == null) {
                        int intrinsicW = drawable.getIntrinsicWidth();
                        int intrinsicH = drawable.getIntrinsicHeight();
                        if (intrinsicW > 0 && intrinsicH > 0) {
                                // Keeps the aspect ratio inside 80% of the width and 78% of the
                                // height: a 100x100 drawable in 332x332 scales by min(2.656,
                                // 2.5896). A drawable with no intrinsic size draws nothing.
                                float scale = Math.min(width * 0.80f / intrinsicW, height * 0.78f / intrinsicH);
                                float drawW = intrinsicW * scale;
                                float drawH = intrinsicH * scale;
                                drawable.setBounds(
                                                Math.round((width - drawW) / 2f),
                                                Math.round((height - drawH) / 2f),
                                                Math.round((width + drawW) / 2f),
                                                Math.round((height + drawH) / 2f));
                                drawable.draw(canvas);
                        }
                        return;
                }

                // The colour rewrite below edits this copy, so the drawable's own bitmap is left
                // as it was.
                int sw = source.getWidth();
                int sh = source.getHeight();
                int[] pixels = new int[sw * sh];
                source.getPixels(pixels, 0, sw, 0, 0, sw, sh);

                // With transparent corners the image's own alpha decides, and only pixels above
                // alpha 10 count as content; with opaque corners alpha is rebuilt from brightness.
                boolean preserveNativeAlpha = !hasOpaqueCorners(source);
                int left = sw;
                int top = sh;
                int right = -1;
                int bottom = -1;
                for (int i = 0; i < pixels.length; i++) {
                        int color = pixels[i];
                        if (preserveNativeAlpha) {
                                if (((color >>> 24) & 255) <= 10) continue;
                        } else {
                                int r = (color >> 16) & 255;
                                int g = (color >> 8) & 255;
                                int b = color & 255;
                                // Brightness is the largest channel and maps linearly from 66
                                // (alpha 0) to 186 (alpha 255): brightness 126 gives (126 - 66) *
                                // 255 / 120 = 127.5, truncated to 127. The source alpha is
                                // replaced, not combined.
                                int luminance = Math.max(r, Math.max(g, b));
                                int alpha = (int) ((luminance - 66) * 255.0 / 120.0);
                                if (alpha <= 0) {
                                        pixels[i] = 0; // fully transparent
                                        continue;
                                }
                                // Brightness above 186 would give more than 255 and spill into the
                                // colour bits once shifted.
                                alpha = Math.min(255, alpha);
                                pixels[i] = (alpha << 24) | (color & 0x00FFFFFF);
                        }
                        int x = i % sw;
                        int y = i / sw;
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        if (y > bottom) bottom = y;
                }
                // Nothing is drawn when no pixel qualified, because right stays -1, or when the
                // box is a single column or row, because the comparison is strict.
                if (right <= left || bottom <= top) return;

                // Cuts the box out of the edited array by starting at offset sw * top + left with
                // stride sw; a 10-wide source with its box at column 2, row 3 starts at 32.
                Bitmap trimmed = Bitmap.createBitmap(pixels, sw * top + left, sw, right - left + 1, bottom - top + 1,
                                Bitmap.Config.ARGB_8888);
                // Fits inside 64% of the width and 62% of the height, smaller than the 80%/78%
                // used for drawables that are not bitmaps.
                float scale = Math.min(width * 0.64f / trimmed.getWidth(), height * 0.62f / trimmed.getHeight());
                float drawW = trimmed.getWidth() * scale;
                float drawH = trimmed.getHeight() * scale;
                imageRect.set((width - drawW) / 2f, (height - drawH) / 2f,
                                (width + drawW) / 2f, (height + drawH) / 2f);
                float edge = Math.min(width, height);
                // Blur is 4.5% and downward offset 1% of the shorter side; a 332px box gives about
                // 14.9px and 3.3px.
                shadowPaint.setShadowLayer(edge * 0.045f, 0, edge * 0.010f, 0x59000000);
                canvas.drawBitmap(trimmed, null, imageRect, shadowPaint);
                // The first draw paints the image with its shadow; clearing the layer lets the
                // second draw lay the image over it without a second shadow.
                shadowPaint.clearShadowLayer();
                canvas.drawBitmap(trimmed, null, imageRect, imagePaint);
                // The canvas wraps a bitmap, so its pixels already hold the drawing and the local
                // trimmed copy can be recycled at once.
                trimmed.recycle();
        }

        /**
         * Every step draws onto canvas, which writes into the new cachedBitmap; the result reaches
         * the screen only through bitmapShader in onDraw.
         */
        public final void rebuildCache() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the size is zero; returning keeps any old cache, and onSizeChanged calls
        // again once a size exists.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        float sourceSize = Math.min(viewWidth, viewHeight);
        // Inset per side is 8.5% of the shorter view side: a 200x200 view gets 17px and a 166x166
        // tile. fullBleed skips the inset and uses a square of the shorter side.
        float contentInset = sourceSize * 0.085f;

        int targetWidth = fullBleed
                ? Math.min(viewWidth, viewHeight)
                : Math.max(1, Math.round(viewWidth - contentInset * 2f));

        int targetHeight = fullBleed
                ? Math.min(viewWidth, viewHeight)
                : Math.max(1, Math.round(viewHeight - contentInset * 2f));

        contentWidth = targetWidth;
        contentHeight = targetHeight;

        int largeSide = Math.max(targetWidth, targetHeight);
        // Tiles of at most 240px that are not fullBleed get a doubled backing unless
        // AppUtils.isLowMemoryDevice is true; 166 becomes 332, and onDraw's matrix scales it back
        // by 0.5.
        boolean supersample = !fullBleed && !AppUtils.isLowMemoryDevice(getContext()) && largeSide <= 240;
        int backingWidth = targetWidth * (supersample ? 2 : 1);
        int backingHeight = targetHeight * (supersample ? 2 : 1);

        // Held until the end so the old bitmap is recycled only after the new cache and shader
        // exist.
        Bitmap previous = cachedBitmap;
        cachedBitmap = Bitmap.createBitmap(backingWidth, backingHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cachedBitmap);
        float contentSize = Math.min(backingWidth, backingHeight);
        canvasRect.set(0f, 0f, backingWidth, backingHeight);

        // fullBleed tiles get no background, so their backing stays transparent wherever the image
        // does not reach.
        if (!fullBleed) {
            int startColor;
            int endColor;
            // A tint gives an opaque gradient from the tint down to each channel times 0.85,
            // ignoring tint alpha; red 200 ends at 170.
            if (tintColor != 0) {
                int r = Color.red(tintColor);
                int g = Color.green(tintColor);
                int b = Color.blue(tintColor);
                startColor = Color.argb(255, r, g, b);
                endColor = Color.argb(255,
                        Math.round(r * 0.85f),
                        Math.round(g * 0.85f),
                        Math.round(b * 0.85f));
            } else if (dimAmount < 10) {
                // Blends the opaque dark colours toward the translucent defaults by dimAmount /
                // 10: dim 5 lands halfway and dim 0 keeps the dark colours.
                float inter = dimAmount / 10f;
                startColor = blendColor(0xFF2F3747, 0x4DFFFFFF, inter);
                endColor = blendColor(0xFF1A1F2A, 0x15FFFFFF, inter);
            } else {
                // Default for dim 10 and above, including the initial value 10.
                startColor = 0x4DFFFFFF;
                endColor = 0x15FFFFFF;
            }

            // A new gradient is built on each rebuild because its end point depends on
            // backingHeight; the shader is removed right after so later draws with this paint
            // start plain.
            gradientPaint.setShader(new LinearGradient(0f, 0f, 0f, backingHeight, startColor, endColor, Shader.TileMode.CLAMP));
            canvas.drawRect(canvasRect, gradientPaint);
            gradientPaint.setShader(null);
        }

        if (drawable != null) {
            // preferBitmap comes before bitmapMode and the adaptive-icon path; a bitmap with
            // transparent corners is trimmed, anything else is cover-scaled into the whole tile.
            if (preferBitmap) {
                Bitmap actualBitmap = drawable instanceof BitmapDrawable
                        ? ((BitmapDrawable) drawable).getBitmap()
                        : null;

                if (actualBitmap != null && !hasOpaqueCorners(actualBitmap)) {
                    drawTrimmedBitmap(canvas, backingWidth, backingHeight);
                } else {
                    // Drawing into a separate layer lets the whole image be composited with one
                    // alpha, 180 for fullBleed and 255 otherwise.
                    Bitmap layer = Bitmap.createBitmap(backingWidth, backingHeight, Bitmap.Config.ARGB_8888);
                    Canvas layerCanvas = new Canvas(layer);

                    if (actualBitmap != null) {
                        // Cover scale fills both sides and crops the rest: a 100x50 bitmap in
                        // 332x332 scales by max(3.32, 6.64) to 664x332, centred at left -166.
                        float coverScale = Math.max(backingWidth / (float) actualBitmap.getWidth(),
                                backingHeight / (float) actualBitmap.getHeight());
                        float drawWidth = actualBitmap.getWidth() * coverScale;
                        float drawHeight = actualBitmap.getHeight() * coverScale;
                        imageRect.set((backingWidth - drawWidth) / 2f,
                                (backingHeight - drawHeight) / 2f,
                                (backingWidth + drawWidth) / 2f,
                                (backingHeight + drawHeight) / 2f);
                        layerCanvas.drawBitmap(actualBitmap, null, imageRect, imagePaint);
                    } else {
                        // A drawable that is not a bitmap is stretched to the full backing without
                        // keeping its aspect ratio.
                        drawable.setBounds(0, 0, backingWidth, backingHeight);
                        drawable.draw(layerCanvas);
                    }

                    alphaPaint.setAlpha(fullBleed ? 180 : 255);
                    canvas.drawBitmap(layer, 0f, 0f, alphaPaint);
                    // alphaPaint is shared by every composite step, so its alpha goes back to 255
                    // after each use.
                    alphaPaint.setAlpha(255);
                    layer.recycle();
                }
            } else if (bitmapMode) {
                // bitmapMode sends every drawable through the trimming path; drawables that are
                // not bitmaps then take its plain fit branch.
                drawTrimmedBitmap(canvas, backingWidth, backingHeight);
            } else {

            // On API 26 and later an adaptive icon's layers are composed directly, each drawn at
            // 1.5 times a tile side and centred, so their outer parts fall outside the bitmap.
            if (Build.VERSION.SDK_INT >= 26 && drawable instanceof AdaptiveIconDrawable) {

                AdaptiveIconDrawable adaptive = (AdaptiveIconDrawable) drawable;
                Drawable adaptiveBackground = adaptive.getBackground();
                Drawable adaptiveForeground = adaptive.getForeground();
                Bitmap mergedAdaptive = (adaptiveBackground == null && adaptiveForeground == null)
                        ? null : Bitmap.createBitmap(backingWidth, backingHeight, Bitmap.Config.ARGB_8888);
                if (mergedAdaptive != null) {
                    Canvas composer = new Canvas(mergedAdaptive);
                    int upscaleOverflow = Math.max(backingWidth, backingHeight);
                    int downscaleInset = Math.min(backingWidth, backingHeight);
                    if (adaptiveBackground != null) {
                        // Background square is 1.5 times the longer side: on 332x332 it is 498px,
                        // with left and top at (332 - 498) / 2 = -83.
                        int insetPixels = Math.round(upscaleOverflow * 1.5f);
                        int left = (backingWidth - insetPixels) / 2;
                        int top = (backingHeight - insetPixels) / 2;
                        adaptiveBackground.setBounds(left, top, left + insetPixels, top + insetPixels);
                        adaptiveBackground.draw(composer);
                    }
                    if (adaptiveForeground != null) {
                        // Foreground uses the shorter side, so on a non-square tile it can be
                        // smaller than the background.
                        int foregroundSize = Math.round(downscaleInset * 1.5f);
                        int left = (backingWidth - foregroundSize) / 2;
                        int top = (backingHeight - foregroundSize) / 2;
                        adaptiveForeground.setBounds(left, top, left + foregroundSize, top + foregroundSize);
                        adaptiveForeground.draw(composer);
                    }
                }
                if (mergedAdaptive != null) {
                    alphaPaint.setAlpha(fullBleed ? 180 : 255);
                    canvas.drawBitmap(mergedAdaptive, 0f, 0f, alphaPaint);
                    alphaPaint.setAlpha(255);
                    mergedAdaptive.recycle();
                    // skip the plain drawBitmap path below
                } else {
                    // Reached only for an adaptive icon with both layers null; from here the steps
                    // match the non-adaptive branch below.
                    Bitmap resolvedBitmap = drawable instanceof BitmapDrawable
                            ? ((BitmapDrawable) drawable).getBitmap()
                            : null;

                    Bitmap drawBitmap;
                    boolean ownsBitmap;

                    // The drawable's own bitmap is used when it is usable; otherwise the drawable
                    // is rasterized into a new bitmap owned by this code.
                    if (resolvedBitmap == null || resolvedBitmap.isRecycled() || resolvedBitmap.getWidth() <= 0 || resolvedBitmap.getHeight() <= 0) {
                        int rawWidth = drawable.getIntrinsicWidth();
                        int rawHeight = drawable.getIntrinsicHeight();
                        int maxDimension = 512;
                        // Side is twice the longer backing side or the intrinsic size, whichever
                        // is larger, capped at 512; a 332 backing gives min(512, 664) = 512. An
                        // intrinsic size of -1 still gets a positive side.
                        int bitmapSide = Math.min(maxDimension, Math.max(Math.max(backingWidth, backingHeight) * 2, Math.max(rawWidth, rawHeight)));

                        int bitmapWidth = bitmapSide;
                        int bitmapHeight = bitmapSide;

                        // Non-square drawables keep their ratio along the shorter side: 200x100
                        // intrinsic gives 512x256.
                        if (rawWidth > 0 && rawHeight > 0 && rawWidth != rawHeight) {
                            if (rawWidth > rawHeight) {
                                bitmapWidth = bitmapSide;
                                bitmapHeight = Math.max(1, Math.round((float) bitmapSide * rawHeight / rawWidth));
                            } else {
                                bitmapWidth = Math.max(1, Math.round((float) bitmapSide * rawWidth / rawHeight));
                                bitmapHeight = bitmapSide;
                            }
                        }

                        drawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas bitmapCanvas = new Canvas(drawBitmap);
                        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                        drawable.draw(bitmapCanvas);
                        // ownsBitmap is true only for bitmaps created here, so the drawable's own
                        // bitmap is never recycled.
                        ownsBitmap = true;
                    } else {
                        drawBitmap = resolvedBitmap;
                        ownsBitmap = false;
                    }

                    int sourceWidth = drawBitmap.getWidth();
                    int sourceHeight = drawBitmap.getHeight();
                    int left = sourceWidth;
                    int top = sourceHeight;
                    int right = -1;
                    int bottom = -1;

                    // Reads one row at a time into one reused array to find the box of pixels with
                    // alpha above 10 without copying the whole bitmap.
                    int[] rowPixels = new int[sourceWidth];

                    for (int y = 0; y < sourceHeight; y++) {
                        drawBitmap.getPixels(rowPixels, 0, sourceWidth, 0, y, sourceWidth, 1);
                        for (int x = 0; x < sourceWidth; x++) {
                            int alpha = (rowPixels[x] >>> 24) & 255;
                            if (alpha <= 10) continue;
                            if (x < left) left = x;
                            if (x > right) right = x;
                            if (y < top) top = y;
                            if (y > bottom) bottom = y;
                        }
                    }

                    // corner check on the untrimmed bitmap
                    boolean preserveNativeAlpha = hasOpaqueCorners(drawBitmap);

                    // Crops only when a box wider and taller than one pixel was found and it is
                    // smaller than the bitmap; an empty box keeps the full bitmap.
                    if (right > left && bottom > top) {
                        int trimWidth = right - left + 1;
                        int trimHeight = bottom - top + 1;
                        if (trimWidth < sourceWidth || trimHeight < sourceHeight) {
                            Bitmap trimmed = Bitmap.createBitmap(drawBitmap, left, top, trimWidth, trimHeight);
                            // The owned uncropped bitmap is recycled once the crop exists; the
                            // crop is owned from then on.
                            if (ownsBitmap) {
                                drawBitmap.recycle();
                            }
                            drawBitmap = trimmed;
                            ownsBitmap = true;
                        }
                    }

                    int contentIntrinsicW = drawBitmap.getWidth();
                    int contentIntrinsicH = drawBitmap.getHeight();

                    Bitmap mergedBackground = Bitmap.createBitmap(backingWidth, backingHeight, Bitmap.Config.ARGB_8888);
                    Canvas mergedCanvas = new Canvas(mergedBackground);

                    float maxScale;
                    // Landscape means wider than 1.15 times the height, square means within 2px;
                    // fullBleed backings are always square, so only other tiles can be landscape.
                    // Content is wide at 1.25 times its height.
                    boolean landscapeTarget = backingWidth > backingHeight * 1.15f;
                    boolean wideContent = contentIntrinsicW >= contentIntrinsicH * 1.25f;
                    boolean squareTarget = Math.abs(backingWidth - backingHeight) <= 2;

                    // Wide content on a landscape target with opaque sampled corners is
                    // cover-scaled, filling the tile and cropping the overflow.
                    if (wideContent && landscapeTarget && preserveNativeAlpha) {
                        maxScale = Math.max(backingWidth / (float) contentIntrinsicW, backingHeight / (float) contentIntrinsicH) * 1.0f;
                    } else if (squareTarget && !wideContent && hasOpaqueCorners(drawBitmap) && Math.abs(contentIntrinsicW - contentIntrinsicH) <= contentIntrinsicW * 0.12f) {
                        maxScale = Math.max(backingWidth / (float) contentIntrinsicW, backingHeight / (float) contentIntrinsicH) * 1.0f;
                    } else if (landscapeTarget) {
                        // Other content on a landscape target is fitted inside a fraction of each
                        // side, larger when corners are opaque.
                        float maxFractionWidth = preserveNativeAlpha ? 0.80f : 0.66f;
                        float maxFractionHeight = preserveNativeAlpha ? 0.78f : 0.64f;
                        maxScale = Math.min(maxFractionWidth * backingWidth / contentIntrinsicW,
                                maxFractionHeight * backingHeight / contentIntrinsicH);
                    } else {
                        // Transparent-cornered 100x80 content in 332x332 gets min(0.72 * 332 /
                        // 100, 0.72 * 332 / 80) = 2.39 and is drawn about 239x191, centred.
                        float maxFractionWidth = preserveNativeAlpha ? 0.86f : 0.72f;
                        float maxFractionHeight = preserveNativeAlpha ? 0.86f : 0.72f;
                        maxScale = Math.min(maxFractionWidth * backingWidth / contentIntrinsicW,
                                maxFractionHeight * backingHeight / contentIntrinsicH);
                    }
                    float drawW = contentIntrinsicW * maxScale;
                    float drawH = contentIntrinsicH * maxScale;

                    imageRect.set((backingWidth - drawW) / 2f, (backingHeight - drawH) / 2f,
                            (backingWidth + drawW) / 2f, (backingHeight + drawH) / 2f);
                    mergedCanvas.drawBitmap(drawBitmap, null, imageRect, imagePaint);

                    if (ownsBitmap) {
                        drawBitmap.recycle();
                    }

                    // Applies the fullBleed alpha of 180 once to the whole merged image, as the
                    // other paths do.
                    alphaPaint.setAlpha(fullBleed ? 180 : 255);
                    canvas.drawBitmap(mergedBackground, 0f, 0f, alphaPaint);
                    alphaPaint.setAlpha(255);

                    mergedBackground.recycle();
                }
            } else {
                // Repeats the rasterize, crop, scale and composite steps of the adaptive fallback
                // above; a change to one copy needs the same change in the other.
                Bitmap resolvedBitmap = drawable instanceof BitmapDrawable
                        ? ((BitmapDrawable) drawable).getBitmap()
                        : null;

                Bitmap drawBitmap;
                boolean ownsBitmap;

                if (resolvedBitmap == null || resolvedBitmap.isRecycled() || resolvedBitmap.getWidth() <= 0 || resolvedBitmap.getHeight() <= 0) {
                    int rawWidth = drawable.getIntrinsicWidth();
                    int rawHeight = drawable.getIntrinsicHeight();
                    int maxDimension = 512;
                    int bitmapSide = Math.min(maxDimension, Math.max(Math.max(backingWidth, backingHeight) * 2, Math.max(rawWidth, rawHeight)));

                    int bitmapWidth = bitmapSide;
                    int bitmapHeight = bitmapSide;

                    if (rawWidth > 0 && rawHeight > 0 && rawWidth != rawHeight) {
                        if (rawWidth > rawHeight) {
                            bitmapWidth = bitmapSide;
                            bitmapHeight = Math.max(1, Math.round((float) bitmapSide * rawHeight / rawWidth));
                        } else {
                            bitmapWidth = Math.max(1, Math.round((float) bitmapSide * rawWidth / rawHeight));
                            bitmapHeight = bitmapSide;
                        }
                    }

                    drawBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(drawBitmap);
                    drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                    drawable.draw(bitmapCanvas);
                    ownsBitmap = true;
                } else {
                    drawBitmap = resolvedBitmap;
                    ownsBitmap = false;
                }

                int left = drawBitmap.getWidth();
                int top = drawBitmap.getHeight();
                int right = -1;
                int bottom = -1;

                int sourceWidth = drawBitmap.getWidth();
                int sourceHeight = drawBitmap.getHeight();
                int[] rowPixels = new int[sourceWidth];

                for (int y = 0; y < sourceHeight; y++) {
                    drawBitmap.getPixels(rowPixels, 0, sourceWidth, 0, y, sourceWidth, 1);
                    for (int x = 0; x < sourceWidth; x++) {
                        int alpha = (rowPixels[x] >>> 24) & 255;
                        if (alpha <= 10) continue;

                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        if (y > bottom) bottom = y;
                    }
                }

                // corner check on the untrimmed bitmap
                boolean preserveNativeAlpha = hasOpaqueCorners(drawBitmap);

                if (right > left && bottom > top) {
                    int trimWidth = right - left + 1;
                    int trimHeight = bottom - top + 1;
                    if (trimWidth < sourceWidth || trimHeight < sourceHeight) {
                        Bitmap trimmed = Bitmap.createBitmap(drawBitmap, left, top, trimWidth, trimHeight);
                        if (ownsBitmap) {
                            drawBitmap.recycle();
                        }
                        drawBitmap = trimmed;
                        ownsBitmap = true;
                    }
                }

                int contentIntrinsicW = drawBitmap.getWidth();
                int contentIntrinsicH = drawBitmap.getHeight();

                Bitmap mergedBackground = Bitmap.createBitmap(backingWidth, backingHeight, Bitmap.Config.ARGB_8888);
                Canvas mergedCanvas = new Canvas(mergedBackground);

                float maxScale;
                boolean landscapeTarget2 = backingWidth > backingHeight * 1.15f;
                boolean wideContent2 = contentIntrinsicW >= contentIntrinsicH * 1.25f;
                boolean squareTarget2 = Math.abs(backingWidth - backingHeight) <= 2;

                // Same four scale rules as the adaptive fallback, tested in the same order.
                if (wideContent2 && landscapeTarget2 && preserveNativeAlpha) {
                    maxScale = Math.max(backingWidth / (float) contentIntrinsicW, backingHeight / (float) contentIntrinsicH) * 1.0f;
                } else if (squareTarget2 && !wideContent2 && hasOpaqueCorners(drawBitmap) && Math.abs(contentIntrinsicW - contentIntrinsicH) <= contentIntrinsicW * 0.12f) {
                    maxScale = Math.max(backingWidth / (float) contentIntrinsicW, backingHeight / (float) contentIntrinsicH) * 1.0f;
                } else if (landscapeTarget2) {
                    float maxFractionWidth = preserveNativeAlpha ? 0.80f : 0.66f;
                    float maxFractionHeight = preserveNativeAlpha ? 0.78f : 0.64f;
                    maxScale = Math.min(maxFractionWidth * backingWidth / contentIntrinsicW,
                            maxFractionHeight * backingHeight / contentIntrinsicH);
                } else {
                    float maxFractionWidth = preserveNativeAlpha ? 0.86f : 0.72f;
                    float maxFractionHeight = preserveNativeAlpha ? 0.86f : 0.72f;
                    maxScale = Math.min(maxFractionWidth * backingWidth / contentIntrinsicW,
                            maxFractionHeight * backingHeight / contentIntrinsicH);
                }
                float drawW = contentIntrinsicW * maxScale;
                float drawH = contentIntrinsicH * maxScale;

                imageRect.set((backingWidth - drawW) / 2f, (backingHeight - drawH) / 2f,
                        (backingWidth + drawW) / 2f, (backingHeight + drawH) / 2f);
                mergedCanvas.drawBitmap(drawBitmap, null, imageRect, imagePaint);

                if (ownsBitmap) {
                    drawBitmap.recycle();
                }

                alphaPaint.setAlpha(fullBleed ? 180 : 255);
                canvas.drawBitmap(mergedBackground, 0f, 0f, alphaPaint);
                alphaPaint.setAlpha(255);

                mergedBackground.recycle();
            }
            }
        }

        // Highlight fades from translucent white to transparent over the top 62% and clamps below;
        // it is drawn after the image so it lies above it.
        if (!fullBleed) {
            gradientPaint.setShader(new LinearGradient(0f, 0f, 0f, backingHeight * 0.62f, 0x24FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(canvasRect, gradientPaint);
            gradientPaint.setShader(null);
        }

        // A BitmapShader samples the bitmap it was made with, so each new cache needs a new
        // shader.
        bitmapShader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The inequality check stops the live cache from being recycled.
        if (previous != null && previous != cachedBitmap && !previous.isRecycled()) {
            previous.recycle();
        }
    }

    /**
     * Entering MODE_FULL does not start the pulse; that waits for the next setProgress or focus
     * gain. Leaving it stops the pulse and resets pulseScale so other modes draw at full strength.
     */
    public final void setMode(int newMode) {
        if (mode == newMode) return;
        mode = newMode;
        if (newMode != MODE_FULL && pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseScale = 1.0f;
        }
        invalidate();
    }

    /**
     * Every call cancels the pulse and, in MODE_FULL above 0.02, restarts it from 0.22, so
     * frequent updates keep it near its start. The cache is not rebuilt, since only onDraw reads
     * progress.
     */
    public final void setProgress(float value) {
        if (fadeAnimator != null) fadeAnimator.cancel();
        if (pulseAnimator != null) pulseAnimator.cancel();

        float clamped = Math.max(0f, Math.min(1f, value));
        progress = clamped;

        if (mode == MODE_FULL && clamped > 0.02f) {
            startPulse();
        } else {
            pulseScale = 1.0f;
        }
        invalidate();
    }

    /**
     * Radius is clamped to 0..50 and dim to 0..100 while tint is taken as given; unchanged values
     * return before any rebuild.
     */
    public final void setAppearance(int radius, int tint, int dim) {
        int clampedRadius = Math.max(0, Math.min(50, radius));
        int clampedDim = Math.max(0, Math.min(100, dim));
        if (radiusPercent == clampedRadius && tintColor == tint && dimAmount == clampedDim) {
            return;
        }
        radiusPercent = clampedRadius;
        tintColor = tint;
        dimAmount = clampedDim;
        // Tint and dim shape the background gradient baked into the cache, so they need a rebuild;
        // a radius change also triggers one, though only onDraw reads it.
        rebuildCache();
        invalidate();
    }

        /**
         * Runs 0.22 to 1 over 900ms and back, without end, decelerating on each leg; each frame
         * writes pulseScale and invalidates. Cancelling first leaves a single animator updating
         * pulseScale.
         */
        public final void startPulse() {
                if (pulseAnimator != null) pulseAnimator.cancel();

                pulseAnimator = ValueAnimator.ofFloat(0.22f, 1f);
                pulseAnimator.setDuration(900);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                pulseAnimator.setInterpolator(new DecelerateInterpolator());
                pulseAnimator.addUpdateListener(animation -> {
                        pulseScale = (float) animation.getAnimatedValue();
                        invalidate();
                });
                pulseAnimator.start();
        }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the update listener from invalidating a view that left its window; pulseScale
        // keeps its last value.
        if (fadeAnimator != null) fadeAnimator.cancel();
        if (pulseAnimator != null) pulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until rebuildCache has built a cache for a positive size.
        if (cachedBitmap == null || contentWidth <= 0 || contentHeight <= 0) return;

        // Centres the tile: a 200x200 view with a 166px tile puts left and top at 17.
        float left = (getWidth() - contentWidth) / 2f;
        float top = (getHeight() - contentHeight) / 2f;

        // fullBleed draws the cache as a plain rectangle with no rounding, dimming, glow or
        // outline.
        if (fullBleed) {
            imageRect.set(left, top, left + contentWidth, top + contentHeight);
            canvas.drawBitmap(cachedBitmap, null, imageRect, imagePaint);
            return;
        }

        bounds.set(left, top, left + contentWidth, top + contentHeight);
        float cornerRadius = Math.min(contentWidth, contentHeight) * (radiusPercent / 100f);
        // Stroke, ring and blur sizes shrink for tiles smaller than the AppUtils.dpToPx value of
        // 60 and never grow; if that value is 180, a 90px tile gets 0.5. The divisor is kept at
        // least 1.
        float strokeWidthScale = Math.min(1f, Math.min(contentWidth, contentHeight) / Math.max(1f, AppUtils.dpToPx(getContext(), 60f)));

        // Default dim 10 gives dimAlpha 0.9 and tileAlpha round(229.5) = 230; dim 100 makes the
        // tile fully transparent.
        float dimAlpha = (100f - dimAmount) / 100f;
        int tileAlpha = Math.round(255 * dimAlpha);

        // Glow and shadow rings appear only above 2% progress and are drawn before the tile, which
        // then covers their inner part.
        if (progress > 0.02f) {
            strokePaint.setShader(null);
            strokePaint.setStyle(Paint.Style.STROKE);

            float effectiveAlpha = (mode == MODE_FULL) ? pulseScale : 1.0f;

            if (mode == MODE_PREMIUM) {
                float shadowOffsetX = AppUtils.dpToPx(getContext(), 1.5f);
                float shadowOffsetY = AppUtils.dpToPx(getContext(), 3.0f);
                canvasRect.set(bounds.left + shadowOffsetX, bounds.top + shadowOffsetY, bounds.right + shadowOffsetX, bounds.bottom + shadowOffsetY);

                // Widest ring first, each narrower one darker, so darker thin rings lie on top of
                // lighter wide ones.
                for (int i = 0; i < 3; i++) {
                    strokePaint.setStrokeWidth(Math.max(1.0f, AppUtils.dpToPx(getContext(), strokeWidths[i]) * strokeWidthScale));
                    strokePaint.setColor(Color.argb(Math.round(ringAlphas[i] * progress), 0, 0, 0));
                    canvas.drawRoundRect(canvasRect, cornerRadius, cornerRadius, strokePaint);
                }
            } else {
                // MODE_PREMIUM never reaches this branch, so light is false only for mode values
                // outside 1..3 when compact is off.
                boolean lightTheme = compact || mode == MODE_MINIMAL || mode == MODE_FULL;

                // Light settings weaken the dim effect: dim 10 gives 0.28 * 0.9 + 0.72 = 0.972
                // against 0.935 for dark; MODE_FULL then multiplies by pulseScale.
                float alphaCurve = lightTheme ? (0.28f * dimAlpha + 0.72f) : (0.65f * dimAlpha + 0.35f);
                alphaCurve *= effectiveAlpha;

                float glowRadiusDp = lightTheme ? 14f : 8f;
                float maskRadius = Math.max(2.0f, AppUtils.dpToPx(getContext(), glowRadiusDp) * strokeWidthScale);

                // A new blur filter is made only when the radius moves by more than half a pixel,
                // so steady frames reuse the one on glowPaint.
                if (Math.abs(maskRadius - lastMaskRadius) > 0.5f) {
                    lastMaskRadius = maskRadius;
                    // An OUTER blur paints only outside the shape, so the filled rectangle below
                    // gives a halo around the tile edge and nothing inside it.
                    glowPaint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.OUTER));
                }

                glowPaint.setStyle(Paint.Style.FILL);

                int baseGlowAlpha;
                if (compact) baseGlowAlpha = 225;
                else if (lightTheme) baseGlowAlpha = 205;
                else baseGlowAlpha = 70;

                // Compact at full progress and dim 10 gives 225 * 1 * 0.972 = 218.7, rounded to
                // 219; larger products are held at 255.
                glowPaint.setColor(Color.argb(Math.min(255, Math.round(baseGlowAlpha * progress * alphaCurve)), 255, 255, 255));
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
            }
        }

        // Maps the possibly doubled cache onto the content rectangle: a 332px cache on a 166px
        // tile scales by 0.5, then moves to left and top.
        shaderMatrix.setScale(contentWidth / (float) cachedBitmap.getWidth(), contentHeight / (float) cachedBitmap.getHeight());
        shaderMatrix.postTranslate(left, top);
        bitmapShader.setLocalMatrix(shaderMatrix);

        // Filling the rounded rectangle with the shader clips the image to the rounded corners;
        // alpha and shader are reset because the paint is reused next frame.
        bitmapPaint.setAlpha(tileAlpha);
        bitmapPaint.setShader(bitmapShader);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bitmapPaint);
        bitmapPaint.setShader(null);
        bitmapPaint.setAlpha(255);

        strokePaint.setShader(null);
        strokePaint.setStyle(Paint.Style.STROKE);
        float baseStrokeDp = AppUtils.dpToPx(getContext(), 1.0f);
        float pulseValue = (mode == MODE_FULL) ? pulseScale : 1.0f;

        float activeStrokeDp;

        // compact comes before mode; the last else covers mode values other than the three
        // constants.
        if (compact) {
            activeStrokeDp = AppUtils.dpToPx(getContext(), 2.6f);
        } else if (mode == MODE_MINIMAL) {
            activeStrokeDp = AppUtils.dpToPx(getContext(), 2.2f);
        } else if (mode == MODE_FULL) {
            activeStrokeDp = AppUtils.dpToPx(getContext(), 2.4f) * pulseValue;
        } else if (mode == MODE_PREMIUM) {
            activeStrokeDp = AppUtils.dpToPx(getContext(), 1.8f);
        } else {
            activeStrokeDp = AppUtils.dpToPx(getContext(), 1.3f);
        }

        // Width grows from the 1dp base by the mode's extra times progress, then is scaled; if
        // dpToPx gives 2 and 4.4, MODE_MINIMAL at progress 0.5 is 2 + 4.4 * 0.5 = 4.2px, never
        // under 1px.
        strokePaint.setStrokeWidth(Math.max(1.0f, (baseStrokeDp + activeStrokeDp * progress) * strokeWidthScale));

        int trackColor;
        if (tintColor == 0) {
            trackColor = 0x59FFFFFF;
        } else {
            // The tint is moved 45% toward white and its top byte replaced by alpha 0xA6.
            trackColor = blendColor(tintColor, Color.WHITE, 0.45f) & 0xFFFFFF | 0xA6000000;
        }
        // Only the track's alpha is scaled by dimAlpha; its colour channels stay.
        int dimmedTrackColor = Color.argb(Math.round(((trackColor >>> 24) & 255) * dimAlpha),
                Color.red(trackColor), Color.green(trackColor), Color.blue(trackColor));

        int fillColor;

        if (compact) {
            fillColor = Color.WHITE;
        } else if (mode == MODE_MINIMAL || mode == MODE_PREMIUM) {
            fillColor = Color.WHITE;
        } else if (mode == MODE_FULL) {
            // Fill alpha follows the pulse: 0.22 gives round(157.5) = 158 and 1 gives 255.
            int pulseAlpha = Math.round(130 + 125 * pulseValue);
            fillColor = Color.argb(pulseAlpha, 255, 255, 255);
        } else {
            // For other mode values the fill alpha is the tile alpha, but at least 210.
            fillColor = Color.argb(Math.max(tileAlpha, 210), 255, 255, 255);
        }

        // Progress blends the outline from dimmed track to fill: 0 shows only the track, 1 only
        // the fill, 0.5 the midpoint of each channel.
        fillColor = blendColor(dimmedTrackColor, fillColor, progress);
        strokePaint.setColor(fillColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds for the new dimensions; a zero size returns early inside rebuildCache and keeps
        // the old cache.
        rebuildCache();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus stops the pulse and resets its scale; gaining it restarts from 0.22 only in
        // MODE_FULL with progress above 0.02 while the view is VISIBLE.
        if (!hasWindowFocus) {
            if (pulseAnimator != null) pulseAnimator.cancel();
            pulseScale = 1.0f;
        } else if (mode == MODE_FULL && progress > 0.02f && getVisibility() == VISIBLE) {
            startPulse();
        }
    }
}
