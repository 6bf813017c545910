/*
 * Routes a view's key events to one of four behaviours chosen by `kind`, casting `target` to the
 * type that behaviour needs. Kind 0 hands the event to `AllAppsActivity.handleKey`. Kind 1 hides
 * the all-apps bar on D-pad up. Kind 2 opens the selected grid entry in the image picker. Any
 * other kind runs a `Runnable` on the menu key. Apart from kind 0, each branch acts only on
 * key-down events.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.velrivio.launcher.AllAppsActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.MediaImagePickerActivity;

import java.io.File;

/**
 * The runtime type of `target` must match `kind`: `AllAppsActivity` for 0, `HomeActivity` for 1,
 * `MediaImagePickerActivity` for 2, and a `Runnable` or null otherwise. A mismatch throws
 * `ClassCastException` at the cast inside `onKey`.
 */
public final class KeyDispatcher implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public KeyDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                return AllAppsActivity.handleKey((AllAppsActivity) this.target, keyCode, event, null);
            case 1:
                HomeActivity a = (HomeActivity) this.target;
                // Key-up and other actions return false, so they stay unconsumed and reach other
                // handlers.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    a.hideAllAppsBar(true);
                    return true;
                }
                return false;
            case 2: {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    MediaImagePickerActivity picker = (MediaImagePickerActivity) this.target;
                    // Holding a confirm key without storage permission opens settings once
                    // auto-repeat reaches 3. A single press (repeat 0) falls through to the normal
                    // open path.
                    if (!picker.hasStoragePermission() && event.getRepeatCount() >= 3) {
                        picker.openPermissionSettings();
                        return true;
                    }
                    // Auto-repeat events after the first press are left unconsumed, so holding the
                    // key does not open the same entry again and again.
                    if (event.getRepeatCount() != 0)
                        return false;
                    int pos = picker.gridView.getSelectedItemPosition();
                    // A position of -1 (nothing selected) or an index beyond `entries` leaves the
                    // event unconsumed instead of throwing.
                    if (pos < 0 || pos >= picker.entries.size())
                        return false;
                    MediaImagePickerActivity.openEntry(picker, (File) picker.entries.get(pos));
                    return true;
                }
                return false;
            }
            default: {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                Runnable onWebKey = (Runnable) this.target;
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // MENU is consumed even when no `Runnable` was supplied.
                    if (onWebKey != null)
                        onWebKey.run();
                    return true;
                }
                return false;
            }
        }
    }
}
