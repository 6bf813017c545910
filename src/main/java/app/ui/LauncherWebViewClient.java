/*
 * Drives the launcher's in-app browser. On each navigation it keeps the address field, the YouTube
 * button and the back/forward buttons in step, and tracks whether an internal home page is
 * showing. It also filters what pages may load: URLs matching AppUtils.containsKeyword get an
 * empty response or are cancelled, APK links open the download dialog, and non-HTTP schemes are
 * dropped. The one-element arrays onHomePage and youtubeActive are shared with the creator, so
 * writes here are seen there. After each page finishes, one of two scripts runs, depending on
 * whether the page is internal.
 */
package app.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.util.Locale;

public final class LauncherWebViewClient extends WebViewClient {
    public final Activity activity;
    public final EditText urlField;
    public final Button youtubeButton;
    /**
     * Slot 0 is shared with the creator and is true while the home page, a data: URL or
     * about:blank is showing.
     */
    public final boolean[] onHomePage;
    public final boolean[] youtubeActive;
    /**
     * Runs when navigation reaches a non-video URL while youtubeActive[0] is set.
     */
    public final Runnable onLeaveYoutube;
    public final Button backButton;
    public final Button forwardButton;

    public LauncherWebViewClient(Activity activity, boolean[] zArr, EditText editText, Button button, boolean[] zArr2, BackgroundTask backgroundTask, Button button2, Button button3) {
        this.activity = activity;
        this.onHomePage = zArr;
        this.urlField = editText;
        this.youtubeButton = button;
        this.youtubeActive = zArr2;
        this.onLeaveYoutube = backgroundTask;
        this.backButton = button2;
        this.forwardButton = button3;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // Home, data: and about:blank are internal pages, so the address field keeps showing the
        // last real URL.
        if (url != null && !url.startsWith("https://vietv.home") && !url.startsWith("data:") && !"about:blank".equals(url)) {
            this.urlField.setText(url);
        }
        boolean youtubeVideoUrl = AppUtils.isYoutubeVideoUrl(url);
        this.youtubeButton.setVisibility(youtubeVideoUrl ? View.VISIBLE : View.GONE);
        // The callback fires only when a non-video URL is reached while the YouTube flag is still
        // set.
        if (!youtubeVideoUrl && this.youtubeActive[0]) {
            this.onLeaveYoutube.run();
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        boolean z = false;
        // Same internal-page test as in doUpdateVisitedHistory; the result is written to the
        // shared flag before the checks below read it.
        if (url != null && (url.startsWith("https://vietv.home") || url.startsWith("data:") || "about:blank".equals(url))) {
            z = true;
        }
        this.onHomePage[0] = z;
        if (url != null && !this.onHomePage[0]) {
            urlField.setText(url);
        }
        z = AppUtils.isYoutubeVideoUrl(url);
        this.youtubeButton.setVisibility(z ? View.VISIBLE : View.GONE);
        if (!z && this.youtubeActive[0]) {
            this.onLeaveYoutube.run();
        }
        // The history buttons are refreshed only here, once the page has finished loading.
        this.backButton.setEnabled(webView.canGoBack());
        this.forwardButton.setEnabled(webView.canGoForward());
        if (this.onHomePage[0]) {
            // On the home page, focus moves to the first grid link only if the WebView has focus
            // and no link is already focused, so D-pad users start on a tile.
            if (webView.hasFocus()) {
                webView.evaluateJavascript("if(!document.activeElement||document.activeElement.tagName!=='A'){var a=document.querySelector('.grid a');if(a)a.focus();}", null);
            }
        } else {
            // Injected script: opens APK links in place of popups and hides ad elements
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(function(){try{var _wo=window.open;window.open=function(u){if(u&&/\\.apk(\\?|#|$)/i.test(String(u))){location.href=u;}return null;};}catch(e){}var s=document.createElement('style');s.textContent='ins.adsbygoogle,[id*=\"google_ads\"],[id*=\"ad_container\"],[class*=\"adsbox\"],.ad-banner,.ads-banner,iframe[src*=\"doubleclick\"],iframe[src*=\"googlesyndication\"]{display:none!important;height:0!important;min-height:0!important;}';if(document.head)document.head.appendChild(s);");
            // Only when the lowercased URL contains one site's host are the support and contact
            // triggers disarmed and those dialogs removed. For every other page an empty string is
            // appended, so the wrapper stays well formed.
            stringBuilder.append(url != null && url.toLowerCase(Locale.ROOT).contains("tvportal.example") ? "try{document.querySelectorAll('[data-open=\"dlg-support\"],[data-open=\"dlg-contact\"],.action-support').forEach(function(b){b.removeAttribute('data-open');b.onclick=function(e){e.preventDefault();e.stopImmediatePropagation();return false;};b.addEventListener('click',function(e){e.preventDefault();e.stopImmediatePropagation();},true);});['dlg-support','dlg-contact'].forEach(function(id){var d=document.getElementById(id);if(d)d.remove();});}catch(e){}" : "");
            stringBuilder.append("})();");
            webView.evaluateJavascript(stringBuilder.toString(), null);
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Leaves the error to WebViewClient's default handling, which does not proceed with the
        // load.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Runs for every sub-resource. A matching URL gets an empty text/plain body, so the
        // resource loads as nothing.
        if (webResourceRequest != null && webResourceRequest.getUrl() != null && AppUtils.containsKeyword(webResourceRequest.getUrl().toString())) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // A null URL is left for the WebView to handle.
        if (str == null) {
            return false;
        }
        if (AppUtils.containsKeyword(str)) {
            // Returning true cancels the navigation, so a blocked link simply does nothing.
            return true;
        }
        // An APK link is handed to the download dialog with the APK MIME type instead of being
        // loaded.
        if (AppUtils.isApkPath(str)) {
            AppUtils.showDownloadDialog(this.activity, str, null, "application/vnd.android.package-archive");
            return true;
        } else if (!str.startsWith("http://") && !str.startsWith("https://")) {
            // Any scheme other than http or https is swallowed rather than opened.
            return true;
        } else {
            // Sets the home flag before the load starts, so it is correct even before
            // onPageFinished runs.
            this.onHomePage[0] = str.startsWith("https://vietv.home");
            return false;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        if (AppUtils.containsKeyword(str)) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(webView, str);
    }
}
