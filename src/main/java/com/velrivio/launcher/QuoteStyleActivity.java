/*
 * Builds the settings screen for the quote line under the home clock, with a live DockView
 * preview on the left and option cards on the right: show or hide, random or own text (with a
 * dialog to type it), font, size, colour and alignment. onCreate copies the stored quote values
 * into public draft fields; QuoteStyleClickListener and StyleOptionClickListener change a field and
 * call refreshLabels and refreshPreview. saveSettings writes the keys the home screen reads and
 * finishes. onBackPressed asks before dropping unsaved changes.
 */
package com.velrivio.launcher;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.ActivityDeferredAction;
import app.ui.AppUtils;
import app.ui.LauncherPrefs;
import app.ui.QuoteButtonFocusListener;
import app.ui.QuoteStyleClickListener;
import app.ui.StyleOptionClickListener;
import app.ui.UiHelper;
import app.ui.WindowHelper;

/**
 * Màn hình chỉnh danh ngôn, với bản xem trước trực tiếp bên trái.
 */
public class QuoteStyleActivity extends StyleScreenActivity {

    /** Names of the quote fonts, parallel to LauncherPrefs.FONT_PATHS. */
    public static final String[] FONT_NAMES = {"Pacifico", "Charm", "Dancing Script", "Great Vibes"};
    public static final String[] ALIGN_LABELS = {"Trái", "Giữa", "Phải"};

    // Draft settings, loaded from prefs in onCreate and written by saveSettings.
    public boolean showQuotes;
    /** 0 = random built-in quote, 1 = own text (customQuote). */
    public int quoteMode;
    public String customQuote;
    public int quoteSize, quoteFont, quoteColor, quoteAlign;

    public LauncherPrefs prefs;
    public Button showButton, hideButton, randomButton, fixedButton, customButton;
    public Button[] fontButtons, alignButtons;
    /** Colour swatches in ClockStyleActivity.TEXT_COLORS order. */
    public final ArrayList<Button> colorButtons = new ArrayList<>();
    public TextView sizeView, colorHint;
    public Button saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);
        prefs = LauncherPrefs.getInstance(this);

        showQuotes = prefs.isShowQuotes();
        quoteMode = prefs.prefs.getInt("quote_mode", 0);
        customQuote = prefs.prefs.getString("quote_custom", "");
        quoteSize = prefs.getQuoteSize();
        quoteFont = prefs.getQuoteFont();
        quoteColor = prefs.prefs.getInt("quote_color", -1);
        quoteAlign = prefs.getQuoteAlign();

        LinearLayout right = createColumn();

        LinearLayout showCard = createCard();
        showCard.addView(createLabel("Hiển thị danh ngôn"));
        showButton = createButton("Hiện", new QuoteStyleClickListener(this, 6), 0);
        hideButton = createButton("Ẩn", new QuoteStyleClickListener(this, 7), 0);
        showCard.addView(createRow(showButton, hideButton));
        right.addView(showCard);

        LinearLayout textCard = createCard();
        textCard.addView(createLabel("Nội dung"));
        randomButton = createButton("Ngẫu nhiên", new QuoteStyleClickListener(this, 8), 0);
        fixedButton = createButton("Tự nhập", new QuoteStyleClickListener(this, 9), 0);
        textCard.addView(createRow(randomButton, fixedButton));
        customButton = createButton("", new QuoteStyleClickListener(this, 0), 0);
        customButton.setSingleLine(false);
        customButton.setMaxLines(2);
        textCard.addView(createRow(customButton));
        right.addView(textCard);

        LinearLayout fontCard = createCard();
        fontCard.addView(createLabel("Phông chữ"));
        fontButtons = new Button[FONT_NAMES.length];
        for (int i = 0; i < FONT_NAMES.length; i += 2) {
            fontButtons[i] = createButton(FONT_NAMES[i], new StyleOptionClickListener(this, i, 0), 0);
            fontButtons[i + 1] = createButton(FONT_NAMES[i + 1], new StyleOptionClickListener(this, i + 1, 0), 0);
            fontButtons[i].setTypeface(LauncherPrefs.loadFont(this, i));
            fontButtons[i + 1].setTypeface(LauncherPrefs.loadFont(this, i + 1));
            fontCard.addView(createRow(fontButtons[i], fontButtons[i + 1]));
        }
        right.addView(fontCard);

        sizeView = createValueView();
        right.addView(createStepperCard("Cỡ chữ", sizeView, new QuoteStyleClickListener(this, 3), new QuoteStyleClickListener(this, 4)));

        LinearLayout colorCard = createCard();
        LinearLayout colorHead = new LinearLayout(this);
        colorHead.setOrientation(LinearLayout.HORIZONTAL);
        TextView colorLabel = createLabel("Màu chữ");
        colorLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        colorHead.addView(colorLabel);
        colorHint = new TextView(this);
        colorHint.setTextColor(0xB3FFFFFF);
        colorHint.setTextSize(13);
        colorHead.addView(colorHint);
        colorCard.addView(colorHead);
        int[] colors = ClockStyleActivity.TEXT_COLORS;
        for (int row = 0; row * 5 < colors.length; row++) {
            LinearLayout swatchRow = new LinearLayout(this);
            swatchRow.setOrientation(LinearLayout.HORIZONTAL);
            swatchRow.setPadding(0, AppUtils.dpToPx(this, 8F), 0, AppUtils.dpToPx(this, 2F));
            for (int col = 0; col < 5 && row * 5 + col < colors.length; col++) {
                int index = row * 5 + col;
                Button swatch = new Button(this);
                swatch.setPadding(0, 0, 0, 0);
                swatch.setMinHeight(0);
                swatch.setMinimumHeight(0);
                swatch.setTextSize(14);
                swatch.setFocusable(true);
                swatch.setContentDescription(ClockStyleActivity.TEXT_COLOR_NAMES[index]);
                swatch.setOnClickListener(new StyleOptionClickListener(this, colors[index], 1));
                swatch.setOnFocusChangeListener(new QuoteButtonFocusListener(this, swatch, 1));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(this, 32F), 1f);
                if (col < 4) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
                colorButtons.add(swatch);
                swatchRow.addView(swatch, params);
            }
            colorCard.addView(swatchRow);
        }
        right.addView(colorCard);

        LinearLayout alignCard = createCard();
        alignCard.addView(createLabel("Căn lề"));
        alignButtons = new Button[ALIGN_LABELS.length];
        for (int i = 0; i < ALIGN_LABELS.length; i++) {
            alignButtons[i] = createButton(ALIGN_LABELS[i], new StyleOptionClickListener(this, i, 2), 1);
        }
        alignCard.addView(createRow(alignButtons));
        right.addView(alignCard);

        saveButton = createButton("Lưu", new QuoteStyleClickListener(this, 5), 1);
        saveButton.setTextSize(AppUtils.uiScale(this) * 15.0F);
        saveButton.setMinHeight(AppUtils.scaledDp(this, 44F));
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(-1, -2);
        saveParams.topMargin = AppUtils.dpToPx(this, 6F);
        right.addView(saveButton, saveParams);

        showScreen("Danh ngôn (Quotes)",
                "Bật tắt câu danh ngôn, chọn phông, cỡ chữ, màu và căn lề — thay đổi hiển thị trực tiếp bên trái", right);
        showButton.post(new ActivityDeferredAction(this, 1));
        refreshLabels();
        refreshPreview();
    }

    // --- Views ---

    /** Option button; focus kind 0 marks it by the current setting, other kinds use styleButton. */
    public final Button createButton(String text, View.OnClickListener listener, int focusKind) {
        Button button = createButton(text, listener);
        button.setOnFocusChangeListener(new QuoteButtonFocusListener(this, button, focusKind));
        return button;
    }

    // --- Styles and refresh ---

    /**
     * Restyles a button that has no on/off meaning of its own (focus kind 1): colour swatches,
     * alignment buttons and the save button.
     */
    public final void styleButton(Button b, boolean focused) {
        int swatch = colorButtons.indexOf(b);
        if (swatch >= 0) {
            int color = ClockStyleActivity.TEXT_COLORS[swatch];
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(AppUtils.dpToPx(this, 9F));
            bg.setColor(color);
            boolean selected = color == quoteColor;
            bg.setStroke(AppUtils.dpToPx(this, focused ? 2.5f : selected ? 2f : 1f),
                    focused ? 0xFFFFFFFF : selected ? 0xE6FFFFFF : 0x55FFFFFF);
            b.setBackground(bg);
            b.setText(selected ? "✓" : "");
            b.setTextColor(color == 0xFFFFFFFF ? 0xFF0E1017 : 0xFFFFFFFF);
            return;
        }
        if (alignButtons != null) {
            for (int i = 0; i < alignButtons.length; i++) {
                if (b == alignButtons[i]) {
                    UiHelper.styleButton(b, quoteAlign == i, focused, 10F);
                    return;
                }
            }
        }
        boolean save = b == saveButton;
        UiHelper.styleButton(b, save, focused, save ? 12F : 10F);
    }

    /** Rewrites every label, "✓ " mark and button style from the draft. */
    public final void refreshLabels() {
        boolean hasText = customQuote != null && customQuote.trim().length() > 0;
        setChoice(showButton, showQuotes, "Hiện");
        setChoice(hideButton, !showQuotes, "Ẩn");
        setChoice(randomButton, quoteMode == 0, "Ngẫu nhiên");
        setChoice(fixedButton, quoteMode == 1, "Tự nhập");
        customButton.setText(hasText ? "✎ \u201c" + customQuote.trim() + "\u201d" : "✎ Nhập câu nói của bạn...");
        UiHelper.styleButton(customButton, hasText, customButton.isFocused(), 10F);
        for (int i = 0; i < fontButtons.length; i++) {
            setChoice(fontButtons[i], quoteFont == i, FONT_NAMES[i]);
        }
        sizeView.setText(quoteSize + " sp");
        String colorName = "Tùy chỉnh";
        for (int i = 0; i < ClockStyleActivity.TEXT_COLORS.length; i++) {
            if (ClockStyleActivity.TEXT_COLORS[i] == quoteColor) colorName = ClockStyleActivity.TEXT_COLOR_NAMES[i];
        }
        colorHint.setText(colorName);
        for (Button swatch : colorButtons) {
            styleButton(swatch, swatch.isFocused());
        }
        for (int i = 0; i < alignButtons.length; i++) {
            alignButtons[i].setText((quoteAlign == i ? "✓ " : "") + ALIGN_LABELS[i]);
            styleButton(alignButtons[i], alignButtons[i].isFocused());
        }
    }

    public final void setChoice(Button b, boolean selected, String label) {
        b.setText((selected ? "✓ " : "") + label);
        UiHelper.styleButton(b, selected, b.isFocused(), 10F);
    }

    /** Pushes font, size, colour, text, visibility and alignment into the preview. */
    public final void refreshPreview() {
        preview.applyQuote(quoteFont, quoteSize, quoteColor, quoteMode, customQuote);
        if (preview.quoteText != null) {
            preview.quoteText.setVisibility(showQuotes ? View.VISIBLE : View.GONE);
            preview.applyTextLayout(preview.quoteText, quoteAlign, 0, 12);
        }
        preview.setFooterText(showQuotes
                ? (quoteMode == 1 ? "Tự nhập" : "Ngẫu nhiên") + " · " + FONT_NAMES[quoteFont >= 0 && quoteFont < 4 ? quoteFont : 3]
                        + " · Cỡ " + quoteSize + " sp"
                : "Danh ngôn đang ẩn");
    }

    /** Clamps the draft, writes the quote keys the home screen reads, then closes the screen. */
    public static void saveSettings(QuoteStyleActivity a) {
        a.prefs.prefs.edit()
                .putBoolean("show_quotes", a.showQuotes)
                .putInt("quote_font", a.quoteFont >= 0 && a.quoteFont < LauncherPrefs.FONT_PATHS.length ? a.quoteFont : 3)
                .putInt("quote_size", Math.max(12, Math.min(32, a.quoteSize)))
                .putInt("quote_color", a.quoteColor)
                .putInt("quote_align", a.quoteAlign >= 0 && a.quoteAlign <= 2 ? a.quoteAlign : 0)
                .putInt("quote_mode", a.quoteMode)
                .putString("quote_custom", a.customQuote)
                .apply();
        AppUtils.showToast(a, "Đã lưu danh ngôn");
        a.finish();
    }

    @Override
    public final void onBackPressed() {
        boolean hasChanges = showQuotes != prefs.isShowQuotes()
                || quoteSize != prefs.getQuoteSize()
                || quoteFont != prefs.getQuoteFont()
                || quoteColor != prefs.prefs.getInt("quote_color", -1)
                || quoteAlign != prefs.getQuoteAlign()
                || quoteMode != prefs.prefs.getInt("quote_mode", 0)
                || !customQuote.equals(prefs.prefs.getString("quote_custom", ""));
        if (hasChanges) {
            AppUtils.showUnsavedChangesDialog(this, new ActivityDeferredAction(this, 0));
            return;
        }
        super.onBackPressed();
    }
}
