/*
 * Runs a shell request through AppUtils.runAdbShell with the given host and the fixed port 5555.
 * The outcome goes back through the handler to ActionRunnable2, either as the result string with
 * code 0 or as the exception with code 1.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

public final class FetchTask implements Runnable {
    public final Context context;
    public final String host;
    public final Handler handler;
    public final int port;
    public final SupportDialogCallback callback;

    public FetchTask(Context context, String str, Handler handler, SupportDialogCallback supportDialogCallback) {
        this.context = context;
        this.port = 5555;
        this.host = str;
        this.handler = handler;
        this.callback = supportDialogCallback;
    }

    @Override
    public final void run() {
        Handler handler = this.handler;
        // Any exception from runAdbShell is caught and posted instead of thrown, so the failure is
        // handled on the handler's thread.
        try {
            String str = AppUtils.runAdbShell(this.context, this.port, this.host);
            handler.post(new ActionRunnable2(this, str, 0));
        } catch (Exception e) {
            handler.post(new ActionRunnable2(this, e, 1));
        }
    }
}
