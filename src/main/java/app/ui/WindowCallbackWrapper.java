/*
 * Wraps a window's callback so that input can be observed without changing how it is handled.
 * Key-down and touch-down events are reported to WindowHelper.submitTask with a small code. Every
 * event, and every other callback, then goes on to the wrapped callback, whose result is returned
 * unchanged. Nothing is consumed here, so apart from those reports the window behaves as it would
 * without the wrapper.
 */
package app.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public final class WindowCallbackWrapper implements Window.Callback {
    public final Context context;
    /**
     * The original callback; every call ends up here, so it must not be null.
     */
    public final Window.Callback wrapped;

    public WindowCallbackWrapper(Context context, Window.Callback wrapped) {
        this.context = context;
        this.wrapped = wrapped;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Like most of the methods below, this one only forwards the call and returns the wrapped
        // callback's answer.
        return this.wrapped.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN (action 0) is reported, so a press is not counted again on release; a
        // null context or event skips the report, but the event is still forwarded.
        if (this.context != null && event != null && event.getAction() == 0) {
            switch (event.getKeyCode()) {
                // Android key codes 19 to 22 are the D-pad up, down, left and right keys, reported
                // as 2, 4, 1 and 3.
                case 19:
                    WindowHelper.submitTask(this.context, 2);
                    break;
                case 20:
                    WindowHelper.submitTask(this.context, 4);
                    break;
                case 21:
                    WindowHelper.submitTask(this.context, 1);
                    break;
                case 22:
                    WindowHelper.submitTask(this.context, 3);
                    break;
                // 23, 66 and 160 are the D-pad centre, Enter and numeric keypad Enter keys, all
                // reported as 0.
                case 23:
                case 66:
                case 160:
                    // Confirm keys only count on their first press, not on auto-repeat.
                    if (event.getRepeatCount() == 0) {
                        WindowHelper.submitTask(this.context, 0);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event is always forwarded, whatever its key, so the report never blocks normal focus
        // movement or clicks.
        return this.wrapped.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.wrapped.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.wrapped.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A touch down (action 0) is reported with the same code 0 as the confirm keys and is then
        // forwarded like any other touch.
        if (event != null && event.getAction() == 0) {
            WindowHelper.submitTask(this.context, 0);
        }
        return this.wrapped.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        return this.wrapped.dispatchTrackballEvent(event);
    }

    @Override
    public final void onActionModeFinished(ActionMode actionMode) {
        this.wrapped.onActionModeFinished(actionMode);
    }

    @Override
    public final void onActionModeStarted(ActionMode actionMode) {
        this.wrapped.onActionModeStarted(actionMode);
    }

    @Override
    public final void onAttachedToWindow() {
        this.wrapped.onAttachedToWindow();
    }

    @Override
    public final void onContentChanged() {
        this.wrapped.onContentChanged();
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        return this.wrapped.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        return this.wrapped.onCreatePanelView(featureId);
    }

    @Override
    public final void onDetachedFromWindow() {
        this.wrapped.onDetachedFromWindow();
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        return this.wrapped.onMenuItemSelected(featureId, item);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return this.wrapped.onMenuOpened(featureId, menu);
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        this.wrapped.onPanelClosed(featureId, menu);
    }

    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
        this.wrapped.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        return this.wrapped.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> shortcuts, Menu menu, int deviceId) {
        this.wrapped.onProvideKeyboardShortcuts(shortcuts, menu, deviceId);
    }

    @Override
    public final boolean onSearchRequested() {
        return this.wrapped.onSearchRequested();
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        this.wrapped.onWindowAttributesChanged(attrs);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        this.wrapped.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.wrapped.onWindowStartingActionMode(callback);
    }

    /**
     * Both onSearchRequested overloads and both onWindowStartingActionMode overloads are forwarded
     * separately, because Window.Callback declares each form.
     */
    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return this.wrapped.onSearchRequested(searchEvent);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The typed overload passes the action mode type through, so the wrapped callback receives
        // the same kind of mode that was requested.
        return this.wrapped.onWindowStartingActionMode(callback, type);
    }
}
