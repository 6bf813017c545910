/*
 * Posted work for a TtsPlayer that applies a result only if owner.generation still equals the
 * player's generation, so updates from an older run are dropped. Mode 0 stores value as
 * currentIndex and reports it to the callback. Any other mode turns off autoAdvance and speaks
 * from value.
 */
package app.ui;

public final class DeferredStateUpdate implements Runnable {

    public final int mode;
    public final BitmapTask owner;
    public final int value;

    public DeferredStateUpdate(BitmapTask owner, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (owner.generation == ((TtsPlayer) owner.target).generation) {
                    TtsPlayer player = (TtsPlayer) owner.target;
                    // The index is stored even when no callback is set.
                    int pos = player.currentIndex = value;
                    PlaybackCallback dashboard = player.callback;
                    if (dashboard != null) {
                        dashboard.onSegmentStart(pos);
                    }
                }
                break;
            default:
                if (owner.generation == ((TtsPlayer) owner.target).generation) {
                    TtsPlayer player = (TtsPlayer) owner.target;
                    player.autoAdvance = false;
                    player.speakFrom(value);
                }
                break;
        }
    }
}
