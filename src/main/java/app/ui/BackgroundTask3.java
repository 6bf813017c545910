/*
 * Does one of four jobs chosen by kind, and reads target as a different type for each. Kind 0 runs
 * on the worker thread started by PageNavigator. It renders page index of the navigator's PDF and
 * sends the bitmap, or null on any failure, to the UI thread through ActionRunnable2 with code 20.
 * Kind 1 turns two memory-game cards back to "?" and clears the input lock. Kind 2 sets index as
 * the TtsPlayer's current segment and notifies its callback. Any other kind plays system sound
 * effect index, subject to the sound-effects setting and the ringer mode.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.media.AudioManager;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;

public final class BackgroundTask3 implements Runnable {
    public final int kind;
    public final Object target;
    public final int index;

    public BackgroundTask3(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override public void run() {
        switch (kind) {
            case 0:
                {
                    PageNavigator navigator = (PageNavigator) target;
                    Bitmap bitmap = null;
                    PdfRenderer renderer = null;
                    PdfRenderer.Page page = null;
                    ParcelFileDescriptor descriptor = null;
                    try {
                        descriptor = ParcelFileDescriptor.open(navigator.document.file, ParcelFileDescriptor.MODE_READ_ONLY);
                        renderer = new PdfRenderer(descriptor);
                        // If index is out of range, bitmap stays null, and null is still posted.
                        if (index >= 0 && index < renderer.getPageCount()) {
                            page = renderer.openPage(index);
                            // This is always 1280, so every page is rendered 1280 pixels wide.
                            int width = Math.max(400, 1280);
                            // The height keeps the page's aspect ratio. A 612×792 page gives
                            // round(1280 × 792 / 612) = 1656. Math.max(1, …) avoids dividing by
                            // zero on a zero width, and results below 200 are raised to 200.
                            int height = Math.max(200, Math.round((float) width * page.getHeight() / Math.max(1, page.getWidth())));
                            // Only hand over the bitmap once the page has been rendered into it
                            Bitmap rendered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // Fills the new bitmap with white first, so areas the page does not
                            // draw show white instead of transparent.
                            rendered.eraseColor(0xffffffff);
                            page.render(rendered, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            bitmap = rendered;
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Closes the page, then the renderer, then the descriptor, the reverse of
                        // the order they were opened. Each close has its own try, so one failure
                        // does not skip the rest.
                        try {
                            if (page != null) {
                                page.close();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (renderer != null) {
                                renderer.close();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (descriptor != null) {
                                descriptor.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // This post happens after the finally block, so the file and renderer are
                    // released before the UI receives the bitmap.
                    navigator.activity.runOnUiThread(new ActionRunnable2(this, bitmap, 20));
                }
                return;
            case 1:
                {
                    MemoryCardClickListener game = (MemoryCardClickListener) target;
                    // index is the second card and game.index the first; both are marked hidden
                    // and shown as "?".
                    game.revealed[index] = false;
                    game.revealed[game.index] = false;
                    game.cardButtons[index].setText("?");
                    game.cardButton.setText("?");
                    AppUtils.styleStateButton(game.activity, game.cardButtons[index], game.cardButtons[index].isFocused(), false, false);
                    AppUtils.styleStateButton(game.activity, game.cardButton, game.cardButton.isFocused(), false, false);
                    // The shared flag is cleared only after both cards are restyled.
                    game.inputLocked[0] = false;
                }
                return;
            case 2:
                {
                    TtsProgressListener listener = (TtsProgressListener) target;
                    TtsPlayer player = listener.owner.ttsService;
                    // currentIndex is updated before the callback runs, so the callback sees the
                    // new segment.
                    player.currentIndex = index;
                    PlaybackCallback callback = player.callback;
                    if (callback != null) {
                        // If there is no callback, only the index is recorded.
                        callback.onSegmentStart(index);
                    }
                }
                return;
            default:
                try {
                    // Re-read the system sound setting at most every five seconds
                    long now = SystemClock.uptimeMillis();
                    // The setting is cached in static fields. For example, a call at 12,000 ms
                    // after a read at 9,000 ms uses the cached flag, while a call at 15,000 ms
                    // reads it again.
                    if (now - WindowHelper.lastTimestamp > 5000) {
                        WindowHelper.lastTimestamp = now;
                        // The default of 1 treats a missing setting as enabled.
                        WindowHelper.enabled = Settings.System.getInt(((Context) target).getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1;
                    }
                    if (!WindowHelper.enabled) {
                        return;
                    }
                    if (WindowHelper.audioManager == null) {
                        // The AudioManager is fetched from the first Context seen and kept in a
                        // static field for later calls.
                        WindowHelper.audioManager = (AudioManager) ((Context) target).getSystemService(Context.AUDIO_SERVICE);
                    }
                    AudioManager audioManager = WindowHelper.audioManager;
                    // No sound plays in silent or vibrate mode; any exception in this branch also
                    // just skips the sound.
                    if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.playSoundEffect(index);
                    }
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
