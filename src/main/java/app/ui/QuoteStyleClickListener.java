/*
 * Dispatches QuoteStyleActivity option buttons by action code. Codes 8 and 9 set quoteMode to 0 or
 * 1, 6 and 7 show or hide quotes, 3 and 4 change quoteSize by 2, and 5 saves. Any other code opens
 * a dialog to edit the custom quote. Every setting change refreshes the labels before the preview.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.velrivio.launcher.QuoteStyleActivity;

// ════════ Dispatcher for QuoteStyleActivity option buttons ════════
public final class QuoteStyleClickListener implements View.OnClickListener {
    public final int action;
    public final QuoteStyleActivity activity;

    public QuoteStyleClickListener(QuoteStyleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 8:
                activity.quoteMode = 0;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 9:
                activity.quoteMode = 1;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 6:
                activity.showQuotes = true;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 7:
                activity.showQuotes = false;
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 5:
                QuoteStyleActivity.saveSettings(activity);
                return;
            case 4:
                // Capped at 32, so 30 becomes 32 and 32 stays 32.
                activity.quoteSize = Math.min(32, activity.quoteSize + 2);
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            case 3:
                // Floored at 12, so 13 becomes 12 and 12 stays 12.
                activity.quoteSize = Math.max(12, activity.quoteSize - 2);
                activity.refreshLabels();
                activity.refreshPreview();
                return;
            default: {
                EditText input = new EditText(activity);
                // text input with sentence capitalisation, multi-line
                input.setInputType(147457);
                input.setMaxLines(3);
                input.setHint("Nh\u1eadp c\u00e2u n\u00f3i c\u1ee7a b\u1ea1n...");
                String current = activity.customQuote;
                // A null quote shows as an empty field.
                input.setText(current == null ? "" : current);
                if (input.getText() != null) {
                    // Puts the cursor after the existing text.
                    input.setSelection(input.getText().length());
                }
                // Save passes the EditText to DialogChoiceListener with code 2. The neutral
                // button goes to MultiActionClickListener with code 1, and cancel only dismisses the
                // dialog.
                new AlertDialog.Builder(activity).setTitle("N\u1ed9i dung Quotes t\u1ef1 nh\u1eadp").setView(input)
                        .setPositiveButton("L\u01b0u", new DialogChoiceListener(activity, input, 2))
                        .setNeutralButton("X\u00f3a", new MultiActionClickListener(activity, 1)).setNegativeButton("H\u1ee7y", null).show();
                return;
            }
        }
    }
}
