/*
 * Decrements (mode 0) or increments (any other mode) a shared one-element counter, then runs the
 * first action so it can react to the new value. No bounds are applied here, so the counter can go
 * below zero or grow without limit unless the action checks it.
 */
package app.ui;

import android.view.View;

public final class CounterClickListener implements View.OnClickListener {
    public final int[] counters;
    public final Runnable[] actions;
    public final int mode;

    public CounterClickListener(int[] counters, Runnable[] actions, int mode) {
        this.mode = mode;
        this.counters = counters;
        this.actions = actions;
    }

    @Override
    public void onClick(View v) {
            switch (mode) {
                case 0:
                    counters[0]--;
                    actions[0].run();
                    break;
                default:
                    counters[0]++;
                    actions[0].run();
                    break;
            }
        }
    }
