/*
 * Focus handler for buttons on the info style screen. Action 0 works out whether the button's
 * option is the one currently set and passes that, with the focus state, to applyToggleState. Any
 * other action hands the button to the activity's own styleButton.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.velrivio.launcher.InfoStyleActivity;

public final class InfoStyleFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final InfoStyleActivity activity;
    public final Button button;

    public InfoStyleFocusListener(InfoStyleActivity infoStyleActivity, Button button, int i) {
        this.action = i;
        this.activity = infoStyleActivity;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.action;
        Button button = this.button;
        InfoStyleActivity infoStyleActivity = this.activity;
        switch (i) {
            case 0:
                // A button counts as selected when its option matches the current setting
                boolean selected;
                // Selection is read from the activity on every focus change, so it follows
                // settings changed after the listener was built. For example, primaryOffButton
                // gaining focus while infoPanelEnabled is false is drawn as selected.
                if (button == infoStyleActivity.primaryOnButton) {
                    selected = infoStyleActivity.infoPanelEnabled;
                } else if (button == infoStyleActivity.primaryOffButton) {
                    selected = !infoStyleActivity.infoPanelEnabled;
                } else if (button == infoStyleActivity.secondaryOnButton) {
                    selected = infoStyleActivity.showPrices;
                } else if (button == infoStyleActivity.secondaryOffButton) {
                    selected = !infoStyleActivity.showPrices;
                } else if (button == infoStyleActivity.modeZeroButton) {
                    selected = infoStyleActivity.displayStyle == 0;
                } else {
                    selected = infoStyleActivity.displayStyle == 1;
                }
                InfoStyleActivity.applyToggleState(button, selected, z);
                return;

            default:
                infoStyleActivity.styleButton(button, z);
        }
    }
}
