package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.channelsIn;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.homeController;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.openFromSettings;
import static com.velrivio.launcher.LauncherTestSupport.press;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.stepper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.ui.AppUtils;
import app.ui.LauncherPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The four style screens, each opened from its settings row (home menu → "Cài đặt launcher"):
 * change options, see the preview follow, BACK asks first, save, and the home screen, back in
 * front, shows the saved values.
 */
@RunWith(RobolectricTestRunner.class)
public class StylesScreensTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    /** BACK on a screen with changes: the prompt shows and the screen stays. */
    static AlertDialog backAsksFirst(Activity screen) {
        press(screen, KeyEvent.KEYCODE_BACK);
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertTrue(prompt.isShowing());
        findText(prompt.getWindow().getDecorView(), "Chưa lưu thay đổi");
        assertFalse(screen.isFinishing());
        return prompt;
    }

    @Test
    public void clockStyleScreenChangesTheHomeClock() {
        ActivityController<HomeActivity> home = homeController();
        ClockStyleActivity clock = openFromSettings(home, "Đồng hồ & Danh ngôn", "Phong cách đồng hồ", ClockStyleActivity.class);
        assertTrue(clock.styleButtons[0].isFocused());

        clock.styleButtons[1].performClick();
        stepper(clock, "Cỡ đồng hồ", true).performClick();
        clock.textColorViews.get(1).performClick();
        clock.dateFormatButtons[1].performClick();
        clock.alignButtons[1].performClick();
        assertEquals("✓ Đồng hồ 2 · lật số", clock.styleButtons[1].getText().toString());
        assertEquals("Mặc định", clock.styleButtons[0].getText().toString());
        assertEquals("65%", clock.sizeView.getText().toString());
        assertEquals("Vàng đồng", clock.textColorHint.getText().toString());
        assertEquals("✓", clock.textColorViews.get(1).getText().toString());
        assertEquals("", clock.textColorViews.get(0).getText().toString());
        assertEquals("✓ Ngày/tháng/năm", clock.dateFormatButtons[1].getText().toString());
        assertEquals(2, clock.preview.clockView.mode);
        assertEquals(65, clock.preview.clockView.scalePercent);
        assertEquals(0xFFF2C25B, clock.preview.clockView.color);
        assertEquals(ClockStyleActivity.formatDate(1), clock.preview.labelText.getText().toString());
        assertEquals("Đồng hồ 2 · lật số · Cỡ 65% · Ngày/tháng/năm · Căn giữa", clock.preview.footerText.getText().toString());

        backAsksFirst(clock).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(clock.isFinishing());
        assertEquals("Đã lưu phong cách đồng hồ", ShadowToast.getTextOfLatestToast());

        HomeActivity screen = home.resume().get();
        assertEquals(2, screen.clockView.mode);
        assertEquals(65, screen.clockView.scalePercent);
        assertEquals(0xFFF2C25B, screen.clockView.color);
        assertEquals(ClockStyleActivity.formatDate(1), screen.dateLine.getText().toString());
        assertEquals(Gravity.CENTER_HORIZONTAL, screen.clockRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void quoteStyleScreenChangesTheHomeQuote() {
        ActivityController<HomeActivity> home = homeController();
        QuoteStyleActivity quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        assertTrue(quote.showButton.isFocused());

        quote.fontButtons[1].performClick();
        stepper(quote, "Cỡ chữ", true).performClick();
        stepper(quote, "Cỡ chữ", true).performClick();
        quote.colorButtons.get(3).performClick();
        quote.alignButtons[2].performClick();
        quote.customButton.performClick();
        AlertDialog own = (AlertDialog) latestDialog();
        findAll(own.getWindow().getDecorView(), EditText.class).get(0).setText("  Học, học nữa  ");
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("✓ Charm", quote.fontButtons[1].getText().toString());
        assertEquals("24 sp", quote.sizeView.getText().toString());
        assertEquals("Xanh ngọc", quote.colorHint.getText().toString());
        assertEquals("✓", quote.colorButtons.get(3).getText().toString());
        assertEquals("✓ Phải", quote.alignButtons[2].getText().toString());
        assertEquals("✓ Tự nhập", quote.fixedButton.getText().toString());
        assertEquals("✎ “Học, học nữa”", quote.customButton.getText().toString());
        assertEquals("“Học, học nữa”", quote.preview.quoteText.getText().toString());
        assertEquals(0xFF8BE9FD, quote.preview.quoteText.getCurrentTextColor());
        assertEquals("Tự nhập · Charm · Cỡ 24 sp", quote.preview.footerText.getText().toString());

        backAsksFirst(quote).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(quote.isFinishing());
        quote.saveButton.performClick();
        assertTrue(quote.isFinishing());
        assertEquals("Đã lưu danh ngôn", ShadowToast.getTextOfLatestToast());

        HomeActivity screen = home.resume().get();
        assertEquals(View.VISIBLE, screen.quoteLine.getVisibility());
        assertEquals(0xFF8BE9FD, screen.quoteLine.getCurrentTextColor());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24 * screen.uiScale(), screen.getResources().getDisplayMetrics());
        assertEquals(px, screen.quoteLine.getTextSize(), 0.5f);
        assertEquals(Gravity.RIGHT, Gravity.getAbsoluteGravity(screen.quoteLine.getGravity(), View.LAYOUT_DIRECTION_LTR)
                & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /** Types own text in the quote screen's "Tự nhập" dialog and saves it there. */
    static void typeOwnQuote(QuoteStyleActivity quote, String text) {
        quote.customButton.performClick();
        AlertDialog own = (AlertDialog) latestDialog();
        findAll(own.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the quote screen and returns the home quote without its quotation marks. */
    static String savedHomeQuote(ActivityController<HomeActivity> home, QuoteStyleActivity quote) {
        quote.saveButton.performClick();
        String shown = home.resume().get().quoteLine.getText().toString();
        return shown.substring(1, shown.length() - 1);
    }

    @Test
    public void ownQuoteTextShowsOnHomeUntilBlankOrRandom() {
        ActivityController<HomeActivity> home = homeController();
        QuoteStyleActivity quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        typeOwnQuote(quote, "Học, học nữa, học mãi");
        assertEquals("Học, học nữa, học mãi", savedHomeQuote(home, quote));

        quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        assertEquals("✓ Tự nhập", quote.fixedButton.getText().toString());
        assertEquals("✎ “Học, học nữa, học mãi”", quote.customButton.getText().toString());
        typeOwnQuote(quote, "   ");
        assertTrue(Arrays.asList(HomeActivity.quotes).contains(savedHomeQuote(home, quote)));

        quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        typeOwnQuote(quote, "Có chí thì nên");
        quote.randomButton.performClick();
        assertTrue(Arrays.asList(HomeActivity.quotes).contains(savedHomeQuote(home, quote)));
    }

    @Test
    public void infoPanelStyleScreenChangesTheHomePanel() {
        ActivityController<HomeActivity> home = homeController();
        InfoStyleActivity info = openFromSettings(home, "Thanh dock & Tiện ích", "Giá vàng & tin tức", InfoStyleActivity.class);
        assertTrue(info.primaryOnButton.isFocused());

        info.secondaryOffButton.performClick();
        stepper(info, "Kích thước", true).performClick();
        stepper(info, "Độ trong suốt", false).performClick();
        stepper(info, "Dịch lên / xuống", true).performClick();
        assertEquals("✓ Ẩn", info.secondaryOffButton.getText().toString());
        assertEquals("Hiện", info.secondaryOnButton.getText().toString());
        assertEquals("100%", info.scaleView.getText().toString());
        assertEquals("80%", info.transparencyView.getText().toString());
        assertEquals("+16 dp", info.offsetYView.getText().toString());
        assertEquals(View.GONE, info.preview.goldPriceText.getVisibility());
        assertEquals(View.VISIBLE, info.preview.marketPanel.getVisibility());
        assertEquals("Bảng thông tin · Chỉ tin tức · Cỡ 100% · Trong suốt 80%", info.preview.footerText.getText().toString());

        backAsksFirst(info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
        assertEquals("Đã lưu giao diện giá vàng & tin tức", ShadowToast.getTextOfLatestToast());

        HomeActivity screen = home.resume().get();
        assertEquals(View.GONE, screen.goldPriceView.getVisibility());
        assertEquals(View.GONE, screen.fuelPriceView.getVisibility());
        assertEquals(AppUtils.dpToPx(screen, Math.round(290f * screen.uiScale())), screen.pricePanel.getLayoutParams().width);
        assertEquals(AppUtils.dpToPx(screen, 16), screen.pricePanel.getTranslationY(), 0.5f);
    }

    @Test
    public void channelPickerPutsChosenChannelsOnTheHomeDock() {
        ActivityController<HomeActivity> home = homeController();
        LauncherPrefs prefs = LauncherPrefs.getInstance(home.get());
        // A first start puts the first channel app's channels in the dock (6 of the stand-in's).
        runUntil("first-start channels", () -> channelsIn(prefs.getDock()) == 6, 10000);
        ChannelPickerActivity picker = openFromSettings(home, "Thanh dock & Tiện ích", "Danh sách kênh", ChannelPickerActivity.class);
        assertTrue(picker.showButton.isFocused());
        assertEquals(2, picker.groupList.getChildCount());
        assertTrue(((Button) picker.groupList.getChildAt(0)).getText().toString().endsWith("· 6/6 kênh · Top 10 tự động"));
        assertTrue(((Button) picker.groupList.getChildAt(1)).getText().toString().endsWith("· 0/4 kênh"));

        picker.groupList.getChildAt(1).performClick();
        AlertDialog group = (AlertDialog) latestDialog();
        idle();
        View dialogRoot = group.getWindow().getDecorView();
        assertTrue(findText(dialogRoot, "Top 10 tự động mỗi ngày").isFocused());
        clickText(dialogRoot, "VTV1 HD");
        findText(dialogRoot, "✓ VTV1 HD");
        assertEquals(7, channelsIn(prefs.getDock()));
        group.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((Button) picker.groupList.getChildAt(1)).getText().toString().endsWith("· 1/4 kênh"));
        assertEquals("7 kênh · Hàng riêng", picker.preview.footerText.getText().toString());

        picker.dockButton.performClick();
        assertEquals("✓ Trong thanh dock", picker.dockButton.getText().toString());
        assertEquals("Hàng riêng", picker.rowButton.getText().toString());
        assertEquals("7 kênh · Trong thanh dock", picker.preview.footerText.getText().toString());

        backAsksFirst(picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals("Đã lưu danh sách kênh", ShadowToast.getTextOfLatestToast());

        HomeActivity screen = home.resume().get();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < screen.dockRow.getChildCount(); i++) cells.add(String.valueOf(screen.dockRow.getChildAt(i).getContentDescription()));
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("VTV1", "VTV2", "VTV3", "VTV5", "HTV7", "HTV9", "VTV1 HD")));
        assertFalse(cells.contains("VTV3 HD"));
        assertTrue(screen.mainDockScroll == null || screen.mainDockScroll.getVisibility() == View.GONE);
    }
}
