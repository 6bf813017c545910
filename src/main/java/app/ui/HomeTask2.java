/*
 * Runs one of several deferred UI actions for HomeActivity on whatever thread executes it, chosen
 * by action. Every action except 1 first checks that the activity is not finishing.
 */
package app.ui;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.velrivio.launcher.HomeActivity;

/**
 * Runnable posted by HomeActivity; {@code action} selects which task runs.
 */
public final class HomeTask2 implements Runnable {
    public final int action;
    public final HomeActivity activity;
    public final View view;

    public HomeTask2(HomeActivity activity, View view, int action) {
        this.action = action;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        int action = this.action;
        View view = this.view;
        HomeActivity activity = this.activity;
        switch (action) {
            case 0:
                if (!activity.isFinishing()) {
                    String[] quotes = HomeActivity.quotes;
                    activity.syncDockState();
                    View scroller = activity.dockScroll;
                    if (scroller instanceof HorizontalScrollView) {
                        HorizontalScrollView scroll = (HorizontalScrollView) scroller;
                        if (scroll.getWidth() > 0) {
                            // Centers the view in the dock scroller. For example, a scroller 1000
                            // wide and a view 200 wide at left 900 give 900 - 800 / 2 = 500;
                            // Math.max clamps views near the left edge to 0. It is skipped while
                            // the scroller has no width.
                            activity.animateScrollTo(scroll, Math.max(0, view.getLeft() - (scroll.getWidth() - view.getWidth()) / 2));
                        }
                    }
                }
                return;
            case 1:
                if (activity.screensaverActive) {
                    // 4 is View.INVISIBLE: the view is hidden but keeps its layout space, and only
                    // while the screensaver is active.
                    view.setVisibility(View.INVISIBLE);
                }
                return;
            case 2:
                if (!activity.isFinishing()) {
                    activity.prefs.getClass();
                    // In touch mode, requestFocus returns false for views that are not focusable
                    // in touch mode. So the flag is enabled just long enough to take focus, then
                    // restored.
                    if (view != null && !view.requestFocus()) {
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        view.setFocusableInTouchMode(false);
                    }
                }
                return;
            case 3:
                if (!activity.isFinishing()) {
                    activity.prefs.getClass();
                    if (view != null && !view.requestFocus()) {
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        view.setFocusableInTouchMode(false);
                    }
                }
                return;
            default:
                if (!activity.isFinishing()) {
                    // Unlike cases 2 and 3, there is no null check or touch-mode retry here, so
                    // view must be non-null.
                    view.requestFocus();
                }
                return;
        }
    }
}
