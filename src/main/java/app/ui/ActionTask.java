/*
 * A single Runnable that dispatches on an action code, covering focus requests, a help dialog,
 * blocking accept loops for two socket servers, a home-role request with settings fallbacks, dock
 * and overlay refreshes, speech recognizer setup and wallpaper updates. The type of target depends
 * on the code, so pairing a code with the wrong object throws ClassCastException when run. The
 * server cases block inside accept, so they must run on their own thread rather than the main
 * thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import com.velrivio.launcher.DockStyleActivity;
import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.KidsGuardService;
import com.velrivio.launcher.WallpaperActivity;

import java.net.ServerSocket;
import java.net.Socket;

public final class ActionTask implements Runnable {

    /**
     * Selects the switch case. Any code outside 0–23 runs the default UploadServer loop.
     */
    public final int action;
    public final Object target;

    public ActionTask(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }

    public final void run() {
        switch (action) {
            case 0: {
                final DialogShowListener target = (DialogShowListener) this.target;
                ((WebView) target.webView).requestFocus();
                if (target.activity.isFinishing() || !target.dialog.isShowing()) {
                    break;
                }
                Dialog d = new AlertDialog.Builder(target.activity)
                        .setTitle("💡 Hướng dẫn điều khiển")
                        .setMessage(
                                "• Giữ phím OK để bật / tắt con trỏ chuột.\n"
                                        + "• Dùng phím ▲ ▼ ◀ ▶ để di chuyển con trỏ hoặc cuộn trang.\n"
                                        + "• Bấm OK để chọn mục tại vị trí con trỏ.")
                        .setPositiveButton("Đã hiểu", (DialogInterface.OnClickListener) null)
                        .create();
                d.setOnDismissListener(new DismissHandler(this, 0));
                d.show();
                break;
            }

            case 1: {
                final HttpServer server = (HttpServer) this.target;
                // Loops until running is cleared or the socket is null or closed. Each accepted
                // socket is handed to its own thread (ActionRunnable2 mode 14), so one slow client
                // does not hold up accepting. A failed accept while still running is ignored and
                // the loop retries.
                while (server.running) {
                    ServerSocket ss = server.serverSocket;
                    if (ss == null || ss.isClosed()) break;
                    try {
                        // The field is read again here, so a socket replaced after the check above
                        // is the one used.
                        final ServerSocket ss2 = server.serverSocket;
                        final Socket socket = ss2.accept();
                        Thread t = new Thread(new ActionRunnable2(this, socket, 14));
                        t.start();
                    } catch (Exception e) {
                        if (!server.running) break;
                    }
                }
                break;
            }

            case 2: {
                final DialogSizeListener target = (DialogSizeListener) this.target;
                target.button.requestFocus();
                break;
            }

            case 3: {
                Guard.fail(this.target);
                throw null;
            }

            case 4: {
                Guard.fail(this.target);
                throw null;
            }

            case 5: {
                DockStyleActivity.saveSettings((DockStyleActivity) this.target);
                break;
            }

            case 6: {
                ((ScrollView) this.target).requestFocus();
                break;
            }

            case 7: {
                final Button[][] target = (Button[][]) this.target;
                // Focuses the cell at [4][4], so the array needs at least five rows and five
                // columns.
                target[4][4].requestFocus();
                break;
            }

            case 8: {
                final TetrisView[] target = (TetrisView[]) this.target;
                if (target[0] != null) {
                    target[0].reset();
                    target[0].requestFocus();
                }
                break;
            }

            case 9: {
                final MemoryCardClickListener target = (MemoryCardClickListener) this.target;
                // A null window token means the layout is detached, and skipping then avoids
                // starting a round on a screen that is no longer shown.
                if (target.layout.getWindowToken() != null) {
                    target.nextRoundTask.run();
                }
                break;
            }

            case 10: {
                final Handler target = (Handler) this.target;
                // A null token removes every pending callback and message on the handler, not only
                // those from one owner.
                target.removeCallbacksAndMessages((Object) null);
                break;
            }

            case 11: {
                final HomeTask target = (HomeTask) this.target;
                // Skipped while the activity is finishing, so the dock is not rebuilt on a dying
                // activity.
                if (!target.activity.isFinishing()) {
                    target.activity.refreshDock();
                }
                break;
            }

            case 12: {
                final Activity activity = ((HomeTask) this.target).activity;
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                // Request the home role when it can be granted, otherwise fall back to the settings screens.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        RoleManager rm = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
                        if (rm != null && HomeRoleHelper.isHomeRoleAvailable(rm)
                                && !HomeRoleHelper.isHomeRoleHeld(rm)) {
                            // The result comes back to the activity with request code 901. The
                            // break skips the settings fallback below, while any exception in this
                            // block falls through to it.
                            activity.startActivityForResult(HomeRoleHelper.createHomeRoleIntent(rm), 901);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Tries home settings first, then default-apps settings, and shows a toast only if
                // both launches throw.
                try {
                    activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                    } catch (Exception e2) {
                        AppUtils.showToast(activity, "Vào Cài đặt → Ứng dụng mặc định để chọn DemoTV");
                    }
                }
                break;
            }

            case 13: {
                HomeActivity.showItemMenu((HomeActivity) null,
                        (NameEntry) null);
                throw null;
            }
            case 14: {
                final ViewKeyListener target = (ViewKeyListener) this.target;
                HomeActivity.showItemMenu((HomeActivity) target.owner,
                        (NameEntry) target.target);
                break;
            }
            case 15: {
                final BackgroundTask2 target = (BackgroundTask2) this.target;
                // Removes the cached drawable stored under extra before refreshDock, so the dock
                // draws it again instead of reusing the cached copy.
                if (!((HomeActivity) target.target).isFinishing()) {
                    ((HomeActivity) target.target).drawableCache.remove((String) target.extra);
                    ((HomeActivity) target.target).refreshDock();
                }
                break;
            }
            case 16: {
                final KidsGuardService target = (KidsGuardService) this.target;
                // The overlay is removed before stopSelf.
                target.removeOverlay();
                target.stopSelf();
                break;
            }

            case 17: {
                final AutoHideRunnable target = (AutoHideRunnable) this.target;
                View focused = target.overlay.findFocus();
                // The overlay hides unless focus is on one of its seven buttons. A focused button
                // that is not VISIBLE still counts as focus elsewhere.
                boolean fromOverlay = focused != null && focused.getVisibility() == View.VISIBLE &&
                        (focused == target.button1 || focused == target.button2 || focused == target.button3 || 
                         focused == target.button4 || focused == target.button5 || focused == target.button6 ||
                         focused == target.button7);
                if (!fromOverlay) {
                    target.onHide.run();
                }
                break;
            }
            case 18: {
                final DialogShowListener2 target = (DialogShowListener2) this.target;
                ((View[]) target.target)[0].requestFocus();
                break;
            }
            case 19: {
                final MediaPager target = (MediaPager) this.target;
                ((ScrollView) target.scrollView).scrollTo(0, 0);
                ((ScrollView) target.scrollView).requestFocus();
                break;
            }

            case 20: {
                // The recognizer is created once and kept in a static field. If creation throws,
                // the field stays null and a later run tries again.
                if (VoiceCommandHelper.speechRecognizer == null && SpeechRecognizer.isRecognitionAvailable((Context) this.target)) {
                    try {
                        VoiceCommandHelper.speechRecognizer = SpeechRecognizer.createSpeechRecognizer((Context) this.target);
                    } catch (Exception ignored) {}
                }
                break;
            }

            case 21: {
                WallpaperActivity.applySettings((WallpaperActivity) this.target);
                break;
            }

            case 22: {
                WallpaperClickListener target = (WallpaperClickListener) this.target;
                if (target.activity.randomEnabled) {
                    // The current path is passed along when picking a new random path. Labels and
                    // preview are then refreshed whether or not random mode is on.
                    target.activity.randomFolderPath = AppUtils.pickRandomMediaPath(target.activity, target.activity.randomFolder, target.activity.randomFolderPath);
                }
                target.activity.refreshStatus();
                target.activity.refreshPreview();
                break;
            }

            case 23: {
                TaskbarSaveAction target = (TaskbarSaveAction) this.target;
                ((Runnable) target.data2).run();
                ((Runnable) target.data3).run();
                Activity act = (Activity) target.host;
                if (act instanceof HomeActivity) {
                    HomeActivity home = (HomeActivity) act;
                    // Zeroing weatherFetchedAt before refreshWeather(true) discards the time of the
                    // previous fetch.
                    home.weatherFetchedAt = 0L;
                    home.refreshWeather(true);
                }
                break;
            }

            default: {
                // The same accept loop as case 1, this time for UploadServer, with each socket
                // handed to ActionRunnable mode 15 on a new thread.
                final UploadServer target = (UploadServer) this.target;
                while (target.running) {
                    ServerSocket ss = target.serverSocket;
                    if (ss == null || ss.isClosed()) break;
                    try {
                        final Socket socket = target.serverSocket.accept();
                        Thread t = new Thread(new ActionRunnable(target, socket, 15));
                        t.start();
                    } catch (Exception e) {
                        if (!target.running) break;
                    }
                }
                break;
            }
        }
    }
}
