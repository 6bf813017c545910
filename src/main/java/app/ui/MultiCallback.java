/*
 * Routes the results of asynchronous lookups back into the UI that started them, with one class
 * serving several callback interfaces. kind says what target holds. Each method casts target to
 * the owner class for its kind and reads that owner's fields to reach its dialog, activity,
 * settings and follow-up actions. Every handler first checks that the dialog is still showing and
 * the activity is not finishing, so a result that arrives after the screen has closed is ignored.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivio.launcher.HomeActivity;
import com.velrivio.launcher.SettingsActivity;

public final class MultiCallback implements StringCallback, StateListener, ResultCallback {
    public int kind;
    public Object target;

    public MultiCallback() {
        this.kind = 2;
    }

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // The argument is ignored; the kind is always 2.
    public MultiCallback(int ignored) {
        this();
    }

    @Override
    public final void onResult(String rawUrl) {
        // Kind 4 receives a new kids PIN from the keypad that SettingsActionHandler opened.
        if (kind == 4) {
            SettingsActivity activity = ((SettingsActionHandler) this.target).activity;
            LauncherPrefs.getInstance(activity).setKidsPin(rawUrl);
            AppUtils.showToast(activity, "Đã lưu mã PIN mới");
            return;
        }
        // target must be a TaskbarSaveAction here; while its activity and dialog are alive,
        // the URL is passed through toBrowsableUrl, shown in the edit field and loaded in the web
        // view, which then takes focus.
        if (!((Activity) ((TaskbarSaveAction) this.target).host).isFinishing()
                && ((Dialog) ((TaskbarSaveAction) this.target).data).isShowing()) {
            String url = AppUtils.toBrowsableUrl(rawUrl);
            ((EditText) ((TaskbarSaveAction) this.target).data2).setText(url);
            ((WebView) ((TaskbarSaveAction) this.target).data3).loadUrl(url);
            ((WebView) ((TaskbarSaveAction) this.target).data3).requestFocus();
        }
    }

    // Kind 6 comes from ActionClickListener, any other kind from DialogActionClickListener2.
    @Override
    public final void onSuccess(DataRecord record) {
        int mode = this.kind;
        // The fallback label is kept when the result's label is null or only whitespace; otherwise
        // the trimmed label is used, e.g. " Home " becomes "Home".
        String label = "Vị trí hiện tại";
        switch (mode) {
            case 6:
                if (((Dialog) ((ActionClickListener) this.target).extra).isShowing()
                        && !((Activity) ((ActionClickListener) this.target).target).isFinishing()) {
                    if (record.label != null && record.label.trim().length() > 0) {
                        label = record.label.trim();
                    }
                    ((LauncherPrefs) ((ActionClickListener) this.target).container).setAutoLoc(true);
                    ((LauncherPrefs) ((ActionClickListener) this.target).container).setCityLocation(label, record.x, record.y);
                    AppUtils.showToast((Activity) ((ActionClickListener) this.target).target, "Đã định vị: " + label);
                    ((Runnable) ((ActionClickListener) this.target).dialogRef).run();
                    ((Runnable) ((ActionClickListener) this.target).owner).run();
                    if (((ActionClickListener) this.target).target instanceof HomeActivity) {
                        ((HomeActivity) ((ActionClickListener) this.target).target).weatherFetchedAt = 0L;
                        ((HomeActivity) ((ActionClickListener) this.target).target).refreshWeather(true);
                    }
                }
                return;
            default:
                if (((LibraryBuilder) ((DialogActionClickListener2) this.target).target).dialog.isShowing()
                        && !((LibraryBuilder) ((DialogActionClickListener2) this.target).target).activity.isFinishing()) {
                    if (record.label != null && record.label.trim().length() > 0) {
                        label = record.label.trim();
                    }
                    ((LibraryBuilder) ((DialogActionClickListener2) this.target).target).prefs.setAutoLoc(true);
                    ((LibraryBuilder) ((DialogActionClickListener2) this.target).target).prefs.setCityLocation(label, record.x, record.y);
                    AppUtils.showToast(((LibraryBuilder) ((DialogActionClickListener2) this.target).target).activity, "Đã định vị: " + label);
                    ((LibraryBuilder) ((DialogActionClickListener2) this.target).target).dialog.dismiss();
                    ((Runnable) ((LibraryBuilder) ((DialogActionClickListener2) this.target).target).first).run();
                }
                return;
        }
    }

    @Override
    public final void onError(String error) {
        // Errors take three routes: kinds 6 and 7 only show a toast, and any other kind must
        // target a LocationClickListener, whose result list is replaced by one error line.
        int mode = this.kind;
        switch (mode) {
            case 6:
                if (((Dialog) ((ActionClickListener) this.target).extra).isShowing() && !((Activity) ((ActionClickListener) this.target).target).isFinishing()) {
                    AppUtils.showToast((Activity) ((ActionClickListener) this.target).target, "Không định vị được: " + error);
                }
                return;
            case 7:
                if (((LibraryBuilder) ((DialogActionClickListener2) this.target).target).dialog.isShowing() && !((LibraryBuilder) ((DialogActionClickListener2) this.target).target).activity.isFinishing()) {
                    AppUtils.showToast(((LibraryBuilder) ((DialogActionClickListener2) this.target).target).activity, "Không định vị được: " + error);
                }
                return;
            default:
                if (((LocationClickListener) this.target).dialog.isShowing() && !((LocationClickListener) this.target).activity.isFinishing()) {
                    ((LinearLayout) ((LocationClickListener) this.target).container).removeAllViews();
                    TextView errorView = new TextView(((LocationClickListener) this.target).activity);
                    errorView.setText("Lỗi tìm kiếm: " + error);
                    errorView.setTextColor(-1092784);
                    ((LinearLayout) ((LocationClickListener) this.target).container).addView(errorView);
                }
        }
    }

    @Override
    public final void onStateChanged(boolean done) {
        // Shows the donate dialog only when the state reports not done, the activity and dialog
        // are still alive, and LauncherPrefs has not verified a donation; target is reached
        // through DismissHandler, then ActionTask, then DialogShowListener.
        if (!((DialogShowListener) ((ActionTask) ((DismissHandler) this.target).owner).target).activity.isFinishing()
                && ((DialogShowListener) ((ActionTask) ((DismissHandler) this.target).owner).target).dialog.isShowing()
                && !done
                && !LauncherPrefs.getInstance(((DialogShowListener) ((ActionTask) ((DismissHandler) this.target).owner).target).activity).isDonateVerified()) {
            AppUtils.showDonateDialog(((DialogShowListener) ((ActionTask) ((DismissHandler) this.target).owner).target).activity, null);
        }
    }


}
