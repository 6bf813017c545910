/*
 * Fetches weather on a worker thread and posts the outcome through handler, with the request
 * chosen by kind: 0 starts with fetchOpenMeteoForecast, 1 with fetchOpenMeteoForecast2, and any
 * other value with fetchCurrentWeather. Each branch then tries further fetchers in turn while the
 * result is still null, or for kinds 0 and 1 an empty ArrayList. All branches share
 * AppUtils.lastNotifyTime as a back-off deadline. The first source is skipped until the current
 * time reaches that deadline, and it is pushed six hours ahead when that source fails with a
 * message mentioning 429 or "limit". The result, possibly null, is passed to BackgroundTask2 with
 * a message and the kind.
 */
package app.ui;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Locale;

public final class WeatherLoader implements Runnable {
    public final int kind;
    public final double latitude;
    public final double longitude;
    public final Handler handler;
    public final Object payload;

    public WeatherLoader(double latitude, double longitude, Handler handler, Object callback, int kind) {
        this.kind = kind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.handler = handler;
        this.payload = callback;
    }

    @Override public void run() {
        switch (kind) {
            case 0:
                {
                    Object forecast = null;
                    String message = "Không tải được dự báo tuần";
                    // While the deadline is still in the future, the first source is not called at
                    // all, so forecast stays null and the fallback runs with the default message.
                    if (System.currentTimeMillis() >= AppUtils.lastNotifyTime) {
                        try {
                            forecast = AppUtils.fetchOpenMeteoForecast(latitude, longitude);
                        } catch (Exception error) {
                            // getMessage may return null; in that case the fallback's error
                            // message can take its place below.
                            message = error.getMessage();
                            // Back off for six hours after a rate-limit response
                            if (message != null && (message.contains("429") || message.toLowerCase(Locale.US).contains("limit"))) {
                                // 6 * 60 * 60 * 1000 = 21,600,000 ms. For example, an error "HTTP
                                // 429" sets the deadline to now + 21,600,000, so for six hours
                                // every kind skips its first source.
                                AppUtils.lastNotifyTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000L;
                            }
                        }
                    }
                    // The cast treats the first source's result as an ArrayList; an empty list
                    // counts as a failure, so the met.no fetcher is tried.
                    if (forecast == null || ((ArrayList) forecast).isEmpty()) {
                        try {
                            forecast = AppUtils.fetchMetNoForecast(latitude, longitude);
                        } catch (Exception error) {
                            // The first non-empty message is kept, either the first source's error
                            // or the default text. The fallback's error text is used only when the
                            // earlier message is null or empty.
                            message = message == null || message.length() == 0 ? error.getMessage() : message;
                        }
                    }
                    // forecast may still be null here; it is posted anyway, so the receiver always
                    // gets a reply.
                    handler.post(new BackgroundTask2(this, forecast, message, 0));
                }
                return;
            case 1:
                {
                    Object forecast = null;
                    String message = "Không tải được dự báo";
                    if (System.currentTimeMillis() >= AppUtils.lastNotifyTime) {
                        try {
                            forecast = AppUtils.fetchOpenMeteoForecast2(latitude, longitude);
                        } catch (Exception error) {
                            message = error.getMessage();
                            if (message != null && (message.contains("429") || message.toLowerCase(Locale.US).contains("limit"))) {
                                AppUtils.lastNotifyTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000L;
                            }
                        }
                    }
                    if (forecast == null || ((ArrayList) forecast).isEmpty()) {
                        try {
                            forecast = AppUtils.fetchMetNoForecast2(latitude, longitude);
                        } catch (Exception error) {
                            message = message == null || message.length() == 0 ? error.getMessage() : message;
                        }
                    }
                    // This is the third source for kind 1, reached only if both earlier fetchers
                    // gave null or an empty list.
                    if (forecast == null || ((ArrayList) forecast).isEmpty()) {
                        try {
                            forecast = AppUtils.fetchHourlyForecast(latitude, longitude);
                        } catch (Exception error) {
                            message = message == null || message.length() == 0 ? error.getMessage() : message;
                        }
                    }
                    handler.post(new BackgroundTask2(this, forecast, message, 1));
                }
                return;
            default:
                {
                    Object forecast = null;
                    String message = "Không có dữ liệu";
                    if (System.currentTimeMillis() >= AppUtils.lastNotifyTime) {
                        try {
                            forecast = AppUtils.fetchCurrentWeather(latitude, longitude);
                        } catch (Exception error) {
                            message = error.getMessage();
                            if (message != null && (message.contains("429") || message.toLowerCase(Locale.US).contains("limit"))) {
                                AppUtils.lastNotifyTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000L;
                            }
                        }
                    }
                    // For current weather only null counts as failure, because this result is
                    // never cast to a list.
                    if (forecast == null) {
                        try {
                            // Errors from this fallback and the next are ignored, so message keeps
                            // the first source's error or the default text.
                            forecast = AppUtils.fetchMetWeather(latitude, longitude);
                        } catch (Exception ignored) {
                        }
                    }
                    if (forecast == null) {
                        try {
                            forecast = AppUtils.fetchWttrWeather(latitude, longitude);
                        } catch (Exception ignored) {
                        }
                    }
                    handler.post(new BackgroundTask2(this, forecast, message, 2));
                }
                return;
        }
    }
}
