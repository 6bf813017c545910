/*
 * Delivers the result of a donation check (BackgroundTask mode 1) to the StateListener the task
 * holds, on the thread of the Handler it was posted to.
 */
package app.ui;

public final class PendingCallback implements Runnable {
    public final BackgroundTask task;
    public final boolean donated;

    public PendingCallback(BackgroundTask task, boolean donated) {
        this.task = task;
        this.donated = donated;
    }

    @Override
    public final void run() {
        ((StateListener) task.third).onStateChanged(donated);
    }
}
