/*
 * Static helpers shared by every screen of the launcher: unit conversion and toasts, dialog and
 * view builders, app and file lookups, bitmap loading, weather and location fetchers, and the
 * small network and device calls the screens make.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

public final class AppUtils {

    private AppUtils() {
    }

    /** Built-in wallpapers bundled under assets/walls; WALLPAPER_TITLES holds their names. */
    public static final String[] WALLPAPER_PATHS = {"walls/danang_dragon.jpg", "walls/halong_bay.jpg",
            "walls/hoian_lanterns.jpg"};
    public static final String[] WALLPAPER_TITLES = {"Rồng Đà Nẵng", "Vịnh Hạ Long", "Phố cổ Hội An"};

    /** Density-independent pixels to whole pixels for this context's screen. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Short toast with the given text. */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
