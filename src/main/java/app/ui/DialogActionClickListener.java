/*
 * Click handler with several uses: the meaning of first, second and third depends on mode, and
 * they are cast only when clicked. Mode 0 builds and shows a downloader dialog; mode 1 toggles the
 * empty-folder flag and refreshes; mode 2 dismisses a dialog and then runs an optional action.
 * Mode 3 toggles video playback and runs a follow-up, and any other mode moves to the next server
 * and reloads. If an object has the wrong type for its mode, a ClassCastException is thrown on
 * click, not at construction.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.R;

import java.util.List;

public final class DialogActionClickListener implements View.OnClickListener {
    /**
     * Untyped holders; each case below shows the type it expects in each slot.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;
    public DialogActionClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // Mode 0 expects the Activity, the browser WebView and that browser's address
                // field; the whole dialog is built again on every click, so each click gets fresh
                // views.
                Activity activity = (Activity) first;
                WebView webView = (WebView) second;
                EditText urlInput = (EditText) third;

                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundResource(R.drawable.dialog_glass_bg);
                root.setPadding(AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 18),
                        AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 18));
                // The minimum width keeps the dialog at least 540 dp wide instead of shrinking to
                // fit the short hint and input.
                root.setMinimumWidth(AppUtils.dpToPx(activity, 540));

                TextView head = new TextView(activity);
                head.setText("\u2b07 Downloader");
                head.setTextColor(0xFFFFFFFF);
                head.setTextSize(20);
                head.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(head);

                TextView hint = new TextView(activity);
                ViewUtils.setTextStyle(hint, "Nhập URL trực tiếp để tải file hoặc nhập mã code ngắn (tự động điền https://aftv.news/*)", 0xB3FFFFFF, 13);
                hint.setPadding(0, AppUtils.dpToPx(activity, 4), 0, AppUtils.dpToPx(activity, 12));
                root.addView(hint);

                EditText input = new EditText(activity);
                input.setSingleLine(true);
                input.setHint("Nhập URL hoặc code (vd: 123456)...");
                input.setHintTextColor(0x80FFFFFF);
                input.setTextColor(0xFFFFFFFF);
                input.setTextSize(15);
                input.setImeOptions(EditorInfo.IME_ACTION_GO);
                GradientDrawable inBg = new GradientDrawable();
                inBg.setCornerRadius(AppUtils.dpToPx(activity, 8));
                inBg.setColor(0xFF0D121C);
                inBg.setStroke(AppUtils.dpToPx(activity, 1), 0x55FFFFFF);
                input.setBackground(inBg);
                input.setPadding(AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 10),
                        AppUtils.dpToPx(activity, 12), AppUtils.dpToPx(activity, 10));
                root.addView(input);

                TextView resolvedPreview = new TextView(activity);
                resolvedPreview.setTextColor(0xFF8AB4FF);
                resolvedPreview.setTextSize(12);
                resolvedPreview.setPadding(0, AppUtils.dpToPx(activity, 6), 0, 0);
                // Starts hidden; the text watcher attached to the input is given this view.
                resolvedPreview.setVisibility(View.GONE);
                root.addView(resolvedPreview);

                // The horizontal style makes this a 0..100 progress bar rather than a spinner; it
                // starts hidden and is handed to the fetch task.
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setVisibility(View.GONE);
                LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 4));
                barLp.topMargin = AppUtils.dpToPx(activity, 10);
                bar.setLayoutParams(barLp);
                root.addView(bar);

                TextView status = new TextView(activity);
                status.setTextColor(0xCCFFFFFF);
                status.setTextSize(13);
                status.setPadding(0, AppUtils.dpToPx(activity, 8), 0, 0);
                status.setVisibility(View.GONE);
                root.addView(status);

                input.addTextChangedListener(new UrlAutoPrefixWatcher(resolvedPreview));

                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.END);
                row.setPadding(0, AppUtils.dpToPx(activity, 14), 0, 0);
                Button download = AppUtils.createChipButton(activity, "Tải xuống");
                LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 38));
                dl.setMarginEnd(AppUtils.dpToPx(activity, 10));
                download.setLayoutParams(dl);
                Button cancel = AppUtils.createChipButton(activity, "Đóng");
                row.addView(download);
                row.addView(cancel);
                root.addView(row);

                Dialog dlg = new Dialog(activity);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dlg.getWindow() != null) {
                    // A transparent window background leaves only the root's drawable visible, so
                    // its shape is not covered by the default dialog frame.
                    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                }
                dlg.setContentView(root);
                WindowHelper.wrapDialogCallback(dlg);

                // One DeferredTask is shared by the download button and the keyboard Go action, so
                // both start the same fetch; it also receives the browser views and the dialog.
                DeferredTask doFetch = new DeferredTask(input, activity, status, bar,
                        download, webView, urlInput, dlg);
                download.setOnClickListener(new RunnableClickListener2(doFetch, 3));
                input.setOnEditorActionListener(new EditorActionListener(doFetch, 1));
                cancel.setOnClickListener(new DismissDialogClickListener(dlg, 1));
                dlg.setOnShowListener(new DialogShowListener2(input, 0));
                dlg.show();
                break;
            }
            case 1: {
                // Mode 1 expects a one-element boolean array, the toggle button and a one-element
                // Runnable holder; the flag is flipped in place so its owner sees the change.
                boolean[] emulateEmptyFolders = (boolean[]) first;
                emulateEmptyFolders[0] = !emulateEmptyFolders[0];
                Button item = (Button) second;
                item.setText(emulateEmptyFolders[0] ? "\uD83D\uDE48 \u1EA8n th\u01B0 m\u1EE5c tr\u1ED1ng" : "\uD83D\uDC41 Hi\u1EC7n th\u01B0 m\u1EE5c tr\u1ED1ng");
                // The new state and current focus are passed so the button's look matches both
                // after the label changes.
                UiHelper.styleButton(item, emulateEmptyFolders[0], item.isFocused(), 10.0f);
                Runnable[] refresh = (Runnable[]) third;
                // A holder array lets the refresh runnable be set after this listener exists; a
                // null entry means nothing is refreshed.
                if (refresh[0] != null) refresh[0].run();
                break;
            }
            case 2: {
                ((Dialog) first).dismiss();
                Runnable run = (Runnable) second;
                if (run != null) run.run();
                break;
            }
            case 3: {
                // Mode 3 expects the VideoView, its play/pause button and a follow-up Runnable,
                // which must not be null.
                AppUtils.toggleVideoPlayback((VideoView) first, (Button) second);
                ((Runnable) third).run();
                break;
            }
            default: {
                // Any other mode expects a one-element index array, the server list and a loader
                // holder. The modulo wraps the index: with 3 servers an index of 2 becomes 0. The
                // list must not be empty, because the modulo divides by its size.
                int[] subIdx = (int[]) first;
                List<Object[]> activeServers = (List<Object[]>) second;
                subIdx[0] = (subIdx[0] + 1) % activeServers.size();
                Runnable[] loader = (Runnable[]) third;
                // The loader reads the updated index through the shared array, so it must be set
                // before this click.
                loader[0].run();
                break;
            }
        }
    }

    /**
     * Shortcut for mode 2: the dialog goes in first and the action in second; the activity is
     * stored in third, which mode 2 never reads.
     */
    public DialogActionClickListener(HomeActivity activity, Dialog dialog, Runnable action) {
        this.mode = 2;
        this.third = activity;
        this.first = dialog;
        this.second = action;
    }
}
