/*
 * Click handler for one on-screen PIN keypad key that forwards its key label, together with the
 * captured entry state, to AppUtils.handlePinKeypress, which does the actual work. Because
 * builder, flags and dialogs are references, every listener built with the same objects sees
 * changes made while handling any key.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public final class KeypadClickListener implements View.OnClickListener {
    public final Callback listener;
    public final MultiCallback callback;
    /**
     * The label of this key, passed as the pressed key to handlePinKeypress.
     */
    public final String text;
    public final boolean[] flags;
    public final TextView view;
    public final boolean selected;
    public final String suffix;
    public final AlertDialog[] dialogs;
    public final StringBuilder builder;

    public KeypadClickListener(Activity activity, String str, StringBuilder sb, boolean[] zArr, TextView textView, boolean z, String str2, AlertDialog[] alertDialogArr, Callback callback, MultiCallback multiCallback) {
        this.text = str;
        this.builder = sb;
        this.flags = zArr;
        this.view = textView;
        this.selected = z;
        this.suffix = str2;
        this.dialogs = alertDialogArr;
        this.listener = callback;
        this.callback = multiCallback;
    }

    @Override
    public final void onClick(View view2) {
        AppUtils.handlePinKeypress(this.text, this.builder, this.flags, this.view, this.selected, this.suffix, this.dialogs, this.listener, this.callback);
    }
}
