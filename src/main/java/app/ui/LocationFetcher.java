/*
 * Finds the device's place as a DataRecord, with latitude in x, longitude in y and a text label,
 * and posts it to the given handler. When locationOnly is set and location permission is held, it
 * first uses the newest last-known fix from any enabled provider, or a one-off request if none
 * exists, and labels it by reverse geocoding. If that step is skipped or fails, it tries four IP
 * geolocation services in a fixed order and keeps the first usable answer. The record passed to
 * ActionRunnable is null when every source fails.
 */
package app.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import java.util.List;

import org.json.JSONObject;

public final class LocationFetcher implements Runnable {
    public final boolean locationOnly;
    public final Context context;
    public final ResultCallback callback;
    public final Handler handler;

    public LocationFetcher(boolean gpsTrackerOnly, Context context, Handler handler, ResultCallback callback) {
        this.locationOnly = gpsTrackerOnly;
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DataRecord dataRecord = null;
        boolean z = this.locationOnly;
        Context context = this.context;

        if (z) {
            // On API 23 and above, a non-zero check result means the permission is missing; below
            // 23 no check is made.
            if (Build.VERSION.SDK_INT >= 23 && PermissionHelper.checkLocationPermission(context) != 0) {
                // Không có quyền thì bỏ vị trí GPS
            } else {
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        Location bestLastLocation = null;
                        List<String> providers = locationManager.getProviders(true);
                        for (String provider : providers) {
                            // Errors from a single provider are swallowed, so one failing provider
                            // does not stop the scan.
                            try {
                                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                                // A newer fix wins; on equal timestamps the smaller accuracy
                                // radius wins, e.g. two fixes at the same time with 30 m and 12 m
                                // keep the 12 m one.
                                if (lastKnownLocation != null && (bestLastLocation == null
                                        || lastKnownLocation.getTime() > bestLastLocation.getTime()
                                        || (lastKnownLocation.getTime() == bestLastLocation.getTime()
                                        && lastKnownLocation.getAccuracy() < bestLastLocation.getAccuracy()))) {
                                    bestLastLocation = lastKnownLocation;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        if (bestLastLocation == null) {
                            bestLastLocation = AppUtils.requestSingleLocation(locationManager, providers);
                        }
                        if (bestLastLocation != null) {
                            dataRecord = new DataRecord();
                            dataRecord.x = bestLastLocation.getLatitude();
                            dataRecord.y = bestLastLocation.getLongitude();
                            dataRecord.label = AppUtils.reverseGeocodeCity(dataRecord.x, dataRecord.y);
                            // Reverse geocoding can return null, so a generic label is used
                            // instead.
                            if (dataRecord.label == null) {
                                dataRecord.label = "Vị trí hiện tại";
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure drops the device fix, so the IP lookups below run instead.
                    dataRecord = null;
                }
            }
        }

        if (dataRecord == null) {
            try {
                JSONObject ipData = AppUtils.fetchWithHttpFallback("https://ipwho.is/", "TVHome/1.0");
                // A missing success flag counts as success, and only an explicit false is
                // rejected; getDouble throws when a coordinate is absent, and the catch then moves
                // on to the next service.
                if (ipData.optBoolean("success", true)) {
                    dataRecord = AppUtils.makePlace(
                            ipData.getDouble("latitude"),
                            ipData.getDouble("longitude"),
                            ipData.optString("city", ""),
                            ipData.optString("region", ""));
                }
            } catch (Exception ignored) {
            }

            if (dataRecord == null) {
                try {
                    JSONObject ipData = AppUtils.fetchWithHttpFallback("https://ipapi.co/json/", "TVHome/1.0");
                    // This service signals failure with an error flag rather than a success flag.
                    if (!ipData.optBoolean("error", false)) {
                        dataRecord = AppUtils.makePlace(
                                ipData.getDouble("latitude"),
                                ipData.getDouble("longitude"),
                                ipData.optString("city", ""),
                                ipData.optString("region", ""));
                    }
                } catch (Exception ignored) {
                }
            }

            if (dataRecord == null) {
                try {
                    JSONObject ipData = AppUtils.fetchWithHttpFallback("https://ipinfo.io/json", "TVHome/1.0");
                    String loc = ipData.optString("loc", "");
                    // loc holds "lat,lon" in one string, e.g. "10.8,106.6" splits into 10.8 and
                    // 106.6; i > 0 rejects an empty value or one that begins with the comma.
                    int i = loc.indexOf(',');
                    if (i > 0) {
                        dataRecord = AppUtils.makePlace(
                                Double.parseDouble(loc.substring(0, i)),
                                Double.parseDouble(loc.substring(i + 1)),
                                ipData.optString("city", ""),
                                ipData.optString("region", ""));
                    }
                } catch (Exception ignored) {
                }
            }

            if (dataRecord == null) {
                try {
                    JSONObject ipData = AppUtils.fetchWithHttpFallback("http://ip-api.com/json/?fields=status,city,regionName,lat,lon", "TVHome/1.0");
                    // Success here is the status text, compared case-insensitively, and this
                    // service names its fields lat, lon and regionName.
                    if ("success".equalsIgnoreCase(ipData.optString("status", ""))) {
                        dataRecord = AppUtils.makePlace(
                                ipData.getDouble("lat"),
                                ipData.getDouble("lon"),
                                ipData.optString("city", ""),
                                ipData.optString("regionName", ""));
                    }
                } catch (Exception ignored) {
                }
            }
        }

        DataRecord fetchedRecord = dataRecord;
        // The post happens even when every source failed, so the record passed on may be null; the
        // 1 is passed to ActionRunnable unchanged.
        handler.post(new ActionRunnable(this, fetchedRecord, 1));
    }
}
