/*
 * Receives callbacks for the home activity. invoke opens the unlock choice dialog. onSuccess
 * stores a located city with its coordinates and forces a weather fetch. onError falls back to
 * stored weather or to placeholder text and a redrawn clock.
 */
package app.ui;

import android.app.AlertDialog;

import com.velrivio.launcher.ClockStyleView;
import com.velrivio.launcher.HomeActivity;

public final class HomeCallbacks implements Callback, ResultCallback {
    public final HomeActivity activity;

    public HomeCallbacks(HomeActivity activity, int i) {
        this.activity = activity;
    }

    @Override
    public final void invoke() {
        HomeActivity activity = this.activity;
        String[] options = {"Cho xem thêm 30 phút", "Tắt khóa trẻ em", "Đóng"};
        new AlertDialog.Builder(activity).setTitle("Mở khóa").setItems(options, new HomeDialogClickListener(activity)).show();
    }

    @Override
    public final void onSuccess(DataRecord dataRecord) {
        DataRecord row = dataRecord;
        HomeActivity activity = this.activity;

        // A result that arrives while the activity is closing is dropped and nothing is stored.
        if (activity.isFinishing()) {
            return;
        }
        String label = row.label;
        // A missing or blank label keeps the city already saved in prefs, but the new coordinates
        // are still written.
        String city = label != null && label.trim().length() > 0 ? row.label.trim() : activity.prefs.getCity();
        activity.prefs.setCityLocation(city, row.x, row.y);
        // The last-fetch time is cleared before refreshWeather(true), so the new location is fetched
        // right away.
        activity.weatherFetchedAt = 0L;
        activity.refreshWeather(true);
    }

    @Override
    public final void onError(String message) {
        HomeActivity activity = this.activity;
        // If a "weather" string is stored, it is redrawn instead of showing placeholders.
        if (activity.prefs.prefs.getString("weather", null) != null) {
            activity.applyWeatherUi();
            return;
        }
        activity.tempText.setText("--°C");
        activity.condText.setText("Không có dữ liệu");
        ClockStyleView clock = activity.clockView;
        if (clock != null) {
            clock.clearCache();
            // Every clock style is repainted, but only non-zero styles also ask for a new layout.
            if (clock.mode != 0) {
                clock.requestLayout();
            }
            clock.invalidate();
        }
    }
}
