/*
 * Runs off the UI thread in one of two modes. Mode 0 loads a dock background bitmap and posts it
 * back to the DockView. Other modes walk the TtsPlayer queue from index, fetching and playing each
 * text part while one prefetch runs on a private single-thread executor. Every step compares its
 * own generation with the player's, so bumping the player's generation stops the loop and drops
 * stale results.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background task: mode 0 loads a dock background bitmap, any other mode
 * plays the TTS queue while prefetching the next part.
 */
public final class BitmapTask implements Runnable {
    public final int mode;
    /**
     * A DockView in mode 0 and a TtsPlayer in every other mode. It is cast unchecked, so the wrong
     * type throws ClassCastException.
     */
    public final Object target;
    /**
     * Wallpaper index in mode 0, or the first queue index to play otherwise.
     */
    public final int index;
    public final int generation;

    public BitmapTask(Object target, int index, int generation, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int fallback = 0;
        switch (mode) {
            case 0:
                {
                    DockView dock = (DockView) this.target;
                    Context context = dock.getContext();
                    int index = this.index;
                    // Only 0 to 2 select a wallpaper path; any out-of-range index, such as -1 or
                    // 5, falls back to path 0.
                    int wallpaperIndex = index >= 0 && index < 3 ? index : fallback;
                    Bitmap bitmap = AppUtils.loadScaledAssetBitmap(context, AppUtils.WALLPAPER_PATHS[wallpaperIndex], dock.panelWidth);
                    int generation = this.generation;
                    // Hands the bitmap to the UI thread, tagged with the generation that requested
                    // it.
                    dock.post(new UiUpdateRunnable(dock, generation, bitmap, 3));
                    return;
                }
            default:
                {
                    int index = this.index;
                    // A single thread means at most one prefetch is in flight at a time.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    Future future = null;
                    try {
                        int futureIndex = -1;
                        int futurePos = -1;
                        while (this.generation == ((TtsPlayer) this.target).generation) {
                            String text;
                            // The queue is locked only while reading, so other threads can append
                            // during playback. Running past its end ends the walk.
                            synchronized (((TtsPlayer) this.target).queue) {
                                if (index >= ((TtsPlayer) this.target).queue.size()) {
                                    break;
                                }
                                text = (String) ((TtsPlayer) this.target).queue.get(index);
                            }
                            ((TtsPlayer) this.target).mainHandler.post(new DeferredStateUpdate(this, index, 0));
                            ArrayList parts = TtsPlayer.splitText(text);
                            int pos = 0;
                            while (pos < parts.size() && this.generation == ((TtsPlayer) this.target).generation) {
                                File file;
                                // A prefetch is used only if it was made for exactly this index
                                // and part. For example, after part 0 of item 0 the next part is
                                // (0, 1); after the last part of item 0 it is (1, 0). A failed get
                                // counts as a missing file.
                                if (future != null && futureIndex == index && futurePos == pos) {
                                    try {
                                        file = (File) future.get();
                                    } catch (Exception e) {
                                        file = null;
                                    }
                                    future = null;
                                } else {
                                    if (future != null) {
                                        // The prefetch no longer matches, so it is cancelled and
                                        // the part is fetched synchronously instead.
                                        future.cancel(true);
                                        future = null;
                                    }
                                    file = TtsPlayer.fetchTtsFile((TtsPlayer) this.target, (String) parts.get(pos), index, pos);
                                }
                                pos++;
                                String nextPart;
                                int nextIndex;
                                int nextPos;
                                if (pos < parts.size()) {
                                    nextPart = (String) parts.get(pos);
                                    nextIndex = index;
                                    nextPos = pos;
                                } else {
                                    String nextText;
                                    synchronized (((TtsPlayer) this.target).queue) {
                                        nextIndex = index + 1;
                                        if (nextIndex < ((TtsPlayer) this.target).queue.size()) {
                                            nextText = (String) ((TtsPlayer) this.target).queue.get(nextIndex);
                                        } else {
                                            nextText = null;
                                        }
                                    }
                                    if (nextText != null) {
                                        ArrayList nextParts = TtsPlayer.splitText(nextText);
                                        // If the next item splits into nothing, nothing is
                                        // prefetched and that item is fetched normally when
                                        // reached.
                                        if (nextParts.isEmpty()) {
                                            nextPart = null;
                                        } else {
                                            nextPart = (String) nextParts.get(0);
                                        }
                                        nextPos = 0;
                                    } else {
                                        nextPart = null;
                                        nextIndex = -1;
                                        nextPos = -1;
                                    }
                                }
                                if (nextPart != null && this.generation == ((TtsPlayer) this.target).generation) {
                                    future = service.submit(new AsyncLoadTask(this, nextPart, nextIndex, nextPos));
                                    futureIndex = nextIndex;
                                    futurePos = nextPos;
                                }
                                if (this.generation == ((TtsPlayer) this.target).generation) {
                                    // A missing file ends playback early. Returning still runs the
                                    // finally block but skips the final completion callback. A
                                    // player with a Vietnamese device voice gets a state update for
                                    // this index instead of callback 0.
                                    if (file == null) {
                                        Object target = this.target;
                                        if (((TtsPlayer) target).initialized && ((TtsPlayer) target).vietnameseReady) {
                                            ((TtsPlayer) target).mainHandler.post(new DeferredStateUpdate(this, index, 1));
                                            return;
                                        }
                                        ((TtsPlayer) target).mainHandler.post(new CallbackRunner(this, 0));
                                        return;
                                    }
                                    TtsPlayer.playAudioFile((TtsPlayer) this.target, file, this.generation);
                                    // Each played file is deleted right away, so only the pending
                                    // prefetch can leave a file behind.
                                    file.delete();
                                    continue;
                                }
                                // The generation changed mid-part: the fetched file is discarded.
                                // The outer loop condition then ends the walk.
                                if (file != null) {
                                    file.delete();
                                }
                                break;
                            }
                            index++;
                        }
                    } finally {
                        // Cancelling and shutting down here also interrupts a prefetch still
                        // running after a return or an exception.
                        if (future != null) {
                            future.cancel(true);
                        }
                        service.shutdownNow();
                    }
                    // Completion is reported only when the queue was exhausted under the same
                    // generation.
                    if (this.generation == ((TtsPlayer) this.target).generation) {
                        ((TtsPlayer) this.target).mainHandler.post(new CallbackRunner(this, 1));
                    }
                    return;
                }
        }
    }
}
