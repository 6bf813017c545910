/*
 * Static helpers for clamping numbers, styling text views and writing single preference values.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

public abstract class ViewUtils {
    public static int scaleClamped(float value, float scale, int min) {
        // Rounds the scaled value and then raises it to min; for example, 10 × 1.25 with min 4
        // gives 13.
        return Math.max(min, Math.round(value * scale));
    }

    public static int getClampedInt(SharedPreferences sharedPreferences, String key, int defaultValue, int max, int min) {
        // Clamps the stored value into min..max. If min exceeds max, min wins because it is
        // applied last.
        return Math.max(min, Math.min(max, sharedPreferences.getInt(key, defaultValue)));
    }

    public static int clamp(LauncherPrefs launcherPrefs, int max, int value, int min) {
        return Math.max(min, Math.min(max, value));
    }

    public static void noop() {
    }
    public static void requireNull(Object obj) {
        if (obj != null) {
            // Any non-null input throws ClassCastException.
            throw new ClassCastException();
        }
    }

    public static void setTextStyle(TextView textView, String text, int color, float size) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(size);
    }

    public static void putInt(SharedPreferences sharedPreferences, String key, int value) {
        // apply() commits to memory at once but writes to disk asynchronously and reports no
        // failure.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean2(SharedPreferences sharedPreferences, String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /** The same write as putBoolean2, under the name most screens call. */
    public static void putBoolean(SharedPreferences sharedPreferences, String key, boolean value) {
        putBoolean2(sharedPreferences, key, value);
    }
}
