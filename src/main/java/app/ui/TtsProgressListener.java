/*
 * Forwards text-to-speech progress events to the main-thread Handler of the TtsPlayer reached
 * through the owning init listener. Utterance IDs are parsed as queue indices and fall back to 0
 * when not numeric. A start posts a task carrying the index, completion of the last index posts a
 * reset task, and any error posts the error variant of that reset.
 */
package app.ui;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final TtsInitListener owner;

    public TtsProgressListener( TtsInitListener ttsInitListener) {
        this.owner = ttsInitListener;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart( String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception unused) {
        }
        TtsPlayer ttsPlayer = this.owner.ttsService;
        ttsPlayer.mainHandler.post(new BackgroundTask3(this, i, 2));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone( String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception unused) {
        }
        TtsPlayer ttsPlayer = this.owner.ttsService;
        // Only the last utterance of the queue finishes playback.
        if (i != ttsPlayer.queue.size() - 1) {
            return;
        }
        ttsPlayer.mainHandler.post(new DelayedResetTask(this, 0));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError( String str) {
        this.owner.ttsService.mainHandler.post(new DelayedResetTask(this, 1));
    }
}
