/*
 * A dismiss listener whose action is chosen by kind, with owner cast to a different type in each
 * case. Kind 2 saves and refreshes a ChannelPickerActivity, and kind 1 stops an HttpServer. Kind 3
 * stops an UploadServer and runs its follow-up. Kind 0 refocuses a WebView and may start a scan,
 * and any other value empties a Handler's queue.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;

import com.velrivio.launcher.ChannelPickerActivity;

import java.net.ServerSocket;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;

    /**
     * owner must have the type that the chosen kind casts it to, or onDismiss throws a
     * ClassCastException.
     */
    public DismissHandler(Object object, int n) {
        kind = n;
        owner = object;
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 2: {
                ChannelPickerActivity activity = (ChannelPickerActivity) owner;
                // The channels are saved first, then the app list and the preview are rebuilt.
                activity.saveChannels(false);
                activity.populateApps();
                activity.updatePreview();
                return;
            }
            case 1: {
                HttpServer server = (HttpServer) ((MultiCallback) owner).target;
                if (server == null) {
                    return;
                }
                // running is cleared before the socket closes. Closing makes a thread blocked in
                // accept() on this socket throw, and nulling the field makes a second dismiss
                // return early.
                server.running = false;
                ServerSocket serverSocket = server.serverSocket;
                if (serverSocket == null) return;
                try {
                    serverSocket.close();
                }
                catch (Exception exception) {
                    // ignored while shutting down
                }
                server.serverSocket = null;
                return;
            }
            case 3: {
                // owner is {UploadServer, Runnable or null} from AppUtils.showWifiUploadDialog.
                Object[] parts = (Object[]) owner;
                UploadServer server = (UploadServer) parts[0];
                server.running = false;
                try {
                    if (server.serverSocket != null) server.serverSocket.close();
                } catch (Exception ignored) {
                }
                server.serverSocket = null;
                if (parts[1] != null) ((Runnable) parts[1]).run();
                return;
            }
            case 0: {
                ActionTask task = (ActionTask) owner;
                DialogShowListener listener = (DialogShowListener) task.target;
                ((WebView) listener.webView).requestFocus();
                // The scan starts only if the activity is not finishing, the dialog is still
                // showing and donation is not verified.
                if (!listener.activity.isFinishing()
                        && listener.dialog.isShowing()
                        && !LauncherPrefs.getInstance(listener.activity).isDonateVerified()) {
                    AppUtils.scanAsync(listener.activity, new MultiCallback(this, 1));
                }
                return;
            }
            default: {
                ((Handler) owner).removeCallbacksAndMessages(null);
                return;
            }
        }
    }
}
