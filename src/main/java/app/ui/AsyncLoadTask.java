/*
 * Wraps a call to TtsPlayer.fetchTtsFile for the owner's target player with a path, offset and
 * limit, so the read can run on an executor thread; the result is returned untyped.
 */
package app.ui;

import java.util.concurrent.Callable;

public final class AsyncLoadTask implements Callable {

    public final BitmapTask owner;
    public final String path;
    public final int offset;
    public final int limit;

    public AsyncLoadTask(BitmapTask owner, String path, int offset, int limit) {
        this.owner = owner;
        this.path = path;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final Object call() {
        TtsPlayer player = (TtsPlayer) owner.target;
        int limit = this.limit;
        return TtsPlayer.fetchTtsFile(player, path, offset, limit);
    }
}
