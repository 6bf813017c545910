/*
 * On dismiss it clears AppUtils.infoDialog only if that field still points at this dialog, so a
 * newer dialog stored there is kept.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;

/** Clears the shared dialog reference and stops speech playback when the dialog closes. */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final Dialog dialog;
    public final TtsPlayer owner;
    public final boolean shutdownSpeech;

    public DialogDismissHandler(RemoteKeyDialog dialog, TtsPlayer owner, boolean shutdownSpeech) {
        this.dialog = dialog;
        this.owner = owner;
        this.shutdownSpeech = shutdownSpeech;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (AppUtils.infoDialog == this.dialog) {
            AppUtils.infoDialog = null;
        }
        owner.stopPlayback();
        // With shutdownSpeech set, the player's callback is dropped and its TextToSpeech engine is
        // shut down and set to null.
        if (shutdownSpeech) {
            owner.stopPlayback();
            owner.callback = null;
            TextToSpeech tts = owner.tts;
            if (tts != null) {
                tts.shutdown();
                owner.tts = null;
            }
        }
    }
}
