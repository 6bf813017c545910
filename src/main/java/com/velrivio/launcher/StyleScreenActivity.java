/*
 * The frame the clock, info panel, quote and channel style screens share: a title and a hint over
 * a live DockView preview on the left and a scrolling column of option cards on the right, and the
 * card, label, value, button, row and stepper views those columns are built from, in
 * DockStyleActivity's look.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AnimatedScrollView;
import app.ui.AppUtils;
import app.ui.ButtonFocusListener6;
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

    /** Option button; callers set the focus listener that keeps its selection look. */
    public final Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(AppUtils.uiScale(this) * 14.0F);
        button.setSingleLine(true);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F));
        button.setMinHeight(AppUtils.scaledDp(this, 42F));
        button.setFocusable(true);
        button.setOnClickListener(listener);
        return button;
    }

    /** One row of equally wide buttons. */
    public final LinearLayout createRow(Button... buttons) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
        for (int i = 0; i < buttons.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1f);
            if (i < buttons.length - 1) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
            row.addView(buttons[i], params);
        }
        return row;
    }

    public final Button createStepButton(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(AppUtils.uiScale(this) * 17.0F);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(AppUtils.scaledDp(this, 46F));
        button.setMinHeight(AppUtils.scaledDp(this, 40F));
        UiHelper.styleButton(button, false, false, 10F);
        button.setOnFocusChangeListener(new ButtonFocusListener6(button, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.scaledDp(this, 46F), -2);
        params.setMargins(AppUtils.scaledDp(this, 4F), 0, AppUtils.scaledDp(this, 4F), 0);
        button.setLayoutParams(params);
        button.setFocusable(true);
        button.setOnClickListener(listener);
        return button;
    }

    /** Card with a label, then −, value, + in one row. */
    public final LinearLayout createStepperCard(String label, TextView value, View.OnClickListener minus, View.OnClickListener plus) {
        LinearLayout card = createCard();
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = createLabel(label);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(labelView);
        row.addView(createStepButton("\u2212", minus));
        row.addView(value);
        row.addView(createStepButton("+", plus));
        card.addView(row);
        return card;
    }
}
