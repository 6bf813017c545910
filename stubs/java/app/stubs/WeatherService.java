/*
 * Stand-in for the weather and place services the weather fetchers call: Open-Meteo forecast
 * (api.open-meteo.com/v1/forecast: current, current_weather, hourly, daily), MET Norway
 * locationforecast 2.0 compact (api.met.no), wttr.in (/<lat>,<lon>?format=j1), Open-Meteo place
 * search (geocoding-api.open-meteo.com/v1/search) and Nominatim reverse geocoding
 * (nominatim.openstreetmap.org/reverse). Every answer is computed from the coordinates and the
 * time asked with one small climate model (tropical seasons, day/night swing, showers that come
 * and go per 3 hours), so the three services agree, in each service's own JSON and code system.
 */
package app.stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class WeatherService implements WebStandIn.Service {
    static final String[] HOSTS = {"api.open-meteo.com", "geocoding-api.open-meteo.com", "api.met.no", "wttr.in",
            "nominatim.openstreetmap.org"};
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final List<String> HOURLY = Arrays.asList("temperature_2m", "relative_humidity_2m",
            "apparent_temperature", "precipitation", "rain", "precipitation_probability", "weather_code", "weathercode",
            "cloud_cover", "wind_speed_10m", "windspeed_10m", "wind_direction_10m", "winddirection_10m", "is_day");
    private static final List<String> DAILY = Arrays.asList("weather_code", "weathercode", "temperature_2m_max",
            "temperature_2m_min", "apparent_temperature_max", "apparent_temperature_min", "precipitation_sum", "rain_sum",
            "precipitation_probability_max", "wind_speed_10m_max", "windspeed_10m_max", "sunrise", "sunset");
    private final Places places;

    WeatherService(Places places) {
        this.places = places;
    }

    /** The weather at one place and instant. */
    static final class Sample {
        double temp, humidity, wind, windDir, cloud, precip, precipProb, apparent, pressure;
        int code;
        boolean day;
    }

    Sample at(double lat, double lon, long epochSecond) {
        Places.Place near = places.nearest(lat, lon);
        double elevation = near != null && Places.km(lat, lon, near.lat, near.lon) < 30 ? near.elevation : 0;
        double solar = ((epochSecond % 86400) / 3600.0 + lon / 15 + 48) % 24;
        int doy = LocalDate.ofEpochDay(Math.floorDiv(epochSecond, 86400)).getDayOfYear();
        double season = Math.cos(2 * Math.PI * (doy - 15) / 365.25) * (lat < 0 ? -1 : 1);
        long cell = Math.round(lat * 10) * 7919 + Math.round(lon * 10);
        Sample s = new Sample();
        s.day = solar >= 6 && solar < 18;
        double diurnal = 4 * Math.sin(2 * Math.PI * (solar - 9) / 24);
        // Yearly mean and swing fitted to Ho Chi Minh City (27.5 ± 1.5 °C) and Hanoi (24 ± 6.5 °C).
        double swing = Math.max(0, 0.49 * (Math.abs(lat) - 7.7));
        s.temp = 27.5 - 0.34 * (Math.abs(lat) - 10.8) - swing * season - 0.0065 * elevation + diurnal
                + 0.8 * (2 * noise(cell, epochSecond / 3600) - 1);
        // Wet season: May to September in the north, May to November south of 15°N.
        int month = LocalDate.ofEpochDay(Math.floorDiv(epochSecond, 86400)).getMonthValue();
        boolean wet = month >= 5 && month <= (Math.abs(lat) > 15 ? 9 : 11);
        double rainChance = (wet ? 0.35 : 0.12) + (solar >= 13 && solar < 19 ? 0.15 : 0);
        double r = noise(cell + 17, epochSecond / 10800);
        if (r < rainChance * 0.25) s.code = wet && solar >= 12 ? 95 : 63;
        else if (r < rainChance * 0.6) s.code = 80;
        else if (r < rainChance) s.code = 61;
        else if (elevation > 500 && solar >= 4 && solar < 8 && r > 0.9) s.code = 45;
        else if (r < rainChance + 0.15) s.code = 3;
        else if (r < rainChance + 0.35) s.code = 2;
        else if (r < rainChance + 0.55) s.code = 1;
        else s.code = 0;
        boolean rain = s.code >= 51 && s.code != 45;
        if (rain) s.temp -= 2;
        s.precip = s.code == 95 ? 4.5 : s.code == 63 ? 3.0 : s.code == 80 ? 2.0 : s.code == 61 ? 1.2 : 0;
        s.precipProb = rain ? 60 + Math.round(30 * noise(cell + 3, epochSecond / 3600)) : Math.round(30 * r);
        s.cloud = rain || s.code == 45 ? 90 : new int[] {5, 25, 55, 95}[s.code];
        s.humidity = Math.max(40, Math.min(100, 75 - 4 * diurnal + (rain ? 12 : 0)));
        s.wind = 4 + 14 * noise(cell + 5, epochSecond / 3600);
        s.windDir = Math.round(360 * noise(cell + 9, epochSecond / 21600));
        s.apparent = s.temp + 0.06 * (s.humidity - 40) - 0.05 * s.wind;
        s.pressure = 1008 + 6 * noise(cell + 11, epochSecond / 21600);
        return s;
    }

    /** A repeatable number in [0, 1) for a place cell and a time slot. */
    private static double noise(long a, long b) {
        long x = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL;
        x ^= x >>> 31;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 29;
        return (x >>> 11) / (double) (1L << 53);
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    @Override
    public WebStandIn.Response handle(WebStandIn.Request r) throws Exception {
        switch (r.host) {
            case "api.open-meteo.com":
                return r.path.equals("/v1/forecast") ? openMeteo(r) : WebStandIn.Response.notFound(r);
            case "api.met.no":
                return r.path.equals("/weatherapi/locationforecast/2.0/compact") ? metNo(r) : WebStandIn.Response.notFound(r);
            case "wttr.in":
                return wttr(r);
            case "geocoding-api.open-meteo.com":
                return r.path.equals("/v1/search") ? search(r) : WebStandIn.Response.notFound(r);
            default:
                return r.path.equals("/reverse") || r.path.equals("/reverse.php") ? reverse(r) : WebStandIn.Response.notFound(r);
        }
    }

    private static WebStandIn.Response openMeteoError(String reason) throws Exception {
        return WebStandIn.Response.json(400, new JSONObject().put("error", true).put("reason", reason));
    }

    private ZoneId zoneFor(double lat, double lon) {
        Places.Place near = places.nearest(lat, lon);
        if (near != null && Places.km(lat, lon, near.lat, near.lon) < 300) return ZoneId.of(near.timezone);
        return ZoneOffset.ofHours((int) Math.round(lon / 15));
    }

    private WebStandIn.Response openMeteo(WebStandIn.Request r) throws Exception {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.params.get("latitude"));
            lon = Double.parseDouble(r.params.get("longitude"));
        } catch (RuntimeException e) {
            return openMeteoError("Parameter 'latitude' and 'longitude' must be given as numbers");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return openMeteoError("Latitude must be in range of -90 to 90°. Given: " + lat + ".");
        }
        String tz = r.param("timezone", "GMT");
        ZoneId zone;
        try {
            zone = tz.equals("auto") ? zoneFor(lat, lon) : tz.equals("GMT") || tz.equals("UTC") ? ZoneOffset.UTC : ZoneId.of(tz);
        } catch (RuntimeException e) {
            return openMeteoError("Invalid timezone");
        }
        int days = Integer.parseInt(r.param("forecast_days", "7"));
        if (days < 0 || days > 16) return openMeteoError("Forecast days is invalid. Allowed range 0 to 16.");
        ZonedDateTime now = Instant.ofEpochMilli(r.time).atZone(zone);
        int offset = now.getOffset().getTotalSeconds();
        JSONObject o = new JSONObject().put("latitude", round1(lat * 100) / 100).put("longitude", round1(lon * 100) / 100)
                .put("generationtime_ms", 0.1).put("utc_offset_seconds", offset)
                .put("timezone", zone instanceof ZoneOffset ? "GMT" : zone.getId())
                .put("timezone_abbreviation", offset == 0 ? "GMT" : "GMT" + (offset > 0 ? "+" : "") + offset / 3600)
                .put("elevation", 0.0);

        ZonedDateTime quarter = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 15 * 15);
        if ("true".equals(r.params.get("current_weather"))) {
            Sample s = at(lat, lon, quarter.toEpochSecond());
            o.put("current_weather_units", new JSONObject().put("time", "iso8601").put("interval", "seconds")
                    .put("temperature", "°C").put("windspeed", "km/h").put("winddirection", "°").put("is_day", "")
                    .put("weathercode", "wmo code"));
            o.put("current_weather", new JSONObject().put("time", MINUTE.format(quarter)).put("interval", 900)
                    .put("temperature", round1(s.temp)).put("windspeed", round1(s.wind)).put("winddirection", s.windDir)
                    .put("is_day", s.day ? 1 : 0).put("weathercode", s.code));
        }
        if (r.params.containsKey("current")) {
            Sample s = at(lat, lon, quarter.toEpochSecond());
            JSONObject units = new JSONObject().put("time", "iso8601").put("interval", "seconds");
            JSONObject current = new JSONObject().put("time", MINUTE.format(quarter)).put("interval", 900);
            for (String v : r.params.get("current").split(",")) {
                if (!HOURLY.contains(v)) return openMeteoError("Cannot initialize WeatherVariable from invalid String value " + v + " for key current");
                units.put(v, unit(v));
                current.put(v, value(v, s));
            }
            o.put("current_units", units).put("current", current);
        }
        if (r.params.containsKey("hourly")) {
            ZonedDateTime start = now.truncatedTo(ChronoUnit.DAYS);
            int count = days * 24;
            if (r.params.containsKey("forecast_hours")) {
                start = now.truncatedTo(ChronoUnit.HOURS);
                count = Integer.parseInt(r.params.get("forecast_hours"));
            }
            JSONObject units = new JSONObject().put("time", "iso8601");
            Map<String, JSONArray> series = new LinkedHashMap<>();
            series.put("time", new JSONArray());
            for (String v : r.params.get("hourly").split(",")) {
                if (!HOURLY.contains(v)) return openMeteoError("Cannot initialize WeatherVariable from invalid String value " + v + " for key hourly");
                units.put(v, unit(v));
                series.put(v, new JSONArray());
            }
            for (int i = 0; i < count; i++) {
                ZonedDateTime t = start.plusHours(i);
                Sample s = at(lat, lon, t.toEpochSecond());
                for (Map.Entry<String, JSONArray> e : series.entrySet()) {
                    e.getValue().put(e.getKey().equals("time") ? MINUTE.format(t) : value(e.getKey(), s));
                }
            }
            o.put("hourly_units", units).put("hourly", new JSONObject(series));
        }
        if (r.params.containsKey("daily")) {
            JSONObject units = new JSONObject().put("time", "iso8601");
            Map<String, JSONArray> series = new LinkedHashMap<>();
            series.put("time", new JSONArray());
            for (String v : r.params.get("daily").split(",")) {
                if (!DAILY.contains(v)) return openMeteoError("Cannot initialize WeatherVariable from invalid String value " + v + " for key daily");
                units.put(v, v.startsWith("sun") ? "iso8601" : unit(v.replaceAll("_(max|min|sum)$", "")));
                series.put(v, new JSONArray());
            }
            for (int d = 0; d < days; d++) {
                ZonedDateTime day = now.truncatedTo(ChronoUnit.DAYS).plusDays(d);
                Sample[] hours = new Sample[24];
                for (int h = 0; h < 24; h++) hours[h] = at(lat, lon, day.plusHours(h).toEpochSecond());
                for (Map.Entry<String, JSONArray> e : series.entrySet()) {
                    e.getValue().put(e.getKey().equals("time") ? day.toLocalDate().toString() : daily(e.getKey(), hours, day, lon));
                }
            }
            o.put("daily_units", units).put("daily", new JSONObject(series));
        }
        return WebStandIn.Response.json(200, o);
    }

    private static String unit(String v) {
        if (v.startsWith("temperature") || v.startsWith("apparent")) return "°C";
        if (v.startsWith("relative") || v.startsWith("cloud") || v.startsWith("precipitation_probability")) return "%";
        if (v.startsWith("precipitation") || v.startsWith("rain")) return "mm";
        if (v.startsWith("wind_speed") || v.startsWith("windspeed")) return "km/h";
        if (v.startsWith("wind")) return "°";
        return v.startsWith("weather") ? "wmo code" : "";
    }

    private static Object value(String v, Sample s) {
        switch (v) {
            case "temperature_2m": return round1(s.temp);
            case "relative_humidity_2m": return (int) Math.round(s.humidity);
            case "apparent_temperature": return round1(s.apparent);
            case "precipitation": case "rain": return s.precip;
            case "precipitation_probability": return (int) s.precipProb;
            case "cloud_cover": return (int) s.cloud;
            case "wind_speed_10m": case "windspeed_10m": return round1(s.wind);
            case "wind_direction_10m": case "winddirection_10m": return (int) s.windDir;
            case "is_day": return s.day ? 1 : 0;
            default: return s.code;
        }
    }

    private static Object daily(String v, Sample[] hours, ZonedDateTime day, double lon) {
        double max = -999, min = 999, amax = -999, amin = 999, sum = 0, prob = 0, wind = 0;
        int code = 0;
        for (Sample s : hours) {
            max = Math.max(max, s.temp);
            min = Math.min(min, s.temp);
            amax = Math.max(amax, s.apparent);
            amin = Math.min(amin, s.apparent);
            sum += s.precip;
            prob = Math.max(prob, s.precipProb);
            wind = Math.max(wind, s.wind);
            code = Math.max(code, s.code);
        }
        switch (v) {
            case "temperature_2m_max": return round1(max);
            case "temperature_2m_min": return round1(min);
            case "apparent_temperature_max": return round1(amax);
            case "apparent_temperature_min": return round1(amin);
            case "precipitation_sum": case "rain_sum": return round1(sum);
            case "precipitation_probability_max": return (int) prob;
            case "wind_speed_10m_max": case "windspeed_10m_max": return round1(wind);
            case "sunrise": case "sunset": {
                // Solar 06:00 / 18:00, moved to the day's zone by the longitude.
                double solar = v.equals("sunrise") ? 6 : 18;
                long minutes = Math.round((solar - lon / 15) * 60) + day.getOffset().getTotalSeconds() / 60;
                return MINUTE.format(day.toLocalDate().atStartOfDay().plusMinutes(minutes));
            }
            default: return code;
        }
    }

    private WebStandIn.Response metNo(WebStandIn.Request r) throws Exception {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.params.get("lat"));
            lon = Double.parseDouble(r.params.get("lon"));
        } catch (RuntimeException e) {
            return WebStandIn.Response.text(400, "text/plain", "400 Bad Request: missing or invalid lat/lon");
        }
        ZonedDateTime hour = Instant.ofEpochMilli(r.time).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        JSONArray series = new JSONArray();
        // Hourly for 60 hours, then every 6 hours (00, 06, 12, 18 UTC) up to 9 days ahead.
        for (ZonedDateTime t = hour; t.isBefore(hour.plusDays(9)); ) {
            boolean hourly = t.isBefore(hour.plusHours(60));
            Sample s = at(lat, lon, t.toEpochSecond());
            JSONObject details = new JSONObject().put("air_pressure_at_sea_level", round1(s.pressure))
                    .put("air_temperature", round1(s.temp)).put("cloud_area_fraction", s.cloud)
                    .put("relative_humidity", round1(s.humidity)).put("wind_from_direction", s.windDir)
                    .put("wind_speed", round1(s.wind / 3.6));
            JSONObject data = new JSONObject().put("instant", new JSONObject().put("details", details));
            if (hourly) data.put("next_1_hours", metPeriod(lat, lon, t, 1, true));
            data.put("next_6_hours", metPeriod(lat, lon, t, 6, true));
            data.put("next_12_hours", metPeriod(lat, lon, t, 12, false));
            series.put(new JSONObject().put("time", t.format(DateTimeFormatter.ISO_INSTANT)).put("data", data));
            t = hourly ? t.plusHours(1) : t.plusHours(6 - t.getHour() % 6);
        }
        JSONObject units = new JSONObject().put("air_pressure_at_sea_level", "hPa").put("air_temperature", "celsius")
                .put("cloud_area_fraction", "%").put("precipitation_amount", "mm").put("relative_humidity", "%")
                .put("wind_from_direction", "degrees").put("wind_speed", "m/s");
        JSONObject o = new JSONObject().put("type", "Feature")
                .put("geometry", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(lon).put(lat).put(0)))
                .put("properties", new JSONObject().put("meta", new JSONObject()
                        .put("updated_at", hour.format(DateTimeFormatter.ISO_INSTANT)).put("units", units))
                        .put("timeseries", series));
        WebStandIn.Response response = WebStandIn.Response.json(200, o);
        response.headers.put("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(r.time).plusSeconds(1800).atZone(ZoneOffset.UTC)));
        return response;
    }

    private JSONObject metPeriod(double lat, double lon, ZonedDateTime from, int hours, boolean withPrecipitation) throws Exception {
        int code = 0;
        double precip = 0;
        for (int h = 0; h < hours; h++) {
            Sample s = at(lat, lon, from.plusHours(h).toEpochSecond());
            code = Math.max(code, s.code);
            precip += s.precip;
        }
        boolean day = at(lat, lon, from.plusMinutes(hours * 30L).toEpochSecond()).day;
        JSONObject period = new JSONObject().put("summary", new JSONObject().put("symbol_code", metSymbol(code, day)));
        period.put("details", withPrecipitation ? new JSONObject().put("precipitation_amount", round1(precip)) : new JSONObject());
        return period;
    }

    /** MET Norway symbol for a WMO code; only sun-dependent symbols carry _day/_night. */
    static String metSymbol(int code, boolean day) {
        String suffix = day ? "_day" : "_night";
        switch (code) {
            case 0: return "clearsky" + suffix;
            case 1: return "fair" + suffix;
            case 2: return "partlycloudy" + suffix;
            case 3: return "cloudy";
            case 45: return "fog";
            case 61: return "lightrain";
            case 63: return "rain";
            case 80: return "lightrainshowers" + suffix;
            default: return "rainandthunder";
        }
    }

    private static final Map<Integer, String[]> WWO = new LinkedHashMap<>();
    static {
        // WMO code -> World Weather Online code, English and Vietnamese text (wttr.in's code system).
        WWO.put(0, new String[] {"113", "Sunny", "Nắng"});
        WWO.put(1, new String[] {"116", "Partly cloudy", "Có mây rải rác"});
        WWO.put(2, new String[] {"116", "Partly cloudy", "Có mây rải rác"});
        WWO.put(3, new String[] {"122", "Overcast", "U ám"});
        WWO.put(45, new String[] {"248", "Fog", "Sương mù"});
        WWO.put(61, new String[] {"296", "Light rain", "Mưa nhẹ"});
        WWO.put(63, new String[] {"302", "Moderate rain", "Mưa vừa"});
        WWO.put(80, new String[] {"353", "Light rain shower", "Mưa rào nhẹ"});
        WWO.put(95, new String[] {"389", "Moderate or heavy rain with thunder", "Mưa vừa hoặc to kèm sấm sét"});
    }

    private WebStandIn.Response wttr(WebStandIn.Request r) throws Exception {
        String where = r.path.substring(1);
        double lat, lon;
        Places.Place near;
        try {
            String[] ll = where.split(",");
            lat = Double.parseDouble(ll[0]);
            lon = Double.parseDouble(ll[1]);
            near = places.nearest(lat, lon);
        } catch (RuntimeException e) {
            try {
                near = places.byName(where.replace('+', ' '));
            } catch (IllegalArgumentException unknown) {
                return WebStandIn.Response.text(404, "text/plain", "Unknown location; please try ~" + where);
            }
            lat = near.lat;
            lon = near.lon;
        }
        ZoneId zone = zoneFor(lat, lon);
        ZonedDateTime now = Instant.ofEpochMilli(r.time).atZone(zone);
        Sample s = at(lat, lon, now.toEpochSecond());
        String format = r.param("format", "");
        if (!format.equals("j1") && !format.equals("j2")) {
            return WebStandIn.Response.text(200, "text/plain", near.nameEn + ": " + WWO.get(s.code)[1] + " "
                    + (s.temp >= 0 ? "+" : "") + Math.round(s.temp) + "°C\n");
        }
        boolean vi = "vi".equals(r.params.get("lang"));
        JSONObject current = wttrConditions(s, vi).put("FeelsLikeC", str(s.apparent))
                .put("localObsDateTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.US)))
                .put("observation_time", now.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                .put("pressure", str(s.pressure)).put("uvIndex", s.day ? "6" : "0").put("visibility", "10");
        JSONArray weather = new JSONArray();
        for (int d = 0; d < 3; d++) {
            LocalDateTime day = now.toLocalDate().plusDays(d).atStartOfDay();
            JSONArray hourly = new JSONArray();
            double max = -999, min = 999, sum = 0;
            for (int h = 0; h < 24; h++) {
                Sample hs = at(lat, lon, day.plusHours(h).atZone(zone).toEpochSecond());
                max = Math.max(max, hs.temp);
                min = Math.min(min, hs.temp);
                sum += hs.temp;
                if (h % 3 == 0) {
                    hourly.put(wttrConditions(hs, vi).put("time", String.valueOf(h * 100)).put("tempC", str(hs.temp))
                            .put("tempF", str(hs.temp * 9 / 5 + 32)).put("FeelsLikeC", str(hs.apparent))
                            .put("chanceofrain", str(hs.precipProb)));
                }
            }
            weather.put(new JSONObject().put("date", day.toLocalDate().toString()).put("maxtempC", str(max))
                    .put("mintempC", str(min)).put("avgtempC", str(sum / 24)).put("maxtempF", str(max * 9 / 5 + 32))
                    .put("mintempF", str(min * 9 / 5 + 32)).put("sunHour", "8.5").put("uvIndex", "7")
                    .put("astronomy", new JSONArray().put(new JSONObject().put("sunrise", "06:00 AM").put("sunset", "06:00 PM")))
                    .put("hourly", hourly));
        }
        JSONObject area = new JSONObject().put("areaName", wrap(near.nameEn)).put("country", wrap("Vietnam"))
                .put("region", wrap(near.provinceEn)).put("latitude", String.valueOf(near.lat))
                .put("longitude", String.valueOf(near.lon)).put("population", String.valueOf(near.population));
        JSONObject o = new JSONObject().put("current_condition", new JSONArray().put(current))
                .put("nearest_area", new JSONArray().put(area))
                .put("request", new JSONArray().put(new JSONObject()
                        .put("query", String.format(Locale.US, "Lat %.2f and Lon %.2f", lat, lon)).put("type", "LatLon")))
                .put("weather", weather);
        return WebStandIn.Response.json(200, o);
    }

    private static JSONObject wttrConditions(Sample s, boolean vi) throws Exception {
        String[] w = WWO.get(s.code);
        JSONObject o = new JSONObject().put("temp_C", str(s.temp)).put("temp_F", str(s.temp * 9 / 5 + 32))
                .put("weatherCode", w[0]).put("weatherDesc", wrap(w[1])).put("weatherIconUrl", wrap(""))
                .put("humidity", str(s.humidity)).put("cloudcover", str(s.cloud)).put("precipMM", String.valueOf(s.precip))
                .put("windspeedKmph", str(s.wind)).put("winddirDegree", str(s.windDir));
        if (vi) o.put("lang_vi", wrap(w[2]));
        return o;
    }

    private static String str(double v) {
        return String.valueOf(Math.round(v));
    }

    private static JSONArray wrap(String value) throws Exception {
        return new JSONArray().put(new JSONObject().put("value", value));
    }

    private WebStandIn.Response search(WebStandIn.Request r) throws Exception {
        String name = r.params.get("name");
        if (name == null) return openMeteoError("Parameter 'name' is required");
        int count = Math.max(1, Math.min(100, Integer.parseInt(r.param("count", "10"))));
        boolean english = !"vi".equals(r.param("language", "en"));
        JSONObject o = new JSONObject();
        // Like the real service, one letter finds nothing.
        List<Places.Place> found = name.trim().length() < 2 ? List.of() : places.search(name);
        if (!found.isEmpty()) {
            JSONArray results = new JSONArray();
            for (Places.Place p : found.subList(0, Math.min(count, found.size()))) {
                results.put(new JSONObject().put("id", p.id).put("name", p.name(english)).put("latitude", p.lat)
                        .put("longitude", p.lon).put("elevation", (double) p.elevation).put("feature_code", p.featureCode)
                        .put("country_code", "VN").put("timezone", p.timezone).put("population", p.population)
                        .put("country", english ? "Vietnam" : "Việt Nam").put("admin1", p.province(english)));
            }
            o.put("results", results);
        }
        return WebStandIn.Response.json(200, o.put("generationtime_ms", 0.4));
    }

    private WebStandIn.Response reverse(WebStandIn.Request r) throws Exception {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.params.get("lat"));
            lon = Double.parseDouble(r.params.get("lon"));
        } catch (RuntimeException e) {
            return WebStandIn.Response.json(400, new JSONObject().put("error", new JSONObject().put("code", 400)
                    .put("message", "Parameter 'lat' and 'lon' required")));
        }
        String format = r.param("format", "xml");
        if (!format.equals("json") && !format.equals("jsonv2")) {
            return WebStandIn.Response.text(400, "text/plain", "stand-in serves format=json and format=jsonv2 only");
        }
        Places.Place p = places.nearest(lat, lon);
        if (p == null || Places.km(lat, lon, p.lat, p.lon) > 50) {
            return WebStandIn.Response.json(200, new JSONObject().put("error", "Unable to geocode"));
        }
        boolean english = r.param("accept-language", "en").startsWith("en");
        String name = p.name(english);
        String kind = p.population >= 500000 ? "city" : "town";
        JSONObject address = new JSONObject().put(kind, name);
        // Towns inside a province also name it; a province-level city is its own province.
        if (!Places.fold(p.provinceVi).contains(Places.fold(p.nameVi))) address.put("state", p.province(english));
        address.put("ISO3166-2-lvl4", p.iso).put("country", english ? "Vietnam" : "Việt Nam").put("country_code", "vn");
        String display = name + (address.has("state") ? ", " + p.province(english) : "") + ", " + address.getString("country");
        JSONObject o = new JSONObject().put("place_id", p.id).put("licence", "Data © OpenStreetMap contributors, ODbL 1.0. http://osm.org/copyright")
                .put("osm_type", "relation").put("osm_id", p.id).put("lat", String.valueOf(p.lat)).put("lon", String.valueOf(p.lon))
                .put(format.equals("jsonv2") ? "category" : "class", "boundary").put("type", "administrative");
        if (format.equals("jsonv2")) o.put("place_rank", 16).put("addresstype", kind).put("name", name);
        o.put("importance", 0.6).put("display_name", display).put("address", address)
                .put("boundingbox", new JSONArray().put(box(p.lat - 0.1)).put(box(p.lat + 0.1)).put(box(p.lon - 0.1)).put(box(p.lon + 0.1)));
        return WebStandIn.Response.json(200, o);
    }

    private static String box(double v) {
        return String.format(Locale.US, "%.7f", v);
    }
}
