/*
 * One Runnable type that runs one of several unrelated jobs, chosen by mode. Four untyped slots
 * take their meaning from the mode, and each branch casts them back. Modes 1 and 2 do blocking
 * HTTP, so they have to run off the main thread, and they return results through a Handler or
 * runOnUiThread. Modes 0, 3, 4 and the default touch views and so expect the UI thread. Mode 5
 * asks for a single location fix delivered on the main looper.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    private final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    private final int mode;

    public BackgroundTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                boolean[] completed = (boolean[]) first;

                // A transcript is acted on at most once. The flag must be unset, the dialog must
                // still be showing, and third[0] must be non-empty. Setting the flag first stops a
                // second trigger from handling the same words.
                if (!completed[0] && ((Dialog) second).isShowing() && !TextUtils.isEmpty(((String[]) third)[0])) {
                    completed[0] = true;
                    String transcript = ((String[]) third)[0];
                    SpeechRecognizer recognizer = VoiceCommandHelper.speechRecognizer;
                    if (recognizer != null) {
                        try {
                            // The shared recognizer is stopped before the dialog closes. Failures
                            // here are ignored, and the command is still handled.
                            recognizer.cancel();
                        } catch (Exception ignored) {
                        }
                    }
                    ((Dialog) second).dismiss();
                    VoiceCommandHelper.handleVoiceCommand((Activity) fourth, transcript);
                }
                return;
            case 1:
                boolean donated = false;
                HttpURLConnection connection = null;
                try {
                    // Any network, status or JSON failure leaves donated false. Only an HTTP 200
                    // body whose "donated" field is true counts.
                    URL url = new URL("https://donate-check.example/check?code=" + URLEncoder.encode((String) first, "UTF-8"));
                    connection = AppUtils.openTrustedConnection(url);
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream input = connection.getInputStream();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[2048];
                        int read;
                        // read returns -1 at end of stream, and this loop also stops on a
                        // zero-length read.
                        while ((read = input.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                        input.close();
                        donated = new JSONObject(new String(output.toByteArray(), "UTF-8")).optBoolean("donated", false);
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (donated) {
                    // Only a positive result is saved, so a negative check never clears an earlier
                    // verified flag.
                    ViewUtils.putBoolean2(LauncherPrefs.getInstance((Context) second).prefs, "donate_verified", true);
                }
                // The listener in third gets the result, true or false, through the Handler in
                // fourth, so it runs on that Handler's thread.
                if ((StateListener) third != null) {
                    ((Handler) fourth).post(new PendingCallback(this, donated));
                }
                return;
            case 2:
                HttpURLConnection connection2 = null;
                try {
                    String des = (String) first;
                    // Requests a payment QR image with a fixed amount of 20000, using the code in
                    // first as the transfer description.
                    URL url = new URL("https://qr.sepay.vn/img?acc=" + URLEncoder.encode("0000000000", "UTF-8") + "&bank=" + URLEncoder.encode("MB", "UTF-8") + "&amount=20000&des=" + URLEncoder.encode(des, "UTF-8"));
                    connection2 = AppUtils.openTrustedConnection(url);
                    connection2.setConnectTimeout(8000);
                    connection2.setReadTimeout(8000);
                    if (connection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream input = connection2.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        // A body that does not decode to an image, or any failure, shows nothing.
                        // A decoded bitmap goes to the UI thread in an ActionRunnable2.
                        if (bitmap != null) {
                            ((Activity) second).runOnUiThread(new ActionRunnable2(this, bitmap, 18));
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection2 != null) {
                        connection2.disconnect();
                    }
                }
                return;
            case 3:
                File file = (File) first;
                // A directory becomes the current folder in second[0] and then the runnable in
                // third runs. A plain file is opened instead.
                if (file.isDirectory()) {
                    ((File[]) second)[0] = file;
                    ((Runnable) third).run();
                } else {
                    AppUtils.openFile((Activity) fourth, file);
                }
                return;
            case 4:
                ((boolean[]) first)[0] = false;
                ((TextView) second).setText("Lượt bạn (X)");
                // Clears all 81 cells of the 9x9 board model and their buttons, then moves focus
                // to the center cell [4][4].
                for (int row = 0; row < 9; row++) {
                    for (int col = 0; col < 9; col++) {
                        ((int[][]) third)[row][col] = 0;
                        ((Button[][]) fourth)[row][col].setText("");
                    }
                }
                ((Button[][]) fourth)[4][4].requestFocus();
                return;
            case 5:
                try {
                    LocationManager manager = (LocationManager) first;
                    // If the request throws, for example because the provider is unknown or
                    // permission is missing, the latch is counted down so a thread waiting on it
                    // is not left blocked.
                    manager.requestSingleUpdate((String) second, (LocationListener) third, Looper.getMainLooper());
                    return;
                } catch (Exception failed) {
                    ((CountDownLatch) fourth).countDown();
                }
                return;
            case 0:
                boolean[] visible = (boolean[]) first;
                // Acts only while visible[0] is set and clears it first, so repeated calls restore
                // the layout only once.
                if (visible[0]) {
                    visible[0] = false;
                    ((LinearLayout) second).setVisibility(View.VISIBLE);
                    ((LinearLayout) third).setVisibility(View.VISIBLE);
                    WebView webView = (WebView) fourth;
                    // The script removes an injected style element, restores page overflow and
                    // fires a resize event so the page lays itself out again at normal size.
                    webView.evaluateJavascript("(function(){var s=document.getElementById('vietv-yt-fs-style');if(s)s.remove();document.documentElement.style.overflow='';if(document.body)document.body.style.overflow='';window.dispatchEvent(new Event('resize'));})();", null);
                    webView.requestFocus();
                }
                return;
        }
    }
}
