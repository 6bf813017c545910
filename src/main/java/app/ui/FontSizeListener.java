/*
 * Changes the e-book font size by 2sp when clicked: kind 0 makes it smaller and any other kind
 * makes it larger, within 15 to 30. sizes[0] holds the current size and is shared with whoever
 * created the listener. Each click saves the size under "ebook_font_sp" and applies it to every
 * TextView in the list.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FontSizeListener implements View.OnClickListener {
    public final int kind;
    public final int[] sizes;
    public final LauncherPrefs settings;
    public final List textViews;

    public FontSizeListener(int[] sizes, LauncherPrefs settings, ArrayList textViews, int kind) {
        this.kind = kind;
        this.sizes = sizes;
        this.settings = settings;
        this.textViews = textViews;
    }

    @Override public void onClick(View ignored) {
        switch (kind) {
            case 0: {
                // For example, 16 becomes max(15, 14) = 15, and another press keeps it at 15.
                sizes[0] = Math.max(15, sizes[0] - 2);
                // The saved value is clamped to 15–30 again. If sizes[0] started out of range, say
                // 10 before an increase, memory holds 12 but the preference stores 15.
                settings.prefs.edit().putInt("ebook_font_sp", Math.max(15, Math.min(30, sizes[0]))).apply();
                Iterator iterator = textViews.iterator();
                while (iterator.hasNext()) {
                    TextView view = (TextView) iterator.next();
                    view.setTextSize((float) sizes[0]);
                }
            }
            return;
            default: {
                // For example, 29 becomes min(30, 31) = 30, and later presses keep it at 30.
                sizes[0] = Math.min(30, sizes[0] + 2);
                settings.prefs.edit().putInt("ebook_font_sp", Math.max(15, Math.min(30, sizes[0]))).apply();
                Iterator iterator = textViews.iterator();
                while (iterator.hasNext()) {
                    TextView view = (TextView) iterator.next();
                    view.setTextSize((float) sizes[0]);
                }
            }
            return;
        }
    }
}
