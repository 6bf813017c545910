/*
 * Horizontal row of dock cells. It is the layout's dockRow and the channel row that refreshDock
 * builds; HomeActivity.moveDockFocus wraps focus between its first and last cell.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DockRow extends LinearLayout {
    public DockRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DockRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
