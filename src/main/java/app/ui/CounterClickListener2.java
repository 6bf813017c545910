/*
 * Adds one to a shared counter per click and runs the step callback, stopping at maxCount - 1. For
 * example, with maxCount 5 the counter goes from 0 to 4 and further clicks do nothing.
 */
package app.ui;

import android.view.View;

public final class CounterClickListener2 implements View.OnClickListener {
    public final int[] counter;
    public final int maxCount;
    public final Runnable onStep;

    public CounterClickListener2(int[] iArr, int i, Runnable pageNavigator) {
        this.counter = iArr;
        this.maxCount = i;
        this.onStep = pageNavigator;
    }

    @Override
    public final void onClick(View view) {
        int[] iArr = this.counter;
        int i = iArr[0];
        if (i + 1 < this.maxCount) {
            iArr[0] = i + 1;
            onStep.run();
        }
    }
}
