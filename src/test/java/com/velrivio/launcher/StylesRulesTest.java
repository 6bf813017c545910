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
import static com.velrivio.launcher.LauncherTestSupport.start;
import static com.velrivio.launcher.LauncherTestSupport.stepper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.ui.Channel;
import app.ui.LauncherPrefs;
import app.ui.MediaGroup;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the style screens rest on: date formats, ranges and steps, hiding, discarding, top 10. */
@RunWith(RobolectricTestRunner.class)
public class StylesRulesTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    static <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static LauncherPrefs prefs() {
        return LauncherPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    static void clicks(View view, int times) {
        for (int i = 0; i < times; i++) view.performClick();
    }

    static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void hiddenDateFormatHidesTheDateLine() {
        // "Ẩn ngày" hides the date line in the preview and, once saved, on the home screen.
        ActivityController<HomeActivity> home = homeController();
        ClockStyleActivity clock = openFromSettings(home, "Đồng hồ & Danh ngôn", "Phong cách đồng hồ", ClockStyleActivity.class);
        assertEquals(View.VISIBLE, clock.preview.labelText.getVisibility());
        clock.dateFormatButtons[4].performClick();
        assertEquals(View.GONE, clock.preview.labelText.getVisibility());
        clock.saveButton.performClick();
        assertEquals(View.GONE, home.resume().get().dateLine.getVisibility());
    }

    @Test
    public void clockSteppersKeepTheirRangesAndSaveClampsTheDraft() {
        ClockStyleActivity clock = open(ClockStyleActivity.class);
        clicks(stepper(clock, "Cỡ đồng hồ", false), 1);
        assertEquals("60%", text(clock.sizeView));
        clicks(stepper(clock, "Cỡ đồng hồ", true), 30);
        assertEquals(180, clock.clockSize);
        clicks(stepper(clock, "Cỡ thời tiết", true), 30);
        assertEquals(150, clock.weatherSize);
        clicks(stepper(clock, "Cỡ thời tiết", false), 30);
        assertEquals(60, clock.weatherSize);
        clicks(stepper(clock, "Độ trong suốt", true), 30);
        assertEquals("90%", text(clock.transparencyView));
        clicks(stepper(clock, "Độ trong suốt", false), 30);
        assertEquals("0% (Rõ)", text(clock.transparencyView));
        clicks(stepper(clock, "Độ rộng chữ số", true), 30);
        assertEquals(160, clock.clockLength);
        clicks(stepper(clock, "Độ rộng chữ số", false), 30);
        assertEquals(70, clock.clockLength);
        assertEquals("Mặc định", text(clock.dateMarginView));
        clicks(stepper(clock, "Lề dòng ngày", true), 1);
        assertEquals("10 dp", text(clock.dateMarginView));
        clicks(stepper(clock, "Lề dòng ngày", true), 30);
        assertEquals(200, clock.dateMargin);
        clicks(stepper(clock, "Lề dòng ngày", false), 30);
        assertEquals(0, clock.dateMargin);

        clock.clockSize = 500;
        clock.weatherSize = 10;
        clock.clockStyle = 1;
        clock.dateFormat = 9;
        clock.clockAlign = -3;
        clock.iosFont = 8;
        clock.dateMargin = 999;
        ClockStyleActivity.saveSettings(clock);
        assertEquals(180, prefs().getClockSize());
        assertEquals(60, prefs().getWeatherSize());
        assertEquals(0, prefs().prefs.getInt("clock_style", -1));
        assertEquals(0, prefs().prefs.getInt("clock_date_format", -1));
        assertEquals(0, prefs().prefs.getInt("clock_align", -1));
        assertEquals(0, prefs().prefs.getInt("clock_ios_font", -1));
        assertEquals(200, prefs().getClockDateMargin());
    }

    @Test
    public void infoSteppersKeepTheirRangesResetAndSaveClamps() {
        InfoStyleActivity info = open(InfoStyleActivity.class);
        clicks(stepper(info, "Dịch trái / phải", false), 40);
        assertEquals(-450, info.offsetX);
        clicks(stepper(info, "Dịch trái / phải", true), 60);
        assertEquals("+300 dp", text(info.offsetXView));
        clicks(stepper(info, "Dịch lên / xuống", false), 20);
        assertEquals("-100 dp", text(info.offsetYView));
        clicks(stepper(info, "Dịch lên / xuống", true), 40);
        assertEquals(340, info.offsetY);
        clicks(stepper(info, "Kích thước", true), 20);
        assertEquals("160%", text(info.scaleView));
        clicks(stepper(info, "Kích thước", false), 20);
        assertEquals(60, info.scalePercent);
        clicks(stepper(info, "Độ trong suốt", true), 5);
        assertEquals("100% (Ẩn nền)", text(info.transparencyView));
        clicks(stepper(info, "Độ trong suốt", false), 20);
        assertEquals("0% (Rõ)", text(info.transparencyView));

        clickText(info.getWindow().getDecorView(), "Đặt lại vị trí & kích thước");
        assertEquals("Đã đặt lại vị trí & kích thước mặc định", ShadowToast.getTextOfLatestToast());
        assertEquals("Mặc định", text(info.offsetXView));
        assertEquals("Mặc định", text(info.offsetYView));
        assertEquals("90%", text(info.scaleView));
        assertEquals("90%", text(info.transparencyView));

        info.offsetX = -900;
        info.offsetY = 900;
        info.scalePercent = 10;
        info.transparency = 300;
        info.rightMargin = 250;
        InfoStyleActivity.saveSettings(info);
        assertEquals(-450, prefs().getInfoOffsetX());
        assertEquals(340, prefs().getInfoOffsetY());
        assertEquals(60, prefs().getInfoScalePct());
        assertEquals(100, prefs().getInfoTransparency());
        assertEquals(200, prefs().getInfoRightMargin());
    }

    @Test
    public void quoteSizeStepsByTwoWithinTwelveToThirtyTwoAndOwnTextCanBeCleared() {
        QuoteStyleActivity quote = open(QuoteStyleActivity.class);
        clicks(stepper(quote, "Cỡ chữ", true), 20);
        assertEquals("32 sp", text(quote.sizeView));
        clicks(stepper(quote, "Cỡ chữ", false), 20);
        assertEquals("12 sp", text(quote.sizeView));

        // Blank text keeps random quotes; "Xóa" drops typed text and goes back to random.
        quote.customButton.performClick();
        AlertDialog own = (AlertDialog) latestDialog();
        findAll(own.getWindow().getDecorView(), EditText.class).get(0).setText("   ");
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("✓ Ngẫu nhiên", text(quote.randomButton));
        assertEquals("✎ Nhập câu nói của bạn...", text(quote.customButton));
        quote.customButton.performClick();
        own = (AlertDialog) latestDialog();
        findAll(own.getWindow().getDecorView(), EditText.class).get(0).setText("Có chí thì nên");
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("✓ Tự nhập", text(quote.fixedButton));
        quote.customButton.performClick();
        own = (AlertDialog) latestDialog();
        assertEquals("Có chí thì nên", findAll(own.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
        own.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("✓ Ngẫu nhiên", text(quote.randomButton));
        assertEquals("“Mỗi ngày là một khởi đầu mới.”", text(quote.preview.quoteText));

        quote.quoteFont = 9;
        quote.quoteAlign = 5;
        QuoteStyleActivity.saveSettings(quote);
        assertEquals(12, prefs().getQuoteSize());
        assertEquals(3, prefs().prefs.getInt("quote_font", -1));
        assertEquals(0, prefs().prefs.getInt("quote_align", -1));
    }

    @Test
    public void hiddenQuoteAndInfoPanelLeaveTheHomeScreenAndBackWithoutChangesLeavesAtOnce() {
        ActivityController<HomeActivity> home = homeController();
        QuoteStyleActivity quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        press(quote, KeyEvent.KEYCODE_BACK);
        assertTrue(quote.isFinishing());
        home.resume();
        quote = openFromSettings(home, "Đồng hồ & Danh ngôn", "Danh ngôn (Quotes)", QuoteStyleActivity.class);
        quote.hideButton.performClick();
        assertEquals(View.GONE, quote.preview.quoteText.getVisibility());
        assertEquals("Danh ngôn đang ẩn", text(quote.preview.footerText));
        quote.saveButton.performClick();
        assertFalse(prefs().isShowQuotes());

        home.resume();
        InfoStyleActivity info = openFromSettings(home, "Thanh dock & Tiện ích", "Giá vàng & tin tức", InfoStyleActivity.class);
        info.primaryOffButton.performClick();
        assertEquals(View.GONE, info.preview.marketPanel.getVisibility());
        assertEquals("Bảng thông tin đang ẩn", text(info.preview.footerText));
        info.saveButton.performClick();

        HomeActivity screen = home.resume().get();
        assertEquals(View.GONE, screen.quoteLine.getVisibility());
        assertEquals(View.GONE, screen.pricePanel.getVisibility());
    }

    @Test
    public void backWithChangesCanDiscardThem() {
        InfoStyleActivity info = open(InfoStyleActivity.class);
        info.primaryOffButton.performClick();
        press(info, KeyEvent.KEYCODE_BACK);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
        assertTrue(prefs().isInfoPanel());

        ClockStyleActivity clock = open(ClockStyleActivity.class);
        clock.alignButtons[2].performClick();
        press(clock, KeyEvent.KEYCODE_BACK);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(clock.isFinishing());
        assertEquals(0, prefs().getClockAlign());
    }

    @Test
    public void hiddenChannelsLeaveBothDockRowsAndTheChoiceIsShownAgain() {
        ActivityController<HomeActivity> home = homeController();
        ChannelPickerActivity picker = openFromSettings(home, "Thanh dock & Tiện ích", "Danh sách kênh", ChannelPickerActivity.class);
        assertEquals("✓ Hiện", text(picker.showButton));
        clicks(picker.downButton, 1);
        assertEquals("-12 dp", text(picker.offsetView));
        clicks(picker.upButton, 2);
        assertEquals("0 dp", text(picker.offsetView));
        clicks(picker.upButton, 40);
        assertEquals("+180 dp", text(picker.offsetView));
        picker.hideButton.performClick();
        assertEquals("✓ Ẩn", text(picker.hideButton));
        assertEquals("Hiện", text(picker.showButton));
        assertEquals("Kênh đang ẩn", text(picker.preview.footerText));
        picker.saveButton.performClick();
        assertTrue(prefs().isChannelsHidden());
        assertEquals(180, prefs().getChannelsRowOffset());

        HomeActivity screen = home.resume().get();
        assertTrue(screen.mainDockScroll == null || screen.mainDockScroll.getVisibility() == View.GONE);
        List<String> channels = Arrays.asList("VTV1", "VTV2", "VTV3", "VTV5", "HTV7", "HTV9", "VTV1 HD", "VTV3 HD",
                "Quốc Phòng Việt Nam", "ANTV");
        for (int i = 0; i < screen.dockRow.getChildCount(); i++) {
            assertFalse(channels.contains(String.valueOf(screen.dockRow.getChildAt(i).getContentDescription())));
        }
        ChannelPickerActivity again = openFromSettings(home, "Thanh dock & Tiện ích", "Danh sách kênh", ChannelPickerActivity.class);
        assertEquals("✓ Ẩn", text(again.hideButton));
        assertFalse(again.channelsShown);
        assertEquals("+180 dp", text(again.offsetView));
    }

    @Test
    public void topTenChoosesAGroupsFirstTenDailyAndAnyOtherChoiceEndsIt() {
        ChannelPickerActivity picker = open(ChannelPickerActivity.class);
        LauncherPrefs prefs = prefs();
        // A channel app with twelve channels besides the stand-in's two groups.
        MediaGroup big = new MediaGroup("Kênh mở rộng", "vn.ext.tv");
        for (int i = 1; i <= 12; i++) {
            big.items.add(new Channel("x" + i, "vn.ext.tv", "Kênh " + i, null, "https://ext.tv/kenh" + i));
        }
        picker.groups.add(big);
        picker.populateApps();
        ((Button) picker.groupList.getChildAt(2)).performClick();
        View dialog = latestDialog().getWindow().getDecorView();
        clickText(dialog, "Top 10 tự động mỗi ngày");
        assertEquals("Đã chọn 10 kênh đầu (tự cập nhật mỗi ngày)", ShadowToast.getTextOfLatestToast());
        assertEquals("Kênh mở rộng", prefs.getChannelsAutoTop10Pkg());
        assertEquals(LauncherPrefs.dateKeyFromCalendar(), prefs.prefs.getInt("channels_top10_day", 0));
        assertEquals(10, channelsIn(prefs.getDock()));
        findText(dialog, "✓ Kênh 10");
        assertEquals("Kênh 11", text(findText(dialog, "Kênh 11")));

        // Choosing one by hand ends the daily top 10 but keeps the choice.
        clickText(dialog, "Kênh 12");
        assertEquals("", prefs.getChannelsAutoTop10Pkg());
        assertEquals(11, channelsIn(prefs.getDock()));
        clickText(dialog, "Top 10 tự động mỗi ngày");
        assertEquals(10, channelsIn(prefs.getDock()));
        clickText(dialog, "Bỏ chọn tất cả");
        assertEquals("", prefs.getChannelsAutoTop10Pkg());
        assertEquals(0, channelsIn(prefs.getDock()));
        clickText(dialog, "Top 10 tự động mỗi ngày");
        clickText(dialog, "Chọn tất cả");
        assertEquals("", prefs.getChannelsAutoTop10Pkg());
        assertEquals(12, channelsIn(prefs.getDock()));

        // A small group gives all its channels.
        latestDialog().dismiss();
        idle();
        ((Button) picker.groupList.getChildAt(1)).performClick();
        clickText(latestDialog().getWindow().getDecorView(), "Top 10 tự động mỗi ngày");
        assertEquals("Đã chọn 4 kênh đầu (tự cập nhật mỗi ngày)", ShadowToast.getTextOfLatestToast());
        assertEquals(16, channelsIn(prefs.getDock()));
    }
}
