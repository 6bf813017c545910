/*
 * Runs one queued callback for a TtsPlayer reached by casting the task's target, calling
 * onVoiceMissing when kind is 0 and onFinished for any other kind.
 */
package app.ui;

/** 生成号仍一致时清除 active 标志并通知回调 */
public final class CallbackRunner implements Runnable {
    public final BitmapTask request;
    public final int kind; // 0=onVoiceMissing, 其他=onFinished
    public CallbackRunner(BitmapTask request, int kind) {
        this.request = request; this.kind = kind;
    }
    @Override public void run() {
        if (kind == 0) {
            // A generation mismatch means a newer request replaced this one, so the callback is
            // dropped and active is left untouched.
            if (request.generation == ((TtsPlayer)request.target).generation) {
                ((TtsPlayer)request.target).active = false;
                if (((TtsPlayer)request.target).callback != null)
                    ((TtsPlayer)request.target).callback.onVoiceMissing();
            }
        } else {
            if (request.generation == ((TtsPlayer)request.target).generation) {
                ((TtsPlayer)request.target).active = false;
                if (((TtsPlayer)request.target).callback != null)
                    ((TtsPlayer)request.target).callback.onFinished();
            }
        }
    }
}
