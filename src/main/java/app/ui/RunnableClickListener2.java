/*
 * Runs its Runnable on every click, whatever the index. Every case, listed or not, reaches the
 * same run call, so index never changes the behaviour.
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener2 implements android.view.View.OnClickListener {
    public final int index;
    public final Runnable action;

    public RunnableClickListener2(Runnable action, int index) {
        this.action = action;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                this.action.run();
        }
    }
}
