/*
 * Ends a voice panel session when its dialog closes: the posted listen timeout and ring pulse are
 * cancelled, the recognizer stops, the session statics are cleared while they still belong to
 * this dialog, and the caller's listener (if any) runs, e.g. to close the voice trampoline
 * activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.speech.SpeechRecognizer;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Runnable[] listenRef;
    public final Runnable[] pulseRef;
    public final RemoteKeyDialog dialog;
    public final Runnable listener;

    public DismissListener(Runnable[] listenRef, Runnable[] pulseRef, RemoteKeyDialog dialog, Runnable listener) {
        this.listenRef = listenRef;
        this.pulseRef = pulseRef;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (listenRef[0] != null) VoiceCommandHelper.mainHandler.removeCallbacks(listenRef[0]);
        if (pulseRef[0] != null) VoiceCommandHelper.mainHandler.removeCallbacks(pulseRef[0]);
        if (VoiceCommandHelper.voiceDialog == dialog || VoiceCommandHelper.voiceDialog == null) {
            SpeechRecognizer recognizer = VoiceCommandHelper.speechRecognizer;
            if (recognizer != null) {
                try {
                    recognizer.cancel();
                } catch (Exception ignored) {
                }
            }
            VoiceCommandHelper.voiceDialog = null;
            VoiceCommandHelper.pendingTask = null;
        }
        if (listener != null) {
            listener.run();
        }
    }
}
