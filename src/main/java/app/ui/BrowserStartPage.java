/*
 * Loads the in-app browser's own start page, https://vietv.home, from the HTML kept here: a grid
 * of site tiles that the remote walks with the page functions __vietvNav (up/down, answering
 * 'edge' past the first or last row) and __vietvNavH (left/right), which FullscreenWebDialog calls
 * while the home flag is set. Runs when the browser dialog shows and from its home button.
 */
package app.ui;

import android.webkit.WebView;
import android.widget.EditText;

public final class BrowserStartPage implements Runnable {
    public static final String URL = "https://vietv.home/";
    public static final String HTML = "<!DOCTYPE html><html lang=\"vi\"><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Tr\u00ecnh duy\u1ec7t</title><style>"
            + "body{margin:0;padding:40px 56px;background:#0e1420;color:#fff;font-family:sans-serif}"
            + "h1{font-size:30px;margin:0 0 6px}p{color:#9aa4b5;margin:0 0 28px}"
            + ".grid{display:grid;grid-template-columns:repeat(4,1fr);gap:18px}"
            + ".grid a{display:block;padding:26px 18px;border-radius:16px;background:#1b2435;color:#fff;"
            + "text-decoration:none;font-size:20px;font-weight:bold;text-align:center;outline:none;border:3px solid transparent}"
            + ".grid a span{display:block;font-size:13px;font-weight:normal;color:#9aa4b5;margin-top:6px}"
            + ".grid a:focus{background:#f2c25b;color:#1b1d1e;border-color:#fff;transform:scale(1.05)}"
            + ".grid a:focus span{color:#3b3f44}</style></head><body>"
            + "<h1>\ud83c\udf10 Tr\u00ecnh duy\u1ec7t</h1>"
            + "<p>D\u00f9ng \u25b2 \u25bc \u25c0 \u25b6 \u0111\u1ec3 ch\u1ecdn trang, b\u1ea5m OK \u0111\u1ec3 m\u1edf</p>"
            + "<div class=\"grid\">"
            + "<a href=\"https://www.google.com\">Google<span>T\u00ecm ki\u1ebfm</span></a>"
            + "<a href=\"https://m.youtube.com\">YouTube<span>Video</span></a>"
            + "<a href=\"https://vnexpress.net\">VnExpress<span>Tin t\u1ee9c</span></a>"
            + "<a href=\"https://tuoitre.vn\">Tu\u1ed5i Tr\u1ebb<span>Tin t\u1ee9c</span></a>"
            + "<a href=\"https://dantri.com.vn\">D\u00e2n Tr\u00ed<span>Tin t\u1ee9c</span></a>"
            + "<a href=\"https://thanhnien.vn\">Thanh Ni\u00ean<span>Tin t\u1ee9c</span></a>"
            + "<a href=\"https://vi.wikipedia.org\">Wikipedia<span>B\u00e1ch khoa to\u00e0n th\u01b0</span></a>"
            + "<a href=\"https://www.google.com/maps\">B\u1ea3n \u0111\u1ed3<span>Google Maps</span></a>"
            + "</div><script>"
            + "var COLS=4;function links(){return Array.prototype.slice.call(document.querySelectorAll('.grid a'));}"
            + "window.__vietvNavH=function(d){var l=links();if(!l.length)return;var i=l.indexOf(document.activeElement);"
            + "i=i<0?0:Math.max(0,Math.min(l.length-1,i+d));l[i].focus();};"
            + "window.__vietvNav=function(d){var l=links();if(!l.length)return 'edge';var i=l.indexOf(document.activeElement);"
            + "if(i<0){l[0].focus();return 'ok';}var j=i+d*COLS;if(j<0||j>=l.length)return 'edge';l[j].focus();return 'ok';};"
            + "</script></body></html>";

    public final int mode;
    public final WebView webView;
    /** The browser's home-page flag (page navigation by script); set here, cleared by other pages. */
    public final boolean[] homeFlag;
    public final EditText urlField;

    public BrowserStartPage(WebView webView, boolean[] homeFlag, EditText urlField, int mode) {
        this.mode = mode;
        this.webView = webView;
        this.homeFlag = homeFlag;
        this.urlField = urlField;
    }

    @Override
    public final void run() {
        homeFlag[0] = true;
        urlField.setText("");
        webView.loadDataWithBaseURL(URL, HTML, "text/html", "utf-8", URL);
        webView.requestFocus();
    }
}
