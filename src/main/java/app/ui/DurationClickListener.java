/*
 * Changes a shared minutes value in steps of 15, clamped to 15..480, and shows it in the label
 * with a "phút" suffix. Example: 30 − 15 gives 15, and another decrease stays at 15; 470 + 15
 * gives 480. A value that is not a multiple of 15 keeps its offset, for example 20 + 15 gives 35.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class DurationClickListener implements View.OnClickListener {
    public final int[] minutes;
    public final TextView label;
    public final int mode;

    public DurationClickListener(int[] minutes, TextView label, int mode) {
        this.mode = mode;
        this.minutes = minutes;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
            switch (mode) {
                case 0:
                    minutes[0] = Math.max(15, minutes[0] - 15);
                    this.label.setText(minutes[0] + " phút");
                    break;
                default:
                    minutes[0] = Math.min(480, minutes[0] + 15);
                    this.label.setText(minutes[0] + " phút");
                    break;
            }
        }
    }
