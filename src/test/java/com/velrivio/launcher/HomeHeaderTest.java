package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.idle;
import static com.velrivio.launcher.LauncherTestSupport.prefs;
import static com.velrivio.launcher.LauncherTestSupport.returningUser;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import app.stubs.StandIns;
import app.ui.AppUtils;
import app.ui.FeedItem;
import app.ui.FeedParser;
import app.ui.LauncherPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The header of the home screen: clock, date, quote, weather, prices and news. */
@RunWith(RobolectricTestRunner.class)
public class HomeHeaderTest {
    static final String[] WEATHER_HOSTS = {"api.open-meteo.com", "api.met.no", "wttr.in"};

    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    @Before
    public void returning() {
        returningUser();
    }

    @After
    public void serversBack() {
        for (String host : WEATHER_HOSTS) StandIns.web().fail(host, 0);
        StandIns.web().fail("webgia.com", 0);
        StandIns.web().fail("vnexpress.net", 0);
    }

    static long requestsTo(String host) {
        return StandIns.web().requests().stream().filter(r -> r.contains("://" + host + "/")).count();
    }

    static boolean loaded(HomeActivity home) {
        return home.prefs.prefs.getString("weather", null) != null && home.prefs.prefs.getString("prices", null) != null
                && home.prefs.prefs.getString("news", null) != null && !home.pricesLoading;
    }

    @Test
    public void clockDateAndQuoteFollowTheirSettings() {
        prefs().edit().putInt("clock_style", 2).putInt("clock_size", 90).putInt("clock_color", 0xFFFFCC00)
                .putInt("clock_transparency", 30).putInt("clock_length", 140).putInt("clock_ios_font", 3)
                .putInt("clock_align", 2).putInt("clock_date_format", 3).putInt("quote_color", 0xFF00FF00).commit();
        HomeActivity home = startHome();

        assertEquals(2, home.clockView.mode);
        assertEquals(90, home.clockView.scalePercent);
        assertEquals(0xFFFFCC00, home.clockView.color);
        assertEquals(30, home.clockView.dimPercent);
        assertEquals(140, home.clockView.fontPercent);
        assertEquals(3, home.clockView.fontStyle);
        assertEquals("clock on the right: the info column moves left", 0, home.topHeaderRow.indexOfChild(home.infoColumn));
        assertEquals(Gravity.END, home.clockRow.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        String date = ClockStyleActivity.formatDate(3);
        assertTrue(date, date.contains(" tháng ") && date.contains(" năm "));
        assertEquals(date, home.dateLine.getText().toString());
        assertEquals(date, home.clockView.dateText);

        String quote = home.quoteLine.getText().toString();
        assertTrue(quote, quote.startsWith("\u201c") && quote.endsWith("\u201d"));
        assertTrue(Arrays.asList(HomeActivity.quotes).contains(quote.substring(1, quote.length() - 1)));
        assertEquals(0xFF00FF00, home.quoteLine.getCurrentTextColor());

        prefs().edit().putBoolean("show_quotes", false).putInt("clock_date_format", 4).putInt("clock_align", 0).commit();
        home.onPause();
        home.onResume();
        assertEquals(View.GONE, home.quoteLine.getVisibility());
        assertEquals("format 4 shows no date", View.GONE, home.dateLine.getVisibility());
        assertEquals(1, home.topHeaderRow.indexOfChild(home.infoColumn));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void centredClockAndRightQuoteMoveBesideThePanel() {
        prefs().edit().putInt("clock_align", 1).putInt("quote_align", 2).commit();
        HomeActivity home = startHome();
        int[] clock = new int[2], quote = new int[2], panel = new int[2];
        home.clockView.getLocationOnScreen(clock);
        home.quoteLine.getLocationOnScreen(quote);
        home.pricePanel.getLocationOnScreen(panel);
        int clockMiddle = clock[0] + (home.weatherBox.getRight() - home.clockView.getLeft()) / 2;
        assertEquals("centred between the left edge and the panel", (quote[0] + panel[0]) / 2, clockMiddle, 1);
        assertEquals("the quote ends at the panel", panel[0], quote[0] + home.quoteLine.getLayout().getLineRight(0), 1);
    }

    @Test
    public void goldAndFuelPricesShowInTheInfoPanel() {
        HomeActivity home = startHome();
        // The price lines are in the layout from the start: wait for their text.
        runUntil("prices shown", () -> home.goldPriceView.length() > 0 && home.fuelPriceView.length() > 0, 15000);

        assertEquals("Vàng SJC 118,5 – 120,5 tr/lượng", home.goldPriceView.getText().toString());
        assertEquals("Xăng E10 19.970 đ/lít", home.fuelPriceView.getText().toString());
        assertEquals(View.VISIBLE, home.pricePanel.getVisibility());
        assertEquals(3, prefs().getString("prices", "").split("\\|").length);
        assertTrue(StandIns.web().requests().stream().anyMatch(r -> r.startsWith("GET https://webgia.com/gia-vang/sjc/")));

        prefs().edit().putBoolean("info_show_prices", false).commit();
        home.applyPriceUi();
        assertEquals(View.GONE, home.goldPriceView.getVisibility());
        assertEquals(View.GONE, home.fuelPriceView.getVisibility());
    }

    @Test
    public void newsTickerShowsAndRotatesHeadlines() {
        HomeActivity home = startHome();
        runUntil("news shown", () -> home.newsLine.getText().length() > 0 && prefs().getString("news", null) != null, 15000);

        List<FeedItem> news = home.prefs.getNews();
        assertTrue(news.size() > 1);
        String line = home.newsLine.getText().toString();
        FeedItem shown = home.currentNews;
        String source = shown.link.contains("tuoitre.vn") ? "Tuổi Trẻ" : "VnExpress";
        assertEquals(source + "  " + shown.title, line);
        assertEquals(View.VISIBLE, home.pricePanel.getVisibility());

        // Two minutes on, the 20-second refresh shows another headline.
        home.newsShownAt -= 120000L;
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNotEquals(shown.title, home.currentNews.title);
        assertTrue(home.newsLine.getText().toString().endsWith(home.currentNews.title));
    }

    @Test
    public void newsListOpensFromTheTickerAndAnArticleFromTheList() {
        HomeActivity home = startHome();
        runUntil("news shown", () -> home.currentNews != null, 15000);

        home.newsLine.performClick();
        idle();
        assertTrue(AppUtils.newsDialog.isShowing());
        View list = AppUtils.newsDialog.getWindow().getDecorView();
        findText(list, "DANH SÁCH TIN TỨC");
        List<FeedItem> news = home.prefs.getNews();
        findText(list, news.size() + " bản tin mới nhất");
        findText(list, String.format("%02d", news.size()));
        View current = findText(list, home.currentNews.title);
        findText((View) current.getParent(), "Đang chạy trên thanh tin");
        for (String source : new String[] {"VnExpress", "Tuổi Trẻ"}) {
            assertTrue(findText(list, source + " • ").getText().toString().matches(source + " • \\d\\d:\\d\\d \\d\\d/\\d\\d.*"));
        }

        FeedItem second = news.get(1);
        clickText(list, second.title);
        View reader = AppUtils.infoDialog.getWindow().getDecorView();
        assertTrue(AppUtils.infoDialog.isShowing());
        findText(reader, "Bài sau");
        findText(reader, second.title);

        AppUtils.infoDialog.dismiss();
        clickText(list, "Đóng");
        assertFalse(AppUtils.newsDialog != null && AppUtils.newsDialog.isShowing());
    }

    // ---- rules the header rests on ----

    @Test
    public void weatherRefreshIsSpacedAndOnlyWhenStale() {
        HomeActivity home = startHome();
        runUntil("first weather", () -> loaded(home), 15000);
        long before = requestsTo("api.open-meteo.com");

        home.refreshWeather(false);
        home.refreshWeather(true);
        assertEquals("fresh weather, and a start less than a minute ago", before, requestsTo("api.open-meteo.com"));

        home.weatherFetchedAt -= 61000L;
        home.refreshWeather(false);
        assertEquals("ten minutes have not passed", before, requestsTo("api.open-meteo.com"));

        String[] parts = prefs().getString("weather", "").split("\\|");
        parts[4] = String.valueOf(System.currentTimeMillis() - 11 * 60000L);
        prefs().edit().putString("weather", String.join("|", parts)).commit();
        home.refreshWeather(false);
        runUntil("stale weather refetched", () -> requestsTo("api.open-meteo.com") == before + 1, 15000);
        home.refreshWeather(true);
        idle();
        assertEquals(before + 1, requestsTo("api.open-meteo.com"));
    }

    @Test
    public void weatherWithoutAnyServerShowsPlaceholdersOrTheLastForecast() {
        for (String host : WEATHER_HOSTS) StandIns.web().fail(host, 503);
        HomeActivity home = startHome();
        runUntil("placeholder", () -> "--°C".contentEquals(home.tempText.getText()), 15000);
        assertEquals("Không có dữ liệu", home.condText.getText().toString());

        prefs().edit().putString("weather", "31.4|25|33|61|" + (System.currentTimeMillis() - 3600000L)).commit();
        home.weatherFetchedAt = 0;
        home.refreshWeather(false);
        runUntil("last forecast kept", () -> "31°C".contentEquals(home.tempText.getText()), 15000);
        assertEquals(AppUtils.getWeatherDescription(61), home.condText.getText().toString());
    }

    @Test
    public void pricesRefetchWhenStaleOrIncompleteAndFallBackToArticles() {
        long now = System.currentTimeMillis();
        prefs().edit().putString("prices", "Vàng cũ|Xăng cũ|" + now).commit();
        long webgia = requestsTo("webgia.com");
        HomeActivity home = startHome();
        assertEquals("fresh complete prices are kept", webgia, requestsTo("webgia.com"));
        assertEquals("Vàng cũ", home.goldPriceView.getText().toString());

        prefs().edit().putString("prices", "Vàng cũ|-|" + now).commit();
        StandIns.web().fail("webgia.com", 503);
        home.refreshPrices();
        runUntil("prices refetched", () -> !home.pricesLoading, 15000);
        assertEquals(webgia + 2, requestsTo("webgia.com"));
        String[] stored = prefs().getString("prices", "").split("\\|");
        assertNotEquals("the fuel price comes from the business news", "-", stored[1]);
        assertTrue(stored[1], stored[1].startsWith("Xăng"));
        assertEquals(View.VISIBLE, home.fuelPriceView.getVisibility());
        assertTrue(home.fuelPriceView.getText().toString().startsWith("Xăng"));

        home.refreshPrices();
        assertFalse("no second fetch within a minute", home.pricesLoading);

        // Nothing answers: the prices saved last time stay on screen.
        StandIns.web().fail("vnexpress.net", 503);
        String saved = prefs().getString("prices", null);
        String values = saved.substring(0, saved.lastIndexOf('|') + 1);
        prefs().edit().putString("prices", values + "0").commit();
        home.pricesFetchedAt = 0;
        home.refreshPrices();
        runUntil("a new save", () -> !(values + "0").equals(prefs().getString("prices", null)), 15000);
        assertTrue(prefs().getString("prices", null).startsWith(values));
        assertEquals(values.split("\\|")[0], home.goldPriceView.getText().toString());
    }

    @Test
    public void newsCacheIsReusedForTwentyMinutesWhenComplete() {
        String key = FeedParser.sourcesKey(LauncherPrefs.getNewsSources());
        long now = System.currentTimeMillis();
        String cached = "[{\"t\":\"Tin A\",\"d\":\"Tóm tắt A\",\"l\":\"https://vnexpress.net/a.html\",\"p\":\"x\"},"
                + "{\"t\":\"Tin B\",\"d\":\"Tóm tắt B\",\"l\":\"https://tuoitre.vn/b.htm\",\"p\":\"y\"}]";
        prefs().edit().putString("news", cached).putString("news_src", key).putLong("news_at", now - 19 * 60000L).commit();
        long rss = requestsTo("vnexpress.net");
        HomeActivity home = startHome();
        assertEquals(rss, requestsTo("vnexpress.net"));
        assertTrue(home.newsLine.getText().toString().matches("(VnExpress  Tin A|Tuổi Trẻ  Tin B)"));

        prefs().edit().putString("news_src", "other-sources").commit();
        assertTrue("news of other sources is not shown", home.prefs.getNews().isEmpty());

        // An item without its publish time makes the cache incomplete.
        prefs().edit().putString("news_src", key)
                .putString("news", cached.replace(",\"p\":\"y\"", "")).commit();
        home.refreshNews();
        runUntil("incomplete cache refetched", () -> requestsTo("vnexpress.net") > rss, 15000);
        runUntil("new news stored", () -> home.prefs.getNews().size() > 2, 15000);

        long after = requestsTo("vnexpress.net");
        prefs().edit().putLong("news_at", 0).commit();
        home.refreshNews();
        idle();
        assertEquals("a minute has not passed since the last fetch", after, requestsTo("vnexpress.net"));
    }
}
