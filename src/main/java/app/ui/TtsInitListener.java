/*
 * Completes TtsPlayer setup once the text-to-speech engine reports initialization. It sets
 * initialized right away. On success it requests Vietnamese, records in vietnameseReady whether
 * that language is usable, picks a voice, and installs a progress listener that routes utterance
 * events back to the player. A failed init returns before the listener is installed.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final TtsPlayer ttsService;

    public TtsInitListener( TtsPlayer ttsPlayer) {
        this.ttsService = ttsPlayer;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit( int status) {
        TtsPlayer ttsPlayer = this.ttsService;
        ttsPlayer.initialized = true;
        // initialized is set before this check, so it is true even after a failed init.
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        int language = ttsPlayer.tts.setLanguage(new Locale("vi", "VN"));
        boolean usable = false;
        // Any result other than LANG_MISSING_DATA and LANG_NOT_SUPPORTED counts as usable.
        if (language != TextToSpeech.LANG_MISSING_DATA && language != TextToSpeech.LANG_NOT_SUPPORTED) {
            usable = true;
        }
        ttsPlayer.vietnameseReady = usable;
        if (usable) {
            try {
                Set<Voice> voices = ttsPlayer.tts.getVoices();
                if (voices != null) {
                    // Pick the best-quality offline Vietnamese voice.
                    Voice voice = null;
                    for (Voice voice2 : voices) {
                        // Only voices with language vi that need no network are considered,
                        // keeping the highest getQuality. Because the comparison is strict, ties
                        // keep the voice found first.
                        if (voice2.getLocale().getLanguage().equals("vi") && !voice2.isNetworkConnectionRequired() && (voice == null || voice2.getQuality() > voice.getQuality())) {
                            voice = voice2;
                        }
                    }
                    if (voice != null) {
                        ttsPlayer.tts.setVoice(voice);
                    }
                }
            } catch (Exception ignored) {
                // Errors while listing or setting voices are swallowed, leaving the voice
                // unchanged.
            }
        }
        ttsPlayer.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
    }
}
