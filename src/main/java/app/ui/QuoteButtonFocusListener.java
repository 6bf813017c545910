/*
 * Restyles the button on every focus change, using both its focus state and whether it matches the
 * quote setting now in effect, so chosen options stay marked after focus moves away.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.QuoteStyleActivity;

// Restyles a quote settings button when its focus changes.
public final class QuoteButtonFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final QuoteStyleActivity activity;
    public final Button button;

    public QuoteButtonFocusListener(QuoteStyleActivity activity, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onFocusChange(View v, boolean has) {
        switch (kind) {
            case 0: {
                // A button is drawn as active when it matches the current setting.
                boolean active = false;
                // The else-if chain stops at the first named button that matches. For example, the
                // random button is active only while quoteMode is 0, and the custom button only
                // while customQuote has non-blank text.
                if (button == activity.showButton) active = activity.showQuotes;
                else if (button == activity.hideButton) active = !activity.showQuotes;
                else if (button == activity.randomButton) active = activity.quoteMode == 0;
                else if (button == activity.fixedButton) active = activity.quoteMode == 1;
                else if (button == activity.customButton) active = activity.customQuote != null && activity.customQuote.trim().length() > 0;
                // Font buttons are checked only when no named button made this one active. The
                // font button at index i is active when quoteFont equals i.
                if (!active && activity.fontButtons != null) {
                    for (int i = 0; i < activity.fontButtons.length; i++) {
                        if (button == activity.fontButtons[i]) { active = activity.quoteFont == i; break; }
                    }
                }
                // The final argument 10 is passed straight to styleButton along with the active
                // and focus flags.
                UiHelper.styleButton(button, active, has, 10);
                return;
            }
            default:
                String[] fontNames = QuoteStyleActivity.FONT_NAMES;
                // Other kinds leave styling to the activity and pass it only the focus state.
                activity.styleButton(button, has);
        }
    }
}
