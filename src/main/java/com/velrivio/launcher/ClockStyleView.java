/*
 * Draws the current time in one of four modes: mode 0 is a single line of hour:minute text, mode 1
 * a boxed layout with hour over minute beside a date column, mode 2 four flip cards that animate
 * when a digit changes, and mode 3 an analog dial. updateTime turns the system clock into hour,
 * minute and AM/PM strings; the constructors and onAttachedToWindow call it, and a broadcast
 * receiver is registered for tick, time-set and timezone actions while the view is attached. Modes
 * 0, 1 and 3 render once into a cached bitmap that is reused until a setter, a time change or a
 * size change clears it. Mode 2 draws straight to the canvas on every frame, so each frame can
 * show the current animation progress. The static helpers padTwo and applyStyle size and tint
 * outside TextViews using the same clamping ranges.
 */
package com.velrivio.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import app.ui.AnimatedValueUpdater;
import app.ui.HomeEventReceiver;
import app.ui.NotificationUtils;
import app.ui.ViewUtils;

public class ClockStyleView extends View {
    public static final int DEFAULT_MODE=0;

    /**
     * These paints are shared by every mode, so typeface, shadow, shader and letter spacing carry
     * over between draw routines; each routine sets what it relies on and clears shadows and
     * spacing it added.
     */
    public final Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path ecgPath=new Path();
    private final Path neuralPath=new Path();
    public final Rect bounds=new Rect();
    public final RectF rect=new RectF();
    private final RectF arcRect=new RectF();

    /**
     * setMode keeps scalePercent in 60–180 and dimPercent in 0–90; mode 0 is plain text, 1 the
     * boxed layout, 2 flip cards, 3 analog, and any other value draws like mode 0.
     */
    public int mode=0, scalePercent=60, color=Color.WHITE, variant=0, dimPercent=0, fontPercent=125, fontStyle=0;
    public float uiScale=1f;

    /**
     * hour is unpadded in 12-hour format (for example "7"); prevHour and prevMinute keep the
     * values from before the last change so mode 2 can show the outgoing digits.
     */
    public String hour="12", minute="00", prevHour="12", prevMinute="00", amPm="", dateText="";
    /**
     * animProgress runs from 0 to 1; 1 means no flip is in progress.
     */
    public float animProgress=1f; public ValueAnimator animator;
    /**
     * Null means the next onDraw rebuilds the bitmap for modes 0, 1 and 3.
     */
    public Bitmap cache;

    public final HomeEventReceiver timeReceiver=new HomeEventReceiver(this,2);
    /**
     * Prevents a second registration when the view is attached again without a detach in between.
     */
    public boolean receiverRegistered;

    /**
     * Normalises to exactly two characters: null or empty gives "00", "7" gives "07", and "123" is
     * cut to "12".
     */
    public static String padTwo(String value){
        if(value==null||value.length()==0)return"00";
        if(value.length()==1)return"0"+value;
        return value.substring(0,2);
    }

    /**
     * Worked example: scalePercent 100 with uiScale 1 gives scale 1, so secondary text is 21sp;
     * textScalePercent 200 is clamped to 150, so left is 51sp; dimPercent 30 gives colorAlpha 0.7.
     * Null views are skipped.
     */
    public static void applyStyle(Context ctx, View dot, TextView right, TextView left, TextView date, TextView temp, TextView secondary, int scalePercent, int textScalePercent, int color, int dimPercent, float uiScale){
        float scale=Math.max(60,Math.min(180,scalePercent))/100f*uiScale;
        float textScale=Math.max(60,Math.min(150,textScalePercent))/100f*uiScale;
        int dim=Math.max(0,Math.min(90,dimPercent));
        float colorAlpha=(100f-dim)/100f;
        if(secondary!=null){
            secondary.setVisibility(View.VISIBLE);
            secondary.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(7.5f,scale*21f));
            // Keeps the RGB of color and replaces its alpha byte with a fixed one; date and temp
            // below do the same with lower alpha bytes.
            secondary.setTextColor((color&0xffffff)|0xf2000000);
            secondary.setAlpha(Math.max(0.2f,colorAlpha));
        }
        if(dot!=null){
            dot.setVisibility(View.VISIBLE); float density=ctx.getResources().getDisplayMetrics().density;
            // Margins are only adjusted when the parent uses LinearLayout params; the start margin
            // never goes below 2px.
            if(dot.getLayoutParams() instanceof LinearLayout.LayoutParams){LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)dot.getLayoutParams(); p.setMarginStart(Math.max(2,Math.round(density*20f*textScale))); p.topMargin=0; p.gravity=Gravity.CENTER_VERTICAL; dot.setLayoutParams(p);} dot.setAlpha(colorAlpha); dot.setBackground(null); dot.setPadding(0,0,0,0);
        }
        if(right!=null){
            right.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(8f,24f*textScale));
            // Each channel moves 35% of the way from a fixed target toward the input: result =
            // target + (src − target) × 0.35, truncated. For example, a red channel of 0 gives 242
            // − 84.7 = 157. Pure white skips the blend and uses a fixed colour instead.
            int sa=(color>>>24)&0xff;int sr=(color>>16)&0xff;int sg=(color>>8)&0xff;int sb=color&0xff;
            int targetA=255; int targetR=242; int targetG=194; int targetB=91; float mix=0.35f;
            int blendA=(int)((sa-targetA)*mix+targetA);
            int blendR=(int)((sr-targetR)*mix+targetR);
            int blendG=(int)((sg-targetG)*mix+targetG);
            int blendB=(int)((sb-targetB)*mix+targetB);
            right.setTextColor(color==Color.WHITE?0xfff2c25b:Color.argb(blendA,blendR,blendG,blendB));
        }
        if(left!=null){
            left.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(10f,34f*textScale));
            left.setTextColor(color);
        }
        if(date!=null){
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(7f,17f*textScale));
            date.setTextColor((color&0xffffff)|0xd9000000);
        }
        if(temp!=null){
            temp.setTextSize(TypedValue.COMPLEX_UNIT_SP,Math.max(6.5f,15f*textScale));
            temp.setTextColor((color&0xffffff)|0xa6000000);
        }
    }

    /**
     * A software layer is used so the shadow layers on circles, rects and lines are rendered, not
     * just those on text; updateTime(false) fills the strings without starting a flip.
     */
    public ClockStyleView(Context c){super(c);setLayerType(LAYER_TYPE_SOFTWARE,null);updateTime(false);}    public ClockStyleView(Context c,AttributeSet a){super(c,a);setLayerType(LAYER_TYPE_SOFTWARE,null);updateTime(false);}
    /**
     * re (mode or size changed) forces a new measure, and ch (any visual change) drops the cache.
     * Mode 0 applies dimming through the view alpha, for example dim 30 gives alpha 0.7. The other
     * modes fold dimPercent into their paint colours, so they keep alpha 1.
     */
    public final void setMode(int m,int p,int c,int d,int v){p=Math.max(60,Math.min(180,p));d=Math.max(0,Math.min(90,d));boolean re=mode!=m||scalePercent!=p,ch=re||color!=c||dimPercent!=d||variant!=v;mode=m;scalePercent=p;color=c;variant=v;dimPercent=d;setAlpha(m==0?(100f-d)/100f:1f);if(ch)clearCache();if(re)requestLayout();invalidate();}
    /**
     * Null is stored as empty, and identical text returns early, so no redraw happens; only mode 1
     * asks for a new layout.
     */
    public final void setDateText(String t){t=t==null?"":t;if(t.equals(dateText))return;dateText=t;clearCache();if(mode==1)requestLayout();invalidate();}
    /**
     * fontPercent is clamped to 70–160 and a style outside 0–4 falls back to 0; the cache is
     * cleared only when either value actually changed.
     */
    public final void setFontStyle(int p,int s){p=Math.max(70,Math.min(160,p));if(s<0||s>=5)s=0;if(fontPercent==p&&fontStyle==s)return;fontPercent=p;fontStyle=s;clearCache();if(mode==1)requestLayout();invalidate();}
    /**
     * Differences under 0.001 are ignored. The comparison uses the raw argument, while the stored
     * value is floored at 0.15.
     */
    public final void setScale(float scale){if(Math.abs(uiScale-scale)<0.001f)return;uiScale=Math.max(0.15f,scale);clearCache();requestLayout();invalidate();}

    /**
     * Registration runs only once per attachment. A failure is swallowed and leaves
     * receiverRegistered false, so the next attach tries again. On API 33 and above the call goes
     * through NotificationUtils. updateTime(false) catches up on any time that passed while the
     * view was detached.
     */
    @Override public final void onAttachedToWindow(){super.onAttachedToWindow();if(!receiverRegistered){try{IntentFilter f=new IntentFilter();f.addAction("android.intent.action.TIME_TICK");f.addAction("android.intent.action.TIME_SET");f.addAction("android.intent.action.TIMEZONE_CHANGED"); if(Build.VERSION.SDK_INT>=33)NotificationUtils.registerReceiver(getContext(),timeReceiver,f);else getContext().registerReceiver(timeReceiver,f); receiverRegistered=true;}catch(Exception ignored){}}updateTime(false);}
    /**
     * Unregisters, stops any flip and recycles the bitmap so none of them outlive the window; the
     * flag is reset even if unregistering threw.
     */
    @Override public final void onDetachedFromWindow(){if(receiverRegistered){try{getContext().unregisterReceiver(timeReceiver);}catch(Exception ignored){}receiverRegistered=false;}if(animator!=null)animator.cancel();animProgress=1f;if(cache!=null&&!cache.isRecycled()){cache.recycle();cache=null;}super.onDetachedFromWindow();}

    /**
     * In 24-hour format the hour is zero-padded from HOUR_OF_DAY ("07"). In 12-hour format HOUR 0
     * becomes 12, the hour is unpadded ("7") and AM or PM is set. When all three strings are
     * unchanged it returns early, so repeated ticks within the same minute do nothing. The
     * previous values are saved before being overwritten. Only mode 2 with anim true starts a
     * flip; every other case jumps straight to progress 1.
     */
    public final void updateTime(boolean anim){Calendar c=Calendar.getInstance();boolean h24=DateFormat.is24HourFormat(getContext());String h,p="";if(h24)h=String.format(Locale.US,"%02d",c.get(Calendar.HOUR_OF_DAY));else{int hr=c.get(Calendar.HOUR);if(hr==0)hr=12;h=String.valueOf(hr);p=c.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM";}String mi=String.format(Locale.US,"%02d",c.get(Calendar.MINUTE));boolean changed=!h.equals(hour)||!mi.equals(minute)||!p.equals(amPm);if(!changed)return;prevHour=hour;prevMinute=minute;hour=h;minute=mi;amPm=p;clearCache();if(anim&&mode==2)startAnimation();else animProgress=1f;requestLayout();invalidate();}
    /**
     * Cancels any running flip first so two animators never drive the same view, then resets
     * progress to 0 and runs a 340 ms eased animation from 0 to 1.
     */
    public final void startAnimation(){if(animator!=null)animator.cancel();animProgress=0f;animator=ValueAnimator.ofFloat(0f,1f);animator.setDuration(340);animator.setInterpolator(new AccelerateDecelerateInterpolator());animator.addUpdateListener(new AnimatedValueUpdater(this,2));animator.start();}
    /**
     * Skips recycling a bitmap that is already recycled; either way the field is nulled so onDraw
     * rebuilds it.
     */
    public final void clearCache(){if(cache!=null&&!cache.isRecycled())cache.recycle();cache=null;}
    public final float toPx(float dp){return dp*getResources().getDisplayMetrics().density;}
    /**
     * Uses scaledDensity, so sizes follow the user's font scale as well as screen density.
     */
    public final float toScaledPx(float sp){return sp*getResources().getDisplayMetrics().scaledDensity;}

    /** Applies size, typeface and horizontal scale of the main time text for the current mode. */
    public final void applyTextStyle(Paint p,float m){
        // Mode 1 uses a smaller base size and one of five condensed typefaces, for example m = 0.6
        // gives max(20sp, 57.6sp) = 57.6sp. Every other mode uses a light face at 104sp × m with a
        // floor of 18sp.
        if(mode==1){
            float t=Math.max(toScaledPx(20),toScaledPx(96)*m); p.setTextSize(t);
            switch(fontStyle){
                case 1:p.setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL)); p.setTextScaleX(0.90f);break;
                case 2:p.setTypeface(Typeface.create("serif",Typeface.BOLD)); p.setTextScaleX(0.88f);break;
                case 3:p.setTypeface(Typeface.create("sans-serif",Typeface.BOLD)); p.setTextScaleX(0.86f);break;
                case 4:p.setTypeface(Typeface.create("monospace",Typeface.BOLD)); p.setTextScaleX(0.82f);break;
                default:p.setTypeface(Typeface.create("sans-serif-condensed",Typeface.NORMAL)); p.setTextScaleX(0.76f);break;
            }
            p.setLetterSpacing(-0.02f);
        } else {
            float t=Math.max(toScaledPx(18),toScaledPx(104)*m); p.setTextSize(t);
            p.setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL)); p.setTextScaleX(1f); p.setLetterSpacing(0f);
        }
    }

    @Override public final void onMeasure(int w,int h){
        // m combines the clamped scale percentage with uiScale; every size below is a dp value
        // times m with a floor, so small scales still give readable sizes.
        float m=scalePercent/100f*uiScale; final int mw,mh;
        if(mode==2){
            // Mode 2 at m = 1: card height ds is 82dp and card width dh is 63.96dp. The in-pair
            // gap is 4.92dp, the colon gap 19.68dp and the side margin 6dp, so the width is 4 ×
            // 63.96 + 2 × 4.92 + 19.68 + 12 ≈ 297dp. The height is 82 + 12dp, plus 16.4dp when an
            // AM/PM label sits above the cards.
            float ds=Math.max(toPx(22),toPx(82)*m), dh=ds*0.78f, gap=Math.max(toPx(2),ds*0.06f), cg=Math.max(toPx(6),ds*0.24f), ag=Math.max(toPx(3),toPx(6)*m), dg=Math.max(toPx(3),toPx(6)*m), ppg=amPm.length()>0?Math.max(toPx(6),ds*0.2f):0f;
            mw=Math.round(4*dh+2*gap+cg+2*ag); mh=Math.round(ds+ppg+2*dg);
        } else if(mode==1){
            // The box is 1.16 times as wide as it is tall, plus padding on both sides.
            float digit=Math.max(toPx(44),toPx(146)*m), pad=Math.max(toPx(2),toPx(4)*m)*2f; mw=Math.round(digit*1.16f+pad); mh=Math.round(digit+pad);
        } else if(mode==3){
            float size=Math.max(toPx(44),toPx(148)*m), pad=Math.max(toPx(2),toPx(4)*m)*2f;
            mw=Math.round(size+pad); mh=Math.round(size+pad);
        } else {
            // Measures the widest case ("88:88", or "8:88" for a one-digit 12-hour hour) as well
            // as the current text, so the width does not change from minute to minute.
            applyTextStyle(textPaint,m); String f=amPm.length()>0&&hour.length()==1?"8:88":"88:88",cur=hour+":"+minute; float tw=Math.max(textPaint.measureText(f),textPaint.measureText(cur)),pad=Math.max(toPx(4),toPx(16)*m); Paint.FontMetrics fm=textPaint.getFontMetrics(); mw=Math.round(tw+pad*2f); mh=Math.round((fm.descent-fm.ascent)+pad);
        }
        // resolveSize lets an exact or at-most parent spec override the desired size.
        setMeasuredDimension(resolveSize(mw,w),resolveSize(mh,h));
    }
    /**
     * The cached bitmap is sized to the old dimensions, so any resize must rebuild it.
     */
    @Override public final void onSizeChanged(int w,int h,int ow,int oh){super.onSizeChanged(w,h,ow,oh);clearCache();}

    @Override public final void onDraw(Canvas canvas){
        // Returns before creating a bitmap when the view has no area yet, since a zero-sized
        // bitmap cannot be created.
        super.onDraw(canvas); int w=getWidth(),h=getHeight(); if(w<=0||h<=0)return;
        // Mode 2 never uses the cache because each animation frame differs.
        if(mode==2){drawRobot(canvas,w,h,fillPaint,labelPaint,strokePaint);return;}
        if(cache==null){
            cache=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888); Canvas c=new Canvas(cache);
            float m=scalePercent/100f*uiScale; applyTextStyle(textPaint,m); String cur=hour+":"+minute; Paint p=textPaint;
            if(mode==1)drawFlip(c,m,cur,p,labelPaint,strokePaint,fillPaint);
            else if(mode==3)drawAnalog(c,m,p,labelPaint,strokePaint,fillPaint);
            else {
                // x centres the text but never goes left of a small margin. y puts the text's
                // bounds in the vertical middle, because bounds.top is negative above the
                // baseline.
                p.getTextBounds(cur,0,cur.length(),bounds); float x=Math.max(toPx(2)*m,(w-p.measureText(cur))/2f),y=(h-bounds.height())/2f-bounds.top;
                p.setStyle(Paint.Style.FILL); p.setShader(null); p.setColor(color);
                // The shadow is cleared right after drawing so it does not leak into later uses of
                // textPaint.
                p.setShadowLayer(Math.max(1, toPx(14) * m), 0, Math.max(1, toPx(4) * m), 0x66000000);
                c.drawText(cur,x,y,p); p.clearShadowLayer();
            }
        }
        if(cache!=null)canvas.drawBitmap(cache,0,0,null);
    }

    /** Boxed clock: hour above minute on the left, weekday, day and month on the right of a divider. */
    private void drawFlip(Canvas c,float m,String cur,Paint p,Paint label,Paint stroke,Paint fill){
        int w=getWidth(), h=getHeight();
        float pad=Math.max(toPx(2), toPx(4) * m);
        float bw=w-2f*pad, bh=h-2f*pad;
        // The floor of 0.08 is below the 0.1 reached at the maximum dim of 90, so it only guards
        // against values outside that range.
        float alpha=Math.max(0.08f,(100f-dimPercent)/100f);
        int a8=ViewUtils.scaleClamped(alpha, 255f, 40);
        // The divider sits at 54.5% of the inner width; the hour and minute are centred in the
        // column to its left.
        float divX=bw*0.545f+pad;
        String h1=padTwo(hour), m1=padTwo(minute);
        int a=a8<<24;
        int ink=(color&0x00ffffff)|a;
        // White is swapped for a fixed accent colour; any other colour keeps its RGB. Both colours
        // take the dimmed alpha byte.
        int accent=a|((color==Color.WHITE?0xfff7b245:color)&0x00ffffff);
        int shadowColor=Color.argb(Math.round(135f*alpha),0,0,0);
        float shadowR=Math.max(1.5f, toPx(6)*m), shadowDy=Math.max(1f, toPx(2)*m);
        label.setTypeface(Typeface.create("sans-serif-condensed",Typeface.BOLD));
        label.setTextSize(bh*0.43f); label.setLetterSpacing(-0.02f);
        label.setShadowLayer(shadowR, 0f, shadowDy, shadowColor);
        label.setColor(ink);
        label.getTextBounds(h1,0,h1.length(),bounds);
        float colW=divX-pad;
        float top=bh*0.08f+pad;
        // Subtracting bounds.top puts the top of the glyphs at top rather than at the baseline.
        c.drawText(h1, (colW-label.measureText(h1))/2f+pad, top-bounds.top, label);
        label.setColor(accent);
        label.getTextBounds(m1,0,m1.length(),bounds);
        c.drawText(m1, (colW-label.measureText(m1))/2f+pad, bh*0.53f+pad-bounds.top, label);
        // vertical divider between the time and the date column
        stroke.setStyle(Paint.Style.FILL); stroke.setShader(null); stroke.setColor(Color.argb(Math.round(95f*alpha),255,255,255));
        c.drawRect(divX, top, Math.max(1f, toPx(1)*m)+divX, bh*0.92f+pad, stroke);
        Calendar cal=Calendar.getInstance();
        // Calendar numbers Sunday as 1, so subtracting 1 indexes the seven labels starting from
        // Sunday.
        String wd=new String[]{"CN","T2","T3","T4","T5","T6","T7"}[cal.get(Calendar.DAY_OF_WEEK)-1];
        String day=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        // Calendar months start at 0, hence the +1.
        String mon="TH"+(cal.get(Calendar.MONTH)+1);
        if(amPm.length()>0)mon=mon+" \u00b7 "+amPm;
        float colX=bw*0.06f+divX;
        // Width of the date column from colX to the right padding, less a 5% margin; the month
        // line is fitted to it.
        float avail=pad+bw-colX-bw*0.05f;
        label.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD));
        label.setTextSize(Math.max(toScaledPx(6), bh*0.09f)); label.setLetterSpacing(0.1f);
        label.setColor(accent);
        label.getTextBounds(wd,0,wd.length(),bounds);
        c.drawText(wd, colX, bh*0.12f+pad-bounds.top, label);
        label.setTypeface(Typeface.create("sans-serif-condensed-light",Typeface.NORMAL));
        label.setTextSize(Math.max(toScaledPx(12), bh*0.27f)); label.setLetterSpacing(-0.02f);
        label.setColor(ink);
        label.getTextBounds(day,0,day.length(),bounds);
        c.drawText(day, colX, bh*0.25f+pad-bounds.top, label);
        label.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD));
        // For example, if the month text measures 120px with avail at 90px, the size becomes 0.75
        // × monSize.
        float monSize=Math.max(toScaledPx(5.5f), bh*0.075f);
        label.setTextSize(monSize); label.setLetterSpacing(0.06f);
        // shrink the month line so it fits the column
        if(label.measureText(mon)>avail&&avail>0f)label.setTextSize(avail/label.measureText(mon)*monSize);
        // The month line uses 78% of the main alpha byte.
        label.setColor((color&0x00ffffff)|(Math.round(a8*0.78f)<<24));
        c.drawText(mon, colX, bh*0.9f+pad, label);
        // Resets the shared label paint so later modes start without spacing or shadow.
        label.setLetterSpacing(0f); label.clearShadowLayer();
    }

    /**
     * Draws one half of a flip card. The full rounded card is clipped to the top or bottom half,
     * so only the outer corners are rounded and the seam edge is straight. The gradient covers
     * just that half. The digit is centred in the whole card, so each half shows its own half of
     * the glyph. save and restore undo the clip. Only the background uses the alpha argument.
     */
    public final void drawFlipCard(Canvas c, float x,float y,float w,float h,float r, String d, boolean top, float alpha){
        float mid=h/2f+y;
        c.save();
        if(top) c.clipRect(x,y,x+w,mid); else c.clipRect(x,mid,x+w,y+h);
        // Top and bottom halves get slightly different fill pairs, so the two halves read as
        // separate leaves.
        int fill1= top?0xff21293a:0xff1a2130, fill2= top?0xff1d2434:0xff171d2b;
        int ai=Math.round(255f*alpha); int aa=ai<<24;
        RectF rr=rect; rr.set(x,y,x+w,y+h);
        Paint fBack=fillPaint; fBack.setStyle(Paint.Style.FILL);
        LinearGradient g=new LinearGradient(0,top?y:mid,0,top?mid:y+h,(fill1&0xffffff)|aa,(fill2&0xffffff)|aa,Shader.TileMode.CLAMP);
        fBack.setShader(g); c.drawRoundRect(rr,r,r,fBack); fBack.setShader(null);
        int digAccent = color==Color.WHITE?0xfff2efe9:color;
        Typeface mono=Typeface.create("sans-serif",Typeface.BOLD);
        Paint dp=labelPaint; dp.setTypeface(mono);
        dp.setTextSize(h*0.68f); dp.setColor(digAccent);
        dp.clearShadowLayer();
        dp.getTextBounds(d,0,d.length(),bounds);
        float tx=(w-dp.measureText(d))/2f+x, ty=(h-bounds.height())/2f+y-bounds.top;
        c.drawText(d,tx,ty,dp); c.restore();
    }

    private void drawRobot(Canvas c,int w,int h,Paint fill,Paint label,Paint stroke){
        float m=scalePercent/100f*uiScale, alpha=Math.max(0.08f,(100f-dimPercent)/100f);
        // These sizes match the mode 2 branch of onMeasure, so the cards fill the measured box.
        float ds=Math.max(toPx(22),toPx(82)*m), dh=ds*0.78f, gapRaw=ds*0.06f;
        float gap=Math.max(toPx(2),gapRaw), cg=Math.max(toPx(6),ds*0.24f), ox=Math.max(toPx(3),toPx(6)*m);
        // cards sit below the AM/PM label when one is shown
        float y=Math.max(toPx(3),toPx(6)*m)+(amPm.length()>0?Math.max(toPx(6),ds*0.2f):0f);
        String h1=padTwo(hour), m1=padTwo(minute), h0=padTwo(prevHour), m0=padTwo(prevMinute);
        // Layout from left to right: hour tens, gap, hour units, colon gap, minute tens, gap,
        // minute units.
        float x1=ox+dh+gap, colonStart=x1+dh, x2=colonStart+cg, x3=x2+dh+gap;
        if(amPm.length()>0){
            label.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD));
            label.setTextSize(Math.max(toScaledPx(6), ds*0.14f)); label.setLetterSpacing(0.08f);
            label.setColor((color&0x00ffffff)|0xbd000000); label.clearShadowLayer();
            float tw=label.measureText(amPm);
            // AM/PM is right-aligned to the last card and drawn just above the card row.
            c.drawText(amPm, x3+dh-tw, y-Math.max(toPx(2),gapRaw), label);
            label.setLetterSpacing(0f);
        }
        float[] xs={ox, x1, x2, x3};
        // padTwo guarantees two characters, so each substring call gets a single digit.
        String[] now={h1.substring(0,1),h1.substring(1,2),m1.substring(0,1),m1.substring(1,2)};
        String[] prev={h0.substring(0,1),h0.substring(1,2),m0.substring(0,1),m0.substring(1,2)};
        boolean animating=animProgress<1f;
        for(int i=0;i<4;i++){
            // Only digits that changed during a running flip use animProgress; unchanged digits
            // are drawn still at 1.
            float p=animating && !now[i].equals(prev[i])?animProgress:1f;
            float x=xs[i], r=ds*0.10f, seamTop=ds/2f+y;
            // drop shadow under the card
            RectF outer=rect; outer.set(x,y,x+dh,y+ds);
            // A nearly transparent fill leaves the card itself invisible while its shadow layer
            // still draws.
            fill.setStyle(Paint.Style.FILL); fill.setShader(null); fill.setColor(0x01000000);
            float so=Math.max(2f, toPx(5) * m), si=Math.max(1f, toPx(2) * m); 
            fill.setShadowLayer(so, 0, si, Color.argb(Math.round(80f*alpha),0,0,0));
            c.drawRoundRect(outer, r,r, fill); fill.clearShadowLayer();
            // card halves
            if(p>=1f){ drawFlipCard(c, x, y, dh, ds, r, now[i], true, alpha); drawFlipCard(c, x, y, dh, ds, r, now[i], false, alpha); }
            else if(p<0.5f){ drawFlipCard(c, x, y, dh, ds, r, now[i], true, alpha); drawFlipCard(c, x, y, dh, ds, r, prev[i], false, alpha);
                // First half of the flip: the old top leaf folds down onto the seam over the new
                // top. At p = 0.25 its height scale is 0.5. The 0.02 floor avoids a zero scale.
                float s=Math.max(0.02f, 1f-p*2f); c.save(); c.scale(1f,s,dh/2f+x,seamTop);
                drawFlipCard(c, x, y, dh, ds, r, prev[i], true, alpha); c.restore(); }
            else { drawFlipCard(c, x, y, dh, ds, r, now[i], true, alpha); drawFlipCard(c, x, y, dh, ds, r, prev[i], false, alpha);
                // Second half: the new bottom leaf unfolds from the seam over the old bottom, so p
                // = 0.75 gives a scale of 0.5 and p = 1 gives the full leaf.
                float s=Math.max(0.02f, (p-0.5f)*2f); c.save(); c.scale(1f,s,dh/2f+x,seamTop);
                drawFlipCard(c, x, y, dh, ds, r, now[i], false, alpha); c.restore(); }
            // A dark band across the middle hides the join between the two halves.
            float seamH=Math.max(toPx(1.5f), ds*0.032f);
            fill.setStyle(Paint.Style.FILL); fill.setShader(null); fill.setColor(Color.argb(Math.round(165f*alpha),8,12,20));
            c.drawRect(x, seamTop-seamH/2f, x+dh, seamTop+seamH/2f, fill);
            stroke.setStyle(Paint.Style.STROKE); stroke.setShader(null); stroke.setStrokeWidth(Math.max(0.8f, toPx(0.9f) * m)); stroke.setColor(Color.argb(Math.round(55f*alpha),255,255,255));
            c.drawRoundRect(outer, r,r, stroke);
        }
        // colon
        float cx=cg/2f+colonStart, cyc=ds/2f+y, dotR=Math.max(toPx(1.5f), ds*0.055f), dg2=ds*0.145f;
        fill.setStyle(Paint.Style.FILL); fill.setShader(null); fill.setColor((color&0x00ffffff)|0xa8000000);
        c.drawCircle(cx,cyc-dg2,dotR,fill); c.drawCircle(cx,cyc+dg2,dotR,fill);
    }

    /** Analog dial with minute dots, hour marks, quarter numerals, a weekday/day label and hour/minute hands. */
    private void drawAnalog(Canvas c,float m,Paint p,Paint label,Paint stroke,Paint fill){
        int w=getWidth(), h=getHeight();
        float cx=w/2f, cy=h/2f; float pad=Math.max(toPx(2), toPx(4) * m);
        // The dial radius fits the smaller side, so a non-square view still shows a round dial.
        float size=Math.min(w,h)/2f-pad;
        float alpha=Math.max(0.08f,(100f-dimPercent)/100f);
        int a8=ViewUtils.scaleClamped(alpha, 255f, 40);
        int a=(a8<<24);
        int ink=(color&0x00ffffff)|a;
        int accent=((color==Color.WHITE?0xfff7b245:color)&0x00ffffff)|a;
        int shadowColor=Color.argb(Math.round(alpha*135f),0,0,0);
        float shadowR=Math.max(1.2f, toPx(4)*m), shadowDy=Math.max(0.8f, toPx(1.5f)*m);
        fill.setStyle(Paint.Style.FILL); fill.setShader(null);
        float fa=a8;
        // The shift binds tighter than |, so the scaled alpha lands in the top byte.
        fill.setColor((color&0x00ffffff)|Math.round(fa*0.45f)<<24);
        float rdot=Math.max(0.7f, size*0.011f);
        float ringR=size*0.92f;
        // minute dots
        for(int i=0;i<60;i++){
            // Angle i × 6 − 90 degrees puts i = 0 at twelve o'clock, because the y axis points
            // down.
            double a2=Math.toRadians(i*6.0-90.0); c.drawCircle((float)Math.cos(a2)*ringR+cx,(float)Math.sin(a2)*ringR+cy,rdot,fill);
        }
        float lblR=size*0.76f;
        float markR=Math.max(1.2f, size*0.032f);
        fill.setColor((color&0x00ffffff)|Math.round(fa*0.78f)<<24);
        fill.setShadowLayer(shadowR, 0f, shadowDy, shadowColor);
        // hour marks, skipping the quarters that carry numerals
        for(int i=1;i<=12;i++){
            // Multiples of 3 are skipped because the numerals 12, 3, 6 and 9 take those positions.
            if(i%3==0) continue; double a2=Math.toRadians(i*30.0-90.0);
            c.drawCircle((float)Math.cos(a2)*lblR+cx, (float)Math.sin(a2)*lblR+cy, markR, fill);
        }
        fill.clearShadowLayer();
        label.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD)); label.setTextSize(Math.max(toScaledPx(7), size*0.25f));
        label.setColor(ink); label.setShadowLayer(shadowR, 0f, shadowDy, shadowColor);
        String[] qs={"12","3","6","9"};
        for(int q=0;q<4;q++){ double aq=Math.toRadians(q*90.0-90.0); float lx=(float)Math.cos(aq)*lblR+cx, ly=(float)Math.sin(aq)*lblR+cy;
            // Each numeral is centred on its point both horizontally and vertically using its
            // bounds.
            String lab=qs[q]; label.getTextBounds(lab,0,lab.length(),bounds); c.drawText(lab, lx-label.measureText(lab)/2f, ly-bounds.centerY(), label); }
        // weekday and day of month
        Calendar cal=Calendar.getInstance();
        String day=new String[]{"CN","T2","T3","T4","T5","T6","T7"}[cal.get(Calendar.DAY_OF_WEEK)-1]+" "+cal.get(Calendar.DAY_OF_MONTH);
        label.setTypeface(Typeface.create("sans-serif-medium",Typeface.BOLD));
        label.setTextSize(Math.max(toScaledPx(6), size*0.135f)); label.setLetterSpacing(0.08f);
        label.setColor((color&0x00ffffff)|(Math.round(fa*0.72f)<<24));
        label.getTextBounds(day,0,day.length(),bounds); c.drawText(day, cx-label.measureText(day)/2f, size*0.36f+cy-bounds.centerY(), label);
        label.setLetterSpacing(0f); label.clearShadowLayer();
        // analog hands
        int hr=cal.get(Calendar.HOUR);
        double mm=cal.get(Calendar.MINUTE);
        // HOUR runs 0–11 and the minute fraction moves the hour hand between marks. At 3:30 the
        // hour angle is (0.5 + 3) × 30 − 90 = 15 degrees, just past three, and the minute angle is
        // 90 degrees, straight down.
        double ma=Math.toRadians(6.0*mm-90.0), ha=Math.toRadians((mm/60.0+hr)*30.0-90.0);
        stroke.setStyle(Paint.Style.STROKE); stroke.setShader(null); stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setShadowLayer(shadowR, 0f, shadowDy, shadowColor);
        float hourLen=size*0.46f, hourTail=size*0.1f;
        stroke.setStrokeWidth(Math.max(toPx(2), size*0.085f)); stroke.setColor(ink);
        // Each hand also extends a short tail behind the centre.
        c.drawLine(cx-(float)Math.cos(ha)*hourTail, cy-(float)Math.sin(ha)*hourTail, (float)Math.cos(ha)*hourLen+cx, (float)Math.sin(ha)*hourLen+cy, stroke);
        float minLen=size*0.7f, minTail=size*0.13f;
        stroke.setStrokeWidth(Math.max(toPx(1.5f), size*0.052f)); stroke.setColor(accent);
        c.drawLine(cx-(float)Math.cos(ma)*minTail, cy-(float)Math.sin(ma)*minTail, (float)Math.cos(ma)*minLen+cx, (float)Math.sin(ma)*minLen+cy, stroke);
        stroke.clearShadowLayer();
        // centre hub over the hand tails
        fill.setStyle(Paint.Style.FILL); fill.setColor(accent);
        c.drawCircle(cx,cy,Math.max(toPx(2), size*0.055f),fill);
        // A small dark dot is drawn over the accent hub.
        fill.setColor(Color.argb(a8, 20, 26, 40)); c.drawCircle(cx,cy,Math.max(toPx(1), size*0.022f),fill);
    }
}
