/*
 * Builds a scaled-down live preview of the launcher home screen. The preview has a title, a
 * rounded frame holding layered wallpaper, clock, weather, quote and info-panel content, an
 * optional channel row and a dock, and a footer line. The constructor works out one scale factor
 * from the display size, builds every view, copies the stored settings into fields and then runs
 * the same public apply and rebuild methods that callers use later to restyle the preview.
 * rebuildDockItems creates the dock items, layoutDockItems sizes them and updateDockItems draws
 * the focus effect, in that order. Wallpaper decoding runs on new threads, and each request is
 * tagged with a value of loadToken.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.ClockStyleActivity;
import com.velrivio.launcher.ClockStyleView;
import com.velrivio.launcher.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A vertical column with three children: the title text, the framed preview screen and the footer
 * text. The screen's children are stacked in insertion order, so later views draw above the
 * wallpaper.
 */
public final class DockView extends LinearLayout {

    /**
     * The value 0 takes the bottom branch of applyDockPosition, where 1 is top and 2 and 3 are
     * vertical docks on the start and end sides.
     */
    public static final int DEFAULT_DOCK_POSITION = 0;

    public final LauncherPrefs settings;

    /**
     * The preview width divided by the real screen width. Every full-size dp measurement is
     * multiplied by it. For example, a 1920 px wide screen gives an 826 px preview and a scale of
     * about 0.43.
     */
    public final float scale;
    /**
     * Width of the inner preview screen in pixels. The dock width rules in updateDockItems and
     * layoutDockItems measure against it.
     */
    public final int panelWidth;

    /**
     * Bottom layer, painted with the fallback background drawable so the preview is never blank
     * while a wallpaper loads.
     */
    public final View wallpaperView;
    /**
     * Starts GONE and center-crops whatever bitmap it is given, so it covers the whole preview
     * whatever the image's aspect ratio.
     */
    public final ImageView wallpaperImage;

    public LinearLayout contentRow;
    public LinearLayout clockRow;
    public ClockStyleView clockView;
    public LinearLayout marketPanel;
    public LinearLayout weatherRow;
    public TextView weatherIcon;
    public TextView temperatureText;
    public View divider;

    public TextView labelText;
    public TextView quoteText;

    public final LinearLayout dockContainer;

    /**
     * Separate channel row above the dock. Its items are never added to dockItems, so
     * layoutDockItems and updateDockItems never resize or animate them.
     */
    public final LinearLayout dockItemRow;
    public final TextView footerText;

    public final LinearLayout newsTicker;
    public final TextView tickerText;
    /**
     * Raw list holding only the ProgressRingView items that addDockItem put into dockContainer.
     * Readers cast each element back to ProgressRingView.
     */
    public final ArrayList dockItems = new ArrayList();

    public TextView goldPriceText;
    public TextView fuelPriceText;
    public TextView newsSourceText;

    /**
     * These fields mirror stored settings. The constructor overwrites them after the views are
     * built, and updateDockItems reads the dock ones.
     */
    public int weatherSize = 80;

    public int clockAlign = 0;
    public int quoteAlign = 0;

    public int quoteMargin = 12;

    /**
     * Selects the focus effect in updateDockItems: 1 adds extra scale, 2 is a compact focus with
     * no scaling, 3 lifts the neighbours too, and any other value does a plain lift with scale.
     */
    public int dockMode = 0;
    /**
     * Percent scale of the focused item. 114 becomes a factor of 1.14.
     */
    public int dockScalePercent = 114;
    public boolean dockEnabled = false;
    public int dockWidthPercent = 100;
    public int dockPaddingPercent = 100;
    public int dockColor = 0;
    public int dockColorAlpha = 80;
    /**
     * Passed to setMode of the focused item only. Unfocused items always get 0.
     */
    public int dockIconLift = 0;

    /**
     * Each wallpaper request pre-increments this value and hands the new value to its background
     * task, so the task can compare it against the latest request. It is volatile so the newest
     * value is visible across threads.
     */
    public volatile int loadToken;

    public DockView(Context context) {
        super(context);
        settings = LauncherPrefs.getInstance(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The floor of 1 keeps the aspect and scale divisions from dividing by zero.
        int screenWidth = Math.max(1, metrics.widthPixels);
        int screenHeight = Math.max(1, metrics.heightPixels);
        float aspect = (float) screenHeight / (float) screenWidth;

        // Example for a 1920x1080 screen: aspect is 0.5625, previewWidth is 826, previewHeight is
        // round(826 * 0.5625) = 465 and maxHeight is 670, so no cap applies.
        int previewWidth = Math.round(screenWidth * 0.43f);
        int previewHeight = Math.round(previewWidth * aspect);
        int maxHeight = Math.round(screenHeight * 0.62f);

        if (previewHeight > maxHeight) {
            previewHeight = maxHeight;
            previewWidth = Math.round(previewHeight / aspect);
        }

        panelWidth = previewWidth;
        // With the example above, 826 / 1920 gives a scale of about 0.4302.
        scale = (float) panelWidth / (float) screenWidth;

        TextView titleText = new TextView(context);

        titleText.setText("Màn hình thu nhỏ xem trước");
        titleText.setTextColor(0xccffffff);
        titleText.setTextSize(14f);
        titleText.setPadding(0, 0, 0, AppUtils.dpToPx(context, 8));

        addView(titleText);

        FrameLayout frame = new FrameLayout(context);

        GradientDrawable frameBg = new GradientDrawable();

        frameBg.setCornerRadius(AppUtils.dpToPx(context, 14));
        frameBg.setColor(0x66000000);
        frameBg.setStroke(AppUtils.dpToPx(context, 1.5f), 0x4dffffff);

        frame.setBackground(frameBg);

        int framePadding = AppUtils.dpToPx(context, 4);

        frame.setPadding(framePadding, framePadding, framePadding, framePadding);

        // The outer frame is the preview size plus the 4 dp padding on each side, so the inner
        // screen gets exactly panelWidth by previewHeight.
        frame.setLayoutParams(new LayoutParams(panelWidth + framePadding * 2, previewHeight + framePadding * 2));

        FrameLayout screen = new FrameLayout(context);

        screen.setBackgroundColor(0xff000000);
        screen.setClipChildren(true);
        screen.setLayoutParams(new FrameLayout.LayoutParams(panelWidth, previewHeight));

        float cornerRadius = AppUtils.dpToPx(context, 10);

        // The rounded outline together with setClipToOutline trims the wallpaper and every other
        // layer to the 10 dp rounded corners.
        screen.setOutlineProvider(new RoundedOutlineProvider(cornerRadius));

        screen.setClipToOutline(true);

        wallpaperView = new View(context);

        wallpaperView.setBackgroundResource(R.drawable.fallback_bg);

        screen.addView(wallpaperView, new FrameLayout.LayoutParams(-1, -1));

        wallpaperImage = new ImageView(context);

        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        wallpaperImage.setVisibility(GONE);

        screen.addView(wallpaperImage, new FrameLayout.LayoutParams(-1, -1));

        View scrim = new View(context);

        scrim.setBackgroundResource(R.drawable.scrim);

        // The scrim covers only the bottom 56% of the preview, for example 260 px of a 465 px
        // height, and is pinned to the bottom edge.
        screen.addView(scrim, new FrameLayout.LayoutParams(-1, Math.round(previewHeight * 0.56f), Gravity.BOTTOM));

        contentRow = new LinearLayout(context);

        contentRow.setOrientation(HORIZONTAL);

        // The 40 dp side padding and 28 dp top padding are shrunk by the preview scale, with 10 dp
        // and 8 dp as the limits passed in.
        int rowPaddingH = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 40), scale, AppUtils.dpToPx(context, 10));
        int rowPaddingTop = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 28), scale, AppUtils.dpToPx(context, 8));

        contentRow.setPadding(rowPaddingH, rowPaddingTop, rowPaddingH, 0);

        contentRow.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        LinearLayout leftColumn = new LinearLayout(context);

        leftColumn.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the clock column take whatever width the market panel
        // leaves.
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));

        clockRow = new LinearLayout(context);

        clockRow.setOrientation(HORIZONTAL);
        clockRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        // At this point labelText and marketPanel are still null, so only the clock row gravity
        // takes effect. The call is repeated after the panel is added.
        applyClockAlignment(settings.getClockAlign());
        applyClockOffset(0, 0);

        clockView = new ClockStyleView(context);

        clockView.setScale(scale);

        SharedPreferences prefs = settings.prefs;

        weatherIcon = new TextView(context);
        temperatureText = new TextView(context);

        if (clockView != null) {
            // Stored weather is "temperature|value|value|code"
            String weather = prefs.getString("weather", null);
            // The defaults of 28 and code 1 remain when the string is missing or has fewer than
            // four parts. A parse error after the first part keeps the temperature that was
            // already parsed.
            int temperature = 28;
            int weatherCode = 1;
            if (weather != null) {
                String[] parts = weather.split("\\|");
                if (parts.length >= 4) {
                    try {
                        temperature = (int) Math.round(Double.parseDouble(parts[0]));
                        Math.round(Double.parseDouble(parts[1]));
                        Math.round(Double.parseDouble(parts[2]));
                        weatherCode = Integer.parseInt(parts[3]);
                    } catch (Exception ignored) {
                    }
                }
            }

            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Night covers 18:00 through 05:59, using the 24-hour hour of the device calendar.
            boolean night = hour >= 18 || hour < 6;

            clockView.clearCache();
            if (clockView.mode != 0) {
                clockView.requestLayout();
            }
            clockView.invalidate();

            if (weatherIcon != null) {
                weatherIcon.setText(AppUtils.weatherIcon(weatherCode, night));
            }
            if (temperatureText != null) {
                temperatureText.setText(temperature + "°");
            }
        }

        clockRow.addView(clockView, new LinearLayout.LayoutParams(-2, -2));

        weatherRow = new LinearLayout(context);

        weatherRow.setOrientation(HORIZONTAL);
        weatherRow.setGravity(Gravity.CENTER_VERTICAL);

        // The 6 dp gap between the icon and the temperature is scaled, but never drops below 2 px.
        temperatureText.setPadding(Math.max(2, Math.round(AppUtils.dpToPx(context, 6) * scale)), 0, 0, 0);

        weatherRow.addView(weatherIcon);
        weatherRow.addView(temperatureText);

        clockRow.addView(weatherRow);

        leftColumn.addView(clockRow);

        labelText = new TextView(context);

        leftColumn.addView(labelText);

        quoteText = new TextView(context);

        quoteText.setText("\u201cMỗi ngày là một khởi đầu mới.\u201d");
        quoteText.setTextColor(0xb3ffffff);
        quoteText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
        // Text sizes use a floor in sp so small previews stay legible. For example, 16 * 0.43 =
        // 6.88 sp is kept because it is above 5.5.
        quoteText.setTextSize(Math.max(5.5f, 16 * scale));
        quoteText.setPadding(0, Math.max(1, Math.round(AppUtils.dpToPx(context, 4) * scale)), 0, 0);

        leftColumn.addView(quoteText);

        // A clock_color default of -1 is opaque white as an ARGB int. A clock background default
        // of 0 is fully transparent.
        applyClockStyle(
                settings.getClockStyle(),
                settings.getClockSize(),
                prefs.getInt("clock_color", -1),
                settings.getClockTransparency(),
                prefs.getInt("clock_bg_color", 0),
                settings.getClockDateFormat(),
                settings.isShowQuotes(),
                settings.getClockLength(),
                settings.getClockIosFont()
        );

        // Mode 0 means applyQuote always shows the built-in quote text here, whatever custom text
        // exists.
        applyQuote(
                settings.getQuoteFont(),
                settings.getQuoteSize(),
                prefs.getInt("quote_color", -1),
                0,
                ""
        );

        quoteAlign = settings.getQuoteAlign();
        quoteMargin = 12;

        // Only the top margin matters here: 12 dp times the scale. The margin argument is 0, so no
        // start or end margin is set.
        applyTextLayout(quoteText, quoteAlign, 0, 12);

        contentRow.addView(leftColumn);

        // Market and prices panel beside the clock
        marketPanel = new LinearLayout(context);
        marketPanel.setOrientation(VERTICAL);
        int panelMinPadding = AppUtils.dpToPx(context, 4), panelPadding = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 10), scale, panelMinPadding);
        // The horizontal padding is 1.4 times the vertical padding. For example, a 10 px vertical
        // padding gives 14 px on the sides.
        marketPanel.setPadding(Math.round(panelPadding * 1.4f), panelPadding, Math.round(panelPadding * 1.4f), panelPadding);
        // This 290 dp starting width is replaced by applyMarketStyle's 220 dp based width whenever
        // the panel is made visible.
        int infoWidth = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 290), scale, AppUtils.dpToPx(context, 90));
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(infoWidth, -2);

        marketPanel.setLayoutParams(panelParams);

        goldPriceText = new TextView(context);
        goldPriceText.setText("SJC 82.0 – 84.5 tr");
        goldPriceText.setTypeface(null, Typeface.BOLD);
        goldPriceText.setTextSize(Math.max(5.5f, 15 * scale));
        marketPanel.addView(goldPriceText);

        fuelPriceText = new TextView(context);
        fuelPriceText.setText("RON95 20.500đ/l");
        fuelPriceText.setTextSize(Math.max(5f, 14 * scale));
        marketPanel.addView(fuelPriceText);

        divider = new View(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, Math.max(1, AppUtils.dpToPx(context, 1)));
        // The divider's top and bottom margin is 6 dp scaled, with a floor of 2 px.
        int dividerMargin = Math.max(2, Math.round(AppUtils.dpToPx(context, 6) * scale));

        dividerParams.setMargins(0, dividerMargin, 0, dividerMargin);

        divider.setLayoutParams(dividerParams);

        marketPanel.addView(divider);

        newsSourceText = new TextView(context);
        newsSourceText.setText("VnExpress  Tin tức nổi bật trong ngày");
        newsSourceText.setTextSize(Math.max(5.5f, 14.5f * scale));

        marketPanel.addView(newsSourceText);

        contentRow.addView(marketPanel);

        // Mode 0 is passed, so the constructor can only show the market panel and always hides the
        // news ticker.
        applyMarketStyle(
                settings.isInfoPanel(),
                settings.getInfoRightMargin(),
                settings.getInfoTransparency(),
                0,
                settings.getInfoOffsetX(),
                settings.getInfoOffsetY(),
                settings.getInfoScalePct(),
                settings.isInfoShowPrices()
        );

        // Repeated now that marketPanel and labelText exist, so the panel is reordered for end
        // alignment and the date label is aligned.
        applyClockAlignment(settings.getClockAlign());
        applyClockOffset(0, 0);

        screen.addView(contentRow);

        dockItemRow = new LinearLayout(context);
        dockItemRow.setOrientation(HORIZONTAL);
        dockItemRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dockItemRow.setClipChildren(false);
        dockItemRow.setClipToPadding(false);
        // The row stays hidden until rebuildDockItems puts at least one channel icon into it.
        dockItemRow.setVisibility(GONE);

        FrameLayout.LayoutParams itemRowParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int itemRowSize = ViewUtils.scaleClamped(AppUtils.dpToPx(context, settings.getDockSize()), scale, 12);
        int itemRowBase = Math.max(AppUtils.dpToPx(context, 8), Math.round(AppUtils.dpToPx(context, 24) * scale));
        // The row sits above the dock: the dock's base margin, plus one scaled dock item height,
        // plus the scaled user offset. For example, at density 2 and scale 0.43 the base is
        // max(16, round(48 * 0.43) = 21) = 21 px.
        itemRowParams.bottomMargin = itemRowBase + itemRowSize
                + Math.round(AppUtils.dpToPx(context, settings.getChannelsRowOffset()) * scale);
        screen.addView(dockItemRow, itemRowParams);

        dockContainer = new LinearLayout(context);
        dockContainer.setOrientation(HORIZONTAL);
        dockContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dockContainer.setClipChildren(false);
        dockContainer.setClipToPadding(false);

        FrameLayout.LayoutParams dockParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Same 24 dp base with an 8 dp limit as applyDockPosition, which recomputes this margin
        // once the stored offset is known.
        dockParams.bottomMargin = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 24), scale, AppUtils.dpToPx(context, 8));

        screen.addView(dockContainer, dockParams);

        newsTicker = new LinearLayout(context);

        newsTicker.setOrientation(HORIZONTAL);
        newsTicker.setGravity(Gravity.CENTER_VERTICAL);

        int tickerPaddingH = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 10), scale, AppUtils.dpToPx(context, 4));
        // The vertical padding is 4 dp scaled with a 2 dp floor. At density 2 and scale 0.43, that
        // is max(4, round(8 * 0.43) = 3) = 4 px.
        int tickerPaddingV = Math.max(AppUtils.dpToPx(context, 2), Math.round(AppUtils.dpToPx(context, 4) * scale));

        newsTicker.setPadding(tickerPaddingH, tickerPaddingV, tickerPaddingH, tickerPaddingV);

        TextView badge = new TextView(context);

        badge.setText("BREAKING NEWS");
        badge.setTextColor(0xffffffff);
        badge.setTextSize(Math.max(5.5f, 11 * scale));
        badge.setTypeface(null, Typeface.BOLD);

        int badgePaddingH = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 7), scale, AppUtils.dpToPx(context, 3));
        int badgePaddingV = Math.max(AppUtils.dpToPx(context, 1), Math.round(AppUtils.dpToPx(context, 2) * scale));

        badge.setPadding(badgePaddingH, badgePaddingV, badgePaddingH, badgePaddingV);

        GradientDrawable badgeBg = new GradientDrawable();

        badgeBg.setCornerRadius(ViewUtils.scaleClamped(AppUtils.dpToPx(context, 5), scale, 2));
        badgeBg.setColor(0xffe53935);
        badge.setBackground(badgeBg);

        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);

        badgeParams.setMarginEnd(Math.max(AppUtils.dpToPx(context, 4), Math.round(AppUtils.dpToPx(context, 8) * scale)));

        newsTicker.addView(badge, badgeParams);

        tickerText = new TextView(context);
        // Single line with an end ellipsis, and weight 1 with zero width, so the text fills the
        // space after the badge and is cut rather than wrapped.
        tickerText.setText("Vàng SJC 172tr/lượng  •  Xăng E10 20.5k  •  VnExpress Tin mới...");
        tickerText.setSingleLine(true);
        tickerText.setEllipsize(TextUtils.TruncateAt.END);
        tickerText.setTextSize(Math.max(6f, 12 * scale));

        newsTicker.addView(tickerText, new LinearLayout.LayoutParams(0, -2, 1f));

        FrameLayout.LayoutParams tickerParams = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        int tickerMargin = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 36), scale, AppUtils.dpToPx(context, 8));

        // The ticker spans the width minus scaled side margins and sits a scaled 6 dp above the
        // bottom edge, with a 3 dp floor.
        tickerParams.setMargins(tickerMargin, 0, tickerMargin, Math.max(AppUtils.dpToPx(context, 3), Math.round(AppUtils.dpToPx(context, 6) * scale)));

        screen.addView(newsTicker, tickerParams);

        frame.addView(screen);

        addView(frame);

        footerText = new TextView(context);

        footerText.setTextColor(0xccffffff);
        footerText.setTextSize(13f);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, AppUtils.dpToPx(context, 10), 0, 0);

        addView(footerText);

        // These must be copied before rebuildDockItems. updateDockItems reads dockWidthPercent,
        // dockPaddingPercent, dockColor and dockColorAlpha, and rebuildDockItems does not refresh
        // those four itself.
        weatherSize = settings.getWeatherSize();
        clockAlign = settings.getClockAlign();
        quoteAlign = settings.getQuoteAlign();
        quoteMargin = 12;
        dockMode = settings.getDockFocusEffect();
        dockScalePercent = settings.getDockFocusScalePct();
        dockEnabled = settings.isDockBarBg();
        dockWidthPercent = settings.getDockBarWidthPct();
        dockPaddingPercent = settings.getDockBarHeightPct();
        dockColor = settings.prefs.getInt("dock_bar_color", 0);
        dockColorAlpha = settings.getDockBarTransparency();
        dockIconLift = settings.getDockBorderStyle();

        // Channels are the stored dock entries with a non-null label that is not an internal link.
        // Null-label entries are picked up separately inside rebuildDockItems.
        boolean showChannels = !settings.isChannelsHidden();
        boolean separateRow = settings.isChannelsSeparateRow();
        int rowOffset = settings.getChannelsRowOffset();

        ArrayList channels = new ArrayList();

        for (NameEntry entry : (ArrayList<NameEntry>) settings.getDock()) {
            if (entry.label != null && !AppUtils.isVietvLink(entry.label)) {
                channels.add(entry);
            }
        }

        rebuildDockItems(showChannels, separateRow, rowOffset, channels);

        // Position 0 puts the dock at the bottom, shifted by the stored offset.
        applyDockPosition(0, settings.getDockOffsetDp());

        // Started last, so the wallpaper views exist before any loader thread is launched.
        loadWallpaper();
    }

    /**
     * Each flag change refreshes the item before the icon is set, and the icon assignment then
     * refreshes it again. textureDock takes precedence, so fptDock is ignored when both are true.
     * No layout params are given here, so layoutDockItems must run before the items get real pixel
     * sizes.
     */
    public final void addDockItem(
            Context context,
            LinearLayout row,
            Drawable icon,
            boolean textureDock,
            boolean fptDock
    ) {
        ProgressRingView item = new ProgressRingView(context);

        if (textureDock) {
            item.bitmapMode = true;
            item.rebuildCache();
            item.invalidate();
        } else if (fptDock) {
            item.preferBitmap = true;
            item.rebuildCache();
            item.invalidate();
        }

        item.drawable = icon;
        item.rebuildCache();
        item.invalidate();

        dockItems.add(item);
        row.addView(item);
    }

    /**
     * sceneId 0 aligns to start, 1 to center and 2 to end. The scaled margin is applied only on
     * the aligned side, so centered text gets none. A yOffset of Integer.MIN_VALUE leaves the top
     * margin untouched. Views whose params are not LinearLayout params only get their text
     * gravity. Example: sceneId 2, margin 12, density 2 and scale 0.43 give round(24 * 0.43) = 10
     * px of end margin.
     */
    public final void applyTextLayout(
            TextView target,
            int sceneId,
            int margin,
            int yOffset
    ) {
        if (target == null) {
            return;
        }

        int gravity = sceneId == 1 ? Gravity.CENTER_HORIZONTAL :
                sceneId == 2 ? Gravity.END :
                        Gravity.START;

        target.setGravity(gravity);

        ViewGroup.LayoutParams sourceLp = target.getLayoutParams();

        if (!(sourceLp instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sourceLp;

        params.gravity = gravity;

        float previewScale = scale;

        params.setMarginStart(sceneId == 0 ? Math.round(AppUtils.dpToPx(getContext(), margin) * previewScale) : 0);
        params.setMarginEnd(sceneId == 2 ? Math.round(AppUtils.dpToPx(getContext(), margin) * previewScale) : 0);

        if (yOffset != Integer.MIN_VALUE) {
            params.topMargin = Math.round(AppUtils.dpToPx(getContext(), yOffset) * previewScale);
        }

        target.setLayoutParams(params);
    }

    /**
     * Draws the dock bar background, if enabled, and simulates keyboard focus so the preview shows
     * the chosen focus effect. Pivots come from each item's LayoutParams width and height, so
     * these need the explicit pixel sizes that layoutDockItems assigns.
     */
    public final void updateDockItems() {
        Context context = getContext();
        float previewScale = scale;

        if (dockContainer != null) {
            if (dockEnabled) {
                GradientDrawable background = new GradientDrawable();

                background.setCornerRadius(
                        ViewUtils.scaleClamped(AppUtils.dpToPx(context, 16), previewScale, 4)
                );
                background.setColor(LauncherPrefs.colorWithTransparency(dockColor, dockColorAlpha));
                background.setStroke(Math.max(1, AppUtils.dpToPx(context, 1)), 0x66ffffff);

                dockContainer.setBackground(background);

                int paddingH = ViewUtils.scaleClamped(AppUtils.dpToPx(context, 10), previewScale, 4);
                // The vertical padding follows the height percent. At density 2 and scale 0.43,
                // 100% gives round(14 * 0.43) = 6 px and 150% gives 9 px, never below 1 px.
                int paddingV = Math.max(1, Math.round(AppUtils.dpToPx(context, 7) * previewScale * dockPaddingPercent / 100f));

                dockContainer.setPadding(paddingH, paddingV, paddingH, paddingV);

                ViewGroup.LayoutParams params = dockContainer.getLayoutParams();

                if (params != null) {
                    // At 100% or more the bar wraps its icons. Below that it is a share of the
                    // panel width minus 16 dp, with an 80 px floor. Example: panel 826 px, density
                    // 2 and 50% give (826 - 32) * 50 / 100 = 397 px.
                    if (dockWidthPercent >= 100) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        int availableWidth = Math.max(80, panelWidth - AppUtils.dpToPx(context, 16));
                        params.width = Math.max(80, availableWidth * dockWidthPercent / 100);
                    }

                    dockContainer.setLayoutParams(params);
                }
            } else {
                dockContainer.setBackground(null);
                dockContainer.setPadding(0, 0, 0, 0);
                dockContainer.setClipToOutline(false);

                ViewGroup.LayoutParams params = dockContainer.getLayoutParams();

                if (params != null) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dockContainer.setLayoutParams(params);
                }
            }

            dockContainer.requestLayout();

            dockContainer.invalidate();
        }

        int count = dockItems.size();
        // The pretend focus lands on the third item when there are three or more, on the second
        // when there are two, and on the first otherwise.
        int focusIndex = 0;

        if (count > 2) {
            focusIndex = 2;
        } else if (count > 1) {
            focusIndex = 1;
        }

        // Example: 114 gives 1.14. Mode 1 scales the focused item to 1.22, and mode 3 neighbours
        // scale to 1 + 0.14 * 0.55 = 1.077.
        float focusScale = dockScalePercent / 100f;

        for (int i = 0; i < count; i++) {
            ProgressRingView item = (ProgressRingView) dockItems.get(i);

            int width = item.getLayoutParams().width;
            int height = item.getLayoutParams().height;

            // The pivot sits at the horizontal center and 55% down the item, so scaling grows
            // around a point just below the middle.
            item.setPivotX(width / 2f);
            item.setPivotY(height * 0.55f);

            boolean focused = i == focusIndex;
            boolean focusNeighbors = dockMode == 3 && Math.abs(i - focusIndex) == 1;
            float itemScale = 1f;
            float lift = 0f;

            if (focused) {
                item.setMode(dockIconLift);

                boolean compact = dockMode == 2;

                // Invalidates only when compactFocus actually flips, which avoids redundant
                // redraws on repeated calls.
                if (item.compact != compact) {
                    item.compact = compact;
                    item.invalidate();
                }

                item.setProgress(1f);

                if (dockMode == 2) {
                    itemScale = 1f;
                } else if (dockMode == 1) {
                    itemScale = focusScale + 0.08f;
                } else if (dockMode == 3) {
                    // A negative translation moves the item up. At density 2 and scale 0.43, mode
                    // 3 lifts by 20 * 0.43 = 8.6 px, with a floor of 2 px.
                    lift = -Math.max(2f, AppUtils.dpToPx(context, 10) * previewScale);
                    itemScale = focusScale;
                } else {
                    lift = -Math.max(2f, AppUtils.dpToPx(context, 8) * previewScale);
                    itemScale = focusScale;
                }
            } else if (focusNeighbors) {
                // Items next to the focused one get a smaller lift and scale
                item.setMode(0);
                item.setProgress(0.25f);
                lift = -Math.max(1f, AppUtils.dpToPx(context, 4) * previewScale);
                itemScale = 1f + (focusScale - 1f) * 0.55f;
            } else {
                item.setMode(0);
                item.setProgress(0f);
            }

            // Every item is animated, including unfocused ones that return to scale 1 and no lift,
            // so a mode change resets items that were focused before.
            item.animate()
                    .scaleX(itemScale)
                    .scaleY(itemScale)
                    .translationY(lift)
                    .setDuration(180)
                    .start();
        }
    }

    public final void applyClockStyle(
            int style,
            int size,
            int color,
            int transparency,
            int bgColor,
            int dateFormat,
            boolean showQuote,
            int clockLengthId,
            int clockIosFontId
    ) {
        // A null date text hides the date label further down.
        String dateText = ClockStyleActivity.formatDate(dateFormat);

        if (clockView != null) {
            clockView.setDateText(dateText);
            clockView.setFontStyle(clockLengthId, clockIosFontId);

            clockView.setMode(
                    style,
                    size,
                    color,
                    transparency,
                    bgColor
            );
        }

        // The weather row takes the clock's size, color and transparency, plus the separate
        // weatherSize field, all scaled to the preview.
        ClockStyleView.applyStyle(
                getContext(),
                weatherRow,
                weatherIcon,
                temperatureText,
                null,
                null,
                labelText,
                size,
                weatherSize,
                color,
                transparency,
                scale
        );

        if (labelText != null) {
            if (dateText == null) {
                labelText.setVisibility(GONE);
            } else {
                labelText.setVisibility(VISIBLE);

                labelText.setText(dateText);
            }
        }

        if (quoteText != null) {
            quoteText.setVisibility(showQuote ? VISIBLE : GONE);
        }
    }

    /**
     * A stored custom wallpaper path is used only if the file still exists. Otherwise the built-in
     * wallpaper chosen in settings is loaded.
     */
    public final void loadWallpaper() {
        LauncherPrefs launcherPrefs = settings;
        SharedPreferences prefs = launcherPrefs.prefs;

        String path = prefs.getString("wallpaper", null);

        if (path != null && new File(path).exists()) {
            loadWallpaperFile(path);

            return;
        }

        loadSolidWallpaper(launcherPrefs.getWallBuiltin());
    }

    /**
     * The four internal links get generated drawables. Otherwise the source is decoded when
     * possible, and if that yields nothing the icon falls back to an app banner for dock shape 1,
     * or to the app icon for any other shape.
     */
    public final Drawable resolveItemIcon(Context context, NameEntry entry) {
        if ("vietv://ebook".equals(entry.label)) {
            return AppUtils.createEbookIcon(context);
        } else if ("vietv://browser".equals(entry.label)) {
            return AppUtils.createBrowserIcon(context);
        } else if ("vietv://games".equals(entry.label)) {
            return AppUtils.createGamesIcon(context);
        } else if ("vietv://files".equals(entry.label)) {
            return AppUtils.createFilesIcon(context);
        }

        Drawable icon = null;
        if (entry.source != null) {
            Bitmap b = null;
            // content and android.resource sources are read through the ContentResolver. A failure
            // leaves the bitmap null, so the icon falls back.
            if (entry.source.startsWith("content://") || entry.source.startsWith("android.resource://")) {
                try {
                    InputStream is = context.getContentResolver().openInputStream(Uri.parse(entry.source));
                    if (is != null) {
                        b = BitmapFactory.decodeStream(is);
                        try { is.close(); } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}
            } else if (entry.source.startsWith("http://") || entry.source.startsWith("https://")) {
                // Web sources are never fetched here. Only a cache file named from the URL's hash
                // is read, and File.length() returns 0 for a missing file, so the cache is
                // skipped.
                File cache = new File(context.getFilesDir(), "ch_" + Math.abs(entry.source.hashCode()) + ".img");
                if (cache.length() > 0) { // Only use a non-empty cache file
                    b = AppUtils.decodeBitmapWithOrientation(null, cache.getAbsolutePath(), AppUtils.dpToPx(context, 140), false);
                }
            } else {
                // Any other source is treated as a file path and decoded with a 140 dp size hint.
                b = AppUtils.decodeBitmapWithOrientation(null, entry.source, AppUtils.dpToPx(context, 140), false);
            }
            if (b != null) icon = new BitmapDrawable(context.getResources(), b);
        }
        if (icon == null) icon = settings.getDockShape() == 1
                ? AppUtils.loadBanner(context, entry.category, entry.name)
                : AppUtils.loadAppIcon(context, entry.category);
        return icon;
    }

    /**
     * Clears both rows and rebuilds them. Channels go to the separate row, capped at 5, or join
     * the dock. The dock itself holds at most 5 items, or 3 placeholders if none resolve. Then
     * items are laid out and focus styling is applied with freshly read focus settings.
     */
    public final void rebuildDockItems(
            boolean showIcons,
            boolean useChannelsRow,
            int rowOffset,
            ArrayList channelItems
    ) {
        Context context = getContext();

        if (dockContainer == null) {
            return;
        }

        dockContainer.removeAllViews();
        dockItems.clear();

        // Rebuild the channel row, up to 5 items
        float previewScale = scale;
        LauncherPrefs launcherPrefs = settings;

        // The channel row margin is recomputed with the given rowOffset, so a changed offset moves
        // the row even when it ends up hidden.
        if (dockItemRow != null) {
            dockItemRow.removeAllViews();
            if (dockItemRow.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) dockItemRow.getLayoutParams();
                int itemRowSize = ViewUtils.scaleClamped(AppUtils.dpToPx(context, launcherPrefs.getDockSize()), previewScale, 12);
                int rowBase = Math.max(AppUtils.dpToPx(context, 8), Math.round(AppUtils.dpToPx(context, 24) * previewScale));
                rowParams.bottomMargin = rowBase + itemRowSize + Math.round(AppUtils.dpToPx(context, rowOffset) * previewScale);
                dockItemRow.requestLayout();
            }
        }

        // Keeps entries without a label and the browser link. Other internal links are skipped,
        // and entries with any other label are not added here at all, since those arrive as
        // channelItems.
        ArrayList dockEntries = new ArrayList();

        for (NameEntry entry : (ArrayList<NameEntry>) launcherPrefs.getDock()) {
            String link = entry.label;
            if (link == null) {
                dockEntries.add(entry);
            } else if ("vietv://browser".equals(link)) {
                dockEntries.add(entry);
            } else if (AppUtils.isVietvLink(entry.label)) {
                continue;
            }
        }

        if (showIcons && useChannelsRow && !channelItems.isEmpty() && dockItemRow != null) {
            int shownCount = 0;
            // Channel icons are 85% of the scaled dock size, at least 10 px, with a gap of 0.4
            // times the scaled dp gap on each side, at least 1 px. Example: size 80 dp, density 2
            // and scale 0.43 give round(160 * 0.43 * 0.85) = 58 px.
            int itemSize = Math.max(10, Math.round(AppUtils.dpToPx(context, launcherPrefs.getDockSize()) * previewScale * 0.85f));
            int itemGap = Math.max(1, Math.round(AppUtils.dpToPx(context, launcherPrefs.getDockGap()) * 0.4f * previewScale));
            for (NameEntry channel : (ArrayList<NameEntry>) channelItems) {
                Drawable icon = resolveItemIcon(context, channel);
                if (icon != null) {
                    ProgressRingView item = new ProgressRingView(context);
                    // The selected flag wins. The streaming-URL prefix check counts only for
                    // unselected channels, which mirrors addDockItem's precedence.
                    boolean isFptplay = !channel.selected && channel.label != null && channel.label.startsWith("https://fptplay.vn/xem-truyen-hinh/");
                    if (channel.selected) {
                        item.bitmapMode = true;
                        item.rebuildCache();
                        item.invalidate();
                    } else if (isFptplay) {
                        item.preferBitmap = true;
                        item.rebuildCache();
                        item.invalidate();
                    }
                    item.drawable = icon;
                    item.rebuildCache();
                    item.invalidate();
                    item.setAppearance(launcherPrefs.getDockCorner(), launcherPrefs.getDockColor(), launcherPrefs.getDockTransparency());
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                    itemParams.setMargins(itemGap, 0, itemGap, 0);
                    dockItemRow.addView(item, itemParams);
                    shownCount++;
                    // Only channels whose icon resolved are counted, and the loop stops after the
                    // fifth shown icon.
                    if (shownCount >= 5) break;
                }
            }
            // The row is hidden if every channel's icon failed to resolve.
            dockItemRow.setVisibility(shownCount > 0 ? VISIBLE : GONE);
        } else if (dockItemRow != null) {
            dockItemRow.setVisibility(GONE);
        }

        ArrayList allEntries = new ArrayList(dockEntries);

        // Without a separate row, channels follow the dock entries in the same dock and share its
        // 5-item cap.
        if (showIcons && !useChannelsRow) {
            allEntries.addAll(channelItems);
        }

        for (NameEntry entry : (ArrayList<NameEntry>) allEntries) {
            Drawable icon = resolveItemIcon(context, entry);

            if (icon != null) {
                boolean isFptplay = !entry.selected && entry.label != null && entry.label.startsWith("https://fptplay.vn/xem-truyen-hinh/");
                boolean textured = entry.selected ||
                        "vietv://ebook".equals(entry.label) ||
                        "vietv://games".equals(entry.label) ||
                        "vietv://files".equals(entry.label);

                addDockItem(
                        context,
                        dockContainer,
                        icon,
                        textured,
                        isFptplay
                );
            }

            // The cap is checked after each entry, so entries whose icon is null do not use up a
            // slot.
            if (dockItems.size() >= 5) {
                break;
            }
        }

        // If nothing resolved, three copies of this app's own launcher icon fill the dock, so the
        // preview never shows an empty dock.
        if (dockItems.isEmpty()) {
            Drawable appIcon = context.getApplicationInfo().loadIcon(context.getPackageManager());

            for (int i = 0; i < 3; i++) {
                addDockItem(
                        context,
                        dockContainer,
                        appIcon,
                        false,
                        false
                );
            }
        }

        // layoutDockItems already calls updateDockItems. The focus settings are then re-read and
        // updateDockItems runs again, so the final focus uses the latest stored values.
        layoutDockItems(
                launcherPrefs.getDockShape(),
                launcherPrefs.getDockSize(),
                launcherPrefs.getDockCorner(),
                launcherPrefs.getDockTransparency(),
                launcherPrefs.getDockColor(),
                launcherPrefs.getDockGap()
        );

        dockMode = launcherPrefs.getDockFocusEffect();
        dockScalePercent = launcherPrefs.getDockFocusScalePct();
        dockEnabled = launcherPrefs.isDockBarBg();
        dockIconLift = launcherPrefs.getDockBorderStyle();

        updateDockItems();
    }

    /** Aligns the clock row and date label (0 start, 1 center, 2 end). */
    public final void applyClockAlignment(int align) {
        clockAlign = align;
        int horizontal = align == 1
                ? Gravity.CENTER_HORIZONTAL
                : align == 2
                ? Gravity.END
                : Gravity.START;
        if (clockRow != null) {
            clockRow.setGravity(horizontal | Gravity.CENTER_VERTICAL);
        }
        applyTextLayout(labelText, align, settings.getClockDateMargin(),
                Integer.MIN_VALUE);
        if (contentRow != null && marketPanel != null) {
            // The market panel moves to the first slot when the clock is end-aligned, and to the
            // second slot otherwise. Math.min keeps the index valid if contentRow has only the
            // clock column left after the removal.
            int targetIndex = align == 2 ? 0 : 1;
            int currentIndex = contentRow.indexOfChild(marketPanel);
            if (currentIndex != targetIndex) {
                contentRow.removeView(marketPanel);
                contentRow.addView(marketPanel, Math.min(targetIndex, contentRow.getChildCount()));
            }
        }
    }

    /** Offsets the clock row by the given dp, scaled to the preview. */
    public final void applyClockOffset(int xDp, int yDp) {
        if (clockRow != null) {
            // Clipping is turned off on the row and its parent, so a translated clock can move
            // past their bounds without being cut off.
            clockRow.setClipChildren(false);
            clockRow.setClipToPadding(false);
            if (clockRow.getParent() instanceof ViewGroup) {
                ((ViewGroup) clockRow.getParent()).setClipChildren(false);
                ((ViewGroup) clockRow.getParent()).setClipToPadding(false);
            }
            clockRow.setTranslationX(AppUtils.dpToPx(getContext(), xDp) * scale);
            clockRow.setTranslationY(AppUtils.dpToPx(getContext(), yDp) * scale);
        }
    }

    /**
     * pos 0 is bottom, 1 is top, 2 is a vertical dock on the start side and 3 is one on the end
     * side. yDp is scaled to the preview. At the bottom, a positive offset raises the dock. At the
     * top, only positive offsets count. On the sides, a positive offset becomes a top margin and a
     * negative one a bottom margin.
     */
    public final void applyDockPosition(int pos, int yDp) {
        if (dockContainer == null) {
            return;
        }
        boolean vertical = pos == 2 || pos == 3;
        dockContainer.setOrientation(vertical ? VERTICAL : HORIZONTAL);
        dockContainer.setGravity(vertical
                ? Gravity.CENTER_HORIZONTAL
                : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams lp = dockContainer.getLayoutParams()
                instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) dockContainer.getLayoutParams()
                : new FrameLayout.LayoutParams(-2, -2);
        int baseMargin = ViewUtils.scaleClamped(
                AppUtils.dpToPx(getContext(), 24),
                scale,
                AppUtils.dpToPx(getContext(), 8)
        );
        int offset = Math.round(AppUtils.dpToPx(getContext(), yDp) * scale);
        if (vertical) {
            lp.gravity = (pos == 2
                    ? Gravity.START
                    : Gravity.END) | Gravity.CENTER_VERTICAL;
            lp.setMargins(baseMargin, offset > 0 ? offset : 0, baseMargin,
                    offset < 0 ? -offset : 0);
        } else if (pos == 1) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.setMargins(0, Math.max(0, offset) + baseMargin, 0, 0);
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Example: base 21 px and offset -30 px give max(0, -9) = 0, so the dock never goes
            // below the bottom edge.
            lp.setMargins(0, 0, 0, Math.max(0, baseMargin + offset));
        }
        dockContainer.setLayoutParams(lp);
    }

    /**
     * Mode 1 shows the bottom ticker instead of the panel, and both are hidden when visible is
     * false. Transparency 0 to 100 maps to a white fill whose alpha goes from 255 to 0. Below 55
     * the fill counts as light, and text switches to dark colors.
     */
    public final void applyMarketStyle(
            boolean visible,
            int rightMargin,
            int transparency,
            int mode,
            int offsetX,
            int offsetY,
            int scalePct,
            boolean showPrices
    ) {
        // Mode 1 shows the bottom news ticker in place of the info panel
        boolean isVertical = mode == 1;
        if (marketPanel != null) {
            marketPanel.setVisibility(visible && !isVertical ? VISIBLE : GONE);
        }
        if (newsTicker != null) {
            newsTicker.setVisibility(visible && isVertical ? VISIBLE : GONE);
        }
        if (!visible) {
            return;
        }
        // Example: a transparency of 40 gives round(255 * 60 / 100) = 153. The stroke alpha is
        // then max(24, 51) = 51.
        int alpha = Math.round(255f * (100 - transparency) / 100f);
        boolean lightBackground = transparency < 55;
        float previewScale = scale;

        if (isVertical && newsTicker != null) {
            if (alpha <= 0) {
                newsTicker.setBackground(null);
            } else {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(ViewUtils.scaleClamped(AppUtils.dpToPx(getContext(), 10), previewScale, 3));
                // Shifting alpha into the top byte over white yields an ARGB color. Values of 128
                // or more make a negative int, which is still a valid color.
                background.setColor((alpha << 24) | 0xffffff);
                background.setStroke(Math.max(1, AppUtils.dpToPx(getContext(), 1)), (Math.max(24, alpha / 3) << 24) | 0xffffff);
                newsTicker.setBackground(background);
            }
            if (tickerText != null) {
                tickerText.setTextColor(lightBackground ? 0xff1a1d24 : 0xf2ffffff);
            }
            return;
        }

        if (marketPanel == null) return;

        // The scale percent is clamped to the range 60 to 160, so 200 becomes 1.6 and 30 becomes
        // 0.6.
        float panelScale = Math.max(0.6f, Math.min(1.6f, scalePct / 100f));
        ViewGroup.LayoutParams lp = marketPanel.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
            // The width is 220 dp times the panel and preview scales, with a 48 dp floor. At
            // density 2, scale 0.43 and 100%, that is round(440 * 0.43) = 189 px.
            params.width = Math.max(AppUtils.dpToPx(getContext(), 48), Math.round(AppUtils.dpToPx(getContext(), 220) * panelScale * previewScale));
            params.setMarginEnd(Math.round(AppUtils.dpToPx(getContext(), rightMargin) * previewScale));
            marketPanel.setLayoutParams(params);
        }
        // Translation moves the panel without changing the row layout. The clipping changes below
        // let it extend past contentRow.
        marketPanel.setTranslationX(AppUtils.dpToPx(getContext(), offsetX) * previewScale);
        marketPanel.setTranslationY(AppUtils.dpToPx(getContext(), offsetY) * previewScale);
        if (contentRow != null) {
            contentRow.setClipChildren(false);
            contentRow.setClipToPadding(false);
        }
        if (alpha <= 0) {
            marketPanel.setBackground(null);
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.scaleClamped(AppUtils.dpToPx(getContext(), 16), previewScale, 4));
            background.setColor((alpha << 24) | 0xffffff);
            background.setStroke(Math.max(1, AppUtils.dpToPx(getContext(), 1)), (Math.max(24, alpha / 3) << 24) | 0xffffff);
            marketPanel.setBackground(background);
        }

        if (goldPriceText != null) {
            goldPriceText.setVisibility(showPrices ? VISIBLE : GONE);
            goldPriceText.setTextColor(lightBackground ? 0xff9a6700 : 0xffffd54f);
            goldPriceText.setTextSize(Math.max(5f, 10 * panelScale * previewScale));
        }
        if (fuelPriceText != null) {
            fuelPriceText.setVisibility(showPrices ? VISIBLE : GONE);
            fuelPriceText.setTextColor(lightBackground ? 0xff263238 : 0xffe0e6f0);
            fuelPriceText.setTextSize(Math.max(4.5f, 9 * panelScale * previewScale));
        }
        if (newsSourceText != null) {
            newsSourceText.setTextColor(lightBackground ? 0xff1a1d24 : 0xf2ffffff);
            newsSourceText.setTextSize(Math.max(5f, 9.5f * panelScale * previewScale));
        }
        if (divider != null) {
            // The divider only separates prices from the news line, so it is hidden together with
            // the prices.
            divider.setVisibility(showPrices ? VISIBLE : GONE);
            divider.setBackgroundColor(lightBackground ? 0x26000000 : 0x26ffffff);
        }
    }

    public final void applyQuote(
            int fontId,
            int size,
            int color,
            int quoteMode,
            String customText
    ) {
        if (quoteText != null) {
            quoteText.setTypeface(
                    LauncherPrefs.loadFont(
                            getContext(),
                            fontId
                    )
            );

            // Example: size 16 at scale 0.43 gives 16 * 0.89 * 0.43 = 6.12 sp, which stays above
            // the 5.5 floor.
            quoteText.setTextSize(
                    Math.max(5.5f, size * 0.89f * scale)
            );

            quoteText.setTextColor(color);

            // A null custom text counts as empty. Custom text is shown, wrapped in curly quotes,
            // only in mode 1 when it is non-blank after trimming. Every other case falls back to
            // the built-in quote.
            String text = customText == null ? "" : customText.trim();
            if (quoteMode == 1 && text.length() > 0) {
                quoteText.setText("\u201c" + text + "\u201d");
            } else {
                quoteText.setText("\u201cMỗi ngày là một khởi đầu mới.\u201d");
            }
        }
    }

    public final void setFooterText(String text) {
        footerText.setText(text);
    }

    public final void loadSolidWallpaper(final int builtinId) {

        // Nothing here stops an earlier loader thread. The incremented token passed to the task is
        // the only link between successive requests.
        final int token = ++loadToken;

        new Thread(new BitmapTask(this, builtinId, token, 0)).start();
    }

    public final void loadWallpaperFile(String path) {
        final int token = ++loadToken;

        new Thread(new UiUpdateRunnable(this, path, token, 2)).start();
    }

    /**
     * The item width comes from LauncherPrefs.applyScale for the shape, while the height uses the
     * raw size, so the shape can make items non-square. When the row would overflow the panel,
     * everything is shrunk proportionally. Ends by running updateDockItems so pivots and focus
     * match the new sizes.
     */
    public final void layoutDockItems(
            int shape,
            int size,
            int corner,
            int transparency,
            int color,
            int gap
    ) {
        Context context = getContext();

        int scaledSize = LauncherPrefs.applyScale(
                shape,
                size
        );

        float iconSizePx = AppUtils.dpToPx(
                context,
                scaledSize
        );
        float previewScale = scale;
        int itemWidth = ViewUtils.scaleClamped(iconSizePx, previewScale, 12);
        int itemHeight = ViewUtils.scaleClamped(AppUtils.dpToPx(context, size), previewScale, 12);

        // Each side gets half the scaled dp gap, at least 1 px, so neighbouring items are one full
        // gap apart.
        int margin = Math.max(
                1,
                Math.round(
                        AppUtils.dpToPx(context, gap) * 0.5f * previewScale
                )
        );

        ArrayList items = dockItems;

        int count = items.size();

        int inset = AppUtils.dpToPx(context, 16);
        // The available width is the panel minus 16 dp, never below 120 px.
        int maxWidth = Math.max(120, panelWidth - inset);
        int totalWidth = (itemWidth + margin * 2) * count;

        // Example: 5 items of 70 px with 5 px margins total 400 px. Against a 300 px limit, the
        // shrink factor is 0.75 for width, height and margin alike.
        if (count > 0 && totalWidth > maxWidth) {
            float shrink = (float) maxWidth / (float) totalWidth;
            itemWidth = ViewUtils.scaleClamped(itemWidth, shrink, 10);
            itemHeight = ViewUtils.scaleClamped(itemHeight, shrink, 10);
            margin = ViewUtils.scaleClamped(margin, shrink, 2);
        }

        // Shape 2 forces a corner value of 50 whatever corner setting is stored.
        int itemCorner = shape == 2
                ? 50
                : corner;

        for (int i = 0; i < count; i++) {
            ProgressRingView item = (ProgressRingView) items.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth,
                    itemHeight
            );

            params.setMargins(margin, 0, margin, 0);

            item.setLayoutParams(params);

            item.setAppearance(itemCorner, color, transparency);
        }

        updateDockItems();
    }
}
