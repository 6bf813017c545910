/*
 * Builds a settings screen that edits the launcher dock's look, with a live DockView preview on
 * the left and a scrolling column of option cards on the right. onCreate copies the stored values
 * into public draft fields, builds every card, then calls refreshViews to paint labels and
 * selection marks and applyToPreview to push the draft into the preview. Click and focus listeners
 * from app.ui get this activity and an integer code, change the draft fields and are expected to
 * call both refresh methods again. saveSettings clamps the draft, writes it to the shared
 * preferences and finishes the activity. onBackPressed compares the draft against the stored
 * values before it lets the screen close.
 */
package com.velrivio.launcher;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.WindowHelper;
import app.ui.DockClickListener;
import app.ui.ActionTask;
import app.ui.DockModeClickListener;
import app.ui.DockFocusListener;
import app.ui.DockButtonFocusListener;
import app.ui.AnimatedScrollView;
import app.ui.DockFocusListener2;
import app.ui.DockButtonFocusListener2;
import app.ui.ViewFocusListener;
import app.ui.DockView;
import app.ui.ActionRunnable2;
import app.ui.ViewUtils;
import app.ui.LauncherPrefs;
import app.ui.AppUtils;
import app.ui.UiHelper;

/**
 * Màn hình chỉnh giao diện thanh dock, với bản xem trước trực tiếp bên trái.
 */
public class DockStyleActivity extends Activity {

    /** Colour palette shared by the dock and bar background swatches. */
    public static final int[] colorValues = {
            0x00000000,           // Transparent / reset to default
            0xFF3D7BFF,           // Blue
            0xFF06B6D4,           // Cyan / teal
            0xFF10B981,           // Green
            0xFFF59E0B,           // Orange / amber
            0xFFEF4444,           // Red
            0xFFEC4899,           // Pink
            0xFF8B5CF6,           // Purple
            0xFF1E293B,           // Dark slate (near-black UI)
            0xFFFFFFFF,           // White
    };

    /**
     * Parallel to colorValues: index i names colorValues[i], so both arrays must keep the same
     * length and order. The two swatch grids, colorName and styleSwatch all rely on exactly ten
     * entries.
     */
    public static final String[] colorNames = {
            "Kính mặc định",
            "Xanh dương",
            "Xanh ngọc",
            "Xanh lá",
            "Vàng cam",
            "Đỏ san hô",
            "Hồng",
            "Tím",
            "Than chì",
            "Trắng sương",
    };

    // Draft settings (applied live AND saved on "Lưu"). Initialised from prefs.
    public int mode, shape, size, gap, corner, transparency, color;
    /**
     * focusEffect selects one of the four iconEffectButtons by index. Any value outside 0..3 is
     * written as 1 on save. focusScalePct is shown with a "%" suffix.
     */
    public int focusEffect, focusScalePct;
    /**
     * When true, refreshViews shows barOptionsLayout and checks the "Hiện" button. When false, the
     * bar options are collapsed with GONE.
     */
    public boolean barBackground;
    /**
     * Shown as "Tự động" once it reaches 100 or more, otherwise as a plain percent, for example 70
     * becomes "70%".
     */
    public int barWidthPct;
    /**
     * Displayed as a percent in barHeightView and bounded by ViewUtils.clamp when saved.
     */
    public int barHeightPct;
    /**
     * Matched by exact value against colorValues. 0 selects the first swatch, and a value not in
     * the palette leaves no bar swatch checked and shows "Tùy chỉnh".
     */
    public int barColor;
    /**
     * Formatted by formatPercent, so 0 and anything 100 or above get the special labels.
     */
    public int barTransparency;
    /**
     * Selects between the two label buttons. Read and compared with the raw key
     * "dock_show_labels", with false as the default.
     */
    public boolean showLabels;
    /**
     * Indexes hideEffectButtons (0..3). An out-of-range value leaves no button checked, and on
     * save it is stored as 2.
     */
    public int borderStyle;
    /**
     * Never read from prefs. It starts at 0 in onCreate, and onBackPressed treats any value other
     * than 0 as a change.
     */
    public int position;
    /**
     * Vertical shift in dp, shown with an explicit sign. Saved through ViewUtils.clamp with 200
     * and -200 as its bounds.
     */
    public int offsetDp;

    // UI refs driven by refreshViews()
    public DockView preview;
    /**
     * Value labels placed between the − and + step buttons. refreshViews rewrites their text from
     * the draft fields after every change.
     */
    public TextView sizeView, gapView, cornerView, transparencyView, colorView, focusScaleView;
    /**
     * Filled by index in onCreate, so iconEffectButtons[i] matches focusEffect == i and
     * hideEffectButtons[i] matches borderStyle == i.
     */
    public Button[] iconEffectButtons, hideEffectButtons;
    /**
     * Holds every bar-specific control. Its visibility follows barBackground.
     */
    public android.widget.LinearLayout barOptionsLayout;
    public TextView barLengthView;
    public TextView barHeightView;
    public TextView barOpacityView;
    public TextView barColorView;
    /**
     * Bar colour swatches in palette order, so list index i is colorValues index i. refreshViews
     * passes that index to styleSwatch.
     */
    public final ArrayList<TextView> barEffectViews = new ArrayList<>();
    public Button showBarButton, hideBarButton;
    public Button showLabelsButton, hideLabelsButton;
    public Button horizontalButton, curvedButton, squareButton, rectButton, circleButton;
    public TextView offsetView;
    /**
     * Despite its name, this list holds the dock colour swatches, in palette order. refreshViews
     * styles them against color, not borderStyle.
     */
    public final ArrayList<TextView> borderStyleViews = new ArrayList<>();
    public Button saveButton;
    /**
     * The shape card. It is hidden while mode == 1, because that mode always renders the rectangle
     * shape.
     */
    public android.widget.LinearLayout shapeRow;

    /**
     * Shared prefs wrapper. The draft is loaded from it in onCreate, compared with it in
     * onBackPressed and written to it in saveSettings.
     */
    public LauncherPrefs prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.ui.WindowHelper.wrapActivityCallback(this);
        // Must be assigned before the draft is loaded, because every following line reads from it.
        prefs = app.ui.LauncherPrefs.getInstance(this);

        // Load draft from prefs.
        mode         = 0;
        // mode was just set to 0 instead of being read from prefs, so the draft always begins in
        // the horizontal mode.
        shape        = prefs.getDockShape();
        size         = prefs.getDockSize();
        gap          = prefs.getDockGap();
        corner       = prefs.getDockCorner();
        transparency = prefs.getDockTransparency();
        color        = prefs.getDockColor();
        focusEffect  = prefs.getDockFocusEffect();
        focusScalePct = prefs.getDockFocusScalePct();
        barBackground = prefs.isDockBarBg();
        barWidthPct = prefs.getDockBarWidthPct();
        barHeightPct = prefs.getDockBarHeightPct();
        // Read directly from the raw preferences with default 0. onBackPressed uses the same key
        // and default, so an unset value never counts as a change.
        barColor = prefs.prefs.getInt("dock_bar_color", 0);
        barTransparency = prefs.getDockBarTransparency();
        showLabels = prefs.prefs.getBoolean("dock_show_labels", false);
        borderStyle = prefs.getDockBorderStyle();
        // Like mode, position starts at 0 rather than a stored value, and onBackPressed compares
        // both against 0.
        position = 0;
        offsetDp = prefs.getDockOffsetDp();

        android.widget.LinearLayout root = new android.widget.LinearLayout(this);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.glass_screen_bg);
        // Outer padding uses dpToPx, while cards and buttons below use scaledDp, so only the inner
        // controls follow AppUtils.uiScale.
        root.setPadding(AppUtils.dpToPx(this, 32F), AppUtils.dpToPx(this, 20F), AppUtils.dpToPx(this, 32F), AppUtils.dpToPx(this, 20F));

        TextView title = new TextView(this);
        ViewUtils.setTextStyle(title, "Giao diện thanh dock", 0xFFFFFFFF, 26F);
        root.addView(title);

        TextView sub = new TextView(this);
        sub.setText("Chỉnh hình khối, kích thước, bo góc, độ trong suốt và màu sắc — thay đổi hiển thị trực tiếp bên trái");
        sub.setTextColor(0x99FFFFFF);
        sub.setTextSize(13);
        sub.setPadding(0, AppUtils.dpToPx(this, 2F), 0, AppUtils.dpToPx(this, 14F));
        root.addView(sub);

        android.widget.LinearLayout body = new android.widget.LinearLayout(this);
        body.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 lets the body take all vertical space left under the title and
        // subtitle.
        body.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(body);

        preview = new DockView(this);
        // The preview wraps its content width and fills the body height. The scroller added later
        // takes the remaining width through its weight.
        android.widget.LinearLayout.LayoutParams previewParams = new android.widget.LinearLayout.LayoutParams(-2, -1);
        previewParams.setMarginEnd(AppUtils.dpToPx(this, 24F));
        preview.setLayoutParams(previewParams);
        body.addView(preview);

        AnimatedScrollView scroller = new AnimatedScrollView(this);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setFillViewport(false);
        scroller.setFocusable(false);
        // Zero width with weight 1 gives the options column whatever horizontal space the preview
        // leaves.
        scroller.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -1, 1f));

        android.widget.LinearLayout right = new android.widget.LinearLayout(this);
        right.setOrientation(android.widget.LinearLayout.VERTICAL);
        right.setPadding(0, 0, AppUtils.dpToPx(this, 6F), AppUtils.dpToPx(this, 10F));
        // A ScrollView holds a single child, so every card is added to right rather than to the
        // scroller.
        scroller.addView(right);

        // Orientation (Dock Mode)
        android.widget.LinearLayout orientationCard = createCard();
        orientationCard.addView(createLabel("Kiểu thanh dock"));
        android.widget.LinearLayout orientationButtons = new android.widget.LinearLayout(this);
        orientationButtons.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        orientationButtons.setPadding(0, AppUtils.dpToPx(this, 5F), 0, 0);
        // Both orientation buttons are built even though their card is then hidden, because
        // refreshViews calls setText on them without a null check.
        horizontalButton = createButton("Hàng ngang", new DockClickListener(this, 12));
        curvedButton     = createButton("Cuộn lên xuống", new DockClickListener(this, 21));
        android.widget.LinearLayout.LayoutParams orientationParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        orientationParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
        horizontalButton.setLayoutParams(orientationParams);
        curvedButton.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        orientationButtons.addView(horizontalButton);
        orientationButtons.addView(curvedButton);
        orientationCard.addView(orientationButtons);
        // Mode selection is hidden from this screen.
        orientationCard.setVisibility(android.view.View.GONE);
        right.addView(orientationCard);

        android.widget.LinearLayout offsetCard = createCard();
        offsetView = createValueView();
        // Uses the row variant inside its own card. The first listener is the minus button and the
        // second is the plus button, matching createStepperRow's parameters.
        offsetCard.addView(createStepperRow("Dịch chuyển lên / xuống", offsetView, new DockClickListener(this, 23), new DockClickListener(this, 24)));
        right.addView(offsetCard);

        // Shape
        shapeRow = createCard();
        shapeRow.addView(createLabel("Hình khối"));
        android.widget.LinearLayout shapeButtons = new android.widget.LinearLayout(this);
        shapeButtons.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        shapeButtons.setPadding(0, AppUtils.dpToPx(this, 5F), 0, 0);
        squareButton = createButton("Hình vuông", new DockClickListener(this, 25));
        rectButton   = createButton("Chữ nhật", new DockClickListener(this, 26));
        // Built and kept in circleButton even though it is made GONE. refreshViews still relabels
        // and restyles it, so a stored shape of 2 keeps its check mark.
        circleButton = createButton("Hình tròn", new DockClickListener(this, 27));
        android.widget.LinearLayout.LayoutParams squareParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        squareParams.setMarginEnd(AppUtils.dpToPx(this, 6F));
        android.widget.LinearLayout.LayoutParams rectParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        squareButton.setLayoutParams(squareParams);
        rectButton.setLayoutParams(rectParams);
        circleButton.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        shapeButtons.addView(squareButton);
        shapeButtons.addView(rectButton);
        // Circle selection is hidden from this screen.
        circleButton.setVisibility(android.view.View.GONE);
        shapeRow.addView(shapeButtons);
        right.addView(shapeRow);

        // Each value view is created once and placed into exactly one stepper. A View may have
        // only one parent, so reusing one would throw when it is added a second time.
        sizeView         = createValueView();
        gapView          = createValueView();
        cornerView       = createValueView();
        transparencyView = createValueView();
        focusScaleView   = createValueView();

        // In each pair the first DockClickListener code is the minus button and the second the
        // plus button, following createStepperCard's (minus, plus) order.
        right.addView(createStepperCard("Kích thước", sizeView,         new DockClickListener(this,  0), new DockClickListener(this,  1)));
        right.addView(createStepperCard("Khoảng cách icon", gapView,          new DockClickListener(this,  2), new DockClickListener(this,  3)));
        right.addView(createStepperCard("Độ bo tròn góc", cornerView,       new DockClickListener(this,  4), new DockClickListener(this,  5)));
        right.addView(createStepperCard("Độ trong suốt", transparencyView, new DockClickListener(this,  6), new DockClickListener(this,  7)));

        // Colour
        android.widget.LinearLayout colorCard = createCard();
        android.widget.LinearLayout colorHead = new android.widget.LinearLayout(this);
        colorHead.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        TextView colorLabel = createLabel("Màu sắc");
        colorLabel.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        colorHead.addView(colorLabel);
        colorView = new TextView(this);
        colorView.setTextColor(0xB3FFFFFF); // 70 % white
        colorView.setTextSize(13);
        colorHead.addView(colorView);
        colorCard.addView(colorHead);

        // A 2 × 5 grid covers all ten palette entries. The index is row * 5 + col, so row 1,
        // column 2 gives index 7, the purple entry.
        for (int row = 0; row < 2; row++) {
            android.widget.LinearLayout swatchRow = new android.widget.LinearLayout(this);
            swatchRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            swatchRow.setPadding(0, AppUtils.dpToPx(this, 8F), 0, AppUtils.dpToPx(this, 2F));
            for (int col = 0; col < 5; col++) {
                final int index = row * 5 + col;
                TextView swatch = new TextView(this);
                swatch.setGravity(android.view.Gravity.CENTER);
                swatch.setTextSize(14);
                swatch.setTypeface(Typeface.DEFAULT_BOLD);
                swatch.setFocusable(true);
                swatch.setClickable(true);
                android.widget.LinearLayout.LayoutParams swatchParams =
                        new android.widget.LinearLayout.LayoutParams(0, AppUtils.dpToPx(this, 32F), 1f);
                // Only the first four columns get an end margin, so the five weighted swatches
                // fill the row with no trailing gap.
                if (col < 4) swatchParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
                swatch.setLayoutParams(swatchParams);
                swatch.setContentDescription(colorNames[index]);
                // The third argument tells the grids apart. This dock colour grid uses 0, the two
                // effect groups use 1 and 2, and the bar swatch grid uses 3.
                swatch.setOnClickListener(new app.ui.DockModeClickListener(this, index, 0));
                // Focus changes go to DockFocusListener with group 0, which lets the swatch be
                // redrawn with the focused stroke.
                swatch.setOnFocusChangeListener(new app.ui.DockFocusListener(this, swatch, index, 0));
                // Added in index order, which is what lets refreshViews pass the list position to
                // styleSwatch as the palette index.
                borderStyleViews.add(swatch);
                swatchRow.addView(swatch);
            }
            colorCard.addView(swatchRow);
        }
        right.addView(colorCard);

        android.widget.LinearLayout effectCard = createCard();
        effectCard.addView(createLabel("Hiệu ứng icon khi chọn"));
        // refreshViews keeps its own copy of these names and rewrites the button text from it, so
        // both arrays must match in order and length.
        String[] effectNames = {"Nổi lên", "Phóng to", "Viền sáng", "Sóng Dock"};
        iconEffectButtons = new Button[effectNames.length];
        // Steps by two, and the inner condition stops at the array end. With four names this makes
        // two rows of two, and an odd count would leave a single button in the last row.
        for (int row = 0; row < effectNames.length; row += 2) {
            android.widget.LinearLayout effectRow = new android.widget.LinearLayout(this);
            effectRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            effectRow.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
            for (int col = 0; col < 2 && row + col < effectNames.length; col++) {
                final int index = row + col;
                // createButton installs a default focus listener. The next line replaces it,
                // because a View holds only one OnFocusChangeListener.
                Button button = createButton(effectNames[index], new app.ui.DockModeClickListener(this, index, 1));
                button.setOnFocusChangeListener(new app.ui.DockButtonFocusListener(this, button, index, 0));
                iconEffectButtons[index] = button;
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
                // Only the left button of each pair gets an end margin, so the gap sits between
                // the two buttons.
                if (col == 0) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
                effectRow.addView(button, params);
            }
            effectCard.addView(effectRow);
        }
        right.addView(effectCard);

        right.addView(createStepperCard("Độ phóng to khi chọn", focusScaleView, new DockClickListener(this, 8), new DockClickListener(this, 9)));

        android.widget.LinearLayout hideEffectCard = createCard();
        hideEffectCard.addView(createLabel("Hiệu ứng viền icon"));
        String[] hideEffectNames = {"Mặc định", "Phát sáng", "Nhịp thở", "Đổ bóng"};
        // Sized from the names array, so borderStyle values 0..3 map directly onto these slots.
        hideEffectButtons = new Button[hideEffectNames.length];
        for (int row = 0; row < hideEffectNames.length; row += 2) {
            android.widget.LinearLayout effectRow = new android.widget.LinearLayout(this);
            effectRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            effectRow.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
            for (int col = 0; col < 2 && row + col < hideEffectNames.length; col++) {
                final int index = row + col;
                Button button = createButton(hideEffectNames[index], new app.ui.DockModeClickListener(this, index, 2));
                // Group 1 here, versus group 0 for the icon effect buttons, tells
                // DockButtonFocusListener which selection the button belongs to.
                button.setOnFocusChangeListener(new app.ui.DockButtonFocusListener(this, button, index, 1));
                hideEffectButtons[index] = button;
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
                if (col == 0) params.setMarginEnd(AppUtils.dpToPx(this, 8F));
                effectRow.addView(button, params);
            }
            hideEffectCard.addView(effectRow);
        }
        right.addView(hideEffectCard);

        // Background Color
        android.widget.LinearLayout bgCard = createCard();
        bgCard.addView(createLabel("Nền kính thanh dock"));
        android.widget.LinearLayout bgButtons = new android.widget.LinearLayout(this);
        bgButtons.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        bgButtons.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
        showBarButton = createButton("Hiện", new DockClickListener(this, 10));
        hideBarButton = createButton("Ẩn", new DockClickListener(this, 11));
        // These replace the DockButtonFocusListener2 set inside createButton. Codes 0 to 3 are
        // shared across the bar and label toggles.
        showBarButton.setOnFocusChangeListener(new app.ui.DockFocusListener2(this, 0));
        hideBarButton.setOnFocusChangeListener(new app.ui.DockFocusListener2(this, 1));
        android.widget.LinearLayout.LayoutParams showParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        showParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
        bgButtons.addView(showBarButton, showParams);
        bgButtons.addView(hideBarButton, new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        bgCard.addView(bgButtons);
        
        // Everything added to this layout disappears together when barBackground is false, through
        // refreshViews.
        barOptionsLayout = new android.widget.LinearLayout(this);
        barOptionsLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        barOptionsLayout.setPadding(0, AppUtils.dpToPx(this, 8F), 0, 0);
        
        barLengthView = createValueView();
        // Nested stepper rows are used here instead of stepper cards, so they share bgCard's
        // single background.
        barOptionsLayout.addView(createStepperRow("Chiều dài nền kính", barLengthView, new DockClickListener(this, 13), new DockClickListener(this, 14)));
        barHeightView = createValueView();
        barOptionsLayout.addView(createStepperRow("Độ cao nền kính", barHeightView, new DockClickListener(this, 15), new DockClickListener(this, 16)));
        barOpacityView = createValueView();
        barOptionsLayout.addView(createStepperRow("Độ trong suốt nền kính", barOpacityView, new DockClickListener(this, 17), new DockClickListener(this, 18)));

        android.widget.LinearLayout barColorHeader = new android.widget.LinearLayout(this);
        barColorHeader.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        barColorHeader.setPadding(0, AppUtils.dpToPx(this, 8F), 0, 0);
        TextView barColorLabel = createLabel("Màu sắc nền kính");
        barColorLabel.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        barColorHeader.addView(barColorLabel);
        barColorView = new TextView(this);
        barColorView.setTextColor(0xB3FFFFFF); // 70 % white
        barColorView.setTextSize(13);
        barColorHeader.addView(barColorView);
        barOptionsLayout.addView(barColorHeader);

        // Same 2 × 5 palette grid as the dock colour, but these swatches go into barEffectViews
        // and use listener group 3 with focus group 1.
        for (int row = 0; row < 2; row++) {
            android.widget.LinearLayout swatchRow = new android.widget.LinearLayout(this);
            swatchRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            swatchRow.setPadding(0, AppUtils.dpToPx(this, 8F), 0, AppUtils.dpToPx(this, 2F));
            for (int col = 0; col < 5; col++) {
                final int index = row * 5 + col;
                TextView swatch = new TextView(this);
                swatch.setGravity(android.view.Gravity.CENTER);
                swatch.setTextSize(14);
                swatch.setTypeface(Typeface.DEFAULT_BOLD);
                swatch.setFocusable(true);
                swatch.setClickable(true);
                android.widget.LinearLayout.LayoutParams swatchParams =
                        new android.widget.LinearLayout.LayoutParams(0, AppUtils.dpToPx(this, 32F), 1f);
                if (col < 4) swatchParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
                swatch.setLayoutParams(swatchParams);
                swatch.setContentDescription(colorNames[index]);
                swatch.setOnClickListener(new app.ui.DockModeClickListener(this, index, 3));
                swatch.setOnFocusChangeListener(new app.ui.DockFocusListener(this, swatch, index, 1));
                barEffectViews.add(swatch);
                swatchRow.addView(swatch);
            }
            barOptionsLayout.addView(swatchRow);
        }

        bgCard.addView(barOptionsLayout);
        right.addView(bgCard);

        // Labels toggle
        android.widget.LinearLayout labelsCard = createCard();
        labelsCard.addView(createLabel("Tên ứng dụng trên thanh dock"));
        android.widget.LinearLayout labelButtons = new android.widget.LinearLayout(this);
        labelButtons.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        labelButtons.setPadding(0, AppUtils.dpToPx(this, 6F), 0, 0);
        showLabelsButton = createButton("Hiện", new DockClickListener(this, 19));
        hideLabelsButton = createButton("Ẩn", new DockClickListener(this, 20));
        // Codes 2 and 3 continue the numbering after the bar toggles' 0 and 1.
        showLabelsButton.setOnFocusChangeListener(new app.ui.DockFocusListener2(this, 2));
        hideLabelsButton.setOnFocusChangeListener(new app.ui.DockFocusListener2(this, 3));
        android.widget.LinearLayout.LayoutParams labelShowParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        labelShowParams.setMarginEnd(AppUtils.dpToPx(this, 8F));
        labelButtons.addView(showLabelsButton, labelShowParams);
        labelButtons.addView(hideLabelsButton, new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        labelsCard.addView(labelButtons);
        right.addView(labelsCard);

        // Save button
        android.widget.LinearLayout actions = new android.widget.LinearLayout(this);
        actions.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        actions.setPadding(0, AppUtils.dpToPx(this, 6F), 0, AppUtils.dpToPx(this, 4F));
        DockClickListener saveListener = new DockClickListener(this, 22);
        // Built by hand rather than through createButton, so it gets only the ViewFocusListener
        // set below and never the default DockButtonFocusListener2.
        Button save = new Button(this);
        save.setText("Lưu");
        save.setAllCaps(false);
        // Text size is multiplied by AppUtils.uiScale, like the other option buttons, so the save
        // button scales with them.
        save.setTextSize(AppUtils.uiScale(this) * 15.0F);
        save.setTextColor(0xFFFFFFFF);
        save.setMinHeight(AppUtils.scaledDp(this, 44F));
        save.setPadding(AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F));
        save.setFocusable(true);
        app.ui.UiHelper.styleButton(save, true, false, 12F);
        save.setOnFocusChangeListener(new app.ui.ViewFocusListener(this, save, 2));
        save.setOnClickListener(saveListener);
        saveButton = save;
        // Full width (-1 is MATCH_PARENT) with wrap-content height (-2).
        save.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
        actions.addView(saveButton);
        right.addView(actions);

        // The scroller is added to the body after the preview, which places the options to the
        // right of it.
        body.addView(scroller);
        setContentView(root);
        // Runs after setContentView, so the root is already attached when the entry animation
        // starts.
        app.ui.UiHelper.animateViewIn(root);

        View squareView = squareButton;
        if (squareView != null) {
            // post queues the ActionRunnable2 on the UI thread. It therefore runs after onCreate
            // returns and the view hierarchy is attached, not inline.
            squareView.post(new ActionRunnable2((Object) this, (Object) squareView, 17));
        }

        // Must come after every view above exists, because refreshViews dereferences
        // horizontalButton, squareButton, sizeView and colorView without null checks.
        refreshViews();
        // Pushes the loaded draft into the preview so it matches the controls before the user
        // changes anything.
        applyToPreview();
    }

    // --- Views ---

    public final android.widget.LinearLayout createCard() {
        // Each option block is a vertical card with a rounded, stroked background and a scaled
        // bottom margin that separates consecutive cards in the column.
        android.widget.LinearLayout card = new android.widget.LinearLayout(this);
        card.setOrientation(android.widget.LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.scaledDp(this, 14F));
        bg.setColor(0x16FFFFFF);
        bg.setStroke(AppUtils.dpToPx(this, 1F), 0x33FFFFFF);
        card.setBackground(bg);
        card.setPadding(AppUtils.scaledDp(this, 16F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 16F), AppUtils.scaledDp(this, 12F));
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = AppUtils.scaledDp(this, 12F);
        card.setLayoutParams(params);
        return card;
    }

    /**
     * Creates a single-line option button that already has the default DockButtonFocusListener2
     * (code 0). Callers that need different focus handling replace that listener afterwards.
     */
    public final Button createButton(String text, android.view.View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(AppUtils.uiScale(this) * 14.0F);
        button.setSingleLine(true);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F), AppUtils.scaledDp(this, 12F), AppUtils.scaledDp(this, 10F));
        button.setMinHeight(AppUtils.scaledDp(this, 42F));
        button.setFocusable(true);
        button.setOnFocusChangeListener(new app.ui.DockButtonFocusListener2(this, button, 0));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Builds a label, −, value, + row without its own card, for embedding inside an existing card.
     * The value TextView passed in becomes a child of this row.
     */
    public final android.widget.LinearLayout createStepperRow(String label, TextView value, app.ui.DockClickListener minus, app.ui.DockClickListener plus) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(0, AppUtils.dpToPx(this, 8F), 0, 0);
        TextView labelView = createLabel(label);
        labelView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(labelView);
        row.addView(createStepButton("\u2212", minus));
        row.addView(value);
        row.addView(createStepButton("+", plus));
        return row;
    }

    /**
     * Plain white label whose text size follows AppUtils.uiScale, like the buttons.
     */
    public final TextView createLabel(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(AppUtils.uiScale(this) * 15.0F);
        return label;
    }

    /**
     * Styled through the local styleButton(view, false) rather than UiHelper, and given
     * DockButtonFocusListener2 code 1 to mark it as a step button.
     */
    public final Button createStepButton(String label, app.ui.DockClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(AppUtils.uiScale(this) * 17.0F);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(AppUtils.scaledDp(this, 46F));
        button.setMinHeight(AppUtils.scaledDp(this, 40F));
        styleButton(button, false);
        button.setOnFocusChangeListener(new app.ui.DockButtonFocusListener2(this, button, 1));
        // The fixed 46 scaled-dp width matches the minimum width set above, so the − and + buttons
        // stay the same size.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(AppUtils.scaledDp(this, 46F), -2);
        params.setMargins(AppUtils.scaledDp(this, 4F), 0, AppUtils.scaledDp(this, 4F), 0);
        button.setLayoutParams(params);
        button.setFocusable(true);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The same row layout as createStepperRow, minus the top padding, wrapped in a new card of its
     * own.
     */
    public final android.widget.LinearLayout createStepperCard(String label, TextView value, app.ui.DockClickListener minus, app.ui.DockClickListener plus) {
        android.widget.LinearLayout card = createCard();
        android.widget.LinearLayout row = new android.widget.LinearLayout(this);
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView labelView = createLabel(label);
        labelView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(labelView);
        row.addView(createStepButton("\u2212", minus));
        row.addView(value);
        row.addView(createStepButton("+", plus));
        card.addView(row);
        return card;
    }

    /**
     * The shared minimum width keeps short values such as "0 dp" as wide as longer ones, so the
     * neighbouring step buttons don't move.
     */
    public final TextView createValueView() {
        TextView view = new TextView(this);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(AppUtils.uiScale(this) * 15.0F);
        view.setGravity(android.view.Gravity.CENTER);
        view.setMinWidth(AppUtils.scaledDp(this, 72F));
        return view;
    }

    /**
     * Repaints every control from the draft fields: check-mark prefixes, toggle styles, value
     * texts and swatch strokes. It reads isFocused on each control so repainting never drops the
     * focus highlight.
     */
    public final void refreshViews() {
        // Only mode == 1 counts as the curved, vertical layout. Every other value is treated as
        // horizontal.
        boolean curved = mode == 1;
        if (shapeRow != null) shapeRow.setVisibility(curved ? android.view.View.GONE : android.view.View.VISIBLE);
        // A leading "✓ " marks the selected option. The same prefix pattern is used for every
        // toggle below.
        horizontalButton.setText((curved  ? "" : "✓ ") + "Hàng ngang");
        curvedButton.setText((curved ? "✓ " : "") + "Cuộn lên xuống");
        styleToggle(horizontalButton, !curved, horizontalButton.isFocused());
        styleToggle(curvedButton,     curved, curvedButton.isFocused());
        if (offsetView != null) {
            // Example: offsetDp 12 shows "+12 dp", -8 shows "-8 dp", and 0 shows "Mặc định".
            offsetView.setText(offsetDp == 0 ? "Mặc định" : (offsetDp > 0 ? "+" : "") + offsetDp + " dp");
        }
        // The vertical dock always renders with the rectangle shape (1).
        int renderShape = curved ? 1 : shape;
        // In curved mode renderShape is forced to 1, so the rectangle shows as selected whatever
        // shape holds.
        boolean rectSelected = renderShape == 1;
        boolean circleSelected = renderShape == 2;
        // Any shape other than 1 or 2, including 0 or an out-of-range value, is shown as square.
        boolean squareSelected = !rectSelected && !circleSelected;
        squareButton.setText((squareSelected ? "✓ " : "") + "Hình vuông");
        rectButton.setText((rectSelected ? "✓ " : "") + "Chữ nhật");
        if (circleButton != null) {
            circleButton.setText((circleSelected ? "✓ " : "") + "Hình tròn");
        }
        styleToggle(squareButton, squareSelected, squareButton.isFocused());
        styleToggle(rectButton, rectSelected, rectButton.isFocused());
        if (circleButton != null) styleToggle(circleButton, circleSelected, circleButton.isFocused());

        // The rectangle width comes from LauncherPrefs.applyScale, the same call describeDock
        // uses, so the label and footer agree.
        int shownWidth = LauncherPrefs.applyScale(renderShape, size);
        // For the rectangle the label reads width × height, for example applyScale(1, 80) + "×80".
        // For the other shapes it reads "80 dp".
        sizeView.setText(rectSelected ? shownWidth + "×" + size : size + " dp");
        gapView.setText(gap + " dp");
        // Example: 0 shows "0% (Vuông)", 30 shows "30%", and 50 or more shows "50% (Tròn)".
        cornerView.setText(corner == 0 ? "0% (Vuông)" : corner >= 50 ? "50% (Tròn)" : corner + "%");
        transparencyView.setText(formatPercent(transparency));
        if (focusScaleView != null) focusScaleView.setText(focusScalePct + "%");
        if (iconEffectButtons != null) {
            // Must mirror effectNames in onCreate, because this loop overwrites the button text
            // from its own copy.
            String[] effectNames = {"Nổi lên", "Phóng to", "Viền sáng", "Sóng Dock"};
            for (int i = 0; i < iconEffectButtons.length; i++) {
                // Null slots are skipped so a partially built array cannot crash the repaint.
                if (iconEffectButtons[i] == null) continue;
                iconEffectButtons[i].setText((focusEffect == i ? "✓ " : "") + effectNames[i]);
                styleToggle(iconEffectButtons[i], focusEffect == i, iconEffectButtons[i].isFocused());
            }
        }
        if (hideEffectButtons != null) {
            String[] effectNames = {"Mặc định", "Phát sáng", "Nhịp thở", "Đổ bóng"};
            for (int i = 0; i < hideEffectButtons.length; i++) {
                if (hideEffectButtons[i] == null) continue;
                hideEffectButtons[i].setText((borderStyle == i ? "✓ " : "") + effectNames[i]);
                styleToggle(hideEffectButtons[i], borderStyle == i, hideEffectButtons[i].isFocused());
            }
        }

        if (showBarButton != null && hideBarButton != null) {
            showBarButton.setText((barBackground ? "✓ " : "") + "Hiện");
            // Exactly one of the two buttons carries the check mark at any time.
            hideBarButton.setText((!barBackground ? "✓ " : "") + "Ẩn");
            styleToggle(showBarButton, barBackground, showBarButton.isFocused());
            styleToggle(hideBarButton, !barBackground, hideBarButton.isFocused());
        }

        if (barOptionsLayout != null) {
            // GONE rather than INVISIBLE, so the bar options stop taking up scroll space when the
            // bar background is off.
            barOptionsLayout.setVisibility(barBackground ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        if (barLengthView != null) {
            // Example: barWidthPct 100 or more shows "Tự động", and 70 shows "70%".
            barLengthView.setText(barWidthPct >= 100 ? "Tự động" : barWidthPct + "%");
        }
        if (barHeightView != null) {
            barHeightView.setText(barHeightPct + "%");
        }
        if (barOpacityView != null) {
            barOpacityView.setText(formatPercent(barTransparency));
        }
        if (barColorView != null) {
            barColorView.setText(colorName(barColor));
        }
        for (int i = 0; i < barEffectViews.size(); i++) {
            TextView view = barEffectViews.get(i);
            // The list position doubles as the palette index, so barEffectViews must stay in
            // colorValues order.
            styleSwatch(view, i, barColor, view.isFocused());
        }

        if (showLabelsButton != null && hideLabelsButton != null) {
            showLabelsButton.setText((showLabels ? "✓ " : "") + "Hiện");
            hideLabelsButton.setText((showLabels ? "" : "✓ ") + "Ẩn");
            styleToggle(showLabelsButton, showLabels, showLabelsButton.isFocused());
            styleToggle(hideLabelsButton, !showLabels, hideLabelsButton.isFocused());
        }

        // Shows the palette name for color, or "Tùy chỉnh" when the value matches no entry.
        colorView.setText(colorName(color));
        for (int i = 0; i < borderStyleViews.size(); i++) {
            TextView view = borderStyleViews.get(i);
            boolean focused = view.isFocused();
            // Each swatch is redrawn against color. Only the one whose palette value equals color
            // gets the check mark and the stronger stroke.
            styleSwatch(view, i, color, focused);
        }
    }

    /**
     * Copies the draft into the preview DockView and rebuilds it. Draft setters are expected to
     * call this after refreshViews so the preview tracks every change.
     */
    public final void applyToPreview() {
        // The vertical dock always renders with the rectangle shape (1).
        int renderShape = mode == 1 ? 1 : shape;
        // Item layout gets the effective shape (forced to 1 in curved mode) along with size,
        // corner, transparency, colour and gap.
        preview.layoutDockItems(renderShape, size, corner, transparency, color, gap);
        DockView dock = preview;
        // The bar fields are assigned before rebuild is called, so that rebuild runs with the
        // draft bar geometry and colour.
        dock.dockWidthPercent = barWidthPct;
        dock.dockPaddingPercent = barHeightPct;
        dock.dockColor = barColor;
        dock.dockColorAlpha = barTransparency;
        dock.updateDockItems();
        DockView animatedDock = preview;
        // A second batch of fields is set and rebuild runs again, so the focus effect, bar
        // visibility and border style also reach the preview.
        animatedDock.dockMode = focusEffect;
        animatedDock.dockScalePercent = focusScalePct;
        animatedDock.dockEnabled = barBackground;
        animatedDock.dockIconLift = borderStyle;
        animatedDock.updateDockItems();
        // Position and offset go in after the rebuilds, through applyDockPosition.
        preview.applyDockPosition(position, offsetDp);
        // The footer text is built from the raw mode and shape. describeDock applies the same
        // curved-mode override to the shape.
        preview.setFooterText(describeDock(mode, shape, size, corner, transparency, color));
    }

    /**
     * Static and operating on the passed activity. It clamps or defaults each draft field, writes
     * it, shows a toast and finishes the activity, so the screen closes only after every write has
     * been issued.
     */
    public static void saveSettings(DockStyleActivity activity) {
        LauncherPrefs prefs = activity.prefs;
        // Only mode == 1 is stored as 1; any other value is stored as 0. This write uses commit,
        // which is synchronous, while most others below use apply.
        prefs.prefs.edit().putInt("dock_mode", activity.mode == 1 ? 1 : 0).commit();
        int shape = activity.shape;
        // A shape outside 0..2 is stored as 1, the rectangle.
        ViewUtils.putInt(prefs.prefs, "dock_shape", shape < 0 || shape > 2 ? 1 : shape);
        // Size is bounded to 64..120, so 150 is stored as 120 and 50 as 64.
        prefs.prefs.edit().putInt("dock_size", Math.max(64, Math.min(120, activity.size))).apply();
        // Gap is bounded to 0..48 and corner (next line) to 0..50, matching the "50% (Tròn)" cap
        // in refreshViews.
        prefs.prefs.edit().putInt("dock_gap", Math.max(0, Math.min(48, activity.gap))).apply();
        prefs.prefs.edit().putInt("dock_corner", Math.max(0, Math.min(50, activity.corner))).apply();
        // Transparency is bounded to 0..100, the range that formatPercent labels.
        prefs.prefs.edit().putInt("dock_transparency", Math.max(0, Math.min(100, activity.transparency))).apply();
        // Colour is stored unchanged, with no palette check, so a value outside the palette
        // survives and shows as "Tùy chỉnh".
        ViewUtils.putInt(prefs.prefs, "dock_color", activity.color);
        int focusEffect = activity.focusEffect;
        // A focus effect outside 0..3 falls back to 1.
        ViewUtils.putInt(prefs.prefs, "dock_focus_effect", focusEffect >= 0 && focusEffect <= 3 ? focusEffect : 1);
        // ViewUtils.clamp receives 125 and 100 as the two bounds for the focus scale percentage.
        ViewUtils.putInt(prefs.prefs, "dock_focus_scale_pct", ViewUtils.clamp(prefs, 125, activity.focusScalePct, 100));
        ViewUtils.putBoolean(prefs.prefs, "dock_bar_bg", activity.barBackground);
        ViewUtils.putInt(prefs.prefs, "dock_bar_width_pct", ViewUtils.clamp(prefs, 100, activity.barWidthPct, 40));
        ViewUtils.putInt(prefs.prefs, "dock_bar_height_pct", ViewUtils.clamp(prefs, 160, activity.barHeightPct, 10));
        ViewUtils.putInt(prefs.prefs, "dock_bar_color", activity.barColor);
        ViewUtils.putInt(prefs.prefs, "dock_bar_transparency", ViewUtils.clamp(prefs, 95, activity.barTransparency, 0));
        ViewUtils.putBoolean(prefs.prefs, "dock_show_labels", activity.showLabels);
        int borderStyle = activity.borderStyle;
        // A border style outside 0..3 falls back to 2.
        ViewUtils.putInt(prefs.prefs, "dock_border_style", borderStyle >= 0 && borderStyle <= 3 ? borderStyle : 2);
        ViewUtils.putInt(prefs.prefs, "dock_position", ViewUtils.clamp(prefs, 3, activity.position, 0));
        // The offset is bounded using 200 and -200 and then written with its own apply call.
        int offsetDp = ViewUtils.clamp(prefs, 200, activity.offsetDp, -200);
        prefs.prefs.edit().putInt("dock_offset_dp", offsetDp).apply();
        AppUtils.showToast(activity, "Đã lưu giao diện thanh dock");
        // Finishing here bypasses onBackPressed, so no unsaved-changes dialog follows a save.
        activity.finish();
    }

    /**
     * Example: 0 gives "0% (Rõ)", 45 gives "45%", and 100 or 130 gives "100% (Ẩn)". A negative
     * value falls through as, for example, "-5%".
     */
    public static String formatPercent(int value) {
        if (value == 0) return "0% (Rõ)";
        if (value >= 100) return "100% (Ẩn)";
        return value + "%";
    }

    // --- Helpers ---

    /** Returns the display name that matches {@code colorValue}. */
    public static String colorName(int colorValue) {
        // The fixed bound of 10 assumes both palette arrays hold exactly ten entries. Adding a
        // colour means changing this loop as well.
        for (int i = 0; i < 10; i++) {
            if (colorValues[i] == colorValue) return colorNames[i];
        }
        // Returned when no palette entry matches, for instance a colour stored by some other
        // means.
        return "Tùy chỉnh";
    }

    /**
     * Builds a colour-coded gradient for a swatch view.
     * Used in refreshViews() to reflect focus and selection state.
     *
     * @param v          the swatch view
     * @param index      colour palette index
     * @param selected   currently applied colour
     * @param focused    the swatch is focused
     */
    public final void styleSwatch(TextView v, int index, int selected, boolean focused) {
        // index must be 0..9. It comes from the list position of a swatch built by the 2 × 5 grid.
        int colorValue = colorValues[index];
        // Selection is by exact colour value, so at most one swatch is checked and none when
        // selected is outside the palette.
        boolean s = colorValue == selected;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dpToPx(this, 9F));
        // The transparent entry (0) would draw nothing, so it gets a fixed fill instead of its own
        // value.
        if (colorValue == 0) bg.setColor(0x33FFFFFF);
        else bg.setColor(colorValue);
        // Stroke precedence: a focused swatch gets 2.5 dp in the focus colour, otherwise a
        // selected one gets 2 dp, otherwise 1 dp in the base colour.
        bg.setStroke(AppUtils.dpToPx(this, focused ? 2.5f : s ? 2f : 1f),
                focused ? 0xFFFFFFFF : s ? 0xE6FFFFFF : 0x55FFFFFF);
        v.setBackground(bg);
        v.setText(s ? "✓" : "");
        // Only the white swatch gets the dark text colour. Every other swatch draws its check mark
        // in white.
        v.setTextColor(colorValue == 0xFFFFFFFF ? 0xFF0E1017 : 0xFFFFFFFF);
    }

    /**
     * Example: mode 0, shape 0, size 80, corner 20, transparency 30 and colour 0xFF3D7BFF give
     * "Hàng ngang · Vuông · " + applyScale(0, 80) + "×80 dp · Bo góc 20% · Trong suốt 30% · Xanh
     * dương".
     */
    public static String describeDock(int mode, int shape, int size, int corner, int transparency, int color) {
        boolean vertical = mode == 1;
        // Same override as refreshViews and applyToPreview: curved mode always describes and
        // scales the rectangle.
        int effective = vertical ? 1 : shape;
        String modeStr = vertical ? "Cuộn lên xuống" : "Hàng ngang";
        String shapeStr = effective == 1 ? "Chữ nhật" : effective == 2 ? "Tròn" : "Vuông";
        return modeStr + " · " + shapeStr + " · "
                + LauncherPrefs.applyScale(effective, size) + "×" + size + " dp · "
                + "Bo góc " + corner + "% · Trong suốt " + transparency + "% · "
                + colorName(color);
    }

    /**
     * Styles the background of a stepper button, highlighted when {@code accent} is set.
     */
    public final void styleButton(Button view, boolean accent) {
        // Used only by createStepButton with accent false, so step buttons get the non-accent fill
        // and the thin stroke.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dpToPx(this, 10F));
        bg.setColor(accent ? 0x3DFFFFFF : 0xFF282C37);
        // The accent stroke is 2.5 dp, the same width the focused swatch gets.
        bg.setStroke(AppUtils.dpToPx(this, accent ? 2.5f : 1f), accent ? 0xFFFFFFFF : 0x44FFFFFF);
        view.setBackground(bg);
    }

    public static void styleToggle(Button b, boolean selected, boolean focused) {
        // Delegates to UiHelper.styleButton with a fixed 10-unit radius, so all toggle buttons
        // share one shape.
        app.ui.UiHelper.styleButton(b, selected, focused, 10.0F);
    }

    // --- Back handler ---

    @Override
    public final void onBackPressed() {
        // Field-by-field comparison of the draft with prefs. mode and position are compared with 0
        // because that is the value onCreate gives them. Changing a value and stepping back to the
        // stored one counts as no change.
        boolean hasChanges = mode != 0
                || shape != prefs.getDockShape()
                || size != prefs.getDockSize()
                || gap != prefs.getDockGap()
                || corner != prefs.getDockCorner()
                || transparency != prefs.getDockTransparency()
                || color != prefs.getDockColor()
                || focusEffect != prefs.getDockFocusEffect()
                || focusScalePct != prefs.getDockFocusScalePct()
                || barBackground != prefs.isDockBarBg()
                || barWidthPct != prefs.getDockBarWidthPct()
                || barHeightPct != prefs.getDockBarHeightPct()
                || barColor != prefs.prefs.getInt("dock_bar_color", 0)
                || barTransparency != prefs.getDockBarTransparency()
                || showLabels != prefs.prefs.getBoolean("dock_show_labels", false)
                || borderStyle != prefs.getDockBorderStyle()
                || position != 0
                || offsetDp != prefs.getDockOffsetDp();

        if (hasChanges) {
            // With unsaved changes, closing is handed to the dialog with ActionTask code 5, and
            // the return skips super.onBackPressed.
            AppUtils.showUnsavedChangesDialog(this, new app.ui.ActionTask(this, 5));
            return;
        }
        // Reached only when the draft equals the stored settings, so the screen closes at once
        // without saving.
        super.onBackPressed();
    }

}
