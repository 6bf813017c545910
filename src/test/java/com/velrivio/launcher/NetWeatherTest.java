package com.velrivio.launcher;

import static com.velrivio.launcher.LauncherTestSupport.clickExact;
import static com.velrivio.launcher.LauncherTestSupport.clickText;
import static com.velrivio.launcher.LauncherTestSupport.findAll;
import static com.velrivio.launcher.LauncherTestSupport.findText;
import static com.velrivio.launcher.LauncherTestSupport.latestDialog;
import static com.velrivio.launcher.LauncherTestSupport.runUntil;
import static com.velrivio.launcher.LauncherTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.stubs.StandIns;
import app.ui.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Weather on the home screen, the forecast panel and the weather location, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetWeatherTest {
    @Rule
    public final TestRule launcher = LauncherTestSupport.rule();

    private static final String[] HOSTS = {"api.open-meteo.com", "api.met.no", "wttr.in", "geocoding-api.open-meteo.com",
            "ipwho.is", "ipapi.co", "ipinfo.io", "ip-api.com"};

    @Before
    public void setUp() {
        StandIns.setPlace("Đà Nẵng");
    }

    @After
    public void restoreServices() {
        for (String host : HOSTS) StandIns.web().fail(host, 0);
        AppUtils.lastNotifyTime = 0L;
    }

    private static long count(String part) {
        return StandIns.web().requests().stream().filter(r -> r.contains(part)).count();
    }

    private static HomeActivity homeWithWeather() {
        HomeActivity home = LauncherTestSupport.startHome();
        runUntil("the weather box", () -> !home.condText.getText().toString().isEmpty(), 20000);
        return home;
    }

    private static long matching(View root, String regex) {
        return findAll(root, TextView.class).stream().filter(t -> t.getText().toString().matches(regex)).count();
    }

    /** Clicks the home weather box and waits for both strips of the forecast panel to finish loading. */
    private static View openForecast(HomeActivity home) {
        home.weatherBox.performClick();
        LauncherTestSupport.idle();
        View panel = latestDialog().getWindow().getDecorView();
        findText(panel, "Dự báo thời tiết");
        runUntil("both forecast strips", () -> findAll(panel, TextView.class).stream()
                .noneMatch(t -> t.getText().toString().startsWith("Đang tải")), 20000);
        return panel;
    }

    /** What the service itself says, asked the way any client would (through the same stand-in). */
    private static JSONObject ask(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void currentWeather_shownOnHomeScreenFromTheSavedPlace() throws Exception {
        HomeActivity home = homeWithWeather();
        String url = "https://api.open-meteo.com/v1/forecast?latitude=21.0285&longitude=105.8542&current=temperature_2m,weather_code"
                + "&daily=temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=1";
        assertTrue(count(url) > 0);
        JSONObject answer = ask(url);
        long temp = Math.round(answer.getJSONObject("current").getDouble("temperature_2m"));
        long shown = Long.parseLong(home.tempText.getText().toString().replace("°C", ""));
        assertTrue(shown + "°C shown, " + temp + "°C served", Math.abs(shown - temp) <= 1);
        long min = Math.round(answer.getJSONObject("daily").getJSONArray("temperature_2m_min").getDouble(0));
        long max = Math.round(answer.getJSONObject("daily").getJSONArray("temperature_2m_max").getDouble(0));
        assertEquals(min + "° / " + max + "°", home.rangeText.getText().toString());
        assertEquals(AppUtils.getWeatherDescription(answer.getJSONObject("current").getInt("weather_code")),
                home.condText.getText().toString());
        String[] saved = home.prefs.prefs.getString("weather", "").split("\\|");
        assertEquals(5, saved.length);
    }

    @Test
    public void forecastPanel_hourlyAndSevenDaysFromWeatherBox() {
        HomeActivity home = homeWithWeather();
        View panel = openForecast(home);
        assertEquals(8, matching(panel, "\\d\\d:00"));
        assertEquals(7, matching(panel, "-?\\d+° / -?\\d+°"));
        assertEquals(7, matching(panel, "\\d\\d/\\d\\d"));
        findText(panel, "📍 Hà Nội");
        assertTrue(count("hourly=temperature_2m,weather_code&timezone=auto&forecast_days=2") > 0);
        assertTrue(count("daily=weather_code,temperature_2m_max,temperature_2m_min&timezone=auto&forecast_days=7") > 0);
    }

    @Test
    public void weatherLocation_presetSearchAutoLocateAndManualCoordinates() {
        HomeActivity home = homeWithWeather();
        View panel = openForecast(home);

        clickText(panel, "Đổi vị trí");
        clickExact(latestDialog().getWindow().getDecorView(), "Đà Nẵng");
        assertEquals("Đã chọn: Đà Nẵng", ShadowToast.getTextOfLatestToast());
        runUntil("Da Nang's weather", () -> count("latitude=16.0544&longitude=108.2022&current=") > 0, 20000);
        findText(panel, "📍 Đà Nẵng");

        clickText(panel, "Đổi vị trí");
        Dialog search = latestDialog();
        View picker = search.getWindow().getDecorView();
        findAll(picker, EditText.class).get(0).setText("Quy Nhon");
        clickExact(picker, "Tìm");
        runUntil("search results", () -> shows(picker, "Quy Nhơn, Gia Lai"), 20000);
        assertTrue(count("geocoding-api.open-meteo.com/v1/search?name=Quy+Nhon&count=10&language=vi&format=json") > 0);
        long quyNhon = count("latitude=13.7820");
        clickText(picker, "Quy Nhơn, Gia Lai");
        assertEquals("Đã chọn: Quy Nhơn, Gia Lai", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isShowing());
        assertEquals("Quy Nhơn, Gia Lai", home.prefs.getCity());
        assertEquals(13.782, home.prefs.getLat(), 0.01);
        assertFalse(home.prefs.prefs.getBoolean("auto_loc", false));
        findText(panel, "📍 Quy Nhơn, Gia Lai");
        runUntil("Quy Nhon's weather", () -> count("latitude=13.7820") > quyNhon, 20000);

        // Auto-locate with every service up takes the first IP service's answer.
        long ipapi = count("ipapi.co");
        clickText(panel, "Đổi vị trí");
        clickExact(latestDialog().getWindow().getDecorView(), "📍 Định vị vị trí tự động");
        runUntil("the located place", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã định vị"), 20000);
        assertEquals(ipapi, count("ipapi.co"));
        assertEquals(16.05, home.prefs.getLat(), 0.05);
        assertTrue(home.prefs.prefs.getBoolean("auto_loc", false));

        clickText(panel, "Đổi vị trí");
        clickExact(latestDialog().getWindow().getDecorView(), "Nhập tọa độ");
        View manual = latestDialog().getWindow().getDecorView();
        java.util.List<EditText> fields = findAll(manual, EditText.class);
        fields.get(0).setText("Sa Pa");
        fields.get(1).setText("22,3364");
        fields.get(2).setText("103.8438");
        clickExact(manual, "Lưu tọa độ");
        assertEquals("Đã lưu: Sa Pa", ShadowToast.getTextOfLatestToast());
        assertEquals("Sa Pa", home.prefs.getCity());
        assertEquals(22.3364, home.prefs.getLat(), 1e-6);
        assertEquals(103.8438, home.prefs.getLon(), 1e-6);
        runUntil("Sa Pa's weather", () -> count("latitude=22.3364&longitude=103.8438&current=") > 0, 20000);
    }

    /** A new home screen process with nothing stored yet reads the weather again. */
    private static HomeActivity restartHome(HomeActivity home) {
        home.prefs.prefs.edit().remove("weather").commit();
        return homeWithWeather();
    }

    @Test
    public void weatherFallback_nextServiceWhenOneFails() {
        StandIns.web().fail("api.open-meteo.com", 503);
        long metNo = count("api.met.no/weatherapi/locationforecast/2.0/compact?lat=21.0285&lon=105.8542");
        HomeActivity home = homeWithWeather();
        assertTrue(home.tempText.getText().toString().matches("-?\\d+°C"));
        View panel = openForecast(home);
        assertEquals(8, matching(panel, "\\d\\d:00"));
        assertEquals(7, matching(panel, "-?\\d+° / -?\\d+°"));
        assertEquals(metNo + 3, count("api.met.no/weatherapi/locationforecast/2.0/compact?lat=21.0285&lon=105.8542"));
        latestDialog().dismiss();

        // met.no down too: the hourly strip and the current weather come from wttr.in, the week has no third source.
        StandIns.web().fail("api.met.no", 503);
        long wttr = count("wttr.in/21.0285,105.8542?format=j1");
        panel = openForecast(home);
        assertEquals(8, matching(panel, "\\d\\d:00"));
        findText(panel, "Không tải được dự báo tuần: HTTP 503");
        home = restartHome(home);
        assertTrue(home.tempText.getText().toString().matches("-?\\d+°C"));
        assertEquals(wttr + 2, count("wttr.in/21.0285,105.8542?format=j1"));

        // Nothing answers: the panel says so (the home screen's placeholders: HomeHeaderTest).
        StandIns.web().fail("wttr.in", 503);
        panel = openForecast(home);
        findText(panel, "Không tải được dự báo: HTTP 503");
    }

    @Test
    public void rateLimit_firstServiceSkippedForSixHours() {
        StandIns.web().fail("api.open-meteo.com", 429);
        long before = System.currentTimeMillis();
        HomeActivity home = homeWithWeather();
        assertTrue(home.tempText.getText().toString().matches("-?\\d+°C"));
        long sixHours = 6 * 3600 * 1000L;
        assertTrue(AppUtils.lastNotifyTime >= before + sixHours && AppUtils.lastNotifyTime <= System.currentTimeMillis() + sixHours);

        // Even once it answers again, no kind of weather load asks it until the back-off ends.
        StandIns.web().fail("api.open-meteo.com", 0);
        long openMeteo = count("api.open-meteo.com/v1/forecast");
        View panel = openForecast(home);
        assertEquals(8, matching(panel, "\\d\\d:00"));
        home = restartHome(home);
        assertEquals(openMeteo, count("api.open-meteo.com/v1/forecast"));

        // A plain server error is no rate limit: the next load asks the first service again.
        AppUtils.lastNotifyTime = 0L;
        StandIns.web().fail("api.open-meteo.com", 503);
        home = restartHome(home);
        assertEquals(0L, AppUtils.lastNotifyTime);
        StandIns.web().fail("api.open-meteo.com", 0);
        long asked = count("api.open-meteo.com/v1/forecast");
        restartHome(home);
        assertEquals(asked + 1, count("api.open-meteo.com/v1/forecast"));
    }

    /** The location picker, opened from the forecast panel. */
    private static View picker(View panel) {
        clickText(panel, "Đổi vị trí");
        return latestDialog().getWindow().getDecorView();
    }

    private static String locate(View panel) {
        clickExact(picker(panel), "📍 Định vị vị trí tự động");
        runUntil("the locate answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("(Đã|Không) định vị.*"), 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void weatherLocation_searchAndManualEntryErrors() {
        HomeActivity home = homeWithWeather();
        View panel = openForecast(home);
        View picker = picker(panel);
        EditText search = findAll(picker, EditText.class).get(0);
        search.setText("Zzyzx");
        clickExact(picker, "Tìm");
        runUntil("no result", () -> matching(picker, "Không tìm thấy địa điểm phù hợp.") == 1, 20000);
        StandIns.web().fail("geocoding-api.open-meteo.com", 503);
        search.setText("Hue");
        clickExact(picker, "Tìm");
        runUntil("the error", () -> matching(picker, "Lỗi tìm kiếm: HTTP 503") == 1, 20000);
        // Fewer than two letters: back to the preset cities.
        search.setText("H");
        clickExact(picker, "Tìm");
        findText(picker, "Cần Thơ");

        clickExact(picker, "Nhập tọa độ");
        View manual = latestDialog().getWindow().getDecorView();
        java.util.List<EditText> fields = findAll(manual, EditText.class);
        fields.get(1).setText("95");
        clickExact(manual, "Lưu tọa độ");
        assertEquals("Vĩ độ (-90..90), Kinh độ (-180..180)", ShadowToast.getTextOfLatestToast());
        fields.get(1).setText("ha noi");
        clickExact(manual, "Lưu tọa độ");
        assertEquals("Tọa độ không hợp lệ", ShadowToast.getTextOfLatestToast());
        assertEquals(21.0285, home.prefs.getLat(), 1e-6);
        fields.get(0).setText("");
        fields.get(1).setText("-33.8688");
        fields.get(2).setText("-180");
        clickExact(manual, "Lưu tọa độ");
        assertEquals("-33.87, -180.00", home.prefs.getCity());
        assertEquals(-180.0, home.prefs.getLon(), 1e-9);
    }

    @Test
    public void autoLocate_deviceFixThenIpServicesInTurn() {
        HomeActivity home = homeWithWeather();
        View panel = openForecast(home);
        // Every IP service down: nothing changes.
        for (String host : new String[] {"ipwho.is", "ipapi.co", "ipinfo.io", "ip-api.com"}) StandIns.web().fail(host, 503);
        assertEquals("Không định vị được: TV chưa có dữ liệu định vị", locate(panel));
        assertEquals("Hà Nội", home.prefs.getCity());
        latestDialog().dismiss();

        // The last service alone answers (plain http).
        StandIns.web().fail("ip-api.com", 0);
        long ipApi = count("http://ip-api.com/json/?fields=status,city,regionName,lat,lon");
        assertTrue(locate(panel).startsWith("Đã định vị: "));
        assertEquals(ipApi + 1, count("http://ip-api.com/json/?fields=status,city,regionName,lat,lon"));
        assertEquals(16.05, home.prefs.getLat(), 0.05);

        // With location permission, the TV's own fix wins and is named by reverse geocoding.
        StandIns.setPlace("Hà Nội");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(20.8449);
        fix.setLongitude(106.6881);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        long reverse = count("nominatim.openstreetmap.org/reverse?format=jsonv2&lat=20.8449&lon=106.6881&accept-language=vi");
        String toast = locate(panel);
        assertEquals(reverse + 1, count("nominatim.openstreetmap.org/reverse?format=jsonv2&lat=20.8449&lon=106.6881&accept-language=vi"));
        assertTrue(toast, toast.contains("Hải Phòng"));
        assertEquals(20.8449, home.prefs.getLat(), 1e-6);
    }
}
