/*
 * Key handler for the PIN keypad dialog that turns hardware key presses into the same calls the
 * on-screen keys make. Delete and the digit keys, top row or numpad, reach
 * AppUtils.handlePinKeypress with the captured entry state. Every other key is returned unhandled.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

public final class KeypadKeyListener implements DialogInterface.OnKeyListener {
    public final Callback listener;
    public final MultiCallback callback;
    public final String text;
    public final boolean[] flags;
    public final TextView view;
    public final boolean selected;
    public final AlertDialog[] dialogs;
    public final StringBuilder builder;

    public KeypadKeyListener(Activity activity, StringBuilder sb, boolean[] zArr, TextView textView, boolean z, String str, AlertDialog[] alertDialogArr, Callback callback, MultiCallback multiCallback) {
        this.builder = sb;
        this.flags = zArr;
        this.view = textView;
        this.selected = z;
        // Goes into the same argument slot as KeypadClickListener's suffix, not into the key label
        // slot.
        this.text = str;
        this.dialogs = alertDialogArr;
        this.listener = callback;
        this.callback = multiCallback;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Only ACTION_DOWN is acted on; ignoring key-up keeps one press from counting twice.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        // 67 is KeyEvent.KEYCODE_DEL, mapped to the backspace label the on-screen keypad uses.
        if (i == 67) {
            AppUtils.handlePinKeypress("⌫", this.builder, this.flags, this.view, this.selected, this.text, this.dialogs, this.listener, this.callback);
            return true;
        }
        // Top-row and numpad digit keys both map to their digit
        char digit = '0';
        // Codes 7 to 16 are KEYCODE_0 to KEYCODE_9 and 144 to 153 are KEYCODE_NUMPAD_0 to 9, so,
        // for example, 149 yields '5'.
        switch (i) {
            case 7:
            case 144:
                digit = '0';
                break;
            case 8:
            case 145:
                digit = '1';
                break;
            case 9:
            case 146:
                digit = '2';
                break;
            case 10:
            case 147:
                digit = '3';
                break;
            case 11:
            case 148:
                digit = '4';
                break;
            case 12:
            case 149:
                digit = '5';
                break;
            case 13:
            case 150:
                digit = '6';
                break;
            case 14:
            case 151:
                digit = '7';
                break;
            case 15:
            case 152:
                digit = '8';
                break;
            case 16:
            case 153:
                digit = '9';
                break;
            default:
                // The NUL character marks a key with no digit. Every branch assigns digit, so its
                // initial value is never used.
                digit = 0;
                break;
        }
        if (digit != 0) {
            AppUtils.handlePinKeypress(String.valueOf(digit), this.builder, this.flags, this.view, this.selected, this.text, this.dialogs, this.listener, this.callback);
            return true;
        }
        // Returning false lets keys such as back fall through to the dialog's default handling.
        return false;
    }
}
