/*
 * Closes the voice search activity with no transition animation, and does nothing if the activity
 * is already finishing, so a repeated post never finishes it twice.
 */
package app.ui;

import com.velrivio.launcher.VoiceSearchActivity;

public final class FinishVoiceSearchTask implements Runnable {
    public final VoiceSearchActivity activity;

    public FinishVoiceSearchTask(VoiceSearchActivity voiceSearchActivity) {
        this.activity = voiceSearchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VoiceSearchActivity voiceSearchActivity = this.activity;
        if (voiceSearchActivity.isFinishing()) {
            return;
        }
        voiceSearchActivity.finish();
        voiceSearchActivity.overridePendingTransition(0, 0);
    }
}
