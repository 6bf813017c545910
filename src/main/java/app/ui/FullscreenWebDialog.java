/*
 * Shows a web page in a fullscreen dialog without a title bar and turns remote-control keys into
 * page actions. Every key passes through dispatchKeyEvent. Home closes the dialog, and OK/Enter
 * becomes either a long press or a click. The arrows move the cursor, scroll, run page script, or
 * hand focus to topButton or bottomField. The one-element arrays are flags shared by reference
 * with other code, so their current values are read on each key.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

public final class FullscreenWebDialog extends Dialog {
    public final WebView webView;

    /**
     * Each one-element array lets this dialog and the code that made it read and change the same
     * flag.
     */
    public final boolean[] suppressClick;
    public final Handler handler;
    public final Runnable longPressTask;
    public final boolean[] touchMode;
    public final CursorView cursor;
    public final boolean[] jsNavEnabled;
    public final Activity activity;
    public final WebScroller scroller;
    public final Button topButton;
    public final EditText bottomField;

    public FullscreenWebDialog(
            Context context,
            WebView webView,
            boolean[] suppressClick,
            Handler handler,
            Runnable longPressTask,
            boolean[] touchMode,
            CursorView cursor,
            boolean[] jsNavEnabled,
            Activity activity,
            WebScroller scroller,
            Button topButton,
            EditText bottomField) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.webView = webView;
        this.suppressClick = suppressClick;
        this.handler = handler;
        this.longPressTask = longPressTask;
        this.touchMode = touchMode;
        this.cursor = cursor;
        this.jsNavEnabled = jsNavEnabled;
        this.activity = activity;
        this.scroller = scroller;
        this.topButton = topButton;
        this.bottomField = bottomField;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Phím Home: đóng dialog khi nhả phím.
        if (keyCode == 3) {
            if (action == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        // Keys are only handled here while the WebView has focus. When topButton or bottomField
        // has focus, every key falls through to the default dispatch at the end.
        boolean keyboardFocused = webView.hasFocus();
        // Keycode 66 is KEYCODE_ENTER, so Enter behaves like the D-pad centre.
        boolean clickKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == 66;
        // OK/Enter: giữ phím để chạy longPressTask, nhả phím để click.
        if (keyboardFocused && clickKey) {
            if (action == KeyEvent.ACTION_DOWN) {
                // Only the first down event schedules the long press. Auto-repeats are still
                // consumed but leave the 420 ms timer running.
                if (event.getRepeatCount() == 0) {
                    suppressClick[0] = false;
                    // Removing before posting keeps at most one long press pending.
                    handler.removeCallbacks(longPressTask);
                    handler.postDelayed(longPressTask, 420L);
                }
                return true;
            }
            if (action == KeyEvent.ACTION_UP) {
                handler.removeCallbacks(longPressTask);
                // If the flag became true while the key was held, the release is swallowed and the
                // flag is reset, so that press never also clicks.
                if (suppressClick[0]) {
                    suppressClick[0] = false;
                    return true;
                }
                if (touchMode[0]) {
                    cursor.startPulse(false);
                    float rawX = cursor.touchX;
                    float rawY = cursor.touchY;
                    long now = SystemClock.uptimeMillis();
                    // This builds a synthetic tap at the cursor position, with the up event timed
                    // 40 ms after the down. Both events are recycled once dispatched.
                    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rawX, rawY, 0);
                    MotionEvent up = MotionEvent.obtain(now, now + 40L, MotionEvent.ACTION_UP, rawX, rawY, 0);
                    webView.dispatchTouchEvent(down);
                    webView.dispatchTouchEvent(up);
                    down.recycle();
                    up.recycle();
                    return true;
                }
                if (jsNavEnabled[0]) {
                    webView.evaluateJavascript("if(document.activeElement&&document.activeElement.click)document.activeElement.click();", null);
                    return true;
                }
                // The real down event was consumed above, so a fresh down is sent before the real
                // up to give the WebView a complete press.
                webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                return webView.dispatchKeyEvent(event);
            }
        }
        if (keyboardFocused && action == KeyEvent.ACTION_DOWN) {
            int pageStep = AppUtils.dpToPx(activity, 180.0F);
            if (touchMode[0]) {
                // The step grows while the key repeats: 16 dp on the first press, 19 dp at repeat
                // 1, and capped at 36 dp from repeat 7 on.
                float cursorStep = AppUtils.dpToPx(activity, Math.min(20, event.getRepeatCount() * 3) + 16);
                int frameWidth = webView.getWidth();
                int frameHeight = webView.getHeight();
                // This is the band near the top and bottom where an arrow scrolls the page instead
                // of moving the cursor.
                int edge = AppUtils.dpToPx(activity, 44.0F);
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    cursor.moveCursor(-cursorStep, 0, frameWidth, frameHeight);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    cursor.moveCursor(cursorStep, 0, frameWidth, frameHeight);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // For example, a cursor 30 dp from the top of a scrolled page is inside the 44
                    // dp band, so the page scrolls 180 dp and the cursor stays. At 5 dp on an
                    // unscrolled page, focus moves to topButton instead.
                    if (cursor.touchY <= edge && webView.getScrollY() > 0) {
                        scroller.scrollBy(-pageStep);
                    } else if (cursor.touchY <= AppUtils.dpToPx(activity, 8.0F)
                            && webView.getScrollY() <= 0) {
                        topButton.requestFocus();
                    } else cursor.moveCursor(0, -cursorStep, frameWidth, frameHeight);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // This mirrors the up case: scroll while the page can still go down, and move
                    // to bottomField once the cursor is within 8 dp of the bottom and no scrolling
                    // is left.
                    if (cursor.touchY >= frameHeight - edge
                            && webView.canScrollVertically(1)) {
                        scroller.scrollBy(pageStep);
                    } else if (cursor.touchY >= frameHeight - AppUtils.dpToPx(activity, 8.0F)
                            && !webView.canScrollVertically(1)) {
                        bottomField.requestFocus();
                    } else cursor.moveCursor(0, cursorStep, frameWidth, frameHeight);
                    return true;
                }
            } else {
                // Điều hướng ngang do JS của trang xử lý.
                if (jsNavEnabled[0]
                        && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    // Right passes 1 and left passes -1 to the page function, when the page
                    // defines it.
                    webView.evaluateJavascript("if(window.__vietvNavH)window.__vietvNavH(" + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1) + ");", null);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // When the page has no __vietvNav, the script yields 'edge'. The result is
                    // handed to EdgeFocusCallback with 0 for down and 1 for up.
                    if (jsNavEnabled[0])
                        webView.evaluateJavascript("window.__vietvNav?window.__vietvNav(1):'edge'", new EdgeFocusCallback(this, 0));
                    else if (!webView.canScrollVertically(1)) bottomField.requestFocus();
                    else scroller.scrollBy(pageStep);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Without page script, a scroll offset of 2 px or less counts as the top of
                    // the page.
                    if (jsNavEnabled[0])
                        webView.evaluateJavascript("window.__vietvNav?window.__vietvNav(-1):'edge'", new EdgeFocusCallback(this, 1));
                    else if (webView.getScrollY() <= 2) topButton.requestFocus();
                    else scroller.scrollBy(-pageStep);
                    return true;
                }
            }
        }
        // Other keys, and every key while the WebView lacks focus, get the dialog's normal
        // handling.
        return super.dispatchKeyEvent(event);
    }
}
