/*
 * Performs one of two jobs, chosen by the constructor. Type 0 rebuilds the app grid: it puts a
 * built-in browser entry ahead of the launchable apps, filters them by the hidden set according to
 * a shared show-hidden flag, updates the title and toggle button, lays out cards five per row, and
 * posts a follow-up action on the first card or on the fallback button. Type 1 ends voice
 * listening once it has run 350 ms or has produced text: it marks the query as running, resets the
 * mic image, stops the recognizer, and schedules the submit task 120 ms later when there is text.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class AppListRefresher implements Runnable {
    // 0: rebuild the app grid, 1: stop listening and submit the recognized query
    public final int type;
    /**
     * The fields change meaning with the type. For type 1, container is the start time, scroller
     * the recognized text, owner the querying flag, store the mic image, toggle a second runnable
     * holder, and fallback the task to submit.
     */
    public final Object container;
    public final Object scroller;
    public final Object owner;
    public final Object store;
    /**
     * flags[0] is the show-hidden mode for type 0 and the stopped flag for type 1.
     */
    public final boolean[] flags;
    public final TextView titleView;
    public final Object toggle;
    public final Dialog dialog;
    public final Runnable[] pending;
    public final Object fallback;

    public AppListRefresher(LinearLayout linearLayout, AnimatedScrollView animatedScrollView, Activity activity, LauncherPrefs launcherPrefs, boolean[] showHidden, TextView textView, Button button, BackPressDialog backPressDialog, Runnable[] runnables, Button button2) {
        this.type = 0;
        this.container = linearLayout;
        this.scroller = animatedScrollView;
        this.owner = activity;
        this.store = launcherPrefs;
        this.flags = showHidden;
        this.titleView = textView;
        this.toggle = button;
        this.dialog = backPressDialog;
        this.pending = runnables;
        this.fallback = button2;
    }

    public AppListRefresher(boolean[] stopped, RemoteKeyDialog remoteKeyDialog, long[] startTime, String[] results, boolean[] querying, TextView textView, ImageView imageView, Runnable[] runnables, Runnable[] runnables2, Runnable backgroundTask) {
        this.type = 1;
        this.flags = stopped;
        this.dialog = remoteKeyDialog;
        this.container = startTime;
        this.scroller = results;
        this.owner = querying;
        this.titleView = textView;
        this.store = imageView;
        this.pending = runnables;
        this.toggle = runnables2;
        this.fallback = backgroundTask;
    }

    @Override
    public final void run() {
        View view;
        int i = this.type;
        Object fallback = this.fallback;
        Object toggle = this.toggle;
        TextView textView = this.titleView;
        boolean[] flags = this.flags;
        Object store = this.store;
        Object owner = this.owner;
        Object scroller = this.scroller;
        Object container = this.container;
        switch (i) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) container;
                // Clearing the views and scrolling to the top first means every rebuild starts
                // from an empty grid, so repeated refreshes never stack cards.
                linearLayout.removeAllViews();
                ((ScrollView) scroller).scrollTo(0, 0);
                Activity activity = (Activity) owner;
                ArrayList arrayList = new ArrayList();
                // The browser entry always comes first and goes through the same hidden filter as
                // the real apps.
                arrayList.add(new AppEntry("vietv://browser", "browser", "Trình duyệt"));
                ArrayList arrayList2 = new ArrayList(arrayList);
                arrayList2.addAll(AppUtils.getLaunchableApps(activity));
                Set hiddenApps = ((LauncherPrefs) store).getHiddenApps();
                ArrayList arrayList3 = new ArrayList();
                // hiddenCount counts hidden entries in both modes so the toggle can show the
                // number. Null entries are skipped entirely.
                int hiddenCount = 0;
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    AppEntry appInfo = (AppEntry) it.next();
                    if (appInfo != null) {
                        boolean contains = hiddenApps.contains(appInfo.packageName);
                        if (contains) {
                            hiddenCount++;
                        }
                        if (flags[0]) {
                            if (contains) {
                                arrayList3.add(appInfo);
                            }
                        } else if (!contains) {
                            arrayList3.add(appInfo);
                        }
                    }
                }
                // If hidden mode is on but nothing is hidden, for example after the last app was
                // unhidden, the flag is reset and the visible apps are listed instead of an empty
                // page. The reset is written into the shared array, so other holders of it see the
                // change.
                if (flags[0] && arrayList3.isEmpty()) {
                    flags[0] = false;
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        AppEntry appInfo2 = (AppEntry) it2.next();
                        if (appInfo2 != null && !hiddenApps.contains(appInfo2.packageName)) {
                            arrayList3.add(appInfo2);
                        }
                    }
                }
                textView.setText(flags[0] ? "👁 Ứng dụng đã ẩn  (" + arrayList3.size() + ")" : "⊞ Tất cả ứng dụng  (" + arrayList3.size() + ")");
                // The toggle shows a back label in hidden mode, the hidden count in normal mode,
                // and is hidden (8) when no app is hidden.
                if (flags[0]) {
                    Button button = (Button) toggle;
                    button.setVisibility(View.VISIBLE);
                    button.setText("← Tất cả");
                } else if (hiddenCount > 0) {
                    Button button2 = (Button) toggle;
                    button2.setVisibility(View.VISIBLE);
                    button2.setText("👁 Đã ẩn (" + hiddenCount + ")");
                } else {
                    ((Button) toggle).setVisibility(View.GONE);
                }
                // An empty list shows a centred message and leaves no card, so the follow-up
                // action falls back to the fallback button.
                if (arrayList3.isEmpty()) {
                    TextView textView2 = new TextView(activity);
                    textView2.setText("Không có ứng dụng nào");
                    textView2.setTextColor(-1711276033);
                    textView2.setTextSize(16.0f);
                    textView2.setGravity(Gravity.CENTER);
                    textView2.setPadding(0, AppUtils.dpToPx(activity, 48.0f), 0, AppUtils.dpToPx(activity, 48.0f));
                    linearLayout.addView(textView2);
                    view = null;
                } else {
                    View view2 = null;
                    // Rows start every five entries and each cell uses index row + column. Twelve
                    // apps give rows at 0, 5 and 10, and the last row holds two cards and three
                    // spacers.
                    for (int row = 0; row < arrayList3.size(); row += 5) {
                        LinearLayout linearLayout2 = new LinearLayout(activity);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout2.setClipChildren(false);
                        linearLayout2.setClipToPadding(false);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.bottomMargin = AppUtils.dpToPx(activity, 10.0f);
                        linearLayout2.setLayoutParams(layoutParams);
                        for (int column = 0; column < 5; column++) {
                            int index = row + column;
                            if (index < arrayList3.size()) {
                                AppEntry appInfo3 = (AppEntry) arrayList3.get(index);
                                // A click goes to CancelClickListener, while both the long press
                                // and the key listener share one ActionRunnable, so those two
                                // routes run the same action for this app.
                                CancelClickListener cancelClickListener = new CancelClickListener(this, appInfo3, 10);
                                ActionRunnable actionRunnable = new ActionRunnable(this, appInfo3, 4);
                                LinearLayout linearLayout3 = new LinearLayout(activity);
                                linearLayout3.setOrientation(LinearLayout.VERTICAL);
                                linearLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
                                linearLayout3.setPadding(AppUtils.dpToPx(activity, 10.0f), AppUtils.dpToPx(activity, 12.0f), AppUtils.dpToPx(activity, 10.0f), AppUtils.dpToPx(activity, 10.0f));
                                linearLayout3.setFocusable(true);
                                linearLayout3.setClickable(true);
                                AppUtils.applyCardStyle(activity, linearLayout3, false);
                                ImageView imageView = new ImageView(activity);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                Drawable shortcutIcon = AppUtils.loadEntryIcon(activity, appInfo3);
                                if (shortcutIcon != null) {
                                    imageView.setImageDrawable(shortcutIcon);
                                }
                                int dpToPx = AppUtils.dpToPx(activity, 46.0f);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dpToPx, dpToPx);
                                layoutParams2.bottomMargin = AppUtils.dpToPx(activity, 8.0f);
                                linearLayout3.addView(imageView, layoutParams2);
                                TextView textView3 = new TextView(activity);
                                textView3.setText(appInfo3.label);
                                textView3.setTextColor(-1);
                                textView3.setTextSize(13.0f);
                                textView3.setGravity(Gravity.CENTER);
                                textView3.setSingleLine(true);
                                textView3.setEllipsize(TextUtils.TruncateAt.END);
                                linearLayout3.addView(textView3, new LinearLayout.LayoutParams(-1, -2));
                                linearLayout3.setOnFocusChangeListener(new ViewFocusListener(activity, linearLayout3, 5));
                                linearLayout3.setOnClickListener(cancelClickListener);
                                linearLayout3.setOnLongClickListener(new RunnableLongClickListener(actionRunnable));
                                linearLayout3.setOnKeyListener(new KeyDispatcher(actionRunnable, 3));
                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                // Only the first four columns get an end margin, so the fifth cell
                                // sits against the row's end.
                                if (column < 4) {
                                    layoutParams3.setMarginEnd(AppUtils.dpToPx(activity, 10.0f));
                                }
                                linearLayout2.addView(linearLayout3, layoutParams3);
                                // The first card built becomes the target of the posted follow-up
                                // action.
                                if (view2 == null) {
                                    view2 = linearLayout3;
                                }
                            } else {
                                // A 1-pixel spacer with weight 1 keeps the cards in a short last
                                // row the same width as in full rows.
                                View view3 = new View(activity);
                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, 1, 1.0f);
                                if (column < 4) {
                                    layoutParams4.setMarginEnd(AppUtils.dpToPx(activity, 10.0f));
                                }
                                linearLayout2.addView(view3, layoutParams4);
                            }
                        }
                        linearLayout.addView(linearLayout2);
                    }
                    view = view2;
                }
                if (view == null) {
                    view = (Button) fallback;
                }
                // Posting on the view runs the action after the current rebuild has finished and
                // the new views are attached.
                view.post(new ActionRunnable(this, view, 5));
                return;
            default:
                // Acts only while not stopped and while the dialog is showing, and only once 350
                // ms have passed since the start time or some text exists. For example, with
                // listening started at 1000 ms, a call at 1200 ms with no text does nothing.
                if (!flags[0] && this.dialog.isShowing() && (SystemClock.uptimeMillis() - ((long[]) container)[0] >= 350 || !TextUtils.isEmpty(((String[]) scroller)[0]))) {
                    ((boolean[]) owner)[0] = true;
                    textView.setText("Đang truy vấn…");
                    ImageView imageView2 = (ImageView) store;
                    imageView2.setScaleX(1.0f);
                    imageView2.setScaleY(1.0f);
                    imageView2.setBackground(VoiceCommandHelper.createGradientBackground(0));
                    SpeechRecognizer speechRecognizer = VoiceCommandHelper.speechRecognizer;
                    if (speechRecognizer != null) {
                        try {
                            // A failure in stopListening is ignored so that the rest of this step
                            // still runs.
                            speechRecognizer.stopListening();
                        } catch (Exception ignored) {
                        }
                    }
                    // The query is submitted only when recognized text exists; otherwise this step
                    // only updates the UI and stops the recognizer.
                    if (!TextUtils.isEmpty(((String[]) scroller)[0])) {
                        Runnable[] pending = this.pending;
                        Runnable runnable = pending[0];
                        if (runnable != null) {
                            // Both pending callbacks are removed from the main handler first, so
                            // neither an earlier copy of the submit task nor the other holder's
                            // runnable still runs.
                            VoiceCommandHelper.mainHandler.removeCallbacks(runnable);
                        }
                        Runnable runnable2 = ((Runnable[]) toggle)[0];
                        if (runnable2 != null) {
                            VoiceCommandHelper.mainHandler.removeCallbacks(runnable2);
                        }
                        // The submit task is stored in pending so a later call can cancel it, and
                        // it runs 120 ms from now.
                        Runnable runnable3 = pending[0] = (Runnable) fallback;
                        VoiceCommandHelper.mainHandler.postDelayed(runnable3, 120L);
                    }
                }
                return;
        }
    }
}
