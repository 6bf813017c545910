/*
 * The frame the clock, info panel, quote and channel style screens share: a title and a hint over
 * a live DockView preview on the left and a scrolling column of option cards on the right, and the
 * card, label and value views those columns are built from, in DockStyleActivity's look.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AnimatedScrollView;
import app.ui.AppUtils;
import app.ui.DockView;
import app.ui.UiHelper;
import app.ui.ViewUtils;

/**
 * Khung chung của các màn hình chỉnh kiểu, với bản xem trước trực tiếp bên trái.
 */
public abstract class StyleScreenActivity extends Activity {

    public DockView preview;

    /** The right-hand column that a screen fills with its option cards before showScreen. */
    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(0, 0, AppUtils.dpToPx(this, 6F), AppUtils.dpToPx(this, 10F));
        return column;
    }

    /** Shows the title and hint over the preview and the scrolling column, and animates them in. */
    public final void showScreen(String titleText, String hint, LinearLayout column) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.glass_screen_bg);
        root.setPadding(AppUtils.dpToPx(this, 32F), AppUtils.dpToPx(this, 20F), AppUtils.dpToPx(this, 32F), AppUtils.dpToPx(this, 20F));

        TextView title = new TextView(this);
        ViewUtils.setTextStyle(title, titleText, 0xFFFFFFFF, 26F);
        root.addView(title);

        TextView sub = new TextView(this);
        sub.setText(hint);
        sub.setTextColor(0x99FFFFFF);
        sub.setTextSize(13);
        sub.setPadding(0, AppUtils.dpToPx(this, 2F), 0, AppUtils.dpToPx(this, 14F));
        root.addView(sub);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.HORIZONTAL);
        body.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(body);

        preview = new DockView(this);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-2, -1);
        previewParams.setMarginEnd(AppUtils.dpToPx(this, 24F));
        preview.setLayoutParams(previewParams);
        body.addView(preview);

        AnimatedScrollView scroller = new AnimatedScrollView(this);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setFillViewport(false);
        scroller.setFocusable(false);
        scroller.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1f));
        scroller.addView(column);
        body.addView(scroller);
        setContentView(root);
        UiHelper.animateViewIn(root);
    }

    public final LinearLayout createCard() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.scaledDp(this, 14F));
        bg.setColor(0x16FFFFFF);
        bg.setStroke(AppUtils.dpToPx(this, 1F), 0x33FFFFFF);
        card.setBackground(bg);
        card.setPadding(AppUtils.scaledDp(this, 16F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 16F), AppUtils.scaledDp(this, 12F));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = AppUtils.scaledDp(this, 12F);
        card.setLayoutParams(params);
        return card;
    }

    public final TextView createLabel(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(AppUtils.uiScale(this) * 15.0F);
        return label;
    }

    /** A value between − and + steppers; its minimum width keeps the steppers from moving. */
    public final TextView createValueView() {
        TextView view = new TextView(this);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(AppUtils.uiScale(this) * 15.0F);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(AppUtils.scaledDp(this, 72F));
        return view;
    }
}
