/*
 * Handles the confirm click of a location dialog in one of two modes, fixed by which constructor
 * built the listener. Mode 0 parses the typed latitude and longitude, saves them to LauncherPrefs,
 * closes the dialog and runs the callback. Mode 1 shows a searching notice in the suggestions
 * panel and starts a background search on a new thread, with a MultiCallback that wraps this
 * listener. The fields are shared between the modes and hold different types in each, so onClick
 * casts them by mode.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public final class LocationClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText input;
    public final View container;
    public final Activity activity;
    public final Runnable onDone;
    public final Object noteField;
    public final LauncherPrefs store;
    public final Dialog dialog;

    // Chế độ 0: lưu tọa độ nhập tay.
    public LocationClickListener(final EditText latInput, final EditText lonInput,
            final Activity activity, final EditText noteInput, final LauncherPrefs store,
            final Dialog dialog, final Runnable onLocationSet) {
        this.mode = 0;
        this.input = latInput;
        // In mode 0, container holds the longitude EditText, and onClick casts it back to read it.
        this.container = lonInput;
        this.activity = activity;
        this.noteField = noteInput;
        this.store = store;
        this.dialog = dialog;
        this.onDone = onLocationSet;
    }

    // Chế độ 1: tìm địa điểm theo tên.
    public LocationClickListener(final EditText searchInput, final LibraryBuilder onLocationSet,
            final LinearLayout suggestionsContainer, final Activity activity,
            final Dialog dialog, final LauncherPrefs store, final ActionTask actionTask) {
        this.mode = 1;
        this.input = searchInput;
        // In mode 1, the LibraryBuilder is kept as the Runnable onDone. The ActionTask goes into
        // noteField, which onClick does not read in this mode.
        this.onDone = onLocationSet;
        this.container = suggestionsContainer;
        this.activity = activity;
        this.dialog = dialog;
        this.store = store;
        this.noteField = actionTask;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Commas become dots, so a value typed as 21,5 parses as 21.5.
                String latStr = input.getText().toString().trim().replace(',', '.');
                String lonStr = ((EditText) container).getText().toString().trim().replace(',', '.');
                double latValue;
                double lonValue;
                try {
                    latValue = Double.parseDouble(latStr);
                    lonValue = Double.parseDouble(lonStr);
                } catch (Exception err) {
                    AppUtils.showToast(activity, "Tọa độ không hợp lệ");
                    return;
                }
                if (latValue < -90.0 || latValue > 90.0 || lonValue < -180.0 || lonValue > 180.0) {
                    AppUtils.showToast(activity, "Vĩ độ (-90..90), Kinh độ (-180..180)");
                    return;
                }
                String note = ((EditText) noteField).getText().toString().trim();
                // Without a note, the name falls back to the coordinates at two decimals: 21.0285
                // and 105.8542 give "21.03, 105.85". Locale.US keeps the dot as the decimal
                // separator.
                if (note.length() == 0) note = String.format(Locale.US, "%.2f, %.2f", latValue, lonValue);
                store.setAutoLoc(false);
                store.setCityLocation(note, latValue, lonValue);
                // Putting null removes the stored "weather" entry, so nothing saved under that key
                // outlives the location change.
                store.prefs.edit().putString("weather", null).apply();
                AppUtils.showToast(activity, "Đã lưu: " + note);
                dialog.dismiss();
                onDone.run();
                break;
            default:
                String query = input.getText().toString().trim();
                // A query shorter than two characters starts no search, and onDone runs instead.
                if (query.length() < 2) {
                    onDone.run();
                    break;
                }
                LinearLayout panel = (LinearLayout) container;
                panel.removeAllViews();
                TextView status = new TextView(activity);
                status.setText("Đang tìm \"" + query + "\"...");
                status.setTextColor(0xCCFFFFFF);
                status.setPadding(AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 12), 0, 0);
                panel.addView(status);
                // The search runs on its own thread. The handler is bound to the main looper, the
                // thread that owns the panel.
                MultiCallback cb = new MultiCallback(this, 8);
                Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new BackgroundTask2(query, handler, cb, 11)).start();
                break;
        }
    }
}
