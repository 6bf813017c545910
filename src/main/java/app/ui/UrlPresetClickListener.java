/*
 * Click handler for two preset-address buttons. Mode 0 loads Google and any other mode loads
 * mobile YouTube; both write the same address into the input field, load it in the WebView and
 * move focus there. Both also clear the shared flag.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

public final class UrlPresetClickListener implements View.OnClickListener {
    public final EditText urlInput;
    public final WebView webView;
    /**
     * One-element array shared with the code that created the listener, so clearing it here is
     * visible to that code.
     */
    public final boolean[] flag;
    public final int mode;

    public UrlPresetClickListener(boolean[] flag, EditText urlInput, WebView webView, int mode) {
        this.mode = mode;
        this.flag = flag;
        this.urlInput = urlInput;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
            switch (mode) {
                case 0:
                    flag[0] = false;
                    urlInput.setText("https://www.google.com");
                    webView.loadUrl("https://www.google.com");
                    webView.requestFocus();
                    break;
                default:
                    flag[0] = false;
                    urlInput.setText("https://m.youtube.com");
                    webView.loadUrl("https://m.youtube.com");
                    webView.requestFocus();
                    break;
            }
        }
    }
