/*
 * Watches an address field and shows a hint label when the typed text looks like a bare word
 * rather than a web address. Otherwise the hint is hidden.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class UrlAutoPrefixWatcher implements TextWatcher {
    private final TextView textView;

    public UrlAutoPrefixWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString().trim();
        // After trimming, text counts as a bare word only if it is non-empty and has no scheme
        // separator, dot, space or slash. For example, "news" shows the hint, while "a.b", "x y"
        // or an empty field hides it.
        if (!text.isEmpty() && !text.contains("://") && !text.contains(".") && !text.contains(" ") && !text.contains("/")) {
            textView.setText("Tự động chuyển thành: https://aftv.news/".concat(text));
            textView.setVisibility(View.VISIBLE);
            return;
        }
        textView.setVisibility(View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
