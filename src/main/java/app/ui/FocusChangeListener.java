/*
 * Focus restyling for the wallpaper screen's buttons, chosen by mode. Mode 1 is a small delete
 * button in the Pictures list (8dp corners, never selected). Mode 3 is one transition choice: it
 * counts as selected while the screen's transitionIndex equals its slot, read at every change.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.WallpaperActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final WallpaperActivity activity;
    public final Button button;
    public final int slot;

    public FocusChangeListener(WallpaperActivity activity, int mode) {
        this(activity, null, -1, mode);
    }

    public FocusChangeListener(WallpaperActivity activity, Button button, int slot, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.slot = slot;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (mode) {
            case 3:
                UiHelper.styleButton(button, activity.transitionIndex == slot, focused, 10f);
                break;
            default:
                UiHelper.styleButton((Button) view, false, focused, 8f);
                break;
        }
    }
}
