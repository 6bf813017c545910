/*
 * Runs a TV home screen that builds a dock of installed apps, TV channels and built-in tools from
 * saved preferences. It also draws a header with clock, date, quote, weather, prices and a news
 * ticker, plays an image or looping muted video wallpaper, and starts an idle screensaver.
 * Lifecycle callbacks drive the work: onCreate binds views and seeds the dock, onResume re-applies
 * every preference-driven section and starts background refreshes, and onPause, onStop and
 * onDestroy release media, wake locks and receivers. Fetches for weather, prices, news, wallpapers
 * and icons run on plain threads and report back through main-looper handlers. Key and touch
 * dispatch restart the idle timer, swallow input while the screensaver shows, and drive a move
 * mode that reorders one dock entry with the D-pad.
 */
package com.velrivio.launcher;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.ui.ActionClickListener;
import app.ui.ActionRunnable;
import app.ui.ActionRunnable2;
import app.ui.ActivityTask;
import app.ui.AppEntry;
import app.ui.AppUtils;
import app.ui.BackgroundTask;
import app.ui.BackgroundTask2;
import app.ui.ButtonFocusListener6;
import app.ui.Channel;
import app.ui.CleanupRunnable;
import app.ui.ClipBoundsListener;
import app.ui.ConfirmClickListener;
import app.ui.DialogActionClickListener;
import app.ui.DialogDismissListener2;
import app.ui.DialogShowListener2;
import app.ui.DismissDialogClickListener;
import app.ui.DockRow;
import app.ui.FeedItem;
import app.ui.FeedParser;
import app.ui.FocusRequester;
import app.ui.HomeActionClickListener;
import app.ui.HomeCallbacks;
import app.ui.HomeClickListener2;
import app.ui.HomeDismissListener;
import app.ui.HomeEventReceiver;
import app.ui.HomeFocusListener;
import app.ui.HomeFocusListener2;
import app.ui.HomeLongClickListener;
import app.ui.HomeMenuAction;
import app.ui.HomeTask;
import app.ui.HomeTask2;
import app.ui.HomeTask3;
import app.ui.IconDrawable;
import app.ui.ItemClickListener;
import app.ui.KeyDispatcher;
import app.ui.LauncherPrefs;
import app.ui.LayoutFocusListener;
import app.ui.MediaGroup;
import app.ui.NameEntry;
import app.ui.NotificationUtils;
import app.ui.OptionItem;
import app.ui.PermissionHelper;
import app.ui.PriceScraper;
import app.ui.ProgressRingView;
import app.ui.ProgressUpdateListener;
import app.ui.ScrollXUpdateListener;
import app.ui.SupportDialogCallback;
import app.ui.TaskbarClickListener;
import app.ui.TtsPlayer;
import app.ui.UiHelper;
import app.ui.VideoErrorListener;
import app.ui.VideoPreparedListener;
import app.ui.VideoSizeListener;
import app.ui.VideoSurfaceListener;
import app.ui.ViewFocusListener;
import app.ui.ViewKeyListener;
import app.ui.ViewUtils;
import app.ui.VoiceCommandHelper;
import app.ui.WeatherLoader;
import app.ui.WindowHelper;

public class HomeActivity extends Activity {
    /**
     * Elapsed-realtime reading written by every onPause. Being static and volatile, the value is
     * shared across instances and visible across threads.
     */
    public static volatile long lastPausedAt;
    /**
     * Written in onPause only when the screensaver was showing at that moment, using the same
     * elapsedRealtime reading as lastPausedAt.
     */
    public static volatile long screensaverPausedAt;
    /**
     * True from the end of onResume until the next onPause or onDestroy. onTrimMemory checks it
     * before stopping the video or dropping the wallpaper bitmap, so a visible home screen keeps
     * both.
     */
    public static volatile boolean resumed;
    /**
     * Pool for the quote line. applyQuote picks an entry by multiplying Math.random() by the
     * literal 32, which matches the 32 entries here, so adding or removing a quote means updating
     * that literal as well.
     */
    public static final String[] quotes = {"Sống là không chờ đợi."
        , "Hạnh phúc là hành trình, không phải đích đến."
        , "Mỗi ngày thức dậy là một món quà."
        , "Nụ cười là liều thuốc tốt nhất."
        , "Đơn giản là đỉnh cao của sự tinh tế."
        , "Gia đình là nơi cuộc sống bắt đầu và tình yêu không bao giờ kết thúc."
        , "Hãy sống trọn vẹn từng khoảnh khắc."
        , "Thành công là đứng dậy sau mỗi lần vấp ngã."
        , "Điều đẹp nhất là được là chính mình."
        , "Yêu thương cho đi là yêu thương còn mãi."
        , "Một nụ cười bằng mười thang thuốc bổ."
        , "Không có gì quý hơn sức khỏe."
        , "Kiên nhẫn là chìa khóa mở mọi cánh cửa."
        , "Hãy mơ lớn và bắt đầu từ việc nhỏ."
        , "Bình yên bắt đầu từ chính tâm hồn."
        , "Đời người chỉ sống một lần, hãy sống sao cho đáng."
        , "Mỗi sáng thức dậy là một khởi đầu mới."
        , "Cho đi là nhận lại."
        , "Đi chậm lại một chút, bạn sẽ thấy nhiều điều hơn."
        , "Tri thức là sức mạnh."
        , "Gia đình là điều tuyệt vời nhất."
        , "Học cách biết ơn những điều nhỏ bé."
        , "Tình yêu không phải là nhìn nhau, mà là cùng nhau nhìn về một hướng."
        , "Yêu thương chân thành luôn tìm được đường về nhà."
        , "Hạnh phúc lớn nhất là có người để yêu, việc để làm và hy vọng để chờ."
        , "Cuộc sống không cần hoàn hảo, chỉ cần đủ bình yên bên người thương."
        , "Khi bạn trao đi sự tử tế, cuộc đời sẽ mỉm cười lại với bạn."
        , "Thời gian không chờ đợi ai, hãy nói lời yêu thương khi còn có thể."
        , "Có những người chỉ cần ở bên cạnh thôi đã thấy cả thế giới dịu dàng."
        , "Sau mọi giông bão, điều giữ ta lại chính là gia đình và tình yêu."
        , "Hãy yêu bản thân đủ nhiều để biết trân trọng những điều xứng đáng."
        , "Cuộc đời là những chuyến đi, và tình yêu là hành trang đẹp nhất."
    };
    /**
     * Rows of display name, URL tail and bundled asset file name. onCreate gives a channel entry
     * without an icon the asset from the row whose middle column its launch URI ends with after a
     * slash, and its loop bound of 13 must track the number of rows.
     */
    public static final String[][] channelLogos = {
            {"VTV1", "vtv1-hd", "vtv1-hd.jpg"},
            {"VTV2", "vtv2-hd", "vtv2-hd.jpg"},
            {"VTV3", "vtv3-hd", "vtv3-hd.jpg"},
            {"VTV4", "vtv4-hd", "vtv4-hd.jpg"},
            {"VTV5", "vtv5-hd", "vtv5-hd.jpg"},
            {"VTV6", "vtv6-hd", "vtv6-hd.jpg"},
            {"VTV7", "vtv7-hd", "vtv7-hd.jpg"},
            {"VTV8", "vtv8-hd", "vtv8-hd.jpg"},
            {"VTV9", "vtv9-hd", "vtv9-hd.jpg"},
            {"HTV7", "htv7-hd", "htv7-hd.png"},
            {"HTV9", "htv9-hd", "htv9-hd.png"},
            {"THVL1", "thvl1", "thvl1.png"},
            {"THVL2", "vinh-long-2", "vinh-long-2.png"}
    };
    public TextView weatherIcon;
    public TextView kidsBadge;
    public TextView kidsLockBar;
    /** Text of the kids lock bar, also shown by KidsGuardService's full-screen lock. */
    public static final String KIDS_LOCK_TEXT = "\u0110\u00e3 h\u1ebft gi\u1edd xem h\u00f4m nay \u00b7 Nh\u1ea5n OK \u0111\u1ec3 nh\u1eadp m\u00e3 PIN";
    public TextView goldPriceView;
    public TextView fuelPriceView;
    public TextView newsLine;
    public View pricePanel;
    public View priceDivider;
    public View dockBackdrop;
    public LinearLayout taskbar;
    public View breakingBar;
    public TextView breakingBadge;
    public TextView breakingText;
    public LinearLayout allAppsBar;
    /**
     * displayName of the dock entry that refreshDock focuses after rebuilding the row, falling
     * back to the first cell when nothing matches. onResume clears it unless a move is in
     * progress.
     */
    public String selectedPackage;
    /**
     * Non-null only while move mode runs, holding the displayName of the entry being reordered.
     * While it is set, dispatchKeyEvent sends left and right to moveDockItem, and select, Enter or
     * Back end the mode.
     */
    public String movingPackage;
    /**
     * True from startScreensaver until stopScreensaver. While true, key and touch dispatch consume
     * every event and use a down event only to restart the idle timer, which in turn exits the
     * screensaver.
     */
    public boolean screensaverActive;
    /**
     * Set by onNewIntent when the resume-screensaver extra arrives and consumed by onResume, which
     * then posts a task instead of restarting the idle countdown.
     */
    public boolean resumeScreensaverPending;
    /**
     * Created lazily by setKeepScreenOn and marked non-reference-counted, so one release frees it
     * however many acquires came before.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Exists only while the screensaver runs with system screensaver blocking enabled. It is
     * reused across runs until releaseMediaSession releases it and sets the field to null on stop,
     * pause and destroy.
     */
    public MediaSession mediaSession;
    public boolean dreamReceiverRegistered;
    public LauncherPrefs prefs;
    public ImageView wallpaperView;
    public TextureView videoView;
    /**
     * Path, or "asset:" plus an index, of the wallpaper image now shown; null while the fallback
     * background shows. applyWallpaper compares against it to skip decoding the same image again.
     */
    public String wallpaperSource;
    public MediaPlayer mediaPlayer;
    /**
     * Wall-clock time of the last weather thread start. refreshWeather refuses another start
     * within 60 seconds of it, even when forced.
     */
    public long weatherFetchedAt;
    /**
     * Reset to false whenever a player is built or video stops. Pause, stop and restart calls are
     * gated on it, since MediaPlayer accepts them only once preparation has finished.
     */
    public boolean videoPrepared;
    /**
     * Wall-clock time of the last price thread start, used by refreshPrices to space fetches at
     * least 60 seconds apart.
     */
    public long pricesFetchedAt;
    /**
     * Surface for the video TextureView. playVideoWallpaper can only build a player once this is
     * set and the view is available; before that the requested source waits in pendingVideoSource.
     */
    public Surface videoSurface;
    /**
     * Wall-clock time of the last news thread start. It is set before the thread runs, so a failed
     * fetch still blocks retries for a minute.
     */
    public long newsFetchedAt;
    public String videoSource;
    /**
     * Time the ticker last changed, written by showRandomNews.
     */
    public long newsShownAt;
    /**
     * Video path requested before the surface was ready; stopVideo clears it so nothing queued
     * survives a stop.
     */
    public String pendingVideoSource;
    /**
     * Title of the item last shown in the ticker; showRandomNews uses it to avoid showing the same
     * item twice in a row.
     */
    public String lastNewsTitle;
    public View fallbackBackground;
    public FeedItem currentNews;
    /**
     * Main dock row of apps and built-ins. Its cells are scaled only through the progress ring;
     * animateDockFocus leaves their size and position alone.
     */
    public DockRow dockRow;
    /**
     * Text-to-speech reader shared by the ebook entry and the news list. It is created lazily and
     * shut down in onDestroy and onTrimMemory.
     */
    public TtsPlayer ebookReader;
    /**
     * Horizontal scroller that holds secondaryDockRow, the channel-only row. refreshDock creates
     * it lazily and places it just before dockBar in homeContent.
     */
    public HorizontalScrollView mainDockScroll;
    /**
     * Set when a price fetch thread starts; while it is true, refreshPrices starts no other fetch.
     */
    public boolean pricesLoading;
    /**
     * Channel-only row inside mainDockScroll, filled by refreshDock when channels get their own
     * row.
     */
    public DockRow secondaryDockRow;
    /**
     * True once a long press of a select key has fired. The remaining repeats and the key-up of
     * that press are then swallowed.
     */
    public boolean longPressHandled;
    public View dockBar;
    /**
     * Set right before a popup menu shows. While it is true, showItemMenu and showHomeMenu return
     * early, the screensaver does not start, and move-mode keys and edge wrapping are skipped.
     */
    public boolean menuShowing;
    public View dockScroll;
    public AlertDialog popupMenu;
    public boolean kidsReceiverRegistered;
    public ClockStyleView clockView;
    /**
     * Quote shown now. applyQuote keeps it for an hour after quoteChosenAt before drawing a new
     * one.
     */
    public String currentQuote;
    public LinearLayout clockRow;
    public long quoteChosenAt;
    public LinearLayout topHeaderRow;
    public LinearLayout infoColumn;
    public LinearLayout homeContent;
    /**
     * Set when a key-down ends move mode, so the matching key-up is swallowed once instead of
     * clicking the focused cell.
     */
    public boolean suppressNextKeyUp;
    public View weatherBox;
    /**
     * Delayed long-press task posted by scheduleLongPress; cancelLongPress removes it and clears
     * this field.
     */
    public Runnable pendingRunnable;
    public TextView dateLine;
    /**
     * Running scroll animation of the main dock scroller, cancelled before a new one starts on the
     * same scroller.
     */
    public ValueAnimator dockScrollAnimator;
    public TextView quoteLine;
    /**
     * Running scroll animation of the channel row scroller, kept apart from the dock's so the two
     * rows animate on their own.
     */
    public ValueAnimator mainScrollAnimator;
    public TextView tempText;
    public TextView rangeText;
    public TextView condText;
    public final ArrayList<NameEntry> dockItems = new ArrayList<>();
    /**
     * All delayed timers (screensaver, idle, clock, long press) post here. onDestroy clears every
     * callback and message on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * App icons and banners keyed by "icon:" or "banner:" plus the package, so switching icon mode
     * never returns the wrong kind. It is cleared on memory trim.
     */
    public final HashMap<String, Drawable> iconCache = new HashMap<>();
    /**
     * Icons of built-in entries and loaded icon files, keyed by pseudo-URI or icon path. onResume
     * clears it when LauncherPrefs.iconsChanged is set, and memory trim clears it too.
     */
    public final HashMap<String, Drawable> drawableCache = new HashMap<>();
    /**
     * URLs whose download thread has already started. A false result from add() stops a second
     * download of the same URL while the first is in flight.
     */
    public final HashSet<String> pendingIconDownloads = new HashSet<>();
    /**
     * Posted by rescheduleScreensaver after the configured idle seconds.
     */
    public final HomeTask screensaverRunnable = new HomeTask(this, 2);
    /**
     * Posted 45 seconds after each screensaver start when the system screensaver is blocked;
     * stopScreensaver and onPause remove it.
     */
    public final HomeTask idleRunnable = new HomeTask(this, 6);
    /**
     * Registered once in onResume for the dreaming-started broadcast and unregistered only in
     * onDestroy.
     */
    public final HomeEventReceiver dreamReceiver = new HomeEventReceiver(this, 0);
    /**
     * Posted 20 seconds after each resume and removed in onPause.
     */
    public final HomeTask clockRunnable = new HomeTask(this, 13);
    /**
     * Registered in onStart for the kids-lock action and unregistered in onStop, so it listens
     * only while the activity is started.
     */
    public final HomeEventReceiver kidsLockReceiver = new HomeEventReceiver(this, 1);

    /**
     * Enters screensaver mode unless the activity is finishing or already in it. When a menu is
     * up, it restarts the idle countdown instead, so the start is retried later. Entering fades
     * out the taskbar, both dock rows and the kids views, blocks focus inside homeContent and
     * clears the current focus. The next key or touch exits again, because dispatch calls
     * rescheduleScreensaver, which stops an active screensaver.
     */
    public static void startScreensaver(HomeActivity activity) {
        if (!activity.isFinishing() && !activity.screensaverActive) {
            if (!activity.menuShowing) {
                Dialog popupMenu = activity.popupMenu;
                if (popupMenu == null || !popupMenu.isShowing()) {
                    // Raised before anything else, so every dispatch path already sees the
                    // screensaver as active while the rest of this setup runs.
                    activity.screensaverActive = true;
                    // Reloads the wallpaper if the image is missing or the video has stalled, so
                    // the screensaver starts over a live background.
                    activity.resumeWallpaperIfNeeded();
                    // Only with system screensaver blocking on: the screen is kept on, a wake lock
                    // is held, and an active media session reports a playing state.
                    if (activity.prefs.isBlockSystemScreensaver()) {
                        activity.setKeepScreenOn(true);
                        try {
                            // The session is created once and reused on later screensaver runs
                            // until releaseMediaSession sets it back to null.
                            if (activity.mediaSession == null) {
                                activity.mediaSession = new MediaSession(activity, "VieTVScreensaver");
                                activity.mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                                        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
                            }
                            activity.updateMediaSession();
                            activity.mediaSession.setActive(true);
                        } catch (Exception e) {
                        }
                        // Removing first keeps a single idle task pending, re-armed 45 seconds out
                        // on every screensaver start.
                        activity.handler.removeCallbacks(activity.idleRunnable);
                        activity.handler.postDelayed(activity.idleRunnable, 45000L);
                    }
                    if (activity.homeContent != null) {
                        // Blocking descendant focus makes the faded dock cells unreachable by the
                        // D-pad while the screensaver shows.
                        activity.homeContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    activity.setHeaderFocusable(false);
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    activity.animateVisibility(activity.taskbar, false);
                    activity.animateVisibility(activity.mainDockScroll, false);
                    activity.animateVisibility(activity.dockBar, false);
                    activity.animateVisibility(activity.kidsBadge, false);
                    activity.animateVisibility(activity.kidsLockBar, false);
                    return;
                }
            }
            // Reached when a menu or popup is showing: the countdown restarts rather than covering
            // the menu.
            activity.rescheduleScreensaver();
        }
    }

    /**
     * Center-crops the video inside the TextureView. The view stretches each frame to its own
     * size, so the matrix first undoes that stretch on each axis and then applies the larger of
     * the two fit scales. Example: a 1920x1080 view with 1080x1080 video gives scaleX of about
     * 1.78 and scaleY 1, so X keeps factor 1 while Y grows by 1.78 about the center, cropping top
     * and bottom.
     */
    public static void fitVideoToView(HomeActivity activity, int videoWidth, int videoHeight) {
        TextureView videoView = activity.videoView;
        // Zero or unknown video sizes leave the current transform untouched.
        if (videoView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        // The view is not laid out yet; the transform is skipped rather than computed from zero
        // sizes.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        float scaleX = (float) viewWidth / videoWidth;
        float scaleY = (float) viewHeight / videoHeight;
        float fill = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(fill / scaleX, fill / scaleY, viewWidth / 2f, viewHeight / 2f);
        videoView.setTransform(matrix);
    }

    /**
     * Tries the TV settings screen by explicit component first, then the generic settings action,
     * and shows a toast only when both launches throw.
     */
    public static void openSystemSettings(HomeActivity activity) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.tv.settings",
                    "com.android.tv.settings.MainSettings"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception first) {
            try {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            } catch (Exception second) {
                AppUtils.showToast(activity, "Không mở được cài đặt hệ thống");
            }
        }
    }

    /**
     * Replaces every channel entry in the saved dock with the first ten channels of the group and
     * keeps non-channel entries in saved order ahead of them. It records the group title as the
     * auto source and stores dayOfYear under the key onResume compares with the current day, so
     * the same day is not fetched twice. The prefs writes happen on the calling thread; only the
     * follow-up task goes through runOnUiThread.
     */
    public static void applyTopChannels(HomeActivity activity, MediaGroup group, int dayOfYear) {
        ArrayList<NameEntry> merged = activity.prefs.getDock();
        ArrayList<NameEntry> apps = new ArrayList<>();
        for (NameEntry item : merged) {
            if (!isChannelItem(item)) {
                apps.add(item);
            }
        }

        ArrayList<Channel> channels = group.items;
        // At most ten channels are added: a group of 25 adds ten, a group of 4 adds four, an empty
        // group adds none.
        for (int i = 0, count = Math.min(10, channels.size()); i < count; i++) {
            Channel channel = channels.get(i);
            apps.add(new NameEntry(channel.packageName, "", channel.name, channel.logoUrl, channel.uri));
        }
        activity.prefs.saveDock(apps);
        activity.prefs.setChannelsAutoTop10Pkg(group.title);
        activity.prefs.prefs.edit().putInt("channels_top10_day", dayOfYear).apply();
        activity.runOnUiThread(new HomeTask(activity, 15));
    }

    /**
     * Runs on the main thread after a background decode. A null bitmap means the load failed, so
     * the fallback background shows and the source is forgotten; a finishing activity is left
     * alone.
     */
    public static void setWallpaperBitmap(HomeActivity launcher, String source, Bitmap bitmap) {
        if (launcher.isFinishing()) {
            return;
        }
        if (bitmap != null) {
            launcher.wallpaperView.setImageBitmap(bitmap);
            launcher.wallpaperView.setVisibility(View.VISIBLE);
            launcher.fallbackBackground.setVisibility(View.GONE);
            launcher.wallpaperSource = source;
            launcher.wallpaperView.invalidate();
            return;
        }
        launcher.wallpaperView.setVisibility(View.GONE);
        launcher.fallbackBackground.setVisibility(View.VISIBLE);
        launcher.wallpaperSource = null;
    }

    /**
     * Builds the long-press menu for one dock entry. Built-ins get an open action, channels a
     * change-channel action, and every entry a move and a remove action, each with its own action
     * code; launcher and system settings close every menu. While menuShowing is set, a second long
     * press cannot stack menus.
     */
    public static void showItemMenu(HomeActivity activity, NameEntry item) {
        if (activity.menuShowing) return;

        boolean channel = isChannelItem(item);
        ArrayList<OptionItem> items = new ArrayList<>();

        // The four built-in labels are checked first. isChannelItem already excludes them, so any
        // other non-null label falls to the channel branch and a null label to the app branch.
        if ("vietv://ebook".equals(item.label)) {
            items.add(new OptionItem("📖", "Mở Máy đọc sách", false, new HomeTask(activity, 17)));
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 0)));
            items.add(new OptionItem("✕", "Xóa khỏi dock", true, new HomeMenuAction(activity, item, 1)));
        } else if ("vietv://browser".equals(item.label)) {
            items.add(new OptionItem("🌐", "Mở Trình duyệt", false, new HomeTask(activity, 18)));
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 2)));
            items.add(new OptionItem("✕", "Xóa khỏi dock", true, new HomeMenuAction(activity, item, 3)));
        } else if ("vietv://games".equals(item.label)) {
            items.add(new OptionItem("🎮", "Mở Trò chơi", false, new HomeTask(activity, 19)));
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 4)));
            items.add(new OptionItem("✕", "Xóa khỏi dock", true, new HomeMenuAction(activity, item, 5)));
        } else if ("vietv://files".equals(item.label)) {
            items.add(new OptionItem("📁", "Mở File Manager", false, new HomeTask(activity, 20)));
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 6)));
            items.add(new OptionItem("✕", "Xóa khỏi dock", true, new HomeMenuAction(activity, item, 7)));
        } else if (channel) {
            items.add(new OptionItem("📺", "Đổi kênh", false, new HomeTask(activity, 21)));
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 8)));
            items.add(new OptionItem("✕", "Xóa kênh khỏi dock", true, new HomeMenuAction(activity, item, 9)));
            items.add(new OptionItem("🖼", "Đổi icon", false, new HomeMenuAction(activity, item, 12)));
        } else {
            items.add(new OptionItem("⇄", "Di chuyển", false, new HomeMenuAction(activity, item, 10)));
            items.add(new OptionItem("✕", "Gỡ khỏi dock", true, new HomeMenuAction(activity, item, 11)));
            items.add(new OptionItem("🖼", "Đổi icon", false, new HomeMenuAction(activity, item, 12)));
        }

        items.add(new OptionItem("⚙", "Cài đặt launcher", false, new HomeTask(activity, 23)));
        items.add(new OptionItem("☰", "Cài đặt hệ thống", false, new HomeTask(activity, 24)));

        // Set before the menu shows, so a key event arriving during the show already sees a menu
        // as up.
        activity.menuShowing = true;
        activity.popupMenu = UiHelper.showMenu(activity, item.code, items, new HomeDismissListener(activity, 1));
    }

    /**
     * Animates a dock cell gaining or losing focus. The progress ring always updates its color,
     * live-ring mode, focus progress and pulse. Cells outside the main dockRow are also scaled and
     * lifted by the chosen focus effect, have their label faded, are centered in their scroller,
     * and under effect 3 raise their direct neighbours.
     */
    public static void animateDockFocus(HomeActivity a, View view, ProgressRingView progressRing, TextView labelView, boolean focused) {
        if (progressRing != null) {
            progressRing.setMode(a.prefs.getDockBorderStyle());
            // Focus effect 2 draws a live ring instead of scaling; the ring redraws only when that
            // flag actually flips.
            boolean liveRing = a.prefs.getDockFocusEffect() == 2;
            if (progressRing.compact != liveRing) {
                progressRing.compact = liveRing;
                progressRing.invalidate();
            }
            // A running focus animation is cancelled and the new one starts from the ring's
            // current progress, so quick focus changes reverse smoothly instead of jumping to 0 or
            // 1.
            ValueAnimator focusAnimator = progressRing.fadeAnimator;
            if (focusAnimator != null) {
                focusAnimator.cancel();
            }
            progressRing.fadeAnimator = ValueAnimator.ofFloat(progressRing.progress, focused ? 1f : 0f);
            progressRing.fadeAnimator.setDuration(190L);
            progressRing.fadeAnimator.setInterpolator(new DecelerateInterpolator());
            progressRing.fadeAnimator.addUpdateListener(new ProgressUpdateListener(progressRing, 0));
            progressRing.fadeAnimator.start();
            ValueAnimator pulseAnimator = progressRing.pulseAnimator;
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
            // The pulse runs only while focused in focus mode 2. Otherwise pulseScale is reset to
            // 1 so a cancelled pulse cannot leave the ring enlarged.
            if (focused && progressRing.mode == 2) {
                progressRing.startPulse();
            } else {
                progressRing.pulseScale = 1f;
            }
        }
        // Cells of the main dockRow stop here: only their ring animates, and their scale and
        // position stay as they are.
        if (view.getParent() == a.dockRow) {
            return;
        }

        int iconStyle = a.prefs.getDockFocusEffect();
        float iconScale = a.prefs.getDockFocusScalePct() / 100f;
        // Effect 1 scales to the configured size plus 0.08 for an overshoot look, effect 2 keeps
        // 1, and the others use the configured size; losing focus always returns to 1. Example: a
        // 115 percent setting gives 1.23 under effect 1 and 1.15 under effects 0 and 3.
        float scale = focused && iconStyle != 2 ? (iconStyle == 1 ? iconScale + 0.08f : iconScale) : 1f;
        // Only effects other than 1 and 2 lift the cell, by 12dp under effect 3 and 14dp
        // otherwise. The value is negative because translationY grows downward.
        float lift = focused && iconStyle != 1 && iconStyle != 2
                ? -(iconStyle == 3 ? AppUtils.dpToPx(a, 12f) : AppUtils.dpToPx(a, 14f)) : 0f;

        // Before the first layout getWidth() is 0, so the pivot falls back to a fixed layout
        // width. With neither available, the pivot stays where it was.
        int viewWidth = view.getWidth() > 0 ? view.getWidth() :
                (view.getLayoutParams() != null && view.getLayoutParams().width > 0
                        ? view.getLayoutParams().width : 0);
        int viewHeight = view.getHeight() > 0 ? view.getHeight() :
                (view.getLayoutParams() != null && view.getLayoutParams().height > 0
                        ? view.getLayoutParams().height : 0);
        if (viewWidth > 0) {
            view.setPivotX(viewWidth / 2f);
        }
        if (viewHeight > 0) {
            // Effect 1 scales about the vertical center; the others pivot slightly below it, at 55
            // percent of the height.
            view.setPivotY(iconStyle == 1 ? viewHeight * 0.50f : viewHeight * 0.55f);
        }

        // Only effect 1 overshoots, and only while gaining focus; losing focus always eases out
        // without bounce.
        BaseInterpolator curve = iconStyle == 1 && focused
                ? new OvershootInterpolator(1.6f)
                : new PathInterpolator(0.22f, 1f, 0.36f, 1f);

        view.animate().scaleX(scale).scaleY(scale)
                .translationY(lift)
                .setDuration(210L)
                .setInterpolator(curve).start();
        // Raising elevation while focused makes the enlarged cell draw over its neighbours.
        view.setTranslationZ(focused ? 18f : 0f);

        // Hidden labels are never faded, so their alpha cannot bring them back.
        if (labelView != null && labelView.getVisibility() == View.VISIBLE) {
            labelView.animate().alpha(focused ? 1f : 0f).setDuration(180L).start();
        }

        if (focused && (view.getParent() == a.dockRow || view.getParent() == a.secondaryDockRow)) {
            if (view.getParent() == a.dockRow) a.syncDockState();

            HorizontalScrollView scroller = null;
            if (view.getParent() == a.secondaryDockRow) {
                scroller = a.mainDockScroll;
            } else if (a.dockScroll instanceof HorizontalScrollView) {
                scroller = (HorizontalScrollView) a.dockScroll;
            }

            if (scroller != null && scroller.getWidth() > 0) {
                // Centers the cell in its scroller, clamped at 0 near the start. Example: a 120px
                // cell at left 900 in a 1000px scroller targets 900 - (1000 - 120) / 2 = 460.
                int target = Math.max(0, view.getLeft() - (scroller.getWidth() - view.getWidth()) / 2);
                a.animateScrollTo(scroller, target);
            }
        }

        // Under effect 3 the direct neighbours rise by 55 percent of the focused cell's extra
        // scale and lift 5dp, while all other siblings return to rest. Example: a focused scale of
        // 1.20 gives neighbours 0.20 * 0.55 + 1 = 1.11.
        if (iconStyle == 3 && focused && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            int selectedIndex = parent.indexOfChild(view);
            float neighborScale = (iconScale - 1f) * 0.55f + 1f;
            float neighborLift = -AppUtils.dpToPx(a, 5f);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child == view) {
                    continue;
                }

                boolean nearby = Math.abs(i - selectedIndex) == 1;
                if (child.getWidth() > 0) {
                    child.setPivotX(child.getWidth() / 2f);
                }
                if (child.getHeight() > 0) {
                    child.setPivotY(child.getHeight() * 0.55f);
                }
                child.animate()
                        .scaleX(nearby ? neighborScale : 1f)
                        .scaleY(nearby ? neighborScale : 1f)
                        .translationY(nearby ? neighborLift : 0f)
                        .setDuration(210L)
                        .setInterpolator(new PathInterpolator(0.22f, 1f, 0.36f, 1f))
                        .start();
            }
        }
    }

    /**
     * Linear search of the saved dock, freshly read from prefs, by displayName; returns -1 when
     * absent. Indices are in the saved list, which may also hold entries that are not visible.
     */
    public static int indexOfItem(HomeActivity activity, String pkg) {
        ArrayList<NameEntry> items = activity.prefs.getDock();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).displayName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    // Wraps focus from one end of the row to the other on left/right at the edges.
    public static boolean moveDockFocus(DockRow dockRow, KeyEvent keyEvent) {
        if (dockRow == null || dockRow.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                return false;
            } else {
                View focusedChild = dockRow.getFocusedChild();
                if (focusedChild == null) {
                    return false;
                } else {
                    int childIndex = dockRow.indexOfChild(focusedChild);
                    int childCount = dockRow.getChildCount();
                    // A focused child that is not a direct child of the row gives -1, and the
                    // event goes on to normal focus search.
                    if (childIndex >= 0 && childCount > 0) {
                        boolean isLeftAtStart = keyCode == KeyEvent.KEYCODE_DPAD_LEFT && childIndex == 0;
                        boolean isRightAtEnd = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && childIndex == childCount - 1;
                        // At an edge the press is consumed on both down and up, but only the down
                        // moves focus. With a single child the press is still consumed, so focus
                        // cannot leave the row sideways.
                        if (isLeftAtStart || isRightAtEnd) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && childCount > 1) {
                                View v = dockRow.getChildAt(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? childCount - 1 : 0);
                                if (v != null && v.isFocusable()) {
                                    v.requestFocus();
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }

                    }
                    return false;
                }
            }
        }

    }

    public static boolean isSelectKeyCode(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Any entry with a non-null launch URI other than the four built-in pseudo-URIs counts as a
     * channel. Entries with a null label are handled as installed apps elsewhere in this class.
     */
    public static boolean isChannelItem(NameEntry item) {
        String uri = item.label;
        return uri != null && !"vietv://ebook".equals(uri) && !"vietv://browser".equals(item.label)
                && !"vietv://games".equals(item.label) && !"vietv://files".equals(item.label);
    }

    /**
     * Starts the first intent that is non-null and launches without throwing. Null entries, such
     * as getLaunchIntentForPackage results for absent packages, are skipped, and a toast shows
     * only when every entry fails.
     */
    public final void startFirstIntent(Intent... intents) {
        for (Intent intent : intents) {
            try {
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        AppUtils.showToast(this, "Không tìm thấy mục cài đặt trên thiết bị");
    }

    /**
     * Moves the entry named by movingPackage one slot by the sign of step. With dockRow present it
     * swaps the entry with its visible neighbour in the saved list and moves the existing cell
     * view, sliding it in from its old x instead of rebuilding the row. Without dockRow it steps
     * through the saved list up to |step| places and rebuilds the dock. A zero step or no move in
     * progress does nothing.
     */
    public final void moveDockItem(int step) {
        if (movingPackage == null || step == 0) {
            return;
        }

        if (dockRow != null) {
            // Positions come from the visible list, because hidden channels and built-ins may sit
            // between two visible neighbours in the saved list.
            ArrayList<NameEntry> items = buildDockItems();
            DockRow row = dockRow;
            int from = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).displayName().equals(movingPackage)) {
                    from = i;
                    break;
                }
            }
            // Channels shown in their own row are moved within that row instead.
            if (from < 0 && secondaryDockRow != null && prefs.isChannelsSeparateRow() && !prefs.isChannelsHidden()) {
                row = secondaryDockRow;
                items = new ArrayList<>();
                for (NameEntry entry : prefs.getDock()) {
                    if (isChannelItem(entry)) {
                        items.add(entry);
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).displayName().equals(movingPackage)) {
                        from = i;
                        break;
                    }
                }
            }

            int to = from + (step > 0 ? 1 : -1);
            // An edge or a cell count that no longer matches the list makes the key press do
            // nothing.
            if (from < 0 || to < 0 || to >= items.size() || to >= row.getChildCount()) {
                return;
            }

            NameEntry fromItem = items.get(from);
            NameEntry toItem = items.get(to);
            ArrayList<NameEntry> saved = prefs.getDock();
            int savedFrom = -1;
            int savedTo = -1;
            // Saved indices are found by displayName and swapped, so the two entries change places
            // even with hidden entries between them. Example: saved [A, ch1, B] with ch1 hidden
            // shows [A, B]; moving B left swaps saved indices 2 and 0, giving [B, ch1, A].
            for (int i = 0; i < saved.size(); i++) {
                String pkg = saved.get(i).displayName();
                if (pkg.equals(fromItem.displayName())) {
                    savedFrom = i;
                } else if (pkg.equals(toItem.displayName())) {
                    savedTo = i;
                }
            }
            // If either entry is missing from the saved list nothing is saved, though the view
            // below still moves.
            if (savedFrom >= 0 && savedTo >= 0) {
                Collections.swap(saved, savedFrom, savedTo);
                prefs.saveDock(saved);
            }

            selectedPackage = movingPackage;
            View view = row.getChildAt(from);
            View target = row.getChildAt(to);
            // Left positions are read before the reorder, because the next layout changes them.
            int fromLeft = view.getLeft();
            int toLeft = target.getLeft();

            // Descendant focus is blocked while the focused cell is detached and re-added, so its
            // removal cannot hand focus to another cell. Focus is then restored and the moved cell
            // refocused.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.removeViewAt(from);
            row.addView(view, to);
            row.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            view.requestFocus();
            view.animate().cancel();
            syncDockState();
            // The cell starts offset by old-left minus new-left and animates back to 0, so it
            // seems to slide over from its previous slot.
            view.setTranslationX(fromLeft - toLeft);
            view.animate().translationX(0f).setDuration(140L)
                    .setInterpolator(new DecelerateInterpolator()).start();
            row.post(new HomeTask2(this, view, 0));
            return;
        }

        // Path without a dockRow: the entry walks through the saved list by adjacent swaps, and
        // the dock is then rebuilt.
        ArrayList<NameEntry> items = prefs.getDock();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).displayName().equals(movingPackage)) {
                index = i;
                break;
            }
        }

        // An entry that has left the dock ends move mode instead of leaving the arrows captured.
        if (index < 0) {
            movingPackage = null;
            return;
        }

        int delta = step > 0 ? 1 : -1;
        // The step count is clamped to the slots left in that direction. Example: index 1 of 5
        // items with step +10 gives max 3, so three swaps leave it at index 4.
        int max = delta > 0 ? items.size() - 1 - index : index;
        int steps = Math.min(Math.abs(step), max);
        int position = index;
        for (int i = 0; i < steps; i++) {
            int next = position + delta;
            Collections.swap(items, position, next);
            position = next;
        }

        // Saves and rebuilds only when the entry actually moved; a press at the edge changes
        // nothing.
        if (position != index) {
            prefs.saveDock(items);
            selectedPackage = movingPackage;
            refreshDock();
        }
    }

    /**
     * Records a launch, then opens the matching built-in tool for the four pseudo-URIs. Any other
     * non-null label is parsed as an intent URI, and a null label launches the app by package and
     * class.
     */
    public final void launchDockItem(NameEntry item) {
        prefs.markDockLaunch();

        if ("vietv://ebook".equals(item.label)) {
            // The reader is created on first use and kept for later opens and the news list.
            if (ebookReader == null) {
                ebookReader = new TtsPlayer(this);
            }
            AppUtils.showNoticePopup(this, ebookReader);
            return;
        }

        if ("vietv://browser".equals(item.label)) {
            AppUtils.showBrowserDialog(this);
            return;
        }

        if ("vietv://games".equals(item.label)) {
            AppUtils.showOverlayDialog(this);
            return;
        }

        if ("vietv://files".equals(item.label)) {
            AppUtils.showFileManager(this);
            return;
        }

        if (item.label != null) {
            try {
                // If parsing yields no data and the text was not an "intent:" URI, a plain
                // ACTION_VIEW on the text replaces it.
                Intent intent = Intent.parseUri(item.label, Intent.URI_INTENT_SCHEME);
                if (intent.getData() == null && !item.label.startsWith("intent:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.label));
                }
                // category holds a package name; it pins the intent to that package when the URI
                // named none.
                if (intent.getPackage() == null && item.category != null && !item.category.isEmpty()) {
                    intent.setPackage(item.category);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                if (item.category != null && !item.category.isEmpty()) {
                    AppUtils.launchApp(this, item.category, null);
                } else {
                    AppUtils.showToast(this, "Không mở được kênh");
                }
            }
            return;
        }

        // Installed-app entries carry no label; category is the package and name is passed on with
        // it.
        AppUtils.launchApp(this, item.category, item.name);
    }

    /**
     * Opens a full-screen dialog listing every stored news item as a focusable row with its
     * 1-based number, source and time, title and summary. The row whose title matches the ticker's
     * currentNews is tagged as running. A row click hands the list, the index and the shared
     * reader to ItemClickListener. The first row takes focus when the dialog shows, and the dialog
     * is published through AppUtils.newsDialog.
     */
    public final void showNewsList() {
        ArrayList<FeedItem> news = prefs.getNews();
        if (news.isEmpty()) {
            AppUtils.showToast(this, "Chưa có tin tức");
            return;
        }
        if (ebookReader == null) {
            ebookReader = new TtsPlayer(this);
        }
        FeedItem current = currentNews;
        TtsPlayer reader = ebookReader;
        if (news.isEmpty()) {
            AppUtils.showToast(this, "Chưa có tin tức");
            return;
        }
        // createDialogRoot returns the outer root and reports the inner content container through
        // this one-element array.
        LinearLayout[] containers = new LinearLayout[1];
        LinearLayout root = AppUtils.createDialogRoot(this, containers);
        LinearLayout content = containers[0];
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, 0, 0, AppUtils.dpToPx(this, 10f));
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        TextView heading = new TextView(this);
        heading.setText("TIN N\u00d3NG \u2022 DANH S\u00c1CH TIN T\u1ee8C");
        heading.setTextSize(17f);
        heading.setTypeface(Typeface.SERIF, Typeface.BOLD);
        heading.setTextColor(-15000290);
        heading.setLetterSpacing(0.06f);
        titles.addView(heading);
        TextView subtitle = new TextView(this);
        subtitle.setText(news.size()
                + " b\u1ea3n tin m\u1edbi nh\u1ea5t \u00b7 B\u1ea5m v\u00e0o tin \u0111\u1ec3 \u0111\u1ecdc chi ti\u1ebft");
        subtitle.setTextSize(13f);
        subtitle.setTypeface(Typeface.SERIF);
        subtitle.setTextColor(-10789021);
        subtitle.setPadding(0, AppUtils.dpToPx(this, 2f), 0, 0);
        titles.addView(subtitle);
        header.addView(titles);
        View closeButton = AppUtils.createButton(this, "\u0110\u00f3ng");
        header.addView(closeButton);
        content.addView(header);
        content.addView(AppUtils.createDividerView(this));
        ScrollView scroll = new ScrollView(this);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        scrollParams.topMargin = AppUtils.dpToPx(this, 12f);
        scroll.setLayoutParams(scrollParams);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setFocusable(false);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, 0, AppUtils.dpToPx(this, 4f), AppUtils.dpToPx(this, 6f));
        scroll.addView(list);
        content.addView(scroll);
        // Held in a one-element array so DialogShowListener2, built after the loop, reads the
        // first row through a shared reference.
        View[] firstRow = {null};
        for (int i = 0; i < news.size(); i++) {
            FeedItem item = news.get(i);
            String title;
            // A row counts as playing when its title equals the ticker item's title; a null title
            // never matches.
            boolean playing = current != null && (title = item.title) != null && title.equals(current.title);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setFocusable(true);
            row.setClickable(true);
            row.setPadding(AppUtils.dpToPx(this, 14f), AppUtils.dpToPx(this, 12f), AppUtils.dpToPx(this, 14f), AppUtils.dpToPx(this, 12f));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.bottomMargin = AppUtils.dpToPx(this, 8f);
            row.setLayoutParams(rowParams);
            TextView number = new TextView(this);
            // Two digits with Locale.US: index 0 shows 01 and index 11 shows 12, with ASCII digits
            // whatever the device locale.
            number.setText(String.format(Locale.US, "%02d", i + 1));
            number.setTextSize(12f);
            number.setTypeface(Typeface.SERIF, Typeface.BOLD);
            number.setGravity(Gravity.CENTER);
            number.setPadding(AppUtils.dpToPx(this, 10f), AppUtils.dpToPx(this, 6f), AppUtils.dpToPx(this, 10f), AppUtils.dpToPx(this, 6f));
            ViewGroup.MarginLayoutParams numberParams = new LinearLayout.LayoutParams(-2, -2);
            numberParams.setMarginEnd(AppUtils.dpToPx(this, 14f));
            row.addView(number, numberParams);
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            StringBuilder metaText = new StringBuilder(AppUtils.getNewsSource(item));
            String time = AppUtils.getNewsTime(item);
            if (!TextUtils.isEmpty(time)) {
                metaText.append(" \u2022 ");
                metaText.append(time);
            }
            if (playing) {
                metaText.append(" \u2022 \u0110ang ch\u1ea1y tr\u00ean thanh tin");
            }
            TextView meta = new TextView(this);
            meta.setText(metaText.toString());
            meta.setTextSize(12f);
            meta.setTypeface(Typeface.SERIF, Typeface.BOLD);
            texts.addView(meta);
            TextView headline = new TextView(this);
            headline.setText(item.title);
            headline.setTextSize(16f);
            headline.setTypeface(Typeface.SERIF, Typeface.BOLD);
            headline.setMaxLines(2);
            headline.setEllipsize(TextUtils.TruncateAt.END);
            headline.setPadding(0, AppUtils.dpToPx(this, 3f), 0, 0);
            texts.addView(headline);
            TextView summary;
            // The summary view exists only for a non-empty summary; otherwise null goes to the
            // styling and focus helpers.
            if (!TextUtils.isEmpty(item.description)) {
                summary = new TextView(this);
                summary.setText(item.description);
                summary.setTextSize(13f);
                summary.setTypeface(Typeface.SERIF);
                summary.setMaxLines(2);
                summary.setEllipsize(TextUtils.TruncateAt.END);
                summary.setPadding(0, AppUtils.dpToPx(this, 3f), 0, 0);
                texts.addView(summary);
            } else {
                summary = null;
            }
            row.addView(texts);
            TextView arrow = new TextView(this);
            arrow.setText("\u203a");
            arrow.setTextSize(22f);
            arrow.setTypeface(Typeface.SERIF, Typeface.BOLD);
            arrow.setPadding(AppUtils.dpToPx(this, 12f), 0, AppUtils.dpToPx(this, 2f), 0);
            row.addView(arrow);
            // Every row starts in the unfocused style; LayoutFocusListener restyles it on focus
            // changes.
            AppUtils.applyThemeColors(this, row, number, headline, meta, summary, arrow, false);
            LayoutFocusListener focusListener = new LayoutFocusListener(this, row, number, headline, meta, summary, arrow);
            row.setOnFocusChangeListener(focusListener);
            row.setOnClickListener(new ItemClickListener(this, news, i, reader));
            list.addView(row);
            if (firstRow[0] == null) {
                firstRow[0] = row;
            }
        }
        // A full-screen theme makes the list cover the whole home screen instead of floating as a
        // small dialog.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AppUtils.newsDialog = dialog;
        dialog.setOnDismissListener(new DialogDismissListener2(dialog, 2));
        dialog.setContentView(root, new ViewGroup.LayoutParams(-1, -1));
        WindowHelper.wrapDialogCallback(dialog);
        closeButton.setOnClickListener(new DismissDialogClickListener(dialog, 9));
        dialog.setOnShowListener(new DialogShowListener2(firstRow, 2));
        UiHelper.applyFullscreen(dialog, root);
        dialog.show();
    }

    /**
     * Rebuilds both dock rows from prefs. In order, it fills the optional channel row above the
     * dock, sizes and styles the dock bar and its backdrop, places the bar in homeContent before
     * the breaking bar, then creates the main row's cells and focuses the selected entry or the
     * first cell. It expects kidsLockBar, dockBar and dockRow to be bound, and it runs from
     * onCreate, onResume, stopScreensaver and move mode.
     */
    public final void refreshDock() {
        kidsLockBar.setVisibility(View.GONE);
        dockBar.setVisibility(View.VISIBLE);
        dockRow.removeAllViews();
        dockItems.clear();

        // A separate channel row needs both its own setting and channels not hidden; otherwise the
        // scroller stays gone.
        boolean needsChannelRow = prefs.isChannelsSeparateRow() && !prefs.isChannelsHidden();
        if (!needsChannelRow) {
            if (mainDockScroll != null) mainDockScroll.setVisibility(View.GONE);
        } else {
            ArrayList<NameEntry> chs = new ArrayList<>();
            for (NameEntry item : prefs.getDock()) {
                if (isChannelItem(item)) {
                    chs.add(item);
                }
            }

            if (chs.isEmpty()) {
                if (mainDockScroll != null) mainDockScroll.setVisibility(View.GONE);
            } else {
                // Created once and inserted just before dockBar so channels sit above the main
                // dock; later refreshes only refill it.
                if (mainDockScroll == null && homeContent != null && dockBar != null) {
                    mainDockScroll = new HorizontalScrollView(this);
                    mainDockScroll.setHorizontalScrollBarEnabled(false);
                    mainDockScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    mainDockScroll.setClipChildren(false);
                    mainDockScroll.setClipToPadding(false);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    lp.bottomMargin = AppUtils.dpToPx(this, prefs.getChannelsRowOffset());
                    mainDockScroll.setLayoutParams(lp);

                    secondaryDockRow = new DockRow(this);
                    secondaryDockRow.setGravity(Gravity.CENTER_VERTICAL);
                    secondaryDockRow.setPadding(AppUtils.dpToPx(this, 6), AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 6), AppUtils.dpToPx(this, 4));
                    mainDockScroll.addView(secondaryDockRow);

                    int dockIndex = homeContent.indexOfChild(dockBar);
                    if (dockIndex >= 0) {
                        homeContent.addView(mainDockScroll, dockIndex);
                    } else {
                        homeContent.addView(mainDockScroll);
                    }
                }

                // The bottom margin is reapplied on every refresh because the preference may have
                // changed since the row was built.
                if (mainDockScroll != null && secondaryDockRow != null) {
                    if (mainDockScroll.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) mainDockScroll.getLayoutParams()).bottomMargin = AppUtils.dpToPx(this, prefs.getChannelsRowOffset());
                        mainDockScroll.requestLayout();
                    }
                    secondaryDockRow.removeAllViews();
                    for (NameEntry x : chs) {
                        secondaryDockRow.addView(createDockItemView(x));
                    }
                    mainDockScroll.animate().cancel();
                    mainDockScroll.setAlpha(1f);
                    mainDockScroll.setTranslationY(0f);
                    mainDockScroll.setVisibility(View.VISIBLE);
                }
            }
        }

        // buildDockItems may drop stale entries and save the dock before returning the visible
        // list.
        ArrayList<NameEntry> items = buildDockItems();
        View selectedView = null;

        if (dockBar != null) {
            boolean backdrop = prefs.isDockBarBg();
            int widthPercent = prefs.getDockBarWidthPct();
            int heightPercent = prefs.getDockBarHeightPct();
            ViewGroup.LayoutParams barParams = dockBar.getLayoutParams();
            if (backdrop) {
                if (dockBackdrop == null && dockBar instanceof FrameLayout) {
                    dockBackdrop = new View(this);
                    ((FrameLayout) dockBar).addView(dockBackdrop, 0);
                }
                GradientDrawable backgroundDrawable = new GradientDrawable();
                // The corner radius follows the bar height and is clamped to 8 through 24dp.
                // Example: 50 percent gives 12dp, 20 percent gives 4.8 and becomes 8, and 150
                // percent gives 36 and becomes 24.
                float radius = Math.min(24f, Math.max(8f, heightPercent * 24f / 100f));
                backgroundDrawable.setCornerRadius(AppUtils.dpToPx(this, radius));
                backgroundDrawable.setColor(LauncherPrefs.colorWithTransparency(prefs.prefs.getInt("dock_bar_color", 0), prefs.getDockBarTransparency()));
                backgroundDrawable.setStroke(AppUtils.dpToPx(this, 1), 0x44FFFFFF);

                // The bar's own background and padding are cleared, because the backdrop child
                // view now draws the rounded panel.
                dockBar.setBackground(null);
                dockBar.setPadding(0, 0, 0, 0);

                // Backdrop height is the icon height plus 28dp, scaled by the height percent with
                // a floor of 10dp. Example: 72dp icons at 80 percent give 100dp * 0.8 = 80dp.
                int baseHeight = AppUtils.dpToPx(this, prefs.getDockSize() + 28);
                int minHeight = AppUtils.dpToPx(this, 10);
                int adjustedHeight = Math.max(minHeight, Math.round(baseHeight * heightPercent / 100f));

                if (dockBackdrop != null) {
                    dockBackdrop.setBackground(backgroundDrawable);
                    dockBackdrop.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(-1, adjustedHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    dockBackdrop.setLayoutParams(shadowParams);
                }
                if (barParams != null) {
                    // At 100 percent or more the bar wraps its content. Below that it takes a
                    // share of the screen width minus 48dp, never less than 240dp. Example: a
                    // 1920px screen at density 2 gives (1920 - 96) * 50 / 100 = 912px at 50
                    // percent.
                    if (widthPercent >= 100) {
                        barParams.width = -2;
                    } else {
                        int maxWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(this, 48);
                        barParams.width = Math.max(AppUtils.dpToPx(this, 240), maxWidth * widthPercent / 100);
                    }
                    dockBar.setLayoutParams(barParams);
                }
                if (dockScroll != null && dockScroll.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) dockScroll.getLayoutParams();
                    // When the bar is narrower than full width, the scroller fills it so cells
                    // scroll inside the panel.
                    scrollParams.width = widthPercent < 100 ? -1 : -2;
                    int margin = AppUtils.dpToPx(this, 12);
                    scrollParams.setMargins(margin, 0, margin, 0);
                    dockScroll.setLayoutParams(scrollParams);
                }
                if (dockRow != null) {
                    int containerPadding = AppUtils.dpToPx(this, 16);

                    int extraHeight = 0;
                    if (heightPercent > 100) {
                        // Taller bars grow the row padding by 0.28dp per extra percent.
                        float extraDp = (heightPercent - 100) * 0.28f;
                        extraHeight = AppUtils.dpToPx(this, extraDp);
                    }

                    // Row padding is 16dp on top and 12dp below, plus the extra height for bars
                    // above 100 percent.
                    int topPad = AppUtils.dpToPx(this, 16) + extraHeight;
                    int bottomPad = AppUtils.dpToPx(this, 12) + extraHeight;

                    dockRow.setPadding(containerPadding, topPad, containerPadding, bottomPad);
                }
            } else {
                // Without a backdrop the bar wraps the row with only 6dp side padding and no
                // panel.
                dockBar.setBackground(null);
                if (dockBackdrop != null) dockBackdrop.setVisibility(View.GONE);

                int basePadding = AppUtils.dpToPx(this, 6);
                dockBar.setPadding(basePadding, 0, basePadding, 0);

                if (barParams != null) {
                    barParams.width = -2;
                    dockBar.setLayoutParams(barParams);
                }
                if (dockScroll != null && dockScroll.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) dockScroll.getLayoutParams();
                    scrollParams.width = -2;
                    scrollParams.setMargins(0, 0, 0, 0);
                    dockScroll.setLayoutParams(scrollParams);
                }
                if (dockRow != null) {
                    dockRow.setPadding(0, AppUtils.dpToPx(this, 16), 0, AppUtils.dpToPx(this, 12));
                }
            }

            // Clipping is turned off on the bar, its parent and the scroller so scaled and lifted
            // cells can draw past their bounds.
            if (dockBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) dockBar.getParent()).setClipChildren(false);
                ((ViewGroup) dockBar.getParent()).setClipToPadding(false);
            }
            if (dockBar instanceof ViewGroup) {
                ((ViewGroup) dockBar).setClipChildren(false);
                ((ViewGroup) dockBar).setClipToPadding(false);
            }
            dockBar.setClipToOutline(false);
            if (dockScroll instanceof ViewGroup) {
                ((ViewGroup) dockScroll).setClipChildren(false);
                ((ViewGroup) dockScroll).setClipToPadding(false);
                // Fading edges appear only in backdrop mode, over 32dp at each side.
                dockScroll.setHorizontalFadingEdgeEnabled(backdrop);
                dockScroll.setFadingEdgeLength(backdrop ? AppUtils.dpToPx(this, 32) : 0);
                if (backdrop) {
                    int topExpand = AppUtils.dpToPx(this, 60);
                    int bottomExpand = AppUtils.dpToPx(this, 48);
                    // An unkeyed Boolean tag on the scroller records whether backdrop mode is on.
                    dockScroll.setTag(true);
                    if (dockScroll.getWidth() > 0 && dockScroll.getHeight() > 0) {
                        // The clip rect keeps the scroller's horizontal edges but reaches 60dp
                        // above and 48dp below, so lifted cells stay visible while horizontal
                        // overflow is still cut.
                        dockScroll.setClipBounds(new Rect(0, -topExpand, dockScroll.getWidth(), dockScroll.getHeight() + bottomExpand));
                    }

                    // The layout listener is registered at most once; the keyed tag records it so
                    // repeated refreshes do not stack listeners.
                    if (dockScroll.getTag(R.id.dockScroll) == null) {
                        ClipBoundsListener clipListener = new ClipBoundsListener(topExpand, bottomExpand);
                        dockScroll.addOnLayoutChangeListener(clipListener);
                        dockScroll.setTag(R.id.dockScroll, clipListener);
                    }
                } else {
                    // Without a backdrop the clip bounds are cleared and the tag records that the
                    // mode is off.
                    dockScroll.setTag(false);
                    dockScroll.setClipBounds(null);
                }
            }
        }

        syncDockState();

        if (dockScroll != null) {
            dockScroll.setVisibility(View.VISIBLE);
        }

        prefs.isDockBarBg();
        prefs.getDockBarWidthPct();
        prefs.getDockBarHeightPct();

        if (dockBar != null && dockRow != null) {
            final int TASKBAR_BOTTOM_MARGIN_DP = 10;
            int bottomOffset = prefs.getDockOffsetDp();
            ViewGroup root = (ViewGroup) findViewById(R.id.root);

            // dockRow is moved into the scroller if the layout put it elsewhere.
            if (dockScroll instanceof ViewGroup && dockRow.getParent() != dockScroll) {
                if (dockRow.getParent() instanceof ViewGroup) {
                    ((ViewGroup) dockRow.getParent()).removeView(dockRow);
                }
                ((ViewGroup) dockScroll).addView(dockRow);
            }
            dockRow.setOrientation(LinearLayout.HORIZONTAL);
            dockRow.setGravity(Gravity.CENTER_VERTICAL);

            if (homeContent != null) {
                // The bar belongs just before the breaking bar when that is in homeContent,
                // otherwise at the end.
                int targetIndex = homeContent.getChildCount();
                if (breakingBar != null && breakingBar.getParent() == homeContent) {
                    targetIndex = homeContent.indexOfChild(breakingBar);
                }
                if (dockBar.getParent() != homeContent) {
                    if (dockBar.getParent() instanceof ViewGroup) {
                        ((ViewGroup) dockBar.getParent()).removeView(dockBar);
                    }
                    homeContent.addView(dockBar, Math.max(0, Math.min(targetIndex, homeContent.getChildCount())));
                } else {
                    int currentIndex = homeContent.indexOfChild(dockBar);
                    // When dockBar already sits before the target, removing it shifts the target
                    // down by one. Example: children [header, dockBar, breaking] give currentIndex
                    // 1, target 2 and adjusted 1, so nothing moves.
                    int adjustedIndex = Math.max(0, targetIndex - (currentIndex < targetIndex ? 1 : 0));
                    if (currentIndex != adjustedIndex) {
                        homeContent.removeView(dockBar);
                        homeContent.addView(dockBar, Math.max(0, Math.min(adjustedIndex, homeContent.getChildCount())));
                    }
                }
                if (dockBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dockBar.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    // A positive offset becomes a bottom margin that raises the bar; a negative
                    // one becomes a downward translation with no margin. Example: +8 gives an 8dp
                    // margin, and -8 moves the bar 8dp down.
                    int downOffset = Math.max(0, bottomOffset);
                    params.setMargins(0, AppUtils.dpToPx(this, TASKBAR_BOTTOM_MARGIN_DP), 0, AppUtils.dpToPx(this, downOffset));
                    dockBar.setLayoutParams(params);

                    float translationY = bottomOffset < 0 ?
                            AppUtils.dpToPx(this, -bottomOffset) : 0;
                    dockBar.setTranslationY(translationY);
                }
            }
            applyContentPadding();
        }

        // Cells are created after the bar is laid out, and the one whose displayName matches
        // selectedPackage is remembered for focus.
        for (NameEntry item : items) {
            View view = createDockItemView(item);
            dockRow.addView(view);
            if (item.displayName().equals(selectedPackage)) {
                selectedView = view;
            }
        }
        if (selectedView == null && dockRow.getChildCount() > 0) {
            selectedView = dockRow.getChildAt(0);
        }
        if (selectedView != null) {
            // Focus is requested through a post on the cell, so it runs after the new cell is
            // attached.
            selectedView.post(new HomeTask2(this, selectedView, 2));
        }
        // The kids lock is applied last, because the lines above always show the dock.
        updateKidsLock();
    }

    /**
     * Skips the fetch when the cached news came from the same source set within 20 minutes and
     * every item has a link, a summary and a publish time. Otherwise it starts a fetch thread at
     * most once a minute. An incomplete cached item forces a refetch even inside the 20-minute
     * window, and an empty cache counts as incomplete.
     */
    public final void refreshNews() {
        if (!prefs.isInfoPanel()) {
            return;
        }
        ArrayList sources = LauncherPrefs.getNewsSources();
        String key = FeedParser.sourcesKey(sources);
        long now = System.currentTimeMillis();
        if (key.equals(prefs.prefs.getString("news_src", "")) && now - prefs.prefs.getLong("news_at", 0L) < 1200000L) {
            ArrayList<FeedItem> news = prefs.getNews();
            boolean complete = !news.isEmpty();
            for (FeedItem item : news) {
                if (item.link == null || item.description == null || item.pubDate == null) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                return;
            }
        }
        if (now - newsFetchedAt < 60000L) {
            return;
        }
        // Stamped before the thread starts, so even a failed fetch blocks another attempt for 60
        // seconds.
        newsFetchedAt = now;
        SupportDialogCallback callback = new SupportDialogCallback(this, key);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new BackgroundTask2(sources, mainHandler, callback, 15, 0)).start();
    }

    /**
     * Stored prices are pipe-separated with the fetch time in the third field; a "|-|" segment
     * marks a missing value and forces a refetch. A complete entry younger than 45 minutes is
     * kept; otherwise one thread starts, unless a fetch is running or the last one began under a
     * minute ago.
     */
    public final void refreshPrices() {
        if (prefs.isInfoPanel() && prefs.isInfoShowPrices()) {
            long now = System.currentTimeMillis();
            String stored = prefs.prefs.getString("prices", null);
            long fetchedAt = 0L;
            if (stored != null) {
                // The limit of -1 keeps empty trailing fields, so the field count stays stable
                // even when values are blank.
                String[] parts = stored.split("\\|", -1);
                if (parts.length >= 3) {
                    try {
                        // A timestamp that does not parse counts as 0, so the cache looks stale
                        // and is refetched.
                        fetchedAt = Long.parseLong(parts[2]);
                    } catch (Exception e) {
                        fetchedAt = 0L;
                    }
                }
            }
            boolean incomplete = stored == null || stored.contains("|-|");
            if (!incomplete && now - fetchedAt < 2700000L) {
                return;
            }
            if (!pricesLoading && now - pricesFetchedAt >= 60000L) {
                pricesLoading = true;
                pricesFetchedAt = now;
                HomeCallbacks callback = new HomeCallbacks(this, 3);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new ActionRunnable(mainHandler, callback, 7, 0)).start();
            }
        }
    }

    /**
     * Reports a playing state with unknown position (-1) and normal speed. Errors are ignored,
     * since the session only supports the screensaver.
     */
    public final void updateMediaSession() {
        if (mediaSession == null) {
            return;
        }
        try {
            PlaybackState state = new PlaybackState.Builder()
                    .setState(PlaybackState.STATE_PLAYING, -1L, 1f, SystemClock.elapsedRealtime())
                    .build();
            mediaSession.setPlaybackState(state);
        } catch (Exception e) {
        }
    }

    /**
     * Stored weather has five pipe-separated fields with the fetch time last. A fetch starts when
     * that time is over ten minutes old or force is set, but never within 60 seconds of the
     * previous start, forced or not.
     */
    public final void refreshWeather(boolean force) {
        long now = System.currentTimeMillis();
        String stored = prefs.prefs.getString("weather", null);
        long fetchedAt = 0L;
        if (stored != null) {
            // A value with fewer than five fields leaves fetchedAt at 0, so it counts as stale.
            String[] parts = stored.split("\\|");
            if (parts.length >= 5) {
                try {
                    fetchedAt = Long.parseLong(parts[4]);
                } catch (Exception e) {
                    fetchedAt = 0L;
                }
            }
        }
        if (!force && now - fetchedAt < 600000L) {
            return;
        }
        if (now - weatherFetchedAt < 60000L) {
            return;
        }
        weatherFetchedAt = now;
        double latitude = prefs.getLat();
        double longitude = prefs.getLon();
        HomeCallbacks callback = new HomeCallbacks(this, 2);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new WeatherLoader(latitude, longitude, mainHandler, callback, 2)).start();
    }

    /**
     * Every input event passes through here. It cancels the pending start, exits an active
     * screensaver, and re-arms the start after screensaver_seconds, 120 by default. A stored 0 or
     * negative value disables the screensaver.
     */
    public final void rescheduleScreensaver() {
        handler.removeCallbacks(screensaverRunnable);
        if (screensaverActive) {
            stopScreensaver();
        }
        int seconds = Math.max(0, prefs.prefs.getInt("screensaver_seconds", 120));
        if (seconds > 0 && !isFinishing()) {
            handler.postDelayed(screensaverRunnable, seconds * 1000L);
        }
    }

    /**
     * Any earlier pending long press is cancelled first, so only the latest select press can fire
     * after 550 ms.
     */
    public final void scheduleLongPress(Runnable runnable) {
        cancelLongPress();
        longPressHandled = false;
        ActionRunnable2 task = new ActionRunnable2((Object) this, (Object) runnable, 25);
        pendingRunnable = task;
        handler.postDelayed(task, 550L);
    }

    /**
     * Clock and date are never focusable; the weather box, quote, breaking bar and news line
     * follow the flag. A view that loses focusability also drops its focus highlight, the breaking
     * bar through its own styling and the others by clearing their background.
     */
    public final void setHeaderFocusable(boolean focusable) {
        View[] views = {clockView, dateLine, weatherBox, quoteLine, breakingBar, newsLine};
        for (int i = 0; i < 6; i++) {
            View view = views[i];
            if (view != null) {
                boolean viewFocusable = view != clockView && view != dateLine && focusable;
                view.setFocusable(viewFocusable);
                if (!viewFocusable) {
                    view.setFocusableInTouchMode(false);
                    view.clearFocus();
                    if (view == breakingBar) {
                        styleBreakingBar(false);
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        }
        // The quote's focus color is replaced by a fixed color when focus is removed, since its
        // focus listener may not fire again.
        if (!focusable) {
            TextView quote = quoteLine;
            if (quote != null) {
                quote.setTextColor(-637534209);
            }
        }
    }

    /**
     * Builds a small dimmed dialog with a title, a message and two equal-width buttons, the
     * confirm one bold and wired to run onConfirm through DialogActionClickListener. The dialog is
     * 450dp wide and wraps its height.
     */
    public final void showConfirmDialog(String title, String message, String cancelText, String confirmText, Runnable onConfirm) {
        Dialog dialog = new Dialog(this);
        WindowHelper.wrapDialogCallback(dialog);
        dialog.requestWindowFeature(1);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(UiHelper.dialogBackground(this));
        int horizontal = AppUtils.dpToPx(this, 22f);
        layout.setPadding(horizontal, AppUtils.dpToPx(this, 18f), horizontal, AppUtils.dpToPx(this, 18f));
        TextView titleView = new TextView(this);
        ViewUtils.setTextStyle(titleView, title, -1, 19f);
        titleView.setTypeface(null, Typeface.BOLD);
        layout.addView(titleView);
        TextView messageView = new TextView(this);
        messageView.setText(message);
        messageView.setTextColor(-855638017);
        messageView.setTextSize(14f);
        messageView.setLineSpacing(0f, 1.2f);
        messageView.setPadding(0, AppUtils.dpToPx(this, 10f), 0, AppUtils.dpToPx(this, 18f));
        layout.addView(messageView);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(this);
        cancelButton.setText(cancelText);
        cancelButton.setAllCaps(false);
        cancelButton.setTextSize(15f);
        UiHelper.styleButton(cancelButton, false, false, 10f);
        cancelButton.setOnFocusChangeListener(new ButtonFocusListener6(cancelButton, 0));
        cancelButton.setOnClickListener(new DismissDialogClickListener(dialog, 5));
        Button confirmButton = new Button(this);
        confirmButton.setText(confirmText);
        confirmButton.setAllCaps(false);
        confirmButton.setTextSize(15f);
        confirmButton.setTypeface(null, Typeface.BOLD);
        UiHelper.styleButton(confirmButton, true, false, 10f);
        confirmButton.setOnFocusChangeListener(new ButtonFocusListener6(confirmButton, 1));
        confirmButton.setOnClickListener(new DialogActionClickListener(this, dialog, onConfirm));
        ViewGroup.MarginLayoutParams cancelParams = new LinearLayout.LayoutParams(0, -2, 1f);
        cancelParams.setMarginEnd(AppUtils.dpToPx(this, 10f));
        buttons.addView(cancelButton, cancelParams);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1f));
        layout.addView(buttons);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(AppUtils.dpToPx(this, 450f), -2));
        UiHelper.showDimmed(dialog, layout, 0.45f);
        dialog.show();
        // Posted after show(), so the task runs once the confirm button is attached to the showing
        // dialog.
        confirmButton.post(new FocusRequester(confirmButton, 0));
    }

    /**
     * Settings and world-clock menu reached with the menu key or a held select key; the
     * menuShowing guard stops a second one stacking.
     */
    public final void showHomeMenu() {
        if (menuShowing) {
            return;
        }
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem("\u2699", "C\u00e0i \u0111\u1eb7t launcher", false, new HomeTask(this, 9)));
        items.add(new OptionItem("\u2630", "C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng", false, new HomeTask(this, 10)));
        items.add(new OptionItem("\u23f1", "\u0110\u1ed3ng h\u1ed3 th\u1ebf gi\u1edbi & H\u1eb9n gi\u1edd", false, new HomeTask(this, 22)));
        menuShowing = true;
        popupMenu = UiHelper.showMenu(this, "VieTV", items, new HomeDismissListener(this, 0));
    }

    public final void showRandomNews(List<FeedItem> news) {
        if (news.isEmpty() || isFinishing()) {
            return;
        }
        int index = (int) (Math.random() * news.size());
        FeedItem item = news.get(index);
        if (news.size() > 1 && item.title.equals(lastNewsTitle)) {
            item = news.get((index + 1) % news.size());
        }
        lastNewsTitle = item.title;
        currentNews = item;
        newsShownAt = System.currentTimeMillis();
        String source = AppUtils.getNewsSource(item);
        SpannableStringBuilder builder = new SpannableStringBuilder(source + "  " + item.title);
        // The source prefix gets the accent color and bold; the two spaces and the title stay
        // plain.
        builder.setSpan(new ForegroundColorSpan(-36797), 0, source.length(), 33);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, source.length(), 33);
        newsLine.setText(builder);
        newsLine.setVisibility(View.VISIBLE);
        // The panel is re-evaluated because the news line's visibility decides whether the panel
        // and divider show.
        applyInfoPanel();
    }

    /**
     * Shows stored gold and fuel prices. With prices off, both views hide and the panel is
     * re-evaluated. A "-" field means that value is missing and leaves its view as it was.
     */
    public final void applyPriceUi() {
        if (!prefs.isInfoShowPrices()) {
            View gold = goldPriceView;
            if (gold != null) {
                gold.setVisibility(View.GONE);
            }
            View fuel = fuelPriceView;
            if (fuel != null) {
                fuel.setVisibility(View.GONE);
            }
            applyInfoPanel();
            return;
        }
        String stored = prefs.prefs.getString("prices", null);
        if (stored == null) {
            return;
        }
        String[] parts = stored.split("\\|", -1);
        // Needs at least the gold and fuel fields; the timestamp field is not used here.
        if (parts.length < 2) {
            return;
        }
        if (!parts[0].equals("-")) {
            goldPriceView.setText(parts[0]);
            goldPriceView.setVisibility(View.VISIBLE);
        }
        if (!parts[1].equals("-")) {
            String fuel = parts[1];
            // Both fuel prefixes are replaced by one localized E10 label and the rest of the text
            // is kept. The substring lengths, 9 and 10, match the prefixes exactly, so a stored
            // "E10 RON95: 21.000" becomes the label followed by ": 21.000".
            if (fuel.startsWith("E10 RON95")) {
                fuel = "X\u0103ng E10" + fuel.substring(9);
            } else if (fuel.startsWith("X\u0103ng RON95")) {
                fuel = "X\u0103ng E10" + fuel.substring(10);
            }
            fuelPriceView.setText(fuel);
            fuelPriceView.setVisibility(View.VISIBLE);
        }
        applyInfoPanel();
    }

    /**
     * Shows cached weather: temperature, minimum and maximum are rounded, and the condition code
     * picks the text and icon. The icon uses its night form from 18:00 until 05:59. A field that
     * does not parse aborts the update and leaves the previous values.
     */
    public final void applyWeatherUi() {
        String stored = prefs.prefs.getString("weather", null);
        if (stored == null) {
            return;
        }
        String[] parts = stored.split("\\|");
        if (parts.length < 5) {
            return;
        }
        try {
            double temperature = Double.parseDouble(parts[0]);
            double minTemperature = Double.parseDouble(parts[1]);
            double maxTemperature = Double.parseDouble(parts[2]);
            int code = Integer.parseInt(parts[3]);
            tempText.setText(Math.round(temperature) + "\u00b0C");
            rangeText.setText(Math.round(minTemperature) + "\u00b0 / " + Math.round(maxTemperature) + "\u00b0");
            condText.setText(AppUtils.getWeatherDescription(code));
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            boolean night = hour >= 18 || hour < 6;
            weatherIcon.setText(AppUtils.weatherIcon(code, night));
            ClockStyleView clock = clockView;
            if (clock != null) {
                Math.round(temperature);
                Math.round(minTemperature);
                Math.round(maxTemperature);
                // The clock view draws its own weather block, so it refreshes too and is re-laid
                // out only when that block uses a layout.
                clock.clearCache();
                if (clock.mode != 0) {
                    clock.requestLayout();
                }
                clock.invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Animates the scroller to targetX over 260 ms; a move of one pixel or less does nothing. Each
     * scroller keeps one animator and a new call cancels the old one, so a quick reversal cannot
     * run two animations against each other.
     */
    public final void animateScrollTo(HorizontalScrollView scrollView, int targetX) {
        int startX = scrollView.getScrollX();
        if (Math.abs(targetX - startX) <= 1) {
            return;
        }
        boolean channelRow = scrollView == mainDockScroll;
        ValueAnimator previous = channelRow ? mainScrollAnimator : dockScrollAnimator;
        if (previous != null) {
            previous.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(startX, targetX);
        animator.setDuration(260L);
        animator.setInterpolator(new PathInterpolator(0.22f, 1f, 0.36f, 1f));
        animator.addUpdateListener(new ScrollXUpdateListener(scrollView));
        if (channelRow) {
            mainScrollAnimator = animator;
        } else {
            dockScrollAnimator = animator;
        }
        animator.start();
    }

    /**
     * Shows the video wallpaper for source. If that source already has a player, a prepared but
     * paused one simply resumes. Otherwise, with a surface ready, a new muted looping player is
     * prepared asynchronously; without a surface the source is parked in pendingVideoSource.
     */
    public final void playVideoWallpaper(String source) {
        if (videoView == null || isFinishing()) {
            return;
        }
        wallpaperView.setVisibility(View.GONE);
        fallbackBackground.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        wallpaperSource = source;
        if (source.equals(videoSource)) {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                if (videoPrepared) {
                    try {
                        if (!player.isPlaying()) {
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            }
        }
        if (videoSurface != null && videoView.isAvailable()) {
            // Releasing with hide false drops the old player but keeps the TextureView on screen
            // for the new one.
            stopVideo(false);
            videoSource = source;
            videoPrepared = false;
            try {
                MediaPlayer player = new MediaPlayer();
                mediaPlayer = player;
                player.setDataSource(source);
                player.setSurface(videoSurface);
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
                player.setOnPreparedListener(new VideoPreparedListener(this, player));
                player.setOnErrorListener(new VideoErrorListener(this, 0));
                player.prepareAsync();
            } catch (Exception e) {
                // A setup failure releases the player, hides the video and shows the fallback
                // background instead.
                stopVideo(true);
                fallbackBackground.setVisibility(View.VISIBLE);
            }
            return;
        }
        pendingVideoSource = source;
    }

    /**
     * Reports a stopped state, deactivates and releases the session. The field becomes null even
     * if one of those calls throws, so the next screensaver builds a fresh session.
     */
    public final void releaseMediaSession() {
        if (mediaSession == null) {
            return;
        }
        try {
            PlaybackState state = new PlaybackState.Builder().setState(PlaybackState.STATE_STOPPED, 0L, 0f).build();
            mediaSession.setPlaybackState(state);
            mediaSession.setActive(false);
            mediaSession.release();
        } catch (Exception e) {
        }
        mediaSession = null;
    }

    /**
     * Tears down playback and forgets both the current and the pending source. The player is
     * stopped only if it was prepared, then always released and set to null; hide also removes the
     * TextureView from the screen.
     */
    public final void stopVideo(boolean hide) {
        pendingVideoSource = null;
        videoSource = null;
        boolean wasPrepared = videoPrepared;
        videoPrepared = false;
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            if (wasPrepared) {
                try {
                    player.stop();
                } catch (Exception e) {
                }
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        if (hide) {
            View video = videoView;
            if (video != null) {
                video.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the bar's GradientDrawable when it has one and sets it only when new, so focus
     * changes restyle it without allocating. The focused state uses a stronger fill and a thicker,
     * brighter stroke.
     */
    public final void styleAllAppsBar(boolean focused) {
        View bar = allAppsBar;
        if (bar == null) {
            return;
        }
        GradientDrawable background;
        if (bar.getBackground() instanceof GradientDrawable) {
            background = (GradientDrawable) allAppsBar.getBackground();
        } else {
            background = new GradientDrawable();
        }
        background.setCornerRadius(AppUtils.dpToPx(this, 20f));
        background.setColor(focused ? -651203585 : -1290527955);
        background.setStroke(AppUtils.dpToPx(this, focused ? 1.8f : 1f), focused ? -218103809 : 1442840575);
        if (allAppsBar.getBackground() != background) {
            allAppsBar.setBackground(background);
        }
    }

    /**
     * Same reuse as the all-apps bar, for one taskbar button; radius 18dp and a 1.6dp stroke when
     * focused.
     */
    public final void styleTaskbarButton(ImageView view, boolean focused) {
        GradientDrawable background;
        if (view.getBackground() instanceof GradientDrawable) {
            background = (GradientDrawable) view.getBackground();
        } else {
            background = new GradientDrawable();
        }
        background.setCornerRadius(AppUtils.dpToPx(this, 18f));
        background.setColor(focused ? 1442840575 : 452984831);
        background.setStroke(AppUtils.dpToPx(this, focused ? 1.6f : 0.8f), focused ? -419430401 : 872415231);
        if (view.getBackground() != background) {
            view.setBackground(background);
        }
    }

    /**
     * Formats the date in the chosen format and gives it to both the clock view and the date line.
     * A null result hides the line. It ends by reapplying the quote, which sits below the date.
     */
    public final void applyDateLine() {
        String date = ClockStyleActivity.formatDate(prefs.getClockDateFormat());
        ClockStyleView clock = clockView;
        if (clock != null) {
            clock.setDateText(date);
        }
        if (date == null) {
            dateLine.setVisibility(View.GONE);
        } else {
            dateLine.setVisibility(View.VISIBLE);
            dateLine.setText(date);
            // Integer.MIN_VALUE tells applyTextAlignment to leave the date line's top margin as it
            // is.
            applyTextAlignment(dateLine, prefs.getClockAlign(), prefs.getClockDateMargin(), Integer.MIN_VALUE);
        }
        applyQuote();
    }

    /**
     * Resets the kids views: both badge and lock bar are hidden, the lock bar gets its PIN prompt
     * text, and the dock is shown.
     * With kids mode on, the badge then shows the minutes left today, rounded up, and once the
     * daily limit is used up the lock bar replaces the dock rows.
     */
    public final void updateKidsLock() {
        kidsBadge.setVisibility(View.GONE);
        kidsLockBar.setText(KIDS_LOCK_TEXT);
        kidsLockBar.setVisibility(View.GONE);
        dockBar.setVisibility(View.VISIBLE);
        if (!prefs.prefs.getBoolean("kids_on", false)) {
            return;
        }
        // A new day starts the counter again before the time left is worked out.
        prefs.resetKidsDayIfNeeded();
        int remaining = prefs.prefs.getInt("kids_limit", 60) * 60 - prefs.prefs.getInt("kids_used", 0);
        if (remaining > 0) {
            kidsBadge.setText("C\u00f2n " + (remaining + 59) / 60 + " ph\u00fat");
            kidsBadge.setVisibility(View.VISIBLE);
            return;
        }
        dockBar.setVisibility(View.GONE);
        if (mainDockScroll != null) {
            mainDockScroll.setVisibility(View.GONE);
        }
        kidsLockBar.setVisibility(View.VISIBLE);
        kidsLockBar.setFocusable(true);
        // Posted, so it runs after the focus that refreshDock posts for a (now hidden) dock cell.
        kidsLockBar.post(new HomeTask2(this, kidsLockBar, 2));
    }

    /**
     * Styles the quote from prefs and scales its size on short screens. The top margin is 12dp,
     * scaled down below scale 1; at 0.8 it is round(9.6) = 10. The own text shows when the mode is
     * 1 and it is not blank; otherwise a new quote is drawn when none exists or an hour has passed.
     * Either is shown between curly quotation marks.
     */
    public final void applyQuote() {
        if (!prefs.isShowQuotes()) {
            quoteLine.setVisibility(View.GONE);
            return;
        }
        float scale = uiScale();
        quoteLine.setVisibility(View.VISIBLE);
        quoteLine.setTypeface(LauncherPrefs.loadFont(this, prefs.getQuoteFont()));
        quoteLine.setTextSize(prefs.getQuoteSize() * scale);
        quoteLine.setTextColor(prefs.prefs.getInt("quote_color", -1));
        int topMargin = 12;
        if (scale < 1f) {
            topMargin = Math.round(12 * scale);
        }
        applyTextAlignment(quoteLine, prefs.getQuoteAlign(), 0, topMargin);
        String own = prefs.prefs.getString("quote_custom", "").trim();
        if (prefs.prefs.getInt("quote_mode", 0) == 1 && own.length() > 0) {
            quoteLine.setText("\u201c" + own + "\u201d");
            return;
        }
        long now = System.currentTimeMillis();
        if (currentQuote == null || now - quoteChosenAt > 3600000L) {
            int index = (int) (Math.random() * 32);
            currentQuote = index < 32 ? quotes[index] : "";
            quoteChosenAt = now;
        }
        quoteLine.setText("\u201c" + currentQuote + "\u201d");
    }

    /**
     * Decides whether the info panel shows and styles it. The divider appears only when both
     * prices and news are visible, and the panel only when the info panel is enabled and at least
     * one of them is visible. Text colors switch to dark below 55 percent transparency, and the
     * panel sits on the side opposite the clock.
     */
    public final void applyInfoPanel() {
        if (pricePanel == null) {
            return;
        }
        boolean pricesEnabled = prefs.isInfoShowPrices();
        if (!pricesEnabled) {
            goldPriceView.setVisibility(View.GONE);
            fuelPriceView.setVisibility(View.GONE);
        }
        boolean hasPrices = pricesEnabled
                && (goldPriceView.getVisibility() == View.VISIBLE || fuelPriceView.getVisibility() == View.VISIBLE);
        boolean hasNews = newsLine.getVisibility() == View.VISIBLE;
        View divider = priceDivider;
        if (divider != null) {
            divider.setVisibility(hasPrices && hasNews ? View.VISIBLE : View.GONE);
        }
        boolean showPanel = prefs.isInfoPanel() && (hasPrices || hasNews);
        pricePanel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        int transparency = prefs.getInfoTransparency();
        // Background alpha falls as transparency rises. Example: 40 percent gives round(60 * 2.55)
        // = 153 with a stroke alpha of max(24, 51) = 51; 100 percent gives 0, which removes the
        // background.
        int alpha = Math.round((100 - transparency) * 255f / 100f);
        if (alpha <= 0) {
            pricePanel.setBackground(null);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtils.dpToPx(this, 16f));
            // White with the computed alpha in the top byte.
            drawable.setColor(alpha << 24 | 0xffffff);
            int strokeAlpha = Math.max(24, alpha / 3);
            drawable.setStroke(AppUtils.dpToPx(this, 1f), strokeAlpha << 24 | 0xffffff);
            pricePanel.setBackground(drawable);
        }
        boolean lightPanel = transparency < 55;
        goldPriceView.setTextColor(lightPanel ? -6658304 : -10929);
        fuelPriceView.setTextColor(lightPanel ? -14273992 : -2038032);
        newsLine.setTextColor(lightPanel ? -15065820 : -218103809);
        View panelDivider = priceDivider;
        if (panelDivider != null) {
            panelDivider.setBackgroundColor(lightPanel ? 637534208 : 654311423);
        }
        ViewGroup.LayoutParams layoutParams = pricePanel.getLayoutParams();
        float panelScale = prefs.getInfoScalePct() / 100f;
        float scale = uiScale() * panelScale;
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            // Width is 290dp times the screen and panel scales. Example: full scale with a 120
            // percent panel gives 348dp.
            params.width = AppUtils.dpToPx(this, Math.round(290f * scale));
            boolean clockOnRight = prefs.getClockAlign() == 2;
            params.gravity = clockOnRight ? Gravity.START : Gravity.END;
            params.setMarginStart(clockOnRight ? AppUtils.dpToPx(this, prefs.getInfoRightMargin()) : 0);
            params.setMarginEnd(!clockOnRight ? AppUtils.dpToPx(this, prefs.getInfoRightMargin()) : 0);
            pricePanel.setLayoutParams(params);
        }
        pricePanel.setTranslationX(AppUtils.dpToPx(this, prefs.getInfoOffsetX()));
        pricePanel.setTranslationY(AppUtils.dpToPx(this, prefs.getInfoOffsetY()));
        float largeText = 15f * scale;
        goldPriceView.setTextSize(largeText);
        float smallText = 14f * scale;
        fuelPriceView.setTextSize(smallText);
        newsLine.setTextSize(largeText);
        // Horizontal padding equals the small text size in dp, so the padding grows with the text.
        int horizontal = AppUtils.dpToPx(this, Math.round(smallText));
        int vertical = AppUtils.dpToPx(this, Math.round(scale * 10f));
        pricePanel.setPadding(horizontal, vertical, horizontal, vertical);
        View bar = breakingBar;
        // The breaking bar is hidden whenever its views exist; the panel's news line carries the
        // headlines instead.
        if (bar != null && breakingText != null) {
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Normalises the saved dock and returns the visible row. It walks backwards so removals do not
     * shift unvisited indices. For each built-in whose switch is on it keeps the copy nearest the
     * end and drops the rest, and it drops app entries whose package is no longer installed. It
     * then appends any enabled built-in that is missing and saves when anything changed. The
     * returned list keeps every enabled built-in and leaves out channels when they are
     * hidden or shown in their own row.
     */
    public final ArrayList<NameEntry> buildDockItems() {
        ArrayList<NameEntry> dock = prefs.getDock();
        PackageManager packageManager = getPackageManager();
        boolean ebookFound = false;
        boolean browserFound = false;
        boolean gamesFound = false;
        boolean filesFound = false;
        boolean changed = false;
        for (int i = dock.size() - 1; i >= 0; i--) {
            NameEntry entry = dock.get(i);
            if ("vietv://ebook".equals(entry.label)) {
                if (prefs.prefs.getBoolean("show_ebook_reader", true) && !ebookFound) {
                    ebookFound = true;
                    continue;
                }
                dock.remove(i);
            } else if ("vietv://browser".equals(entry.label)) {
                if (prefs.prefs.getBoolean("show_browser", true) && !browserFound) {
                    browserFound = true;
                    continue;
                }
                dock.remove(i);
            } else if ("vietv://games".equals(entry.label)) {
                if (prefs.prefs.getBoolean("show_games", true) && !gamesFound) {
                    gamesFound = true;
                    continue;
                }
                dock.remove(i);
            } else if (!"vietv://files".equals(entry.label)) {
                // Only label-less app entries with a package reach the install check; channel
                // entries are never checked.
                if (entry.label != null || isChannelItem(entry)) {
                    continue;
                }
                String pkg = entry.category;
                if (pkg == null || pkg.isEmpty()) {
                    continue;
                }
                try {
                    // getPackageInfo throws NameNotFoundException for an uninstalled package; a
                    // package that is found keeps its entry.
                    packageManager.getPackageInfo(entry.category, 0);
                    continue;
                } catch (PackageManager.NameNotFoundException e) {
                    dock.remove(i);
                }
            } else {
                // Unlike the other built-ins, the file manager defaults to off.
                if (prefs.prefs.getBoolean("show_file_manager", false) && !filesFound) {
                    filesFound = true;
                    continue;
                }
                dock.remove(i);
            }
            // Reached only after a removal, since every kept entry continues past this line.
            changed = true;
        }
        if (prefs.prefs.getBoolean("show_ebook_reader", true) && !ebookFound) {
            dock.add(new NameEntry(getPackageName(), "ebook", "M\u00e1y \u0111\u1ecdc s\u00e1ch", null, "vietv://ebook"));
            changed = true;
        }
        if (prefs.prefs.getBoolean("show_browser", true) && !browserFound) {
            dock.add(new NameEntry(getPackageName(), "browser", "Tr\u00ecnh duy\u1ec7t", null, "vietv://browser"));
            changed = true;
        }
        if (prefs.prefs.getBoolean("show_games", true) && !gamesFound) {
            dock.add(new NameEntry(getPackageName(), "games", "Tr\u00f2 ch\u01a1i", null, "vietv://games"));
            changed = true;
        }
        if (prefs.prefs.getBoolean("show_file_manager", false) && !filesFound) {
            dock.add(new NameEntry(getPackageName(), "files", "File Manager", null, "vietv://files"));
            changed = true;
        }
        if (changed) {
            prefs.saveDock(dock);
        }
        // Channels also leave the main row when they have their own row, so they never show twice.
        boolean hideChannels = prefs.isChannelsHidden() || prefs.isChannelsSeparateRow();
        ArrayList<NameEntry> result = new ArrayList<>(dock.size());
        for (NameEntry entry : dock) {
            if ("vietv://browser".equals(entry.label)) {
                result.add(entry);
                continue;
            }
            if (!hideChannels || !isChannelItem(entry)) {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the screensaver shows, every key is consumed. A key-down restarts the idle timer,
        // which also stops the screensaver, so the first press only wakes the screen.
        if (screensaverActive) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                rescheduleScreensaver();
            }
            return true;
        }
        rescheduleScreensaver();
        // After select or Back ends move mode, the matching key-up is swallowed once so it does
        // not also click the focused cell. Any new key-down clears the flag.
        if (suppressNextKeyUp) {
            int keyCode = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_UP && (isSelectKeyCode(keyCode) || keyCode == KeyEvent.KEYCODE_BACK)) {
                suppressNextKeyUp = false;
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                suppressNextKeyUp = false;
            }
        }
        if (movingPackage != null && !menuShowing) {
            int keyCode = event.getKeyCode();
            boolean arrow = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            boolean confirm = isSelectKeyCode(keyCode) || keyCode == KeyEvent.KEYCODE_BACK;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    moveDockItem(-1);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    moveDockItem(1);
                    return true;
                }
                // Up and down are consumed in move mode so focus stays on the cell being moved.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    syncDockState();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    syncDockState();
                    return true;
                }
                if (confirm) {
                    suppressNextKeyUp = true;
                    movingPackage = null;
                    if (dockRow != null) {
                        View focusedChild = dockRow.getFocusedChild();
                        if (focusedChild == null && secondaryDockRow != null) focusedChild = secondaryDockRow.getFocusedChild();
                        // Only the moving highlight on the focused cell is cleared; the row is not
                        // rebuilt.
                        if (focusedChild != null) {
                            focusedChild.setBackground(null);
                        }
                    } else {
                        refreshDock();
                    }
                    AppUtils.showToast(this, "\u0110\u00e3 \u0111\u1eb7t v\u1ecb tr\u00ed m\u1edbi");
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && (arrow || confirm)) {
                return true;
            }
        }
        // Outside menus and move mode, left and right at a row's edge wrap to its other end, main
        // row first, then the channel row.
        if (!menuShowing && movingPackage == null) {
            syncDockState();
            if (moveDockFocus(dockRow, event)) {
                return true;
            }
            if (moveDockFocus(secondaryDockRow, event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Touch follows the key rule: any touch restarts the idle timer, and touches are consumed
     * while the screensaver shows.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (screensaverActive) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rescheduleScreensaver();
            }
            return true;
        }
        rescheduleScreensaver();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Gives the breaking bar the panel's translucency. When focused it gets at least alpha 48 and
     * a 2dp white stroke. Example: 100 percent transparency leaves no background unfocused but a
     * faint panel with a white border when focused.
     */
    public final void styleBreakingBar(boolean focused) {
        if (breakingBar == null) {
            return;
        }
        int alpha = Math.round((100 - prefs.getInfoTransparency()) * 255f / 100f);
        if (alpha <= 0 && !focused) {
            breakingBar.setBackground(null);
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(this, 12f));
        drawable.setColor(Math.max(alpha, focused ? 48 : 0) << 24 | 0xffffff);
        int strokeColor = focused ? -1 : Math.max(24, alpha / 3) << 24 | 0xffffff;
        drawable.setStroke(AppUtils.dpToPx(this, focused ? 2f : 1f), strokeColor);
        breakingBar.setBackground(drawable);
    }

    /**
     * Applies clock preferences to the clock view and header. Alignment 1 centers, 2 aligns to the
     * end, and anything else to the start. With the clock on the right, the info column moves to
     * index 0, otherwise to index 1, so the info sits on the other side. It ends by restyling the
     * info texts and the date line with the same font, colors and scale.
     */
    public final void applyClockLayout() {
        float scale = uiScale();
        applyContentPadding();
        int style = prefs.getClockStyle();
        int font = prefs.getClockSize();
        int color = prefs.prefs.getInt("clock_color", -1);
        int backgroundColor = prefs.prefs.getInt("clock_bg_color", 0);
        int accent = prefs.getClockTransparency();
        clockView.setScale(scale);
        clockView.setFontStyle(prefs.getClockLength(), prefs.getClockIosFont());
        clockView.setMode(style, font, color, accent, backgroundColor);
        if (clockRow != null) {
            int align = prefs.getClockAlign();
            int gravity = align == 1 ? Gravity.CENTER_HORIZONTAL : align == 2 ? Gravity.END : Gravity.START;
            clockRow.setGravity(gravity | Gravity.CENTER_VERTICAL);
            clockRow.setClipChildren(false);
            clockRow.setClipToPadding(false);
            clockRow.setTranslationX(AppUtils.dpToPx(this, 0f));
            clockRow.setTranslationY(AppUtils.dpToPx(this, 0f));
            if (clockRow.getParent() instanceof ViewGroup) {
                ((ViewGroup) clockRow.getParent()).setClipChildren(false);
                ((ViewGroup) clockRow.getParent()).setClipToPadding(false);
            }
            if (topHeaderRow != null && infoColumn != null) {
                boolean clockOnRight = align == 2;
                int targetIndex = clockOnRight ? 0 : 1;
                // The column is re-added only when misplaced; the index is capped at the child
                // count so an add never goes out of range.
                if (topHeaderRow.indexOfChild(infoColumn) != targetIndex) {
                    topHeaderRow.removeView(infoColumn);
                    topHeaderRow.addView(infoColumn, Math.min(targetIndex, topHeaderRow.getChildCount()));
                }
                infoColumn.setGravity(clockOnRight ? Gravity.START : Gravity.END);
            }
        }
        int infoColor = prefs.getWeatherSize();
        ClockStyleView.applyStyle(this, weatherBox, weatherIcon, tempText, rangeText, condText, dateLine, font, infoColor, color, accent, scale);
        applyDateLine();
    }

    /**
     * Short screens, where uiScale is below 1, get tighter padding: 20dp sides and 10dp top and
     * bottom instead of 40, 28 and 24dp.
     */
    public final void applyContentPadding() {
        if (homeContent == null) {
            return;
        }
        float scale = uiScale();
        int horizontal = AppUtils.dpToPx(this, scale < 1f ? 20f : 40f);
        int top = scale < 1f ? AppUtils.dpToPx(this, 10f) : AppUtils.dpToPx(this, 28f);
        int bottom = scale < 1f ? AppUtils.dpToPx(this, 10f) : AppUtils.dpToPx(this, 24f);
        AppUtils.dpToPx(this, prefs.getDockSize() + 44);
        homeContent.setPadding(horizontal, top, horizontal, bottom);
    }

    /**
     * Turning on adds the window keep-on flag, sets keepScreenOn on the decor view and acquires
     * the wake lock if it is not held. Turning off reverses all three. Any failure is ignored.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        try {
            if (keepOn) {
                getWindow().addFlags(128);
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setKeepScreenOn(true);
                }
                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    if (powerManager != null) {
                        wakeLock = powerManager.newWakeLock(536870922, "VieTV:ScreensaverKeepOn");
                        wakeLock.setReferenceCounted(false);
                    }
                }
                PowerManager.WakeLock lock = wakeLock;
                if (lock != null && !lock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                getWindow().clearFlags(128);
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    decorView.setKeepScreenOn(false);
                }
                PowerManager.WakeLock lock = wakeLock;
                if (lock != null && lock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Aligns a text view: 1 centers, 2 aligns to the end, and anything else to the start. The
     * margin is applied only on the aligned side; a topMarginDp of Integer.MIN_VALUE leaves the
     * top margin unchanged.
     */
    public final void applyTextAlignment(TextView view, int align, int marginDp, int topMarginDp) {
        if (view == null) {
            return;
        }
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (align != 1) {
            if (align == 2) {
                gravity = Gravity.END;
            } else {
                gravity = Gravity.START;
            }
        }
        view.setGravity(gravity);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.gravity = gravity;
            params.setMarginStart(align == 0 ? AppUtils.dpToPx(this, marginDp) : 0);
            params.setMarginEnd(align == 2 ? AppUtils.dpToPx(this, marginDp) : 0);
            if (topMarginDp != Integer.MIN_VALUE) {
                params.topMargin = AppUtils.dpToPx(this, topMarginDp);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * An existing video file plays as video. Otherwise any video stops and an existing image path
     * is decoded on a thread, unless it already shows. With no usable path a bundled asset is
     * loaded under the key "asset:" plus its index. Both loaders receive the screen width.
     */
    public final void applyWallpaper() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        String path = prefs.prefs.getString("wallpaper", null);
        if (path != null && AppUtils.isVideoFileName(path) && new File(path).exists()) {
            playVideoWallpaper(path);
            return;
        }
        stopVideo(true);
        if (path != null && new File(path).exists()) {
            if (path.equals(wallpaperSource) && wallpaperView.getDrawable() != null) {
                return;
            }
            new Thread(new HomeTask3(this, path, widthPixels, 1)).start();
            return;
        }
        int assetIndex = prefs.getWallBuiltin();
        String source = "asset:" + assetIndex;
        if (source.equals(wallpaperSource) && wallpaperView.getDrawable() != null) {
            return;
        }
        new Thread(new ActivityTask(this, assetIndex, widthPixels, source, 0)).start();
    }

    /**
     * Builds one dock cell: a vertical layout holding a ProgressRingView icon and an optional
     * label, sized by icon mode and spacing, with click, long-click, key and focus listeners.
     * Icons come from drawableCache, loaded files, downloads or app icons and banners, in that
     * order. A cell being moved gets a highlighted background.
     */
    public final LinearLayout createDockItemView(NameEntry item) {
        int iconHeight = prefs.getDockSize();
        int iconWidth = LauncherPrefs.applyScale(prefs.getDockShape(), iconHeight);
        // Icon mode 2 forces a 50 percent corner, a circle or pill, whatever the corner setting.
        int corner = prefs.getDockShape() == 2 ? 50 : prefs.getDockCorner();
        int padding = prefs.getDockColor();
        int shadow = prefs.getDockTransparency();
        boolean labelVisible;
        // With labels enabled, only apps and built-ins get one; channels, which show logos, never
        // do.
        if (prefs.prefs.getBoolean("dock_show_labels", false)) {
            String uri = item.label;
            labelVisible = uri == null || "vietv://ebook".equals(uri) || "vietv://browser".equals(item.label)
                    || "vietv://games".equals(item.label) || "vietv://files".equals(item.label);
        } else {
            labelVisible = false;
        }
        LinearLayout cell = new LinearLayout(this);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setClipChildren(false);
        cell.setClipToPadding(false);
        int spacing = prefs.getDockGap();
        // A cell is the icon width, plus 6dp when spacing is non-zero, with half the spacing as
        // margin on each side. Example: 12dp spacing leaves 12dp between neighbouring cells.
        ViewGroup.MarginLayoutParams cellParams = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(this, spacing == 0 ? (float) iconWidth : iconWidth + 6), -2);
        int margin = AppUtils.dpToPx(this, spacing) / 2;
        syncDockState();
        cellParams.setMargins(margin, 0, margin, 0);
        cell.setLayoutParams(cellParams);
        cell.setFocusable(true);
        cell.setClickable(true);
        cell.setFocusableInTouchMode(true);
        cell.setContentDescription(item.code);
        ProgressRingView progressRing = new ProgressRingView(this);
        progressRing.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(this, iconWidth), AppUtils.dpToPx(this, iconHeight)));
        progressRing.setAppearance(corner, padding, shadow);
        progressRing.setMode(prefs.getDockBorderStyle());
        boolean liveRing = prefs.getDockFocusEffect() == 2;
        if (progressRing.compact != liveRing) {
            progressRing.compact = liveRing;
            progressRing.invalidate();
        }
        // Built-in entries get the built-in badge; other entries get the live badge only when
        // their URI starts with one fixed live-TV page prefix.
        if (!item.selected && !"vietv://ebook".equals(item.label) && !"vietv://games".equals(item.label)
                && !"vietv://files".equals(item.label)) {
            String uri = item.label;
            if (uri != null && uri.startsWith("https://fptplay.vn/xem-truyen-hinh/")) {
                progressRing.preferBitmap = true;
                progressRing.rebuildCache();
                progressRing.invalidate();
            }
        } else {
            progressRing.bitmapMode = true;
            progressRing.rebuildCache();
            progressRing.invalidate();
        }
        HashMap<String, Drawable> cache = drawableCache;
        Drawable drawable;
        // The labeled block lets a cache hit or a decoded bitmap jump straight to assigning the
        // drawable.
        lookup: {
            if ("vietv://ebook".equals(item.label)) {
                drawable = cache.get("vietv://ebook");
                if (drawable == null) {
                    drawable = AppUtils.createEbookIcon(this);
                    cache.put("vietv://ebook", drawable);
                }
            } else if ("vietv://browser".equals(item.label)) {
                drawable = cache.get("vietv://browser");
                if (drawable == null) {
                    drawable = AppUtils.createBrowserIcon(this);
                    cache.put("vietv://browser", drawable);
                }
            } else if ("vietv://games".equals(item.label)) {
                drawable = cache.get("vietv://games");
                if (drawable == null) {
                    drawable = AppUtils.createGamesIcon(this);
                    cache.put("vietv://games", drawable);
                }
            } else if ("vietv://files".equals(item.label)) {
                drawable = cache.get("vietv://files");
                if (drawable == null) {
                    drawable = AppUtils.createFilesIcon(this);
                    cache.put("vietv://files", drawable);
                }
            } else {
                String iconPath = item.source;
                if (iconPath != null) {
                    drawable = cache.get(iconPath);
                    if (drawable != null) {
                        break lookup;
                    }
                    // Content and android.resource URIs go through the ContentResolver; http and
                    // https icons use a downloaded copy; anything else is a local path decoded at
                    // 150 or 220dp depending on screen size.
                    boolean contentUri = item.source.startsWith("content://");
                    Bitmap bitmap = null;
                    if (!contentUri && !item.source.startsWith("android.resource://")) {
                        if (!item.source.startsWith("http://") && !item.source.startsWith("https://")) {
                            int size = AppUtils.isCompactScreen(this) ? AppUtils.dpToPx(this, 150f) : AppUtils.dpToPx(this, 220f);
                            bitmap = AppUtils.decodeBitmapWithOrientation(this, item.source, size, false);
                        } else {
                            // The download copy in app storage is named from the URL's hash code.
                            File file = new File(getFilesDir(), "ch_" + Math.abs(item.source.hashCode()) + ".img");
                            int size = AppUtils.isCompactScreen(this) ? AppUtils.dpToPx(this, 150f) : AppUtils.dpToPx(this, 220f);
                            // An empty or missing file means no download yet. One download thread
                            // starts per URL, and this build falls through to the app icon.
                            if (file.length() > 0L) {
                                bitmap = AppUtils.decodeBitmapWithOrientation(this, file.getAbsolutePath(), size, false);
                            } else {
                                String url = item.source;
                                if (pendingIconDownloads.add(url)) {
                                    new Thread(new BackgroundTask2(this, url, file, 10)).start();
                                }
                            }
                        }
                    } else {
                        try {
                            InputStream stream = getContentResolver().openInputStream(Uri.parse(item.source));
                            if (stream != null) {
                                bitmap = BitmapFactory.decodeStream(stream);
                                stream.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A decoded bitmap is cached under its path, so later rebuilds skip decoding.
                    if (bitmap != null) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        cache.put(item.source, bitmapDrawable);
                        drawable = bitmapDrawable;
                        break lookup;
                    }
                }
                // Banner mode asks for the app banner, other modes for the icon. A failed load is
                // not cached, so it is retried on the next build.
                boolean banner = prefs.getDockShape() == 1;
                String key = (banner ? "banner:" : "icon:") + item.category;
                HashMap<String, Drawable> appIcons = iconCache;
                drawable = appIcons.get(key);
                if (drawable == null) {
                    if (banner) {
                        drawable = AppUtils.loadBanner(this, item.category, item.name);
                    } else {
                        drawable = AppUtils.loadAppIcon(this, item.category);
                    }
                    if (drawable != null) {
                        appIcons.put(key, drawable);
                    }
                }
            }
        }
        progressRing.drawable = drawable;
        progressRing.rebuildCache();
        progressRing.invalidate();
        progressRing.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        cell.addView(progressRing);
        if (labelVisible) {
            TextView labelView = new TextView(this);
            labelView.setText(item.code);
            labelView.setTextColor(-1);
            labelView.setTextSize(11f);
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            labelView.setGravity(Gravity.CENTER);
            labelView.setShadowLayer(AppUtils.dpToPx(this, 3f), 0f, AppUtils.dpToPx(this, 1f), -872415232);
            labelView.setPadding(0, AppUtils.dpToPx(this, 3f), 0, 0);
            cell.addView(labelView);
        }
        // The cell of the entry being moved keeps a highlight that marks move mode until it ends.
        if (item.displayName().equals(movingPackage)) {
            GradientDrawable moving = new GradientDrawable();
            moving.setCornerRadius(AppUtils.dpToPx(this, 14f));
            moving.setColor(673089765);
            moving.setStroke(AppUtils.dpToPx(this, 2.5f), -11549705);
            cell.setBackground(moving);
        }
        cell.setOnClickListener(new HomeClickListener2(this, item, 1));
        cell.setOnLongClickListener(new HomeLongClickListener(this, item, 1));
        cell.setOnKeyListener(new ViewKeyListener(this, item, 1));
        cell.setOnFocusChangeListener(new HomeFocusListener2(this, item, progressRing, 2));
        return cell;
    }

    /**
     * Request 9402 goes to voice handling. Request 901 shows a help dialog when the app is still
     * not the default launcher. Request 41 decodes the picked icon image on a thread; a cancel or
     * empty result clears the pending icon key.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9402) {
            VoiceCommandHelper.onVoiceResult(this, requestCode, resultCode, data);
            return;
        }
        if (requestCode == 901) {
            if (!AppUtils.isDefaultLauncher(this) && !isFinishing()) {
                showConfirmDialog("Ch\u01b0a \u0111\u1ed5i \u0111\u01b0\u1ee3c Launcher m\u1eb7c \u0111\u1ecbnh?",
                        "N\u1ebfu TV kh\u00f4ng cho \u0111\u1ed5i Launcher m\u1eb7c \u0111\u1ecbnh, b\u1ea1n h\u00e3y v\u00e0o C\u00e0i \u0111\u1eb7t \u2192 H\u1ec7 th\u1ed1ng & Launcher m\u1eb7c \u0111\u1ecbnh \u0111\u1ec3 d\u00f9ng \"\u0110\u1eb7t launcher m\u1eb7c \u0111\u1ecbnh qua ADB\" ho\u1eb7c b\u1eadt \"Ghi \u0111\u00e8 launcher m\u1eb7c \u0111\u1ecbnh (Tr\u1ee3 n\u0103ng)\".",
                        "\u0110\u00f3ng", "M\u1edf C\u00e0i \u0111\u1eb7t", new HomeTask(this, 12));
            }
            return;
        }
        if (requestCode != 41) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            new Thread(new ActionRunnable2((Object) this, (Object) uri, 27)).start();
            return;
        }
        prefs.prefs.edit().putString("pending_icon", null).apply();
    }

    /**
     * An open all-apps bar closes and focus returns to the first dock cell. Otherwise move mode
     * ends with a rebuild. super is never called, so Back never leaves the home screen.
     */
    @Override
    public final void onBackPressed() {
        View bar = allAppsBar;
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            hideAllAppsBar(true);
            return;
        }
        if (movingPackage != null) {
            movingPackage = null;
            refreshDock();
            AppUtils.showToast(this, "\u0110\u00e3 \u0111\u1eb7t v\u1ecb tr\u00ed m\u1edbi");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key presses are routed through the click-sound wrapper before the content view is set.
        WindowHelper.wrapActivityCallback(this);
        prefs = LauncherPrefs.getInstance(this);
        prefs.getLat();
        prefs.getLon();
        // Defaults are written before any view reads prefs.
        prefs.ensureDefaults();
        setContentView(R.layout.activity_home);
        wallpaperView = (ImageView) findViewById(R.id.wallpaper);
        TextureView texture = (TextureView) findViewById(R.id.videoWallpaper);
        videoView = texture;
        if (texture != null) {
            texture.setSurfaceTextureListener(new VideoSurfaceListener(this));
        }
        fallbackBackground = findViewById(R.id.fallbackBg);
        dockRow = (DockRow) findViewById(R.id.dockRow);
        dockBar = findViewById(R.id.dockBar);
        dockScroll = findViewById(R.id.dockScroll);
        clockView = (ClockStyleView) findViewById(R.id.clock);
        clockRow = (LinearLayout) findViewById(R.id.clockRow);
        topHeaderRow = (LinearLayout) findViewById(R.id.topHeaderRow);
        infoColumn = (LinearLayout) findViewById(R.id.infoCol);
        homeContent = (LinearLayout) findViewById(R.id.homeContent);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        weatherBox = findViewById(R.id.weatherBox);
        dateLine = (TextView) findViewById(R.id.dateLine);
        quoteLine = (TextView) findViewById(R.id.quoteLine);
        tempText = (TextView) findViewById(R.id.tempText);
        rangeText = (TextView) findViewById(R.id.rangeText);
        condText = (TextView) findViewById(R.id.condText);
        weatherIcon = (TextView) findViewById(R.id.weatherIcon);
        kidsBadge = (TextView) findViewById(R.id.kidsBadge);
        taskbar = (LinearLayout) findViewById(R.id.topTaskbar);
        kidsLockBar = (TextView) findViewById(R.id.kidsLockBar);
        goldPriceView = (TextView) findViewById(R.id.priceGold);
        fuelPriceView = (TextView) findViewById(R.id.priceFuel);
        newsLine = (TextView) findViewById(R.id.newsLine);
        pricePanel = findViewById(R.id.pricePanel);
        priceDivider = findViewById(R.id.priceDivider);
        breakingBar = findViewById(R.id.breakingBar);
        breakingBadge = (TextView) findViewById(R.id.breakingBadge);
        breakingText = (TextView) findViewById(R.id.breakingText);
        if (breakingBadge != null) {
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setCornerRadius(AppUtils.dpToPx(this, 6f));
            badgeBackground.setColor(-1754827);
            breakingBadge.setBackground(badgeBackground);
        }
        View bar = breakingBar;
        if (bar != null) {
            bar.setFocusable(true);
            breakingBar.setFocusableInTouchMode(true);
            breakingBar.setClickable(true);
            View barView = breakingBar;
            // Blocking descendant focus makes the whole breaking bar one focus target, with its
            // badge and text inside it.
            if (barView instanceof ViewGroup) {
                ((ViewGroup) barView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            breakingBar.setOnClickListener(new HomeActionClickListener(this, 4));
            breakingBar.setOnFocusChangeListener(new HomeFocusListener(this, 3));
        }
        newsLine.setFocusable(true);
        newsLine.setClickable(true);
        newsLine.setOnClickListener(new HomeActionClickListener(this, 6));
        newsLine.setOnFocusChangeListener(new HomeFocusListener(this, 0));
        dateLine.setFocusable(false);
        dateLine.setFocusableInTouchMode(false);
        dateLine.setClickable(false);
        HomeActionClickListener weatherClick = new HomeActionClickListener(this, 1);
        HomeFocusListener weatherFocus = new HomeFocusListener(this, 2);
        weatherBox.setFocusable(true);
        weatherBox.setClickable(true);
        weatherBox.setOnClickListener(weatherClick);
        weatherBox.setOnFocusChangeListener(weatherFocus);
        clockView.setFocusable(false);
        clockView.setFocusableInTouchMode(false);
        clockView.setClickable(false);
        // Let focus animations draw outside the dock and all of its ancestors.
        View current = dockRow;
        while (current != null) {
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                group.setClipChildren(false);
                group.setClipToPadding(false);
            }
            ViewParent parent = current.getParent();
            if (parent instanceof View) {
                current = (View) parent;
                continue;
            }
            current = null;
        }
        kidsLockBar.setOnClickListener(new HomeActionClickListener(this, 3));
        applyWallpaper();
        applyClockLayout();
        // One-time seeding: on the first launch with an empty dock, every launchable app becomes a
        // dock entry. The seeded flag is written first, so a failed seed is not repeated.
        if (!prefs.prefs.getBoolean("seeded", false)) {
            ViewUtils.putBoolean(prefs.prefs, "seeded", true);
            if (prefs.getDock().isEmpty()) {
                ArrayList<NameEntry> seeded = new ArrayList<>();
                List<AppEntry> apps = AppUtils.getLaunchableApps(this);
                for (AppEntry app : apps) {
                    String packageName = app.packageName;
                    String label = app.label;
                    String className = app.className;
                    seeded.add(new NameEntry(packageName, className, label, null));
                }
                if (!seeded.isEmpty()) {
                    prefs.saveDock(seeded);
                }
            }
        }
        ArrayList<NameEntry> dock = prefs.getDock();
        boolean changed = false;
        for (NameEntry entry : dock) {
            // Channel entries without an icon get a bundled logo when their URI ends with a known
            // tail.
            if (entry.label != null && entry.source == null) {
                String[][] logos = channelLogos;
                for (int i = 0; i < 13; i++) {
                    String[] logo = logos[i];
                    if (entry.label.endsWith("/" + logo[1])) {
                        String assetPath = "logos/" + logo[2];
                        File filesDir = getFilesDir();
                        // The asset is copied into app storage under its path with slashes
                        // replaced by underscores; a non-empty existing copy is reused.
                        String fileName = assetPath.replace('/', '_');
                        File file = new File(filesDir, fileName);
                        String absolutePath;
                        if (file.length() > 0L) {
                            absolutePath = file.getAbsolutePath();
                        } else {
                            try (InputStream input = getAssets().open(assetPath);
                                 FileOutputStream output = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                // Copies in 8 KB chunks until read returns 0 or -1.
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read <= 0) {
                                        break;
                                    }
                                    output.write(buffer, 0, read);
                                }
                                absolutePath = file.getAbsolutePath();
                            } catch (Exception e) {
                                // A failed copy deletes any partial file and leaves the entry's
                                // icon null.
                                file.delete();
                                absolutePath = null;
                            }
                        }
                        entry.source = absolutePath;
                        changed = true;
                        break;
                    }
                }
            }
        }
        if (changed) {
            prefs.saveDock(dock);
        }
        // The dock is built before the header sections, and each cached value shows before its
        // refresh starts, so the screen fills right away.
        refreshDock();
        // One-time step: unless channels are hidden, a channel load starts on a thread. It starts
        // after the saves above and in refreshDock, so none of them overwrites the channels it saves.
        if (!prefs.prefs.getBoolean("channels_v2", false)) {
            ViewUtils.putBoolean(prefs.prefs, "channels_v2", true);
            if (!prefs.isChannelsHidden()) {
                HomeTask loadChannels = new HomeTask(this, 11);
                new Thread(loadChannels).start();
            }
        }
        applyDateLine();
        applyWeatherUi();
        refreshWeather(false);
        applyPriceUi();
        refreshPrices();
        showRandomNews(prefs.getNews());
        refreshNews();
        // Asks once for the permissions still missing: storage read below API 33 (plus write up to
        // API 29), media and notification access from API 33, and location and TV listings on
        // every version from 23. The flags are set before asking, so a refusal is not asked again.
        if (!prefs.prefs.getBoolean("first_run_perms_asked", false)) {
            ViewUtils.putBoolean(prefs.prefs, "first_run_perms_asked", true);
            ViewUtils.putBoolean(prefs.prefs, "loc_asked", true);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                ArrayList<String> permissions = new ArrayList<>();
                if (sdk < 33) {
                    if (PermissionHelper.checkReadExternalStorage(this) != 0) {
                        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    }
                    if (sdk <= 29 && PermissionHelper.checkWriteExternalStorage(this) != 0) {
                        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                } else {
                    if (PermissionHelper.checkReadMediaImages(this) != 0) {
                        permissions.add("android.permission.READ_MEDIA_IMAGES");
                    }
                    if (PermissionHelper.checkReadMediaVideo(this) != 0) {
                        permissions.add("android.permission.READ_MEDIA_VIDEO");
                    }
                    if (PermissionHelper.checkPostNotifications(this) != 0) {
                        permissions.add("android.permission.POST_NOTIFICATIONS");
                    }
                }
                if (PermissionHelper.checkFineLocation(this) != 0) {
                    permissions.add("android.permission.ACCESS_FINE_LOCATION");
                }
                if (PermissionHelper.checkCoarseLocation(this) != 0) {
                    permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                }
                if (PermissionHelper.checkReadTvListings(this) != 0) {
                    permissions.add("android.permission.READ_TV_LISTINGS");
                }
                if (!permissions.isEmpty()) {
                    PermissionHelper.requestPermissions(this, permissions.toArray(new String[0]));
                }
            }
        }
        // The refresh callback is published for other screens to call after changing settings.
        AppUtils.onHomeCreated(this);
        AppUtils.homeRefreshCallback = new HomeTask(this, 1);
        runForwardedVoiceCommand(getIntent());
    }

    @Override
    public final void onDestroy() {
        // Cleared first, so trim callbacks during teardown treat the screen as not visible.
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        releaseMediaSession();
        try {
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && lock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }
        if (dreamReceiverRegistered) {
            try {
                unregisterReceiver(dreamReceiver);
            } catch (Exception e) {
            }
            dreamReceiverRegistered = false;
        }
        stopVideo(true);
        TtsPlayer reader = ebookReader;
        // The reader is stopped, detached and its TextToSpeech shut down before the field is
        // cleared.
        if (reader != null) {
            reader.stopPlayback();
            reader.callback = null;
            TextToSpeech tts = reader.tts;
            if (tts != null) {
                tts.shutdown();
                reader.tts = null;
            }
            ebookReader = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key always opens the home menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showHomeMenu();
            return true;
        }
        // A first D-pad down press with something focused moves focus to a visible breaking bar.
        // Failing that, it shows the bottom all-apps bar when that setting is on and the bar is
        // hidden, and the press is consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() == 0 && !menuShowing && movingPackage == null) {
            if (getCurrentFocus() != null) {
                View bar = breakingBar;
                if (bar != null && bar.getVisibility() == View.VISIBLE) {
                    View currentFocus = getCurrentFocus();
                    View breaking = breakingBar;
                    if (currentFocus != breaking) {
                        breaking.requestFocus();
                        return true;
                    }
                }
                if (prefs.prefs.getBoolean("show_bottom_all_apps", false)) {
                    View appsBar = allAppsBar;
                    if (appsBar == null || appsBar.getVisibility() != View.VISIBLE) {
                        if (prefs.prefs.getBoolean("show_bottom_all_apps", false)) {
                            ViewGroup root = (ViewGroup) findViewById(R.id.root);
                            if (root != null) {
                                // The bar is built once and added to the root at the bottom
                                // center; later presses only show it again.
                                if (allAppsBar == null) {
                                    allAppsBar = new LinearLayout(this);
                                    allAppsBar.setOrientation(LinearLayout.HORIZONTAL);
                                    allAppsBar.setGravity(Gravity.CENTER_VERTICAL);
                                    allAppsBar.setFocusable(true);
                                    allAppsBar.setClickable(true);
                                    allAppsBar.setPadding(AppUtils.dpToPx(this, 16f), AppUtils.dpToPx(this, 8f), AppUtils.dpToPx(this, 18f),
                                            AppUtils.dpToPx(this, 8f));
                                    ImageView icon = new ImageView(this);
                                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    icon.setImageDrawable(new IconDrawable("apps"));
                                    int iconSize = AppUtils.dpToPx(this, 20f);
                                    ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                                    iconParams.setMarginEnd(AppUtils.dpToPx(this, 8f));
                                    allAppsBar.addView(icon, iconParams);
                                    TextView label = new TextView(this);
                                    label.setText("T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng");
                                    label.setTextColor(-1);
                                    label.setTextSize(14f);
                                    label.setTypeface(null, Typeface.BOLD);
                                    allAppsBar.addView(label);
                                    styleAllAppsBar(false);
                                    allAppsBar.setOnFocusChangeListener(new HomeFocusListener(this, 4));
                                    allAppsBar.setOnClickListener(new HomeActionClickListener(this, 5));
                                    allAppsBar.setOnKeyListener(new KeyDispatcher(this, 1));
                                    FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                    barParams.bottomMargin = AppUtils.dpToPx(this, 10f);
                                    root.addView(allAppsBar, barParams);
                                }
                                allAppsBar.animate().cancel();
                                allAppsBar.setVisibility(View.VISIBLE);
                                // Slides in from 18dp below while fading in over 180 ms.
                                allAppsBar.setAlpha(0f);
                                allAppsBar.setTranslationY(AppUtils.dpToPx(this, 18f));
                                allAppsBar.animate().alpha(1f).translationY(0f).setDuration(180L).start();
                                allAppsBar.post(new HomeTask(this, 25));
                            }
                        }
                        return true;
                    }
                }
            }
        }
        // Reached for select keys the focused view did not consume. The first press schedules the
        // long-press task; once it has fired, the repeats are swallowed; at the third repeat the
        // menu opens directly.
        if (isSelectKeyCode(keyCode)) {
            if (event.getRepeatCount() == 0) {
                scheduleLongPress(new HomeTask(this, 7));
                return true;
            }
            if (longPressHandled) {
                return true;
            }
            if (event.getRepeatCount() >= 3) {
                cancelLongPress();
                longPressHandled = true;
                showHomeMenu();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any select key-up cancels a pending long press. If the long press already fired, this
        // key-up is consumed and the flag is reset.
        if (isSelectKeyCode(keyCode)) {
            cancelLongPress();
            if (longPressHandled) {
                longPressHandled = false;
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Forwards level 80, so every branch of onTrimMemory runs.
        onTrimMemory(80);
    }

    /**
     * Closes every popup, dialog, picker, panel and the all-apps bar, so the home screen comes
     * back bare. The resume-screensaver extra is turned into a flag for onResume and removed from
     * the stored intent, so it acts only once.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Dialog menu = popupMenu;
        if (menu != null && menu.isShowing()) {
            popupMenu.dismiss();
        }
        UiHelper.dismissMenus();
        try {
            Dialog dialog = AppUtils.activeDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.activeDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.activeDialog = null;
        try {
            Dialog dialog = AppUtils.overlayDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.overlayDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.overlayDialog = null;
        try {
            Dialog dialog = AppUtils.pickerDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.pickerDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.pickerDialog = null;
        AppUtils.dismissOverlays();
        AppUtils.dismissPopups();
        AppUtils.dismissPickers();
        VoiceCommandHelper.dismissVoiceUi();
        AppUtils.dismissPanels();
        hideAllAppsBar(false);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("com.velrivio.launcher.RESUME_SCREENSAVER", false)) {
            resumeScreensaverPending = true;
            intent.removeExtra("com.velrivio.launcher.RESUME_SCREENSAVER");
        }
        runForwardedVoiceCommand(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Both pause stamps share one elapsedRealtime reading.
        long now = SystemClock.elapsedRealtime();
        lastPausedAt = now;
        if (screensaverActive) {
            screensaverPausedAt = now;
        }
        resumed = false;
        // Timers, the session, the wake lock and playback all stop while another app is in front.
        handler.removeCallbacks(clockRunnable);
        handler.removeCallbacks(idleRunnable);
        releaseMediaSession();
        try {
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && lock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
        }
        MediaPlayer player = mediaPlayer;
        if (player != null && videoPrepared) {
            try {
                if (player.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
            }
        }
        Dialog voiceDialog = VoiceCommandHelper.voiceDialog;
        // Voice cleanup is posted only when its dialog is not showing.
        if (voiceDialog == null || !voiceDialog.isShowing()) {
            VoiceCommandHelper.mainHandler.post(new CleanupRunnable(1));
        }
        handler.removeCallbacks(screensaverRunnable);
        // The screensaver never survives a pause, and the pending start is removed before it.
        stopScreensaver();
        Dialog menu = popupMenu;
        if (menu != null && menu.isShowing()) {
            popupMenu.dismiss();
        }
        UiHelper.dismissMenus();
        try {
            Dialog dialog = AppUtils.activeDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.activeDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.activeDialog = null;
        try {
            Dialog dialog = AppUtils.overlayDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.overlayDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.overlayDialog = null;
        try {
            Dialog dialog = AppUtils.pickerDialog;
            if (dialog != null && dialog.isShowing()) {
                AppUtils.pickerDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppUtils.pickerDialog = null;
        AppUtils.dismissOverlays();
        AppUtils.dismissPopups();
        AppUtils.dismissPickers();
        VoiceCommandHelper.dismissVoiceUi();
        AppUtils.dismissPanels();
        hideAllAppsBar(false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 43 restarts the channel load unless channels are hidden. For request 9401, 0 is
        // PackageManager.PERMISSION_GRANTED, so a granted microphone starts voice search.
        if (requestCode == 43) {
            if (!prefs.isChannelsHidden()) {
                new Thread(new HomeTask(this, 11)).start();
            }
        } else if (requestCode == 9401) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0) {
                VoiceCommandHelper.startVoiceSearch(this, null);
            } else {
                AppUtils.showToast(this, "C\u1ea7n c\u1ea5p quy\u1ec1n Micro \u0111\u1ec3 t\u00ecm ki\u1ebfm gi\u1ecdng n\u00f3i");
            }
        }
    }

    @Override
    public final void onResume() {
        // Every preference-driven section is re-applied, since settings screens may have changed
        // them while paused.
        super.onResume();
        applyWallpaper();
        applyQuote();
        applyClockLayout();
        applyDateLine();
        updateKidsLock();
        // With kids mode on the guard service counts viewing time, also after a restart.
        if (prefs.prefs.getBoolean("kids_on", false)) {
            KidsGuardService.start(this);
        }
        LinearLayout bar = taskbar;
        if (bar != null) {
            // The taskbar is rebuilt from scratch each resume from the enabled actions.
            bar.removeAllViews();
            if (prefs.prefs.getBoolean("taskbar_visible", true)) {
                String[] actions = {"voice", "input", "wifi", "settings", "apps"};
                String[] labels = {"T\u00ecm ki\u1ebfm gi\u1ecdng n\u00f3i", "\u0110\u1ea7u v\u00e0o", "Wifi",
                        "C\u00e0i \u0111\u1eb7t", "T\u1ea5t c\u1ea3 \u1ee9ng d\u1ee5ng"};
                int shown = 0;
                for (int i = 0; i < 5; i++) {
                    String action = actions[i];
                    // The voice action is never shown here, even when enabled.
                    if (!"voice".equals(action) && prefs.isTaskbarIconEnabled(action)) {
                        shown++;
                        ImageView view = new ImageView(this);
                        view.setContentDescription(labels[i]);
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        int padding = AppUtils.dpToPx(this, 8f);
                        view.setPadding(padding, padding, padding, padding);
                        view.setImageDrawable(new IconDrawable(action));
                        view.setFocusable(true);
                        view.setClickable(true);
                        int size = AppUtils.dpToPx(this, 36f);
                        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(size, size);
                        // Only buttons after the first get a start margin.
                        if (shown > 1) {
                            params.setMarginStart(AppUtils.dpToPx(this, 6f));
                        }
                        view.setLayoutParams(params);
                        styleTaskbarButton(view, false);
                        view.setOnFocusChangeListener(new ViewFocusListener(this, view, 4));
                        view.setOnClickListener(new TaskbarClickListener(this, action, 6));
                        taskbar.addView(view);
                    }
                }
                // With no enabled buttons the taskbar hides completely.
                if (shown == 0) {
                    taskbar.setVisibility(View.GONE);
                } else {
                    if (prefs.prefs.getBoolean("taskbar_glass_bg", false)) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(AppUtils.dpToPx(this, 20f));
                        drawable.setColor(687865855);
                        drawable.setStroke(AppUtils.dpToPx(this, 1f), 1157627903);
                        taskbar.setBackground(drawable);
                        taskbar.setPadding(AppUtils.dpToPx(this, 6f), AppUtils.dpToPx(this, 4f), AppUtils.dpToPx(this, 6f), AppUtils.dpToPx(this, 4f));
                    } else {
                        taskbar.setBackground(null);
                        taskbar.setPadding(0, 0, 0, 0);
                    }
                    taskbar.setVisibility(View.VISIBLE);
                }
            } else {
                taskbar.setVisibility(View.GONE);
            }
        }
        if (!prefs.prefs.getBoolean("show_bottom_all_apps", false)) {
            hideAllAppsBar(false);
        }
        // The static change flag is read and cleared together, so a change drops the icon cache
        // exactly once.
        boolean iconsChanged = LauncherPrefs.iconsChanged;
        LauncherPrefs.iconsChanged = false;
        if (iconsChanged) {
            drawableCache.clear();
        }
        // Selection survives a resume only during move mode.
        if (movingPackage == null) {
            selectedPackage = null;
        }
        refreshDock();
        String top10Source = prefs.getChannelsAutoTop10Pkg();
        if (top10Source != null && !top10Source.isEmpty() && !prefs.isChannelsHidden()) {
            int day = LauncherPrefs.dateKeyFromCalendar();
            // The top-ten channels refresh at most once per day, on a thread.
            if (prefs.prefs.getInt("channels_top10_day", 0) != day) {
                new Thread(new HomeTask3(this, top10Source, day, 2)).start();
            }
        }
        applyWeatherUi();
        refreshWeather(false);
        applyPriceUi();
        refreshPrices();
        showRandomNews(prefs.getNews());
        refreshNews();
        applyInfoPanel();
        // The clock task is re-armed 20 seconds out; onPause removes it.
        handler.removeCallbacks(clockRunnable);
        handler.postDelayed(clockRunnable, 20000L);
        // The dream receiver is registered once and stays registered until onDestroy.
        if (!dreamReceiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter("android.intent.action.DREAMING_STARTED");
                if (Build.VERSION.SDK_INT >= 33) {
                    NotificationUtils.registerSystemReceiver(this, dreamReceiver, filter);
                } else {
                    registerReceiver(dreamReceiver, filter);
                }
                dreamReceiverRegistered = true;
            } catch (Exception e) {
            }
        }
        // Set before the keep-on state and screensaver timer are applied.
        resumed = true;
        setKeepScreenOn(prefs.isBlockSystemScreensaver());
        // A requested screensaver restart replaces the normal idle countdown.
        if (resumeScreensaverPending) {
            resumeScreensaverPending = false;
            handler.removeCallbacks(screensaverRunnable);
            handler.post(new HomeTask(this, 3));
        } else {
            rescheduleScreensaver();
        }
        // The default-launcher prompt is offered once, 600 ms after resume, and only when the app
        // is not the default.
        if (!prefs.prefs.getBoolean("default_launcher_asked", false)) {
            prefs.prefs.edit().putBoolean("default_launcher_asked", true).apply();
            if (!AppUtils.isDefaultLauncher(this)) {
                handler.postDelayed(new HomeTask(this, 4), 600L);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The flag prevents registering the same receiver twice across onStart calls.
        if (!kidsReceiverRegistered) {
            IntentFilter filter = new IntentFilter("com.velrivio.launcher.action.KIDS_LOCK");
            if (Build.VERSION.SDK_INT >= 33) {
                NotificationUtils.registerAppReceiver(this, kidsLockReceiver, filter);
            } else {
                registerReceiver(kidsLockReceiver, filter);
            }
            kidsReceiverRegistered = true;
        }
    }

    @Override
    public final void onStop() {
        if (kidsReceiverRegistered) {
            // Unregistered here, so kids-lock broadcasts are heard only while the activity is
            // started.
            unregisterReceiver(kidsLockReceiver);
            kidsReceiverRegistered = false;
        }
        MediaPlayer player = mediaPlayer;
        if (player != null && player.isPlaying()) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
            }
        }
        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At these levels all icon caches and the feed image cache are dropped, the reader is shut
        // down, and video stops if the screen is not resumed.
        if (level >= 20 || level >= 10) {
            iconCache.clear();
            drawableCache.clear();
            FeedParser.imageCache.evictAll();
            Dialog voiceDialog = VoiceCommandHelper.voiceDialog;
            if (voiceDialog == null || !voiceDialog.isShowing()) {
                VoiceCommandHelper.mainHandler.post(new CleanupRunnable(1));
            }
            TtsPlayer reader = ebookReader;
            if (reader != null) {
                reader.stopPlayback();
                reader.callback = null;
                TextToSpeech tts = reader.tts;
                if (tts != null) {
                    tts.shutdown();
                    reader.tts = null;
                }
                ebookReader = null;
            }
            if (!resumed) {
                stopVideo(false);
            }
        }
        // At level 40 and above, when not resumed, the wallpaper bitmap is dropped. The source is
        // forgotten so the next applyWallpaper reloads it.
        if (level >= 40 && !resumed) {
            ImageView wallpaper = wallpaperView;
            if (wallpaper != null) {
                wallpaper.setImageDrawable(null);
            }
            wallpaperSource = null;
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus re-applies keep-on and restarts a missing or stalled wallpaper; losing
        // it pauses prepared video.
        if (hasFocus && !isFinishing()) {
            setKeepScreenOn(prefs.isBlockSystemScreensaver());
            resumeWallpaperIfNeeded();
        } else {
            MediaPlayer player = mediaPlayer;
            if (player != null && videoPrepared) {
                try {
                    if (player.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes the pending long-press task, if any, and forgets it.
     */
    public final void cancelLongPress() {
        Runnable pending = pendingRunnable;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pendingRunnable = null;
        }
    }

    /**
     * Reloads the wallpaper when nothing is drawn or the video has stalled. With the video hidden,
     * a missing or hidden image counts as nothing drawn. A visible video with no player, or one
     * prepared but not playing, counts as stalled; a player still preparing is left alone.
     */
    public final void resumeWallpaperIfNeeded() {
        if (isFinishing()) {
            return;
        }
        View video = videoView;
        boolean noImage;
        if (video == null || video.getVisibility() != View.VISIBLE) {
            ImageView wallpaper = wallpaperView;
            noImage = wallpaper == null || wallpaper.getDrawable() == null || wallpaperView.getVisibility() != View.VISIBLE;
        } else {
            noImage = false;
        }
        boolean videoStalled = false;
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            MediaPlayer player = mediaPlayer;
            if (player == null || videoPrepared && !player.isPlaying()) {
                videoStalled = true;
            }
        }
        if (noImage || videoStalled) {
            applyWallpaper();
        }
    }

    /**
     * Ends the screensaver: focus is unblocked, header focus restored, hidden views faded back,
     * and quote, panel, kids state and dock re-applied.
     */
    public final void stopScreensaver() {
        if (!screensaverActive) {
            return;
        }
        screensaverActive = false;
        handler.removeCallbacks(idleRunnable);
        releaseMediaSession();
        if (homeContent != null) {
            homeContent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        setHeaderFocusable(true);
        animateVisibility(dockBar, true);
        animateVisibility(mainDockScroll, true);
        animateVisibility(taskbar, true);
        animateVisibility(kidsBadge, true);
        animateVisibility(kidsLockBar, true);
        applyQuote();
        applyInfoPanel();
        updateKidsLock();
        refreshDock();
    }

    /**
     * Fades a view in over 250 ms or out over 500 ms, cancelling any running fade first. Showing
     * turns only INVISIBLE views visible, so GONE views stay gone. Hiding touches only VISIBLE
     * views.
     */
    public final void animateVisibility(View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visible) {
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (view.getAlpha() < 1f) {
                view.animate().alpha(1f).setDuration(250L).start();
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(500L)
                    .withEndAction(new HomeTask2(this, view, 1)).start();
        }
    }

    /**
     * Runs a taskbar action: apps, voice, a settings menu, Wi-Fi settings, or a chain of
     * input-source screens. The input chain tries the TV input screens, then three vendor apps,
     * then general settings, and startFirstIntent skips any that are missing.
     */
    public final void onTaskbarAction(String action) {
        if ("apps".equals(action)) {
            AppUtils.showAllApps(this);
            return;
        }
        if ("voice".equals(action)) {
            VoiceCommandHelper.startVoiceSearch(this, null);
            return;
        }
        if ("settings".equals(action)) {
            ArrayList<OptionItem> items = new ArrayList<>();
            items.add(new OptionItem("\u2699", "C\u00e0i \u0111\u1eb7t launcher", false, new HomeTask(this, 26)));
            items.add(new OptionItem("\ud83d\udee0", "C\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng", false, new HomeTask(this, 0)));
            UiHelper.showMenu(this, "C\u00e0i \u0111\u1eb7t", items, null);
            return;
        }
        if ("wifi".equals(action)) {
            startFirstIntent(new Intent("android.settings.WIFI_SETTINGS"), new Intent("android.settings.SETTINGS"));
            return;
        }
        if ("input".equals(action)) {
            PackageManager packageManager = getPackageManager();
            startFirstIntent(new Intent("com.android.tv.action.VIEW_INPUTS"), new Intent("android.media.tv.action.SETUP_INPUTS"),
                    packageManager.getLaunchIntentForPackage("com.xiaomi.tv.inputsource"),
                    packageManager.getLaunchIntentForPackage("com.mitv.inputsource"),
                    packageManager.getLaunchIntentForPackage("com.droidlogic.tvinput"),
                    new Intent("android.settings.SETTINGS"));
        }
    }

    /**
     * Hides the all-apps bar at once, cancelling its slide-in; focusDock returns focus to the
     * first dock cell.
     */
    public final void hideAllAppsBar(boolean focusDock) {
        View bar = allAppsBar;
        if (bar == null) {
            return;
        }
        bar.animate().cancel();
        allAppsBar.setVisibility(View.GONE);
        if (focusDock) {
            ViewGroup row = dockRow;
            if (row != null && row.getChildCount() > 0) {
                dockRow.getChildAt(0).requestFocus();
            }
        }
    }

    /**
     * Runs, once, a voice command that another screen forwarded with the intent through
     * VoiceCommandHelper.openHomeWithCommand; the extra is removed so it cannot run again.
     */
    public final void runForwardedVoiceCommand(Intent intent) {
        String command = intent != null ? intent.getStringExtra("extra_voice_command") : null;
        if (command != null) {
            intent.removeExtra("extra_voice_command");
            VoiceCommandHelper.handleVoiceCommand(this, command);
        }
    }

    // Scale factor for short screens (height below 470dp), clamped to 0.66..0.92.
    public final float uiScale() {
        return AppUtils.uiScale(this);
    }

    public final void syncDockState() {
    }
}
