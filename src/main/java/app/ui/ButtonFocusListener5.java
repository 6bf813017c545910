/*
 * Restyles one button whenever its focus changes, through AppUtils.styleActionButton, using the
 * focus state and a colour picked from a grid.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class ButtonFocusListener5 implements View.OnFocusChangeListener {
    public final Activity activity;
    public final Button button;
    public final int[][] colors;
    public final int row;
    public final int column;

    public ButtonFocusListener5(
            Activity activity,
            Button button,
            int[][] colors,
            int row,
            int column) {
        this.activity = activity;
        this.button = button;
        this.colors = colors;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // colors is read on every focus change, so a later change to colors[row][column] shows on
        // the next focus change.
        AppUtils.styleActionButton(activity, button, hasFocus, colors[row][column]);
    }
}
