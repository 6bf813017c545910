/*
 * Builds the settings screen for the home clock, with a live DockView preview on the left and a
 * scrolling column of option cards on the right: clock style, size, weather size, transparency,
 * digit width, text colour, date format, alignment and the date line margin. onCreate copies the
 * stored clock_* values into public draft fields; the Clock* listeners in app.ui change a field,
 * call the matching update method and then applyToPreview. saveSettings clamps the draft, writes
 * the keys the home screen reads and finishes. onBackPressed asks before dropping unsaved changes.
 * formatDate is also used by the home screen and the preview to build the date line.
 */
package com.velrivio.launcher;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.ui.AppUtils;
import app.ui.ClockAdjustClickListener;
import app.ui.ClockOptionClickListener;
import app.ui.ClockOptionClickListener2;
import app.ui.ClockOptionFocusListener;
import app.ui.ClockStyleClickListener;
import app.ui.ClockStyleFocusListener;
import app.ui.ClockStyleRunnable;
import app.ui.LauncherPrefs;
import app.ui.SettingsFocusListener;
import app.ui.UiHelper;
import app.ui.ViewFocusListener;
import app.ui.WindowHelper;

/**
 * Màn hình chỉnh phong cách đồng hồ, với bản xem trước trực tiếp bên trái.
 */
public class ClockStyleActivity extends StyleScreenActivity {

    /** Style button labels; STYLE_VALUES holds the clock_style value of each (only 0 and 2 are kept). */
    public static final String[] OPTION_LABELS = {"Mặc định", "Đồng hồ 2 · lật số"};
    public static final int[] STYLE_VALUES = {0, 2};

    /** clock_ios_font 0..4, in ClockStyleView.fontStyle order. */
    public static final String[] IOS_FONTS = {"Chữ hẹp", "Chữ mảnh", "Có chân đậm", "Không chân đậm", "Đơn cách đậm"};

    /** clock_date_format 0..4; formatDate(i) builds the text, and format 4 hides the date line. */
    public static final String[] DATE_FORMATS = {"Thứ, ngày/tháng/năm", "Ngày/tháng/năm", "Thứ, ngày tháng",
            "Đầy đủ bằng chữ", "Ẩn ngày"};

    public static final String[] WEEKDAYS = {"Chủ nhật", "Thứ Hai", "Thứ Ba", "Thứ Tư", "Thứ Năm", "Thứ Sáu", "Thứ Bảy"};

    /** Clock text colours with their names (parallel arrays); -1 is the default white. */
    public static final int[] TEXT_COLORS = {0xFFFFFFFF, 0xFFF2C25B, 0xFFFFD54F, 0xFF8BE9FD, 0xFF10B981,
            0xFFFF8A65, 0xFFEC4899, 0xFFB39DDB, 0xFF90CAF9, 0xFF1E293B};
    public static final String[] TEXT_COLOR_NAMES = {"Trắng", "Vàng đồng", "Vàng chanh", "Xanh ngọc", "Xanh lá",
            "Cam san hô", "Hồng", "Tím nhạt", "Xanh trời", "Than chì"};

    /** Clock background colours with their names; 0 draws no background. */
    public static final int[] BG_COLORS = {0x00000000, 0x66000000, 0xAA000000, 0x663D7BFF, 0x6610B981,
            0x66F59E0B, 0x66EF4444, 0x66EC4899, 0x668B5CF6, 0x66FFFFFF};
    public static final String[] BG_COLOR_NAMES = {"Không nền", "Đen mờ", "Đen đậm", "Xanh dương", "Xanh lá",
            "Vàng cam", "Đỏ", "Hồng", "Tím", "Trắng mờ"};

    public static final String[] ALIGN_LABELS = {"Trái", "Giữa", "Phải"};

    // Draft settings, loaded from prefs in onCreate and written by saveSettings.
    public int clockStyle, clockSize, weatherSize, clockTransparency, clockLength;
    public int clockColor, clockBgColor, quoteColor;
    public int iosFont, dateFormat, clockAlign, dateMargin;
    /** Only ClockAdjustClickListener's secondary branch touches it; it is not stored. */
    public int quoteOffset;

    public LauncherPrefs prefs;
    public Button[] styleButtons, iosFontButtons, dateFormatButtons, alignButtons;
    public TextView sizeView, weatherSizeView, transparencyView, lengthView, dateMarginView;
    public TextView textColorHint, bgColorHint;
    /** Swatches in palette order: list index i shows TEXT_COLORS[i] / BG_COLORS[i]. */
    public final ArrayList<TextView> textColorViews = new ArrayList<>();
    public final ArrayList<TextView> bgColorViews = new ArrayList<>();
    /** Background colour and font cards; they only act in the boxed clock, so they start hidden. */
    public View bgColorSection, iosSection;
    public Button saveButton;

    /**
     * Date-line text for today in the given format, for example format 0 gives "Thứ Hai,
     * 16/12/2026". Returns null for format 4 (and anything outside 0..3), which hides the line.
     */
    public static String formatDate(int format) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        String weekday = WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        String numeric = (day < 10 ? "0" : "") + day + "/" + (month < 10 ? "0" : "") + month + "/" + year;
        switch (format) {
            case 0: return weekday + ", " + numeric;
            case 1: return numeric;
            case 2: return weekday + ", " + day + " tháng " + month;
            case 3: return weekday + ", ngày " + day + " tháng " + month + " năm " + year;
            default: return null;
        }
    }

    /** Marks one choice button: "✓ " before the label when selected, and the toggle style. */
    public static void setChoiceButton(Button b, boolean selected, String label, boolean focused) {
        b.setText((selected ? "✓ " : "") + label);
        UiHelper.styleButton(b, selected, focused, 10F);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);
        prefs = LauncherPrefs.getInstance(this);

        clockStyle = prefs.getClockStyle();
        clockSize = prefs.getClockSize();
        weatherSize = prefs.getWeatherSize();
        clockTransparency = prefs.getClockTransparency();
        clockLength = prefs.getClockLength();
        clockColor = prefs.prefs.getInt("clock_color", -1);
        clockBgColor = prefs.prefs.getInt("clock_bg_color", 0);
        quoteColor = prefs.prefs.getInt("quote_color", -1);
        iosFont = prefs.getClockIosFont();
        dateFormat = prefs.getClockDateFormat();
        clockAlign = prefs.getClockAlign();
        dateMargin = prefs.getClockDateMargin();
        quoteOffset = 0;

        LinearLayout right = createColumn();

        // Style
        LinearLayout styleCard = createCard();
        styleCard.addView(createLabel("Kiểu đồng hồ"));
        styleButtons = new Button[OPTION_LABELS.length];
        LinearLayout styleRow = createButtonRow();
        for (int i = 0; i < OPTION_LABELS.length; i++) {
            Button button = createButton(OPTION_LABELS[i], new ClockOptionClickListener2(this, STYLE_VALUES[i], 2));
            button.setOnFocusChangeListener(new ClockStyleFocusListener(this, button, STYLE_VALUES[i], i));
            styleButtons[i] = button;
            addWeighted(styleRow, button, i < OPTION_LABELS.length - 1);
        }
        styleCard.addView(styleRow);
        right.addView(styleCard);

        sizeView = createValueView();
        weatherSizeView = createValueView();
        transparencyView = createValueView();
        lengthView = createValueView();
        right.addView(createStepperCard("Cỡ đồng hồ", sizeView, new ClockStyleClickListener(this, 8), new ClockStyleClickListener(this, 0)));
        right.addView(createStepperCard("Cỡ thời tiết", weatherSizeView, new ClockStyleClickListener(this, 1), new ClockStyleClickListener(this, 2)));
        right.addView(createStepperCard("Độ trong suốt", transparencyView, new ClockStyleClickListener(this, 3), new ClockStyleClickListener(this, 4)));
        right.addView(createStepperCard("Độ rộng chữ số", lengthView, new ClockStyleClickListener(this, 5), new ClockStyleClickListener(this, 6)));

        // Text colour
        LinearLayout colorCard = createCard();
        textColorHint = addColorHeader(colorCard, "Màu chữ");
        addSwatchGrid(colorCard, TEXT_COLORS, TEXT_COLOR_NAMES, textColorViews, 0);
        right.addView(colorCard);

        // Background colour (boxed clock only)
        LinearLayout bgCard = createCard();
        bgColorHint = addColorHeader(bgCard, "Màu nền đồng hồ");
        addSwatchGrid(bgCard, BG_COLORS, BG_COLOR_NAMES, bgColorViews, 1);
        bgCard.setVisibility(clockStyle == 1 ? View.VISIBLE : View.GONE);
        bgColorSection = bgCard;
        right.addView(bgCard);

        // Font (boxed clock only)
        LinearLayout fontCard = createCard();
        fontCard.addView(createLabel("Phông chữ"));
        iosFontButtons = addChoiceRows(fontCard, IOS_FONTS, 0);
        fontCard.setVisibility(clockStyle == 1 ? View.VISIBLE : View.GONE);
        iosSection = fontCard;
        right.addView(fontCard);

        // Date format
        LinearLayout dateCard = createCard();
        dateCard.addView(createLabel("Định dạng ngày"));
        dateFormatButtons = addChoiceRows(dateCard, DATE_FORMATS, 1);
        right.addView(dateCard);

        // Alignment
        LinearLayout alignCard = createCard();
        alignCard.addView(createLabel("Căn lề đồng hồ"));
        alignButtons = new Button[ALIGN_LABELS.length];
        LinearLayout alignRow = createButtonRow();
        for (int i = 0; i < ALIGN_LABELS.length; i++) {
            Button button = createButton(ALIGN_LABELS[i], new ClockOptionClickListener2(this, i, 3));
            button.setOnFocusChangeListener(new SettingsFocusListener(this, button, i, ALIGN_LABELS[i]));
            alignButtons[i] = button;
            addWeighted(alignRow, button, i < ALIGN_LABELS.length - 1);
        }
        alignCard.addView(alignRow);
        right.addView(alignCard);

        dateMarginView = createValueView();
        right.addView(createStepperCard("Lề dòng ngày", dateMarginView, new ClockAdjustClickListener(this, 0), new ClockAdjustClickListener(this, 1)));

        // Save
        Button save = new Button(this);
        save.setText("Lưu");
        save.setAllCaps(false);
        save.setTextSize(AppUtils.uiScale(this) * 15.0F);
        save.setTextColor(0xFFFFFFFF);
        save.setMinHeight(AppUtils.scaledDp(this, 44F));
        save.setPadding(AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F));
        save.setFocusable(true);
        UiHelper.styleButton(save, true, false, 12F);
        save.setOnFocusChangeListener(new ViewFocusListener(this, save, 2));
        save.setOnClickListener(new ClockStyleClickListener(this, 7));
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(-1, -2);
        saveParams.topMargin = AppUtils.dpToPx(this, 6F);
        save.setLayoutParams(saveParams);
        saveButton = save;
        right.addView(save);

        showScreen("Phong cách đồng hồ",
                "Chọn kiểu, cỡ chữ, màu, định dạng ngày và căn lề — thay đổi hiển thị trực tiếp bên trái", right);
        styleButtons[0].post(new ClockStyleRunnable(this, 0));

        updateStyleButtons();
        updateIosFontButtons();
        updateDateFormatButtons();
        updateAlignButtons();
        updateSizeLabel();
        updateWeatherSizeLabel();
        updateTransparencyLabel();
        updateLengthLabel();
        updateDateMarginLabel();
        updateSwatches(textColorHint, textColorViews, clockColor, TEXT_COLORS, TEXT_COLOR_NAMES);
        updateSwatches(bgColorHint, bgColorViews, clockBgColor, BG_COLORS, BG_COLOR_NAMES);
        applyToPreview();
    }

    // --- Views ---

    public final LinearLayout createButtonRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
        return row;
    }

    /** Adds the view with weight 1; a margin separates it from the next one when one follows. */
    public final void addWeighted(LinearLayout row, View view, boolean marginEnd) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1f);
        if (marginEnd) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
        row.addView(view, params);
    }

    /**
     * Choice buttons two to a row, added to card; kind is the ClockOptionClickListener2 and
     * ClockOptionFocusListener mode (0 font, 1 date format).
     */
    public final Button[] addChoiceRows(LinearLayout card, String[] labels, int kind) {
        Button[] buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i += 2) {
            LinearLayout row = createButtonRow();
            for (int j = i; j < i + 2 && j < labels.length; j++) {
                Button button = createButton(labels[j], new ClockOptionClickListener2(this, j, kind));
                button.setOnFocusChangeListener(new ClockOptionFocusListener(this, button, j, kind));
                buttons[j] = button;
                addWeighted(row, button, j == i);
            }
            card.addView(row);
        }
        return buttons;
    }

    /** Card header: the label on the left and the current colour name (returned) on the right. */
    public final TextView addColorHeader(LinearLayout card, String label) {
        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelView = createLabel(label);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        head.addView(labelView);
        TextView hint = new TextView(this);
        hint.setTextColor(0xB3FFFFFF);
        hint.setTextSize(13);
        head.addView(hint);
        card.addView(head);
        return hint;
    }

    /** 2 × 5 swatch grid; kind 0 = clock text colour, 1 = clock background (listener kinds). */
    public final void addSwatchGrid(LinearLayout card, int[] colors, String[] names, ArrayList<TextView> views, int kind) {
        for (int row = 0; row < 2; row++) {
            LinearLayout swatchRow = new LinearLayout(this);
            swatchRow.setOrientation(LinearLayout.HORIZONTAL);
            swatchRow.setPadding(0, AppUtils.dpToPx(this, 8F), 0, AppUtils.dpToPx(this, 2F));
            for (int col = 0; col < 5; col++) {
                int index = row * 5 + col;
                TextView swatch = new TextView(this);
                swatch.setGravity(Gravity.CENTER);
                swatch.setTextSize(14);
                swatch.setTypeface(Typeface.DEFAULT_BOLD);
                swatch.setFocusable(true);
                swatch.setClickable(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(this, 32F), 1f);
                if (col < 4) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
                swatch.setLayoutParams(params);
                swatch.setContentDescription(names[index]);
                swatch.setOnClickListener(new ClockOptionClickListener(this, kind, colors[index]));
                swatch.setOnFocusChangeListener(new ClockStyleFocusListener(this, kind, swatch, colors[index]));
                views.add(swatch);
                swatchRow.addView(swatch);
            }
            card.addView(swatchRow);
        }
    }

    /** Paints a colour swatch; the selected one gets a check mark and a stronger stroke. */
    public final void styleSwatch(TextView v, int colorValue, boolean selected, boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dpToPx(this, 9F));
        bg.setColor(colorValue == 0 ? 0x33FFFFFF : colorValue);
        bg.setStroke(AppUtils.dpToPx(this, focused ? 2.5f : selected ? 2f : 1f),
                focused ? 0xFFFFFFFF : selected ? 0xE6FFFFFF : 0x55FFFFFF);
        v.setBackground(bg);
        v.setText(selected ? "✓" : "");
        v.setTextColor(colorValue == 0xFFFFFFFF ? 0xFF0E1017 : 0xFFFFFFFF);
    }

    // --- Refresh ---

    /**
     * Shows the name of value in names (or "Tùy chỉnh") in hint and repaints every swatch in
     * views; hint and views may be null.
     */
    public final void updateSwatches(TextView hint, ArrayList<TextView> views, int value, int[] colors, String[] names) {
        String name = "Tùy chỉnh";
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == value) {
                name = names[i];
                break;
            }
        }
        if (hint != null) hint.setText(name);
        if (views == null) return;
        for (int i = 0; i < views.size(); i++) {
            TextView view = views.get(i);
            styleSwatch(view, colors[i], colors[i] == value, view.isFocused());
        }
    }

    public final void updateStyleButtons() {
        for (int i = 0; i < styleButtons.length; i++) {
            setChoiceButton(styleButtons[i], clockStyle == STYLE_VALUES[i], OPTION_LABELS[i], styleButtons[i].isFocused());
        }
    }

    public final void updateIosFontButtons() {
        for (int i = 0; i < iosFontButtons.length; i++) {
            setChoiceButton(iosFontButtons[i], iosFont == i, IOS_FONTS[i], iosFontButtons[i].isFocused());
        }
    }

    public final void updateDateFormatButtons() {
        for (int i = 0; i < dateFormatButtons.length; i++) {
            setChoiceButton(dateFormatButtons[i], dateFormat == i, DATE_FORMATS[i], dateFormatButtons[i].isFocused());
        }
    }

    public final void updateAlignButtons() {
        for (int i = 0; i < alignButtons.length; i++) {
            setChoiceButton(alignButtons[i], clockAlign == i, ALIGN_LABELS[i], alignButtons[i].isFocused());
        }
    }

    public final void updateSizeLabel() {
        sizeView.setText(clockSize + "%");
    }

    public final void updateWeatherSizeLabel() {
        weatherSizeView.setText(weatherSize + "%");
    }

    public final void updateTransparencyLabel() {
        transparencyView.setText(clockTransparency == 0 ? "0% (Rõ)" : clockTransparency + "%");
    }

    public final void updateLengthLabel() {
        lengthView.setText(clockLength + "%");
    }

    public final void updateDateMarginLabel() {
        dateMarginView.setText(dateMargin == 0 ? "Mặc định" : dateMargin + " dp");
    }

    /** Pushes the draft into the preview: clock style, weather size, alignment, date margin. */
    public final void applyToPreview() {
        preview.weatherSize = weatherSize;
        preview.applyClockStyle(clockStyle, clockSize, clockColor, clockTransparency, clockBgColor, dateFormat,
                prefs.isShowQuotes(), clockLength, iosFont);
        preview.applyClockAlignment(clockAlign);
        preview.applyTextLayout(preview.labelText, clockAlign, dateMargin, Integer.MIN_VALUE);
        if (preview.quoteText != null) preview.quoteText.setTextColor(quoteColor);
        String style = clockStyle == 2 ? OPTION_LABELS[1] : OPTION_LABELS[0];
        preview.setFooterText(style + " · Cỡ " + clockSize + "% · " + DATE_FORMATS[dateFormat >= 0 && dateFormat < 5 ? dateFormat : 0]
                + " · Căn " + ALIGN_LABELS[clockAlign >= 0 && clockAlign < 3 ? clockAlign : 0].toLowerCase());
    }

    /** Clamps the draft, writes the clock keys the home screen reads, then closes the screen. */
    public static void saveSettings(ClockStyleActivity a) {
        a.prefs.prefs.edit()
                .putInt("clock_style", a.clockStyle == 2 ? 2 : 0)
                .putInt("clock_size", Math.max(60, Math.min(180, a.clockSize)))
                .putInt("weather_size", Math.max(60, Math.min(150, a.weatherSize)))
                .putInt("clock_transparency", Math.max(0, Math.min(90, a.clockTransparency)))
                .putInt("clock_length", Math.max(70, Math.min(160, a.clockLength)))
                .putInt("clock_color", a.clockColor)
                .putInt("clock_bg_color", a.clockBgColor)
                .putInt("clock_ios_font", a.iosFont >= 0 && a.iosFont < 5 ? a.iosFont : 0)
                .putInt("clock_date_format", a.dateFormat >= 0 && a.dateFormat <= 4 ? a.dateFormat : 0)
                .putInt("clock_align", a.clockAlign >= 0 && a.clockAlign <= 2 ? a.clockAlign : 0)
                .putInt("clock_date_margin", Math.max(0, Math.min(200, a.dateMargin)))
                .apply();
        AppUtils.showToast(a, "Đã lưu phong cách đồng hồ");
        a.finish();
    }

    @Override
    public final void onBackPressed() {
        boolean hasChanges = clockStyle != prefs.getClockStyle()
                || clockSize != prefs.getClockSize()
                || weatherSize != prefs.getWeatherSize()
                || clockTransparency != prefs.getClockTransparency()
                || clockLength != prefs.getClockLength()
                || clockColor != prefs.prefs.getInt("clock_color", -1)
                || clockBgColor != prefs.prefs.getInt("clock_bg_color", 0)
                || iosFont != prefs.getClockIosFont()
                || dateFormat != prefs.getClockDateFormat()
                || clockAlign != prefs.getClockAlign()
                || dateMargin != prefs.getClockDateMargin();
        if (hasChanges) {
            AppUtils.showUnsavedChangesDialog(this, new ClockStyleRunnable(this, 1));
            return;
        }
        super.onBackPressed();
    }
}
