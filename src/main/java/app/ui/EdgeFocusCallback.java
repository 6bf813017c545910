/*
 * Receives the page script's answer to a vertical arrow in the web dialog. The script answers
 * "edge" (as a JSON string) when the page has no navigation of its own or its focus cannot move
 * further; the dialog then does what it does without page script: kind 0 (down) scrolls down or,
 * at the bottom, focuses the bottom field; kind 1 (up) scrolls up or, at the top, focuses the top
 * button. Any other answer means the page moved its own focus.
 */
package app.ui;

import android.webkit.ValueCallback;

public final class EdgeFocusCallback implements ValueCallback<String> {
    public final FullscreenWebDialog dialog;
    public final int kind;

    public EdgeFocusCallback(FullscreenWebDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(String value) {
        if (!"\"edge\"".equals(value) || !dialog.isShowing()) {
            return;
        }
        int pageStep = AppUtils.dpToPx(dialog.activity, 180.0F);
        switch (kind) {
            case 0:
                if (!dialog.webView.canScrollVertically(1)) dialog.bottomField.requestFocus();
                else dialog.scroller.scrollBy(pageStep);
                return;
            default:
                if (dialog.webView.getScrollY() <= 2) dialog.topButton.requestFocus();
                else dialog.scroller.scrollBy(-pageStep);
                return;
        }
    }
}
