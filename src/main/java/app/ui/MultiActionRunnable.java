package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivio.launcher.SettingsActivity;

import java.util.List;

public final class MultiActionRunnable implements Runnable {
    public final int mode;
    public final Object state;
    public final Object layoutA;
    public final Object layoutB;
    public final Object webView;
    public final KeyEvent.Callback host;

    public MultiActionRunnable(Object o1, Object o2, Object o3, Object o4, KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.state = o1;
        this.layoutA = o2;
        this.layoutB = o3;
        this.webView = o4;
        this.host = callback;
    }

    public MultiActionRunnable(boolean[] state, LinearLayout layoutA, LinearLayout layoutB, ProgressBar progressBar, WebView webView) {
        this.mode = 1;
        this.state = state;
        this.layoutA = layoutA;
        this.layoutB = layoutB;
        this.host = progressBar;
        this.webView = webView;
    }

    public MultiActionRunnable(Activity activity, Object o1, Object o2, Object o3, Object o4, int i) {
        this.mode = i;
        this.host = activity;
        this.state = o1;
        this.layoutA = o2;
        this.layoutB = o3;
        this.webView = o4;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object webView = this.webView;
        Object layoutB = this.layoutB;
        KeyEvent.Callback host = this.host;
        Object layoutA = this.layoutA;
        Object state = this.state;
        switch (mode) {
            case 0: {
                ((boolean[]) state)[0] = true;
                boolean[] zs = (boolean[]) layoutA;
                boolean z = zs[0] ^ true;
                zs[0] = z;
                CursorView cursor = (CursorView) layoutB;
                View view = (WebView) webView;
                cursor.show(view.getWidth(), view.getHeight(), z);
                cursor.startPulse(true);
                AppUtils.showToast((Activity) host,
                    zs[0]
                    ? "Đã bật con trỏ chuột (bấm OK để chọn, giữ OK để tắt)"
                    : "Đã tắt con trỏ chuột (chế độ cuộn D-pad)");
                return;
            }
            case 1:
                boolean[] state2 = (boolean[]) state;
                state2[0] = true;
                ((LinearLayout) layoutA).setVisibility(View.GONE);
                ((LinearLayout) layoutB).setVisibility(View.GONE);
                ((ProgressBar) host).setVisibility(View.GONE);
                WebView view1 = (WebView) webView;
                String js = "(function(){var old=document.getElementById('vietv-yt-fs-style');if(old)old.remove();var s=document.createElement('style');s.id='vietv-yt-fs-style';s.textContent='html,body{overflow:hidden!important;background:#000!important;margin:0!important;padding:0!important;}#player-container-id,.player-container,#player,#movie_player,.html5-video-player{position:fixed!important;top:0!important;left:0!important;right:0!important;bottom:0!important;width:100vw!important;height:100vh!important;max-width:100vw!important;max-height:100vh!important;z-index:2147483647!important;background:#000!important;margin:0!important;padding:0!important;}.html5-video-container{width:100vw!important;height:100vh!important;position:fixed!important;top:0!important;left:0!important;}video.html5-main-video,video{position:fixed!important;top:0!important;left:0!important;width:100vw!important;height:100vh!important;max-width:100vw!important;max-height:100vh!important;object-fit:contain!important;background:#000!important;}';if(document.head)document.head.appendChild(s);var v=document.querySelector('video');if(v&&v.paused){try{v.play();}catch(e){}}window.dispatchEvent(new Event('resize'));})();";
                view1.evaluateJavascript(js, null);
                view1.requestFocus();
                return;
            case 2:
                Activity activity = (Activity) host;
                if (!activity.isFinishing()) {
                    Dialog dialog = (Dialog) state;
                    if (dialog.isShowing()) {
                        LauncherPrefs prefs = (LauncherPrefs) layoutA;
                        if (!prefs.isDonateVerified()) {
                            AppUtils.scanAsync(activity, new SupportDialogCallback(this, this));
                        }
                    }
                }
                return;
            case 3: {
                int[] xuRef = (int[]) state;
                xuRef[0] = 1000;
                for (int i = 0; i < 6; i++) {
                    ((int[]) layoutA)[i] = 0;
                    ((Button[]) layoutB)[i].setText(AppUtils.formatTitleWithChapter(((String[]) webView)[i], 0));
                }
                ((TextView) host).setText("Xu hiện có: " + xuRef[0]);
                return;
            }
            case 4: {
                boolean[] hasResumeHolder = (boolean[]) state;
                if (hasResumeHolder[0]) {
                    ((Button) layoutA).requestFocus();
                    return;
                }
                List<?> items = (List<?>) layoutB;
                if (items.size() > 1) {
                    ((Button) webView).requestFocus();
                    return;
                }
                ((Button) host).requestFocus();
                return;
            }
            default:
                SettingsActivity settingsActivity = (SettingsActivity) host;
                LauncherPrefs prefs = settingsActivity.settings;
                prefs.setOverrideLauncherEnabled(false);
                try {
                    PackageManager pm = ((SettingsActivity) host).getPackageManager();
                    pm.clearPackagePreferredActivities((String) state);
                } catch (Exception ignored) {}
                String shimPkg = (String) layoutA;
                String shimActivity = (String) layoutB;
                String singleCmd =
                    "cmd package set-home-activity --user 0 " + shimPkg + "/" + shimActivity + "; " +
                    "cmd role remove-role-holder --user 0 android.app.role.HOME " + ((String) state) + "; " +
                    "cmd role add-role-holder --user 0 android.app.role.HOME " + shimPkg + "; " +
                    "settings delete secure mitv_resume_pkg; " +
                    "settings delete secure mitv_resume_activity";
                SettingsActivity.connectLocalAdb(settingsActivity, singleCmd, "Đã khôi phục launcher gốc: " + ((String) webView));
                try {
                    Intent home = new Intent("android.intent.action.MAIN");
                    home.addCategory("android.intent.category.HOME");
                    home.setClassName(shimPkg, shimActivity);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((SettingsActivity) host).startActivity(home);
                } catch (Exception ignored) {}
                return;
        }
    }
}
