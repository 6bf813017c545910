/*
 * Runs one of four click actions picked by kind, all acting on the single target object:
 * dismissing an AlertDialog, cancelling a dialog held in a one-element array, flipping the
 * settings grid mode, or starting an automatic location check for a LibraryBuilder.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.velrivio.launcher.SettingsActivity;

// Click listener whose behaviour is selected by kind.
public final class DialogActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionClickListener2(Object first, int kind) {
        this.kind = kind;
        this.target = first;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            case 1:
                // The array cell may still be empty when clicked, so a null dialog is skipped.
                // cancel also fires the dialog's cancel listener before dismissing.
                Dialog dialog = ((AlertDialog[]) target)[0];
                if (dialog != null) dialog.cancel();
                break;
            case 2:
                SettingsActivity activity = (SettingsActivity) target;
                LauncherPrefs settings = activity.settings;
                // The stored value is the opposite of the activity's current gridMode. apply saves
                // asynchronously, and the page is rebuilt right away.
                boolean newVal = !activity.gridMode;
                settings.prefs.edit().putBoolean("settings_grid", newVal).apply();
                activity.rebuildPage();
                break;
            default:
                LibraryBuilder builder = (LibraryBuilder) target;
                AppUtils.showToast(builder.activity, "Đang định vị vị trí tự động...");
                MultiCallback localLocationCallback = new MultiCallback(this, 7);
                AppUtils.checkNetworkAsync(builder.activity, localLocationCallback);
                break;
        }
    }
}
