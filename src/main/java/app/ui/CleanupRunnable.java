/*
 * Runs one of two cleanups. Mode 0 stops TonePlayer's tone; any other mode destroys the shared
 * speech recognizer unless the voice dialog is still showing.
 */
package app.ui;

// ════════════════════════ CLEANUP RUNNABLES ════════════════════════
public final class CleanupRunnable implements Runnable {
    public final int mode;

    public CleanupRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                TonePlayer.stopTone();
                return;
            default: {
                if (VoiceCommandHelper.speechRecognizer != null && (VoiceCommandHelper.voiceDialog == null || !VoiceCommandHelper.voiceDialog.isShowing())) {
                    try { VoiceCommandHelper.speechRecognizer.destroy(); } catch (Exception ignored) {}
                    // The field is cleared even when destroy throws, so later checks see no
                    // recognizer.
                    VoiceCommandHelper.speechRecognizer = null;
                }
                return;
            }
        }
    }
}
