/*
 * Static helpers that put a WindowCallbackWrapper around the window callback of an Activity or
 * Dialog, and queue context work on one shared background thread. Both wrap methods keep the
 * existing callback inside the wrapper and refuse to wrap a callback that is already wrapped.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Window;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WindowHelper {
    public static volatile boolean enabled;
    public static volatile long lastTimestamp;
    public static final ExecutorService executor;
    public static volatile AudioManager audioManager;

    static {
        // A single-thread executor: tasks from submitTask run one at a time, in the order they
        // were submitted.
        executor = Executors.newSingleThreadExecutor();
    }
    static {
        enabled = true;
    }


    // Wraps the window callback once so key events pass through WindowCallbackWrapper
    public static void wrapActivityCallback(Activity interceptor) {
        // Does nothing for a null activity, a missing window, a null callback or one already
        // wrapped. The last check keeps repeated calls from nesting wrappers.
        if (interceptor == null) {
            return;
        }
        Window window = interceptor.getWindow();
        if (window == null) {
            return;
        }
        Window.Callback original = window.getCallback();
        if (original == null || original instanceof WindowCallbackWrapper) {
            return;
        }
        // The wrapper gets the application context, not the activity itself, along with the
        // original callback.
        window.setCallback(new WindowCallbackWrapper(interceptor.getApplicationContext(), original));
    }

    /**
     * Applies the same guards as wrapActivityCallback, but to a dialog's window.
     */
    public static void wrapDialogCallback(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Context context = dialog.getContext();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        Window.Callback callback = window.getCallback();
        if (callback == null || callback instanceof WindowCallbackWrapper) {
            return;
        }
        window.setCallback(new WindowCallbackWrapper(context.getApplicationContext(), callback));
    }
    public static void submitTask(Context context, int n) {
        if (context == null) {
            return;
        }
        // Only the application context reaches the queued task, so the task does not hold on to
        // the caller's Activity.
        Context context2 = context.getApplicationContext();
        BackgroundTask3 task = new BackgroundTask3(context2, n, 3);
        executor.execute(task);
    }
}
