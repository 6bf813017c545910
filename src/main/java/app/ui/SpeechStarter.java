/*
 * Runs one listening session of the voice panel and receives the recognizer's callbacks. Mode 0
 * (the instance the panel builds, rerun by "Nói lại") resets the shared cells, makes sure the
 * shared SpeechRecognizer exists, and starts free-form Vietnamese recognition with partial
 * results. Partial text is shown as it arrives; a final result submits the query through
 * finishSearch; the end of speech, or the listen timeout, runs VoiceCommandHelper.pendingTask,
 * which stops the recognizer and submits whatever text there is. An error with no text shows a
 * message, dims the ring and focuses the retry button. Mode 1 is the ring pulse and mode 2 the
 * listen timeout; they are posted on VoiceCommandHelper.mainHandler through pulseRef and
 * listenRef, so the panel's other helpers can cancel them. Callbacks are ignored once the query
 * is submitted or the panel is gone.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SpeechStarter implements Runnable, RecognitionListener {
    /** Listening stops on its own after this long, even when the recognizer keeps waiting. */
    public static final long LISTEN_TIMEOUT_MS = 9000L;

    public final int mode;
    public final Runnable[] listenRef;
    public final Runnable[] pulseRef;
    public final String[] partial;
    public final boolean[] done;
    public final boolean[] querying;
    public final long[] startedAt;
    public final TextView status;
    public final ImageView ring;
    public final Activity activity;
    public final BackgroundTask finishSearch;
    public final Button retry;
    public final TextView hint;
    public final RemoteKeyDialog dialog;

    public SpeechStarter(Runnable[] listenRef, Runnable[] pulseRef, String[] partial, boolean[] done, boolean[] querying,
            long[] startedAt, TextView status, ImageView ring, Activity activity, BackgroundTask finishSearch, Button retry,
            TextView hint, RemoteKeyDialog dialog) {
        this(listenRef, pulseRef, partial, done, querying, startedAt, status, ring, activity, finishSearch, retry, hint,
                dialog, 0);
    }

    /** A pulse (mode 1) or timeout (mode 2) task sharing the session of the given starter. */
    private SpeechStarter(SpeechStarter session, int mode) {
        this(session.listenRef, session.pulseRef, session.partial, session.done, session.querying, session.startedAt,
                session.status, session.ring, session.activity, session.finishSearch, session.retry, session.hint,
                session.dialog, mode);
    }

    private SpeechStarter(Runnable[] listenRef, Runnable[] pulseRef, String[] partial, boolean[] done, boolean[] querying,
            long[] startedAt, TextView status, ImageView ring, Activity activity, BackgroundTask finishSearch, Button retry,
            TextView hint, RemoteKeyDialog dialog, int mode) {
        this.mode = mode;
        this.listenRef = listenRef;
        this.pulseRef = pulseRef;
        this.partial = partial;
        this.done = done;
        this.querying = querying;
        this.startedAt = startedAt;
        this.status = status;
        this.ring = ring;
        this.activity = activity;
        this.finishSearch = finishSearch;
        this.retry = retry;
        this.hint = hint;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                // Ring pulse: alternates between normal and 12 % larger while listening.
                if (!isActive() || querying[0]) return;
                float scale = ring.getScaleX() > 1.05f ? 1.0f : 1.12f;
                ring.animate().scaleX(scale).scaleY(scale).setDuration(420L).start();
                VoiceCommandHelper.mainHandler.postDelayed(this, 450L);
                return;
            case 2: {
                // Listen timeout: stop and submit what was heard.
                Runnable stop = VoiceCommandHelper.pendingTask;
                if (isActive() && stop != null) stop.run();
                return;
            }
            default:
                startListening();
                return;
        }
    }

    private boolean isActive() {
        return !done[0] && dialog.isShowing() && !activity.isFinishing();
    }

    private void cancelPosted() {
        if (listenRef[0] != null) VoiceCommandHelper.mainHandler.removeCallbacks(listenRef[0]);
        if (pulseRef[0] != null) VoiceCommandHelper.mainHandler.removeCallbacks(pulseRef[0]);
        listenRef[0] = null;
        pulseRef[0] = null;
    }

    private void startListening() {
        if (!dialog.isShowing() && VoiceCommandHelper.voiceDialog != dialog) return;
        cancelPosted();
        done[0] = false;
        querying[0] = false;
        partial[0] = "";
        startedAt[0] = SystemClock.uptimeMillis();
        status.setText("Đang lắng nghe…");
        ring.setScaleX(1.0f);
        ring.setScaleY(1.0f);
        ring.setBackground(VoiceCommandHelper.createGradientBackground(1));
        new ActionTask(activity, 20).run();
        SpeechRecognizer recognizer = VoiceCommandHelper.speechRecognizer;
        if (recognizer == null) {
            showError("Không khởi động được nhận diện giọng nói");
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        try {
            recognizer.cancel();
            recognizer.setRecognitionListener(this);
            recognizer.startListening(intent);
        } catch (Exception e) {
            showError("Không khởi động được nhận diện giọng nói");
            return;
        }
        listenRef[0] = new SpeechStarter(this, 2);
        VoiceCommandHelper.mainHandler.postDelayed(listenRef[0], LISTEN_TIMEOUT_MS);
        pulseRef[0] = new SpeechStarter(this, 1);
        VoiceCommandHelper.mainHandler.post(pulseRef[0]);
    }

    private void showError(String message) {
        cancelPosted();
        status.setText(message);
        ring.animate().cancel();
        ring.setScaleX(1.0f);
        ring.setScaleY(1.0f);
        ring.setBackground(VoiceCommandHelper.createGradientBackground(2));
        retry.requestFocus();
    }

    private static String firstResult(Bundle results) {
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0).trim();
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        String text = firstResult(partialResults);
        if (!isActive() || text.isEmpty()) return;
        partial[0] = text;
        status.setText(text);
    }

    @Override
    public final void onResults(Bundle results) {
        String text = firstResult(results);
        if (!isActive()) return;
        if (!text.isEmpty()) partial[0] = text;
        if (partial[0].isEmpty()) {
            showError("Không nghe rõ. Bấm \"Nói lại\" để thử lại");
            return;
        }
        cancelPosted();
        status.setText(partial[0]);
        VoiceCommandHelper.mainHandler.post(finishSearch);
    }

    @Override
    public final void onEndOfSpeech() {
        Runnable stop = VoiceCommandHelper.pendingTask;
        if (isActive() && stop != null) stop.run();
    }

    @Override
    public final void onError(int error) {
        if (!isActive()) return;
        if (!partial[0].isEmpty()) {
            cancelPosted();
            VoiceCommandHelper.mainHandler.post(finishSearch);
            return;
        }
        String message;
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "Không nghe rõ. Bấm \"Nói lại\" để thử lại";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Lỗi mạng khi nhận diện giọng nói";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Cần cấp quyền Micro để tìm kiếm giọng nói";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "Dịch vụ nhận diện đang bận, hãy thử lại";
                break;
            default:
                message = "Lỗi nhận diện giọng nói (mã " + error + ")";
                break;
        }
        showError(message);
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
