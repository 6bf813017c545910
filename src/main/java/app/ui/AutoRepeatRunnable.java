/*
 * Acts on a TetrisView in one of three ways chosen by mode. Mode 0 cancels the pending
 * invalidateTask. Mode 1 takes focus and reschedules invalidateTask for 500 ms later. Any other
 * mode advances the game and reposts itself, which forms the game loop until gameOver is set.
 */
package app.ui;

public final class AutoRepeatRunnable implements Runnable {

    public final int mode;
    public final TetrisView target;

    public AutoRepeatRunnable(TetrisView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int delay;
        int mode = this.mode;
        TetrisView target = this.target;
        switch (mode) {
            case 0:
                target.handler.removeCallbacks(target.invalidateTask);
                break;
            case 1:
                target.requestFocus();
                // Removing before posting leaves at most one pending invalidateTask however often
                // this runs.
                target.handler.removeCallbacks(target.invalidateTask);
                target.handler.postDelayed(target.invalidateTask, 500L);
                break;
            default:
                if (!target.gameOver) {
                    target.step();
                    // Shorter interval as the score grows, never below 180 ms
                    delay = Math.max(180, 520 - (target.score / 100) * 25);
                    target.handler.postDelayed(this, (long) delay);
                }
                break;
        }
    }
}
