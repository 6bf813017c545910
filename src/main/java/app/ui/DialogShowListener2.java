/*
 * Moves focus into a dialog once it is shown. Mode 0 focuses the EditText in target and opens
 * the keyboard for it; any other mode posts ActionTask 18, which focuses the first of the views
 * in target (a View[]) after layout, when there is one.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final Object target;
    public final int mode;

    public DialogShowListener2(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (mode) {
            case 0:
                EditText input = (EditText) target;
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                return;
            default:
                View first = ((View[]) target)[0];
                if (first != null) first.post(new ActionTask(this, 18));
                return;
        }
    }
}
