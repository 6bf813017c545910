/*
 * A Runnable that redraws a full-screen viewer in one of two modes, chosen by the constructor
 * used. Mode 0 first tears down what the previous run left: a pending timer, video playback and
 * the shown bitmap. It then wraps the shared index around the file list and shows either a video
 * with its controls, or a downsampled image rotated by its EXIF orientation. Mode 1 advances a
 * page counter, stops speech, clears the highlight and rebuilds a news page from a FeedItem, then
 * starts background work for its image and its link. All shared state sits in one-element arrays
 * and lists owned by the caller, so every run reads and updates the same values.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Mode 0 shows a local image or video file; mode 1 shows a news item page.
public final class MediaPager implements Runnable {
    /**
     * Set only by the constructors: 0 for the file viewer, 1 for the news page. run() treats any
     * value other than 0 as the news path.
     */
    public final int mode;
    /**
     * The fields are typed Object or as broad views because each mode stores different things in
     * them. Here mode 0 stores a Handler whose pending callback is removed on each run, and mode 1
     * stores a TtsPlayer.
     */
    public final Object handler;
    /**
     * Mode 0: a Runnable[] whose first slot is the callback cancelled on each run. Mode 1: an
     * int[] holding the index of the highlighted view, or -1 for none.
     */
    public final Object runnables;
    /**
     * The first slot is cleared at the start of every run in both modes.
     */
    public final boolean[] playFlags;
    /**
     * A VideoView in mode 0; in mode 1, a TextView that receives the weather line.
     */
    public final View videoView;
    /**
     * Mode 0: a Bitmap[] holding the bitmap now on screen, so the next run can recycle it. Mode 1:
     * the FrameLayout around the image, shown or hidden by whether the item has an image URL.
     */
    public final Object bitmaps;
    public final ImageView imageView;
    public final List files;
    /**
     * Mode 0: the position in files, pulled back into range on each run. Mode 1: a counter
     * incremented on every run and used as the page number.
     */
    public final int[] index;
    public final TextView nameText;
    public final TextView counterText;
    public final Button readButton;
    public final TextView listenButton;
    /**
     * Mode 0: a boolean[] whose first slot records whether a video is showing. Mode 1: the list of
     * views that can be highlighted, rebuilt on each run.
     */
    public final Object views;
    public final LinearLayout container;
    /**
     * Mode 0: a Button shown only for video. Mode 1: the list of text chunks refilled by
     * AppUtils.splitIntoChunks.
     */
    public final Object tagsA;
    /**
     * Mode 0: the Button that gets a pause label when a video starts. Mode 1: the list of views
     * that goes with the chunks.
     */
    public final Object tagsB;
    /**
     * Mode 0: a Button shown for video and hidden for images. Mode 1: the ScrollView that is reset
     * to the top on each run.
     */
    public final View scrollView;
    /**
     * Mode 0: a Button shown only for images. Mode 1: the layout that gets the page-turn
     * animation.
     */
    public final View contentLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    /**
     * Mode 0: the ProgressBar that is reset to 0 when a video starts. Mode 1: the Dialog handed on
     * to DialogState.
     */
    public final KeyEvent.Callback dialog;
    /**
     * Mode 0: an AutoHideRunnable, run at the end of every run that finds files. Mode 1: a
     * ReadingController, handed to DialogState as a PlaybackCallback.
     */
    public final Object callback;
    /**
     * Mode 0: reset to 0 whenever an image is shown. Mode 1: the position in files of the FeedItem
     * to display.
     */
    public final int[] pageIndex;
    public final Activity activity;

    /**
     * Builds the file-viewer form (mode 0). The ProgressBar goes into dialog, and Buttons go into
     * scrollView and contentLayout; run() casts them back.
     */
    public MediaPager(Handler handler, Runnable[] runnables, boolean[] playFlags, VideoView videoView, Bitmap[] bitmaps, ImageView imageView, ArrayList files, int[] index, TextView nameText, TextView counterText, Button readButton, Button listenButton, boolean[] views, LinearLayout container, Button tagsA, Button tagsB, Button scrollView, Button contentLayout, TextView titleText, TextView subtitleText, ProgressBar progressBar, AutoHideRunnable callback, int[] pageIndex, Activity activity) {
        mode = 0;
        this.handler = handler;
        this.runnables = runnables;
        this.playFlags = playFlags;
        this.videoView = videoView;
        this.bitmaps = bitmaps;
        this.imageView = imageView;
        this.files = files;
        this.index = index;
        this.nameText = nameText;
        this.counterText = counterText;
        this.readButton = readButton;
        this.listenButton = listenButton;
        this.views = views;
        this.container = container;
        this.tagsA = tagsA;
        this.tagsB = tagsB;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dialog = progressBar;
        this.callback = callback;
        this.pageIndex = pageIndex;
        this.activity = activity;
    }

    /**
     * Builds the news-page form (mode 1). Several parameters have types unrelated to their names,
     * for example a TextView named videoView and a FrameLayout named bitmaps. run() casts each
     * field back to the type it was given here.
     */
    public MediaPager(int[] index, List files, int[] pageIndex, TtsPlayer handler, boolean[] playFlags, int[] runnables, ArrayList views, Button readButton, TextView nameText, TextView counterText, TextView titleText, TextView subtitleText, TextView videoView, LinearLayout container, ImageView imageView, FrameLayout bitmaps, TextView listenButton, ArrayList tagsA, ArrayList tagsB, ScrollView scrollView, LinearLayout contentLayout, Activity activity, Dialog dialog, ReadingController callback) {
        mode = 1;
        this.index = index;
        this.files = files;
        this.pageIndex = pageIndex;
        this.handler = handler;
        this.playFlags = playFlags;
        this.runnables = runnables;
        this.views = views;
        this.readButton = readButton;
        this.nameText = nameText;
        this.counterText = counterText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.videoView = videoView;
        this.container = container;
        this.imageView = imageView;
        this.bitmaps = bitmaps;
        this.listenButton = listenButton;
        this.tagsA = tagsA;
        this.tagsB = tagsB;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }
    /**
     * Both branches touch views and the caller's shared arrays, so this must run on the UI thread
     * that owns those views.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ((Handler) handler).removeCallbacks(((Runnable[]) runnables)[0]);
                // The pending callback is removed before the flag is cleared, so a queued tick
                // cannot act on the file that is being replaced.
                playFlags[0] = false;
                // Any exception from checking or stopping playback is swallowed, so the rest of
                // the switch still runs.
                try {
                    if (((VideoView) videoView).isPlaying()) {
                        ((VideoView) videoView).stopPlayback();
                    }
                }
                catch (Exception exception) {}
                // The old bitmap is detached from the ImageView before recycle(), so the view
                // never draws a recycled bitmap. The slot is then cleared.
                Bitmap[] bitmapHolder = (Bitmap[]) bitmaps;
                if (bitmapHolder[0] != null) {
                    imageView.setImageDrawable(null);
                    bitmapHolder[0].recycle();
                    bitmapHolder[0] = null;
                }
                // With an empty list only the teardown above happens: the screen is not refilled
                // and the callback is not run.
                if (!files.isEmpty()) {
                    // Wraps one step past either end, so callers can move by +1 or -1 freely. With
                    // 5 files, -1 becomes 4 and 5 becomes 0.
                    if (index[0] < 0) {
                        index[0] = files.size() - 1;
                    }
                    if (index[0] >= files.size()) {
                        index[0] = 0;
                    }
                    File file = (File) files.get(index[0]);
                    nameText.setText(file.getName());
                    // The counter is 1-based: index 2 of 5 files shows "3 / 5".
                    counterText.setText((index[0] + 1) + " / " + files.size());
                    boolean multiple = files.size() > 1;
                    // 0 is View.VISIBLE and 8 is View.GONE. These two buttons appear only when
                    // there is more than one file to step through.
                    readButton.setVisibility(multiple ? 0 : 8);
                    listenButton.setVisibility(multiple ? 0 : 8);
                    // Video branch: sets views[0] to true, swaps the ImageView for the VideoView
                    // and shows the video controls. It resets both time labels and the progress
                    // bar, starts playback, then runs the callback.
                    if (AppUtils.isVideoFileName(file.getName())) {
                        ((boolean[]) views)[0] = true;
                        imageView.setVisibility(View.GONE);
                        VideoView video = (VideoView) videoView;
                        video.setVisibility(View.VISIBLE);
                        container.setVisibility(View.VISIBLE);
                        ((Button) tagsA).setVisibility(View.VISIBLE);
                        Button pauseButton = (Button) tagsB;
                        pauseButton.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        titleText.setText("00:00");
                        subtitleText.setText("00:00");
                        ((ProgressBar) dialog).setProgress(0);
                        pauseButton.setText("\u23f8 T\u1ea1m d\u1eebng");
                        video.setVideoPath(file.getAbsolutePath());
                        video.start();
                        ((Runnable) callback).run();
                    } else {
                        ((boolean[]) views)[0] = false;
                        ((VideoView) videoView).setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        container.setVisibility(View.GONE);
                        ((Button) tagsA).setVisibility(View.GONE);
                        ((Button) tagsB).setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // pageIndex is reset only on the image path.
                        pageIndex[0] = 0;
                        Bitmap bitmap;
                        try {
                            // The first pass decodes only the dimensions (inJustDecodeBounds),
                            // without allocating pixels, so the sample size can be chosen before
                            // the real decode.
                            BitmapFactory.Options bounds = new BitmapFactory.Options();
                            bounds.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                            int height = bounds.outHeight;
                            int width = bounds.outWidth;
                            // Downsample images larger than 1920x1080
                            int sampleSize = 1;
                            // The sample size doubles while both halved sides stay at or above
                            // 1920x1080. For 8000x6000 the halves are 4000x3000: 1 becomes 2, 2
                            // becomes 4, then 3000/4 = 750 < 1080 stops it, and the decode is
                            // about 2000x1500. Both sides must pass, so 4000x1000 keeps a sample
                            // size of 1.
                            if (height > 1080 || width > 1920) {
                                int halfHeight = height / 2;
                                int halfWidth = width / 2;
                                while (halfHeight / sampleSize >= 1080 && halfWidth / sampleSize >= 1920) {
                                    sampleSize *= 2;
                                }
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = sampleSize;
                            // If the file cannot be decoded this returns null, and the toast below
                            // is shown.
                            Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            if (decoded != null) {
                                int rotation;
                                try {
                                    // Maps the EXIF orientation tag to a clockwise rotation: 6
                                    // gives 90, 3 gives 180 and 8 gives 270. The default 1, and
                                    // any other value, gives 0.
                                    int orientation = new ExifInterface(file.getAbsolutePath())
                                            .getAttributeInt("Orientation", 1);
                                    if (orientation == 6) {
                                        rotation = 90;
                                    } else if (orientation == 3) {
                                        rotation = 180;
                                    } else if (orientation == 8) {
                                        rotation = 270;
                                    } else {
                                        rotation = 0;
                                    }
                                }
                                catch (Exception exception) {
                                    // If EXIF cannot be read, the image is simply shown without
                                    // rotation.
                                    rotation = 0;
                                }
                                // The decoded bitmap is recycled only when rotateBitmap returns a
                                // new, non-null bitmap. If rotation is 0, or the result is null or
                                // the same object, the unrotated decode is shown.
                                if (rotation != 0 && (bitmap = AppUtils.rotateBitmap(rotation, decoded)) != null && bitmap != decoded) {
                                    decoded.recycle();
                                } else {
                                    bitmap = decoded;
                                }
                            } else {
                                bitmap = null;
                            }
                        }
                        catch (Throwable throwable) {
                            // Catching Throwable instead of Exception means an OutOfMemoryError
                            // while decoding also ends in the toast rather than a crash.
                            bitmap = null;
                        }
                        // Only a successful bitmap goes into bitmapHolder, so the next run
                        // recycles exactly the bitmap on screen.
                        if (bitmap != null) {
                            bitmapHolder[0] = bitmap;
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // Otherwise the ImageView stays empty and a fixed message is shown as
                            // a toast. The callback still runs.
                            AppUtils.showToast(activity, "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c h\u00ecnh \u1ea3nh");
                        }
                        ((Runnable) callback).run();
                    }
                }
                return;
            }
            default: {
                // News branch: index[0] counts runs, so the first run gives page 1. The item
                // itself comes from pageIndex[0], not from this counter.
                int page = index[0] + 1;
                index[0] = page;
                FeedItem item = (FeedItem) files.get(pageIndex[0]);
                TtsPlayer player = (TtsPlayer) handler;
                // Any speech is stopped and the playing flag cleared before the page content
                // changes.
                player.stopPlayback();
                playFlags[0] = false;
                int[] highlighted = (int[]) runnables;
                // Clears the old highlight only if its index still falls inside the views list.
                // This must happen before that list is cleared further down, or the old view could
                // no longer be reached.
                int highlightedIndex = highlighted[0];
                if (highlightedIndex >= 0) {
                    List highlightViews = (List) views;
                    if (highlightedIndex < highlightViews.size()) {
                        ((View) highlightViews.get(highlighted[0])).setBackground(null);
                    }
                }
                highlighted[0] = -1;
                readButton.setText("\ud83d\udd0a \u0110\u1ecdc");
                nameText.setText("B\u1ea5m \u25b2 \u25bc \u0111\u1ec3 cu\u1ed9n \u0111\u1ecdc \u00b7 B\u1ea5m \ud83d\udd0a \u0111\u1ec3 nghe");
                // Locale.ROOT keeps the upper-casing the same whatever the device language.
                counterText.setText("TIN T\u1ee8C \u2022 " + AppUtils.getNewsSource(item).toUpperCase(Locale.ROOT));
                titleText.setText(item.title);
                String description = item.description;
                subtitleText.setText(description == null ? "" : description);
                // A null description is shown as "", and the view is hidden (GONE) when the
                // description is null or empty.
                subtitleText.setVisibility(TextUtils.isEmpty(item.description) ? 8 : 0);
                ((TextView) videoView).setText(AppUtils.getNewsTime(item));
                String imageUrl = item.imageUrl;
                // hasImage decides both whether the image frame is visible and whether an image
                // load starts.
                boolean hasImage = imageUrl != null && imageUrl.length() > 0;
                // The container is rebuilt from scratch. Any running image animation is cancelled,
                // and the image is reset to transparent at 98% scale before the frame and the
                // listen button are added back, in that order.
                container.removeAllViews();
                imageView.animate().cancel();
                imageView.setImageDrawable(null);
                imageView.setAlpha(0.0f);
                imageView.setScaleX(0.98f);
                imageView.setScaleY(0.98f);
                View imageFrame = (FrameLayout) bitmaps;
                imageFrame.setVisibility(hasImage ? 0 : 8);
                container.addView(imageFrame);
                container.addView(listenButton);
                // The highlightable views start with the title and subtitle. The chunk lists are
                // then refilled from the title (last argument 0) and, when present, from the
                // description (last argument 1).
                List viewList = (List) views;
                viewList.clear();
                viewList.add(titleText);
                viewList.add(subtitleText);
                List chunks = (List) tagsA;
                chunks.clear();
                List chunkViews = (List) tagsB;
                chunkViews.clear();
                AppUtils.splitIntoChunks(chunks, chunkViews, item.title, 0);
                if (!TextUtils.isEmpty(item.description)) {
                    AppUtils.splitIntoChunks(chunks, chunkViews, item.description, 1);
                }
                ScrollView scroller = (ScrollView) scrollView;
                // Scrolls to the top at once, then posts ActionTask(this, 19) so it runs on the UI
                // thread after the work already queued.
                scroller.scrollTo(0, 0);
                scroller.post(new ActionTask(this, 19));
                if (page > 1) {
                    // Page-turn animation from the second page on
                    View content = contentLayout;
                    // Camera distance scales with screen density, so on a density-2 screen it is
                    // 18000. The -14° Y rotation then swings in without heavy perspective.
                    content.setCameraDistance(content.getResources().getDisplayMetrics().density * 9000.0f);
                    // The pivot is the left edge at half the height, so the page turns about its
                    // left side like a book.
                    content.setPivotX(0.0f);
                    content.setPivotY(content.getHeight() * 0.5f);
                    content.setRotationY(-14.0f);
                    content.setAlpha(0.88f);
                    content.animate().rotationY(0.0f).alpha(1.0f).setDuration(240L)
                            .setInterpolator(new PathInterpolator(0.22f, 1.0f, 0.36f, 1.0f)).start();
                }
                // Image: a cached bitmap for the entity-decoded URL is applied at once. Otherwise
                // BackgroundTask2 runs on a new thread with that key, 17 and a main-looper
                // Handler, and reports to loadCallback. loadCallback carries this run's page
                // value.
                if (hasImage) {
                    String url = item.imageUrl;
                    BitmapLoadCallback loadCallback = new BitmapLoadCallback(this, page);
                    if (url != null && url.length() != 0) {
                        String key = FeedParser.decodeEntities(url);
                        Bitmap cached = (Bitmap) FeedParser.imageCache.get(key);
                        if (cached != null) {
                            loadCallback.applyBitmap(cached);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            new Thread(new BackgroundTask2(key, mainHandler, loadCallback, 17)).start();
                        }
                    } else {
                        loadCallback.applyBitmap(null);
                    }
                }
                // Article text: DialogState gets this run's page together with the shared index
                // array, the chunk lists, the player and the callback. BackgroundTask2 then runs
                // with item.link and 16 on a new thread, and a main-looper Handler carries its
                // result back.
                DialogState dialogState = new DialogState(activity, (Dialog) dialog, page, index, container, listenButton, chunks, viewList, chunkViews, playFlags, player, (PlaybackCallback) callback, nameText);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new BackgroundTask2(item.link, mainHandler, dialogState, 16)).start();
                return;
            }
        }
    }
}
