/*
 * Builds the settings screen for the gold price and news panel of the home screen, with a live
 * DockView preview on the left and option cards on the right: panel on/off, prices on/off, the
 * panel's horizontal and vertical offset, its size and its transparency. onCreate copies the
 * stored info_* values into public draft fields; InfoStyleClickListener changes a field and calls
 * refreshLabels and pushPreview. saveSettings clamps the draft, writes the keys the home screen
 * reads and finishes. onBackPressed asks before dropping unsaved changes.
 */
package com.velrivio.launcher;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.InfoStyleClickListener;
import app.ui.InfoStyleFocusListener;
import app.ui.InfoStyleRunnable;
import app.ui.LauncherPrefs;
import app.ui.UiHelper;
import app.ui.WindowHelper;

/**
 * Màn hình chỉnh bảng giá vàng & tin tức, với bản xem trước trực tiếp bên trái.
 */
public class InfoStyleActivity extends StyleScreenActivity {

    // Draft settings, loaded from prefs in onCreate and written by saveSettings.
    public boolean infoPanelEnabled, showPrices;
    /** 0 = panel beside the clock, 1 = news ticker; it has no stored key, so it is preview-only. */
    public int displayStyle;
    public int offsetX, offsetY, scalePercent, transparency, rightMargin;

    public LauncherPrefs prefs;
    public Button primaryOnButton, primaryOffButton, secondaryOnButton, secondaryOffButton, modeZeroButton, modeOneButton;
    public TextView offsetXView, offsetYView, scaleView, transparencyView;
    public Button saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.wrapActivityCallback(this);
        prefs = LauncherPrefs.getInstance(this);

        infoPanelEnabled = prefs.isInfoPanel();
        showPrices = prefs.isInfoShowPrices();
        displayStyle = 0;
        offsetX = prefs.getInfoOffsetX();
        offsetY = prefs.getInfoOffsetY();
        scalePercent = prefs.getInfoScalePct();
        transparency = prefs.getInfoTransparency();
        rightMargin = prefs.getInfoRightMargin();

        LinearLayout right = createColumn();

        LinearLayout panelCard = createCard();
        panelCard.addView(createLabel("Bảng giá vàng & tin tức"));
        primaryOnButton = createToggle("Hiện", 9);
        primaryOffButton = createToggle("Ẩn", 10);
        panelCard.addView(createRow(primaryOnButton, primaryOffButton));
        right.addView(panelCard);

        LinearLayout pricesCard = createCard();
        pricesCard.addView(createLabel("Giá vàng, xăng dầu"));
        secondaryOnButton = createToggle("Hiện", 11);
        secondaryOffButton = createToggle("Ẩn", 12);
        pricesCard.addView(createRow(secondaryOnButton, secondaryOffButton));
        right.addView(pricesCard);

        LinearLayout styleCard = createCard();
        styleCard.addView(createLabel("Kiểu hiển thị"));
        modeZeroButton = createToggle("Bảng bên cạnh đồng hồ", 13);
        modeOneButton = createToggle("Dòng chữ chạy", 14);
        styleCard.addView(createRow(modeZeroButton, modeOneButton));
        // The home screen always shows the panel, and no key stores this choice, so it is hidden.
        styleCard.setVisibility(View.GONE);
        right.addView(styleCard);

        offsetXView = createValueView();
        offsetYView = createValueView();
        scaleView = createValueView();
        transparencyView = createValueView();
        right.addView(createStepperCard("Dịch trái / phải", offsetXView, new InfoStyleClickListener(this, 15), new InfoStyleClickListener(this, 6)));
        right.addView(createStepperCard("Dịch lên / xuống", offsetYView, new InfoStyleClickListener(this, 0), new InfoStyleClickListener(this, 1)));
        right.addView(createStepperCard("Kích thước", scaleView, new InfoStyleClickListener(this, 2), new InfoStyleClickListener(this, 3)));
        right.addView(createStepperCard("Độ trong suốt", transparencyView, new InfoStyleClickListener(this, 4), new InfoStyleClickListener(this, 5)));

        Button reset = createPlainButton("Đặt lại vị trí & kích thước", 7);
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(-1, -2);
        resetParams.bottomMargin = AppUtils.scaledDp(this, 8F);
        right.addView(reset, resetParams);

        saveButton = createPlainButton("Lưu", 8);
        saveButton.setTextSize(AppUtils.uiScale(this) * 15.0F);
        saveButton.setMinHeight(AppUtils.scaledDp(this, 44F));
        styleButton(saveButton, false);
        right.addView(saveButton, new LinearLayout.LayoutParams(-1, -2));

        showScreen("Giá vàng & tin tức",
                "Bật tắt bảng thông tin, chỉnh vị trí, kích thước và độ trong suốt — thay đổi hiển thị trực tiếp bên trái", right);
        primaryOnButton.post(new InfoStyleRunnable(this, 0));
        refreshLabels();
        pushPreview();
    }

    // --- Views ---

    /** A toggle button: its check mark and style come from refreshLabels and focus action 0. */
    public final Button createToggle(String text, int code) {
        Button button = createButton(text, new InfoStyleClickListener(this, code));
        button.setOnFocusChangeListener(new InfoStyleFocusListener(this, button, 0));
        return button;
    }

    /** A full-width action button (reset, save) restyled by styleButton on focus. */
    public final Button createPlainButton(String text, int code) {
        Button button = createButton(text, new InfoStyleClickListener(this, code));
        button.setSingleLine(false);
        styleButton(button, false);
        button.setOnFocusChangeListener(new InfoStyleFocusListener(this, button, 1));
        return button;
    }

    // --- Styles ---

    /** Toggle look for one of the six on/off buttons; its text is set by refreshLabels. */
    public static void applyToggleState(Button b, boolean selected, boolean focused) {
        UiHelper.styleButton(b, selected, focused, 10F);
    }

    /** Reset and save buttons; the save button keeps the accent look. */
    public final void styleButton(Button b, boolean focused) {
        boolean save = b == saveButton;
        UiHelper.styleButton(b, save, focused, save ? 12F : 10F);
    }

    // --- Refresh ---

    /** Rewrites the value labels and the "✓ " marks and styles of the toggles. */
    public final void refreshLabels() {
        setToggle(primaryOnButton, infoPanelEnabled, "Hiện");
        setToggle(primaryOffButton, !infoPanelEnabled, "Ẩn");
        setToggle(secondaryOnButton, showPrices, "Hiện");
        setToggle(secondaryOffButton, !showPrices, "Ẩn");
        setToggle(modeZeroButton, displayStyle == 0, "Bảng bên cạnh đồng hồ");
        setToggle(modeOneButton, displayStyle == 1, "Dòng chữ chạy");
        offsetXView.setText(formatOffset(offsetX));
        offsetYView.setText(formatOffset(offsetY));
        scaleView.setText(scalePercent + "%");
        transparencyView.setText(transparency == 0 ? "0% (Rõ)" : transparency >= 100 ? "100% (Ẩn nền)" : transparency + "%");
    }

    public final void setToggle(Button b, boolean selected, String label) {
        b.setText((selected ? "✓ " : "") + label);
        applyToggleState(b, selected, b.isFocused());
    }

    /** 0 shows "Mặc định", others the signed value, for example "+32 dp" or "-16 dp". */
    public static String formatOffset(int value) {
        return value == 0 ? "Mặc định" : (value > 0 ? "+" : "") + value + " dp";
    }

    /** Pushes the draft into the preview's info panel. */
    public final void pushPreview() {
        preview.applyMarketStyle(infoPanelEnabled, rightMargin, transparency, displayStyle, offsetX, offsetY,
                scalePercent, showPrices);
        preview.setFooterText(infoPanelEnabled
                ? "Bảng thông tin · " + (showPrices ? "Có giá vàng" : "Chỉ tin tức") + " · Cỡ " + scalePercent
                        + "% · Trong suốt " + transparency + "%"
                : "Bảng thông tin đang ẩn");
    }

    /** Puts position, size and transparency back to their defaults (same as reset, code 7). */
    public final void resetToDefaults() {
        rightMargin = 0;
        offsetX = 0;
        offsetY = 0;
        scalePercent = 90;
        transparency = 90;
        refreshLabels();
        pushPreview();
        AppUtils.showToast(this, "Đã đặt lại vị trí & kích thước mặc định");
    }

    /** Clamps the draft, writes the info_* keys, then closes the screen. */
    public static void saveSettings(InfoStyleActivity a) {
        a.prefs.prefs.edit()
                .putBoolean("info_panel", a.infoPanelEnabled)
                .putBoolean("info_show_prices", a.showPrices)
                .putInt("info_offset_x", Math.max(-450, Math.min(300, a.offsetX)))
                .putInt("info_offset_y", Math.max(-100, Math.min(340, a.offsetY)))
                .putInt("info_scale_pct", Math.max(60, Math.min(160, a.scalePercent)))
                .putInt("info_transparency", Math.max(0, Math.min(100, a.transparency)))
                .putInt("info_right_margin", Math.max(0, Math.min(200, a.rightMargin)))
                .apply();
        AppUtils.showToast(a, "Đã lưu giao diện giá vàng & tin tức");
        a.finish();
    }

    @Override
    public final void onBackPressed() {
        boolean hasChanges = infoPanelEnabled != prefs.isInfoPanel()
                || showPrices != prefs.isInfoShowPrices()
                || offsetX != prefs.getInfoOffsetX()
                || offsetY != prefs.getInfoOffsetY()
                || scalePercent != prefs.getInfoScalePct()
                || transparency != prefs.getInfoTransparency()
                || rightMargin != prefs.getInfoRightMargin();
        if (hasChanges) {
            AppUtils.showUnsavedChangesDialog(this, new InfoStyleRunnable(this, 1));
            return;
        }
        super.onBackPressed();
    }
}
